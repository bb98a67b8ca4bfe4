/*
 * Groups the notification settings for mail: receivers of message events, receivers of system
 * events and cron expression entries. Each setter copies the given list into a new ArrayList, so
 * later changes to the caller's list do not reach this object. Each getter returns the stored list
 * itself, so changes made through it do. All three lists stay null until their setter is called.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification;

import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XpEmailNotificationDto {
    private List<XpMessageEventReceiverDto> messageEventReceivers;
    private List<XpSystemEventReceiverDto> systemEventReceivers;
    private List<XpCronExpressionDto> cronExpressions;


    public List<XpMessageEventReceiverDto> getMessageEventReceivers() {
        return messageEventReceivers;
    }

    public XpEmailNotificationDto setMessageEventReceivers(List<XpMessageEventReceiverDto> messageEventReceivers) {
        // The ArrayList copy constructor throws NullPointerException when the argument is null, so
        // a null list cannot be stored through this setter.
        this.messageEventReceivers = new ArrayList<>(messageEventReceivers);
        return this;
    }

    public List<XpSystemEventReceiverDto> getSystemEventReceivers() {
        return systemEventReceivers;
    }

    public XpEmailNotificationDto setSystemEventReceivers(List<XpSystemEventReceiverDto> systemEventReceivers) {
        this.systemEventReceivers = new ArrayList<>(systemEventReceivers);
        return this;
    }

    public List<XpCronExpressionDto> getCronExpressions() {
        return cronExpressions;
    }

    public XpEmailNotificationDto setCronExpressions(List<XpCronExpressionDto> cronExpressions) {
        this.cronExpressions = new ArrayList<>(cronExpressions);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpEmailNotificationDto that)) {
            return false;
        }
        // List equality is order-sensitive, so the same receivers in a different order make the
        // objects unequal.
        return Objects.equals(messageEventReceivers, that.messageEventReceivers) &&
                Objects.equals(systemEventReceivers, that.systemEventReceivers) &&
                Objects.equals(cronExpressions, that.cronExpressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageEventReceivers, systemEventReceivers, cronExpressions);
    }

    @Override
    public String toString() {
        return
                "XpEmailNotificationDto{" +
                        "messageEventReceiverDtos=" + messageEventReceivers +
                        ", systemEventReceiverDtos=" + systemEventReceivers +
                        ", cronExpressionDtos=" + cronExpressions +
                        '}';
    }
}
