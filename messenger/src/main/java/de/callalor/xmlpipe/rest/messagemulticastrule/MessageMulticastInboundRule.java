/*
 * Carries one inbound multicast rule as a JSON object with five list fields.
 * MessageMulticastRuleService reads and writes lists of these rules as a JSON file in the server
 * config folder. Each setter returns this, so a rule can be built in one chained expression. No
 * list is defaulted, so a key missing from the JSON leaves its field null.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MessageMulticastInboundRule {

    @JsonProperty("senderBackendIds")
    private List<String> senderBackendIds;

    @JsonProperty("receiverBackendIds")
    private List<String> receiverBackendIds;

    @JsonProperty("messageTypes")
    private List<MessageTypeModel> messageTypes;

    /**
     * Each entry pairs an XPath with an operator and a value; see ContentRestrictionModel.
     */
    @JsonProperty("contentRestrictions")
    private List<ContentRestrictionModel> contentRestrictions;

    /**
     * Inbound rules name copy targets as adapter ids, where the outbound MessageMulticastRule uses
     * copyReceiverBackendIds.
     */
    @JsonProperty("copyAdapterIds")
    private List<String> copyAdapterIds;

    /**
     * Getters hand out the stored list itself, so changes made through it alter the rule.
     */
    public List<ContentRestrictionModel> getContentRestrictions() {
        return contentRestrictions;
    }

    public MessageMulticastInboundRule setContentRestrictions(final List<ContentRestrictionModel> contentRestrictions) {
        this.contentRestrictions = contentRestrictions;
        return this;
    }

    public List<String> getCopyAdapterIds() {
        return copyAdapterIds;
    }

    public MessageMulticastInboundRule setCopyAdapterIds(final List<String> copyAdapterIds) {
        this.copyAdapterIds = copyAdapterIds;
        return this;
    }

    public List<MessageTypeModel> getMessageTypes() {
        return messageTypes;
    }

    public MessageMulticastInboundRule setMessageTypes(final List<MessageTypeModel> messageTypes) {
        this.messageTypes = messageTypes;
        return this;
    }

    public List<String> getReceiverBackendIds() {
        return receiverBackendIds;
    }

    public MessageMulticastInboundRule setReceiverBackendIds(final List<String> receiverBackendIds) {
        this.receiverBackendIds = receiverBackendIds;
        return this;
    }

    public List<String> getSenderBackendIds() {
        return senderBackendIds;
    }

    public MessageMulticastInboundRule setSenderBackendIds(final List<String> senderBackendIds) {
        this.senderBackendIds = senderBackendIds;
        return this;
    }
}
