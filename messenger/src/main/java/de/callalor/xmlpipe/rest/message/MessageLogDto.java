/*
 * Holds one log entry in a message detail response: when it happened, which event it records, an
 * optional text, and the optional id of a message it points to. The timestamp is serialized as a
 * formatted string rather than a number. Setters return the instance for chaining.
 */
package de.callalor.xmlpipe.rest.message;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Date;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes message log entry of an exchanged message")
public class MessageLogDto {

    /**
     * 'Z' is a quoted literal in the pattern, so it is always written as is and is not derived
     * from the zone used for formatting.
     */
    @NotNull
    @Schema(description = "Timestamp of the message log")
    @JsonFormat(shape = JsonFormat.Shape.STRING,
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date timestamp;

    /**
     * Required by validation, even though the service fills it from a lookup that can yield null.
     */
    @NotNull
    @Schema(description = "Event of the message log")
    private MessageLogEvent event;

    @Schema(description = "Additional text of the message log")
    @TrimmedField
    private String additionalText;

    /**
     * The service leaves this null when the text has no link carrying a messagedataid parameter,
     * and for separator entries.
     */
    @Schema(description = "Technical ID of the referenced message")
    private Long referencedMessageId;

    /**
     * Returns the stored Date itself, so a caller that changes it changes this entry.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    public MessageLogDto setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public MessageLogEvent getEvent() {
        return event;
    }

    public MessageLogDto setEvent(MessageLogEvent event) {
        this.event = event;
        return this;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public MessageLogDto setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
        return this;
    }

    public Long getReferencedMessageId() {
        return referencedMessageId;
    }

    public MessageLogDto setReferencedMessageId(Long referencedMessageId) {
        this.referencedMessageId = referencedMessageId;
        return this;
    }
}
