/*
 * Describes one receiver of message-event mails: the address, whether an HTML attachment is added,
 * the event ids it listens to and the elements making up the subject. The list setters copy their
 * input into a new ArrayList, which throws NullPointerException on null. The getters return the
 * stored list, so changes made through a getter alter this object.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XpMessageEventReceiverDto {
    private String email;
    /**
     * Defaults to false, because it is a primitive boolean.
     */
    private boolean withHtmlAttachment;
    private List<Integer> messageEventIds;
    private List<IXpSubjectElement> subjectElements;


    public String getEmail() {
        return email;
    }

    public XpMessageEventReceiverDto setEmail(String email) {
        this.email = email;
        return this;
    }

    public boolean isWithHtmlAttachment() {
        return withHtmlAttachment;
    }

    public XpMessageEventReceiverDto setWithHtmlAttachment(boolean withHtmlAttachment) {
        this.withHtmlAttachment = withHtmlAttachment;
        return this;
    }

    public List<Integer> getMessageEventIds() {
        return messageEventIds;
    }

    public XpMessageEventReceiverDto setMessageEventIds(List<Integer> messageEventIds) {
        // Later changes to the caller's list do not affect the copy.
        this.messageEventIds = new ArrayList<>(messageEventIds);
        return this;
    }

    public List<IXpSubjectElement> getSubjectElements() {
        return subjectElements;
    }

    public XpMessageEventReceiverDto setSubjectElements(List<IXpSubjectElement> subjectElements) {
        this.subjectElements = new ArrayList<>(subjectElements);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpMessageEventReceiverDto that)) {
            return false;
        }
        // The ids and subject elements are compared in order, so [1, 2] and [2, 1] are not equal.
        return withHtmlAttachment == that.withHtmlAttachment &&
                Objects.equals(email, that.email) &&
                Objects.equals(messageEventIds, that.messageEventIds) &&
                Objects.equals(subjectElements, that.subjectElements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, withHtmlAttachment, messageEventIds, subjectElements);
    }

    @Override
    public String toString() {
        return
                "XpMessageEventReceiverDto{" +
                        "email='" + email + '\'' +
                        ", withHtmlAttachment=" + withHtmlAttachment +
                        ", messageEventIds=" + messageEventIds +
                        ", subjectElements=" + subjectElements +
                        '}';
    }
}
