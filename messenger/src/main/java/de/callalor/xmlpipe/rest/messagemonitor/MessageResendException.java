/*
 * Checked exception pairing a listener send result with a details text; getMessage builds its text
 * from both instead of from a message passed to the superclass.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.seldadex.xmlpipe.messenger.SendToListenerResult;

public class MessageResendException extends Exception {
    private final SendToListenerResult.Result result;
    private final String details;

    public MessageResendException(String details, SendToListenerResult.Result result) {
        this.details = details;
        this.result = result;
    }

    public SendToListenerResult.Result getResult() {
        return result;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String getMessage() {
        // Result's toString, one space, then details; a null details ends the text with "null".
        return  this.result.toString() + " " + details;
    }
}
