/*
 * Describes one outbound multicast rule in its REST form, naming message types by schema id
 * instead of set, type and version. Each list, when present, must hold at least one element, no
 * null element and no duplicates. Bean Validation treats a null list as valid for @Size and
 * @UniqueElements, so only the factory's parse rejects a missing messageTypeIds.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import org.hibernate.validator.constraints.UniqueElements;
import org.springframework.validation.annotation.Validated;

@Validated
public class MessageMulticastRuleDto {

    @Size(min = 1)
    @UniqueElements
    private List<@NotNull String> senderBackendIds;

    @Size(min = 1)
    @UniqueElements
    private List<@NotNull String> receiverBackendIds;

    @Size(min = 1)
    @UniqueElements
    private List<@NotNull String> messageTypeIds;

    @Size(min = 1)
    @UniqueElements
    private List<@NotNull String> copyReceiverBackendIds;

    public List<String> getSenderBackendIds() {
        return senderBackendIds;
    }

    public MessageMulticastRuleDto setSenderBackendIds(final List<String> senderBackendIds) {
        this.senderBackendIds = senderBackendIds;
        return this;
    }

    public List<String> getReceiverBackendIds() {
        return receiverBackendIds;
    }

    public MessageMulticastRuleDto setReceiverBackendIds(List<String> receiverBackendIds) {
        this.receiverBackendIds = receiverBackendIds;
        return this;
    }

    public List<String> getMessageTypeIds() {
        return messageTypeIds;
    }

    public MessageMulticastRuleDto setMessageTypeIds(List<String> messageTypeIds) {
        this.messageTypeIds = messageTypeIds;
        return this;
    }

    public List<String> getCopyReceiverBackendIds() {
        return copyReceiverBackendIds;
    }

    public MessageMulticastRuleDto setCopyReceiverBackendIds(final List<String> copyReceiverBackendIds) {
        this.copyReceiverBackendIds = copyReceiverBackendIds;
        return this;
    }
}
