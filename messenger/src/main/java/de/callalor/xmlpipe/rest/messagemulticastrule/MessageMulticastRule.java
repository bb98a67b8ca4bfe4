/*
 * Holds one outbound multicast rule as kept in the messenger config: sender, receiver and copy
 * receiver backend ids, plus message types given as schema set, type and version. It has no
 * Jackson annotations, so its JSON keys follow the getter names. MessageMulticastRuleDtoFactory
 * converts it to and from the REST form, which names message types by schema id.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import java.util.List;

public class MessageMulticastRule {

    private List<String> senderBackendIds;

    private List<String> receiverBackendIds;

    private List<MessageTypeModel> messageTypes;
    /**
     * Passed unchanged between this rule and its DTO in both directions.
     */
    private List<String> copyReceiverBackendIds;

    public List<String> getSenderBackendIds() {
        return senderBackendIds;
    }

    public MessageMulticastRule setSenderBackendIds(final List<String> senderBackendIds) {
        this.senderBackendIds = senderBackendIds;
        return this;
    }

    public List<String> getReceiverBackendIds() {
        return receiverBackendIds;
    }

    public MessageMulticastRule setReceiverBackendIds(final List<String> receiverBackendIds) {
        this.receiverBackendIds = receiverBackendIds;
        return this;
    }

    public List<MessageTypeModel> getMessageTypes() {
        return messageTypes;
    }

    public MessageMulticastRule setMessageTypes(final List<MessageTypeModel> messageTypes) {
        this.messageTypes = messageTypes;
        return this;
    }

    public List<String> getCopyReceiverBackendIds() {
        return copyReceiverBackendIds;
    }

    public MessageMulticastRule setCopyReceiverBackendIds(final List<String> copyReceiverBackendIds) {
        this.copyReceiverBackendIds = copyReceiverBackendIds;
        return this;
    }
}
