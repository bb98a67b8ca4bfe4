/*
 * Aggregates the whole email notification configuration exchanged by the REST settings API:
 * receivers for message events, receivers for system events and cron schedules. Each list is
 * required and size-capped, and @Valid cascades validation into every element, so the nested DTO
 * constraints apply as well. The setters copy their argument into a new ArrayList, while the
 * getters hand back that internal list, which MessengerConfigurationEmailNotificationFactory
 * streams when converting to the config model.
 */
package de.callalor.xmlpipe.rest.settings.email.notification;

import de.callalor.xmlpipe.rest.settings.email.notification.message.MessageEventReceiverDto;
import de.callalor.xmlpipe.rest.settings.email.notification.system.SystemEventReceiverDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the email notification configuration of the messenger.")
public class EmailNotificationDto {

    @NotNull
    @Valid
    @Size(max = 100)
    @Schema(description =
            "You can use the notification service to send emails to one or more specified addresses whenever certain message events occur.")
    private List<@NotNull @Valid MessageEventReceiverDto> messageEventReceivers;

    @NotNull
    @Valid
    @Size(max = 100)
    @Schema(description =
            "You can use the notification service to send emails to one or more specified addresses whenever certain system events occur.")
    private List<@NotNull @Valid SystemEventReceiverDto> systemEventReceivers;

    @NotNull
    @Valid
    @Size(max = 20)
    @Schema(description =
            "One or more eMail notifications can be scheduled by using standard unix \"cron expressions\". If two time ranges are overlapping, then both send intervals will apply for the overlapping time range. Cron expressions are described at http://en.wikipedia.org/wiki/CRON_expression.")
    private List<@NotNull @Valid CronExpressionDto> cronExpressions;

    public List<MessageEventReceiverDto> getMessageEventReceivers() {
        return messageEventReceivers;
    }

    public EmailNotificationDto setMessageEventReceivers(List<MessageEventReceiverDto> messageEventReceivers) {
        // Copying keeps the stored list separate from the caller's list, so later changes to the
        // argument do not reach this DTO; a null argument makes the ArrayList constructor throw
        // NullPointerException.
        this.messageEventReceivers = new ArrayList<>(messageEventReceivers);
        return this;
    }

    public List<SystemEventReceiverDto> getSystemEventReceivers() {
        return systemEventReceivers;
    }

    public EmailNotificationDto setSystemEventReceivers(List<SystemEventReceiverDto> systemEventReceivers) {
        this.systemEventReceivers = new ArrayList<>(systemEventReceivers);
        return this;
    }

    /**
     * Returns the live internal list, so changes made through it alter this DTO.
     */
    public List<CronExpressionDto> getCronExpressions() {
        return cronExpressions;
    }

    public EmailNotificationDto setCronExpressions(List<CronExpressionDto> cronExpressions) {
        this.cronExpressions = new ArrayList<>(cronExpressions);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmailNotificationDto that)) return false;
        // Lists compare element by element in order, so the same receivers in a different order
        // make two DTOs unequal.
        return Objects.equals(messageEventReceivers, that.messageEventReceivers) && Objects.equals(systemEventReceivers, that.systemEventReceivers) && Objects.equals(cronExpressions, that.cronExpressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageEventReceivers, systemEventReceivers, cronExpressions);
    }

    @Override
    public String toString() {
        return "EmailNotificationDto{" +
                "messageEventReceiverDtos=" + messageEventReceivers +
                ", systemEventReceiverDtos=" + systemEventReceivers +
                ", cronExpressionDtos=" + cronExpressions +
                '}';
    }
}
