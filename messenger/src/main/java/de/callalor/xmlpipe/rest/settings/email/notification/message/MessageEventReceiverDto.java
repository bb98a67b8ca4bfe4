/*
 * Describes one recipient of message-event notifications in the REST settings: the address,
 * whether an HTML attachment is sent, which MessageLogEvent values trigger mail, and an optional
 * list of subject elements. Bean validation limits the sizes and cascades into the polymorphic
 * subject elements. MessengerConfigurationMessageEventReceiverFactory converts instances to and
 * from XpMessageEventReceiverDto through the chainable setters.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.message.MessageLogEvent;
import de.callalor.xmlpipe.rest.settings.validation.EmailsFormatConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description =
        "Holds the information about a message event receiver for the E-Mail notification configuration of the messenger.")
public class MessageEventReceiverDto {

    @NotNull
    @Size(max = 256)
    @EmailsFormatConstraint
    @Schema(description =
            "The email address to which the notification email will be sent.")
    @TrimmedField
    private String email;

    /**
     * Primitive, so a value absent from the JSON leaves the default false and no null check is
     * needed.
     */
    @Schema(description =
            "Set to 'true' if an HTML attachment should be sent with the email, otherwise set to 'false'.")
    private boolean withHtmlAttachment;

    @NotNull
    @Size(min = 1, max = 1000)
    @Schema(description =
            "A list of eventId's for which notification emails should be sent.")
    private List<@NotNull MessageLogEvent> messageEventIds;

    @NotNull
    @Valid
    @Size(max = 100)
    @Schema(description =
            "The subject of the email notification can be customized. " +
                    "If no subject elements are defined, the subject with the text 'Notification for message' " +
                    "followed by the message id is used. " +
                    "Each subject element will be separated with a blank. " +
                    "You can choose between predefined variables, a xpath value in the payload message or some text. " +
                    "Please notice that using xpath values may decrease the performance " +
                    "because the whole payload message is parsed.",
            oneOf = {SubjectElementTextDto.class,
                    SubjectElementVariableDto.class,
                    SubjectElementXPathDto.class})
    private List<@NotNull @Valid ISubjectElement> subjectElements;

    public String getEmail() {
        return email;
    }

    public MessageEventReceiverDto setEmail(String email) {
        this.email = email;
        return this;
    }

    public boolean isWithHtmlAttachment() {
        return withHtmlAttachment;
    }

    public MessageEventReceiverDto setWithHtmlAttachment(boolean withHtmlAttachment) {
        this.withHtmlAttachment = withHtmlAttachment;
        return this;
    }

    public List<MessageLogEvent> getMessageEventIds() {
        return messageEventIds;
    }

    public MessageEventReceiverDto setMessageEventIds(List<MessageLogEvent> messageEventIds) {
        // Copies the argument, so the caller's list stays separate; a null argument throws
        // NullPointerException from the ArrayList constructor.
        this.messageEventIds = new ArrayList<>(messageEventIds);
        return this;
    }

    /**
     * Returns the internal list itself; the factory streams it during parse, and edits made
     * through this reference change the DTO.
     */
    public List<ISubjectElement> getSubjectElements() {
        return subjectElements;
    }

    public MessageEventReceiverDto setSubjectElements(List<ISubjectElement> subjectElements) {
        this.subjectElements = new ArrayList<>(subjectElements);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageEventReceiverDto that)) return false;
        // All four fields take part, the boolean compared by ==; subject elements compare through
        // their own equals, in list order.
        return withHtmlAttachment == that.withHtmlAttachment && Objects.equals(email, that.email) && Objects.equals(messageEventIds, that.messageEventIds) && Objects.equals(subjectElements, that.subjectElements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, withHtmlAttachment, messageEventIds, subjectElements);
    }

    @Override
    public String toString() {
        return "MessageEventReceiverDto{" +
                "email='" + email + '\'' +
                ", withHtmlAttachment=" + withHtmlAttachment +
                ", messageEventIds=" + messageEventIds +
                ", subjectElements=" + subjectElements +
                '}';
    }
}
