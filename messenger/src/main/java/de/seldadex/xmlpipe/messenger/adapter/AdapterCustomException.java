/*
 * Checked exception that carries only a MessageResult, read back through getResult; it sets no
 * message or cause.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.MessageResult;

public class AdapterCustomException extends Exception {

    private static final long serialVersionUID = -601995011293967151L;

    private final MessageResult _result;

    public AdapterCustomException(final MessageResult result){
        _result = result;
    }

    public MessageResult getResult() {
        return _result;
    }
}
