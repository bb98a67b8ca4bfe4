/*
 * Error type for the listener configuration commands. It passes an error number, a message and
 * optional arguments or a cause on to XMLPipeException. Only the no-argument and
 * number-plus-message constructors are public; the others are package-private.
 */
package de.seldadex.xmlpipe.config.listener;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * Thrown from actions on the listener configuration.
 */
public class ListenerConfigException extends XMLPipeException {
	private static final long serialVersionUID = -857798371054426060L;

	public ListenerConfigException() {
		// 47000 is the general error number, which the configuration update commands also use.
		super(47000, "An unspecified ListenerConfigException occurred!");
	}
	
	public ListenerConfigException(int errorNumber, String message) {
		super(errorNumber, message);
	}

	ListenerConfigException(int errorNumber, String[] arguments, String message) {
		super(errorNumber, arguments, message);
	}

	ListenerConfigException(int errorNumber, String message, Throwable cause) {
		super(errorNumber, message, cause);
	}

	ListenerConfigException(int errorNumber, Throwable cause) {
		super(errorNumber, cause);
	}
}
