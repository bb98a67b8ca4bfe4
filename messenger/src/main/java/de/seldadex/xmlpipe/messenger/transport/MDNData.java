package de.seldadex.xmlpipe.messenger.transport;

/**
 * This class holds all required data for an mdn message.
 *
 */
public class MDNData {
    /**
     * Only the message id is fixed at construction; the other fields may be null and can be set
     * later.
     */
    private final String _messageId;
    private String _messageDigest;
    private String _messageDigestAlgorithm;
    private String _senderLocalId;
    private String _receiverLocalId;
    private String _conversationId;

    /**
     * Constructor - requires a message-id to generate an MDNData instance.
     *
     * @param messageId
     *            message - id
     */
    public MDNData(final String messageId) {
        // Digest, algorithm and all local and conversation ids start as null.
        this(messageId, null, null);
    }

    /**
     * This constructor requires the messageId, the messageDigest and the messageAlgorithm to generate an MDNData
     * instance.
     *
     * @param messageId
     *            message - id
     * @param messageDigest
     *            messageDigest
     * @param messageDigestAlgorithm
     *            message digest algorithm
     */
    public MDNData(final String messageId, final String messageDigest, final String messageDigestAlgorithm) {
        // Sender, receiver and conversation ids start as null.
        this(messageId, messageDigest, messageDigestAlgorithm, null, null, null);
    }

    /**
     * This constructor requires the messageId, the messageDigest, the messageAlgorithm, the sender-local id and the
     * receiver local id to generate an MDNData instance.
     *
     * @param messageId
     *            message - id
     * @param messageDigest
     *            messageDigest
     * @param messageDigestAlgorithm
     *            message digest algorithm
     * @param senderLocalId
     *            sender-local Id
     * @param receiverLocalId
     *            receiver-local Id
     * @param conversationId
     *            conversation identifier
     */
    public MDNData(final String messageId, final String messageDigest,
            final String messageDigestAlgorithm, final String senderLocalId, final String receiverLocalId,
            String conversationId) {
        // messageId must not be null. Angle brackets become spaces before trimming, so
        // "<abc@host>" is stored as "abc@host", while a bracket inside the id leaves a space
        // there.
        _messageId = messageId.replace('<', ' ').replace('>', ' ').trim();
        _messageDigest = messageDigest;
        _messageDigestAlgorithm = messageDigestAlgorithm;
        _senderLocalId = senderLocalId;
        _receiverLocalId = receiverLocalId;
        _conversationId = conversationId;
    }

    /**
     * This method returns the message-id.
     *
     * @return message-id
     */
    public String getMessageId() {
        return _messageId;
    }

    /**
     * This Method returns the message digest.
     *
     * @return message digest
     */
    public String getMessageDigest() {
        return _messageDigest;
    }

    public void setMessageDigest(String messageDigest) {
        _messageDigest = messageDigest;
    }

    /**
     * This Method returns the message digest algorithm.
     *
     * @return message digest algorithm
     */
    public String getMessageDigestAlgorithm() {
        return _messageDigestAlgorithm;
    }

    /**
     * sets the message digest algorithm
     * @param messageDigestAlgorithm digest algorithm
     */
    public void setMessageDigestAlgorithm(String messageDigestAlgorithm) {
        _messageDigestAlgorithm = messageDigestAlgorithm;
    }

    /**
     *
     * @return
     *         conversation identifier
     */
    public String getConversationId() {
        return _conversationId;
    }

    /**
     * sets the conversation identifier
     * @param conversationId identifier of the conversation
     */
    public void setConversationId(String conversationId) {
        this._conversationId = conversationId;
    }

    /**
     *
     * @return sender-local Id
     */
    public String getSenderLocalId() {
        return _senderLocalId;
    }

    /**
     * sets the sender-local id
     * @param senderLocalId sender-local id
     */
    public void setSenderLocalId(String senderLocalId) {
        _senderLocalId = senderLocalId;
    }

    /**
     *
     * @return receiver-local Id
     */
    public String getReceiverLocalId() {
        return _receiverLocalId;
    }

    /**
     * sets the receiver-local id
     * @param receiverLocalId receiver-local id
     */
    public void setReceiverLocalId(String receiverLocalId) {
        _receiverLocalId = receiverLocalId;
    }
}
