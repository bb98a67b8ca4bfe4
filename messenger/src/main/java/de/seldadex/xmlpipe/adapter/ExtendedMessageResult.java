/*
 * Extends MessageResult with sender and receiver IDs, a test flag and a map of processing
 * directives, all plain mutable properties. Instances are created either directly from a
 * MessageResultIdentifier or by the static lookup that turns a numeric code into a fresh result.
 */
package de.seldadex.xmlpipe.adapter;

import java.util.Map;

/**
 * Extended usage of MessageResult, additionally carrying sender, receiver,
 * test flag and processing directives.
 *
 */
public class ExtendedMessageResult extends MessageResult {
    private static final long serialVersionUID = 6818827854288036692L;

    private String _senderId;
    private String _receiverId;
    /**
     * Defaults to false until set.
     */
    private boolean _testMessage;
    /**
     * The setter stores the map reference it is given, and the getter returns that same reference.
     */
    private Map _processingDirectives;

    /**
     * Looks the code up, boxed as an Integer, in the map returned by getMessageResults(). Each hit
     * yields a new instance, and an unregistered code gives null.
     */
    public static ExtendedMessageResult findExtendedMessageResult(int xpCode) {
        MessageResultIdentifier mri =
                (MessageResultIdentifier)
                        getMessageResults()
                                .get(new Integer(xpCode));

        if (mri != null) {
            return new ExtendedMessageResult(mri);
        }

        return null;
    }


    /**
     * Constructor for derived entities. Normal clients create
     * instances through the object factory method.
     *
     * @param mri MessageResultIdentifier
     */
    public ExtendedMessageResult(MessageResultIdentifier mri) {
        super(mri);
    }

    public String getSenderId() {
        return _senderId;
    }

    public void setSenderId(String senderId) {
        _senderId = senderId;
    }

    public String getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(String receiverId) {
        _receiverId = receiverId;
    }

    public boolean isTestMessage() {
        return _testMessage;
    }

    public void setTestMessage(boolean testMessage) {
        _testMessage = testMessage;
    }

    public Map getProcessingDirectives() {
        return _processingDirectives;
    }

    public void setProcessingDirectives(Map processingDirectives) {
        _processingDirectives = processingDirectives;
    }
}
