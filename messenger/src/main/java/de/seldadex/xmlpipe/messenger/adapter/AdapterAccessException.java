/*
 * Localized exception that carries one of the adapter error numbers and, optionally, the
 * MessageResult the adapter returned. When that result has a description, getMessage returns it in
 * place of the localized text.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.adapter.MessageResult;

/** adapter access exception
 * <p>
 * 12005 adapter service in maintenance or failure<br>
 * 12006 communication problem<br>
 * 12099 other problem
 * </p>
 *
 */
public class AdapterAccessException extends LocalizedException {

	private static final long serialVersionUID = -7267668481931912100L;

    public static final int ADAPTER_REFUSES_CONNECTIONS = 12005;
    static final int IO_COMMUNICATION_PROBLEM = 12006;
    static final int OTHER_PROBLEM = 12099;

	/**
	 * Stays null for the two constructors without a result, so getMessageResult can return null.
	 */
	private MessageResult _result;

	public AdapterAccessException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

	AdapterAccessException(final int errorNumber, final String[] arguments, final String message) {
		super(errorNumber, arguments, message);
	}

	protected AdapterAccessException(final int errorNumber, final String[] arguments, final String message, final MessageResult result){
		super(errorNumber, arguments, message);
		_result = result;
	}

    public MessageResult getMessageResult() {
        return _result;
    }

    @Override
	public String getMessage() {
		// Falls back to the superclass message when there is no result or the result has no
		// description.
		if (_result != null && _result.getDescription() != null) {
			return _result.getDescription();
		}
		return super.getMessage();
	}
}
