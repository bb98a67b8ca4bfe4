/*
 * Checked exception without a message that may carry the MessageResult of a rejected message; the
 * no-argument constructor leaves it null.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.MessageResult;

public class AdapterRejectedMessageException extends Exception {

	private static final long serialVersionUID = 6244827739441432768L;

	private MessageResult _result;

	public AdapterRejectedMessageException() {
		super();
	}

	public AdapterRejectedMessageException(final MessageResult result){
		super();
		_result = result;
	}

    public MessageResult getMessageResult() {
        return _result;
    }
}
