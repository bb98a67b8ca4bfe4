package de.seldadex.xmlpipe.messenger;

/**
 * Checked exception, so callers must catch or declare it. The no-argument form supplies a fixed
 * default message.
 */
public class InboundQueueException extends Exception {

	private static final long serialVersionUID = -1068843575663814456L;

	/**
	 * Creates a new InboundQueueException with the passed message.
	 * 
	 * @param msg the exception message
	 */
	public InboundQueueException(final String msg) {
		super(msg);
	}

	/**
	 * Creates a new InboundQueueException with a default message.
	 */
	public InboundQueueException() {
		super("An unspecified InboundQueueException occurred!");
	}
}
