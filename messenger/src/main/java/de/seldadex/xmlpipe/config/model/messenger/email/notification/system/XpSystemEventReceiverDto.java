/*
 * Holds one receiver of system event notifications: an email address, a subject and the ids of the
 * events meant for it. Each setter returns this, so calls can be chained as new
 * XpSystemEventReceiverDto().setEmail(...).setSubject(...).
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DTO for a receiver of system messages
 */
public class XpSystemEventReceiverDto {

    private String email;
    private String subject;
    private List<Integer> messageEventIds;

    public String getEmail() {
        return email;
    }

    public XpSystemEventReceiverDto setEmail(String email) {
        this.email = email;
        return this;
    }


    public String getSubject() {
        return subject;
    }

    public XpSystemEventReceiverDto setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public List<Integer> getMessageEventIds() {
        return messageEventIds;
    }

    public XpSystemEventReceiverDto setMessageEventIds(List<Integer> messageEventIds) {
        // Stores a copy, so later changes to the caller's list do not reach this object; a null
        // argument throws NullPointerException from the ArrayList constructor.
        this.messageEventIds = new ArrayList<>(messageEventIds);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpSystemEventReceiverDto)) return false;
        XpSystemEventReceiverDto that = (XpSystemEventReceiverDto) o;
        // List equality depends on order, so ids [1, 2] and [2, 1] make two receivers unequal.
        return Objects.equals(email, that.email) &&
                Objects.equals(subject, that.subject) &&
                Objects.equals(messageEventIds, that.messageEventIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, subject, messageEventIds);
    }

    @Override
    public String toString() {
        return "XpSystemEventReceiverDto{" +
                "email='" + email + '\'' +
                ", subject='" + subject + '\'' +
                ", messageEventIds=" + messageEventIds +
                '}';
    }
}
