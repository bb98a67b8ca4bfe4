/*
 * Response body for one message: its id, its progress state, the artifacts available for it and
 * its log entries. The id and the state are required. The two lists carry no @NotNull, so either
 * may be null. Setters return the instance for chaining. The getters return the stored references,
 * not copies.
 */
package de.callalor.xmlpipe.rest.message;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes message details of an exchanged message")
public class MessageDetailDto {

    @NotNull
    @Schema(description = "The technical ID of the message")
    private Long messageId;

    @NotNull
    @Schema(description = "The current progress state of the message")
    private ProgressState progressState;

    @Schema(description = "The list of available artifacts of the message")
    private List<MessageArtifact> messageArtifacts;

    @Schema(description = "The list message logs of the message")
    private List<@Valid MessageLogDto> messageLogs;


    public Long getMessageId() {
        return messageId;
    }

    public MessageDetailDto setMessageId(Long messageId) {
        this.messageId = messageId;
        return this;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    public MessageDetailDto setProgressState(ProgressState progressState) {
        this.progressState = progressState;
        return this;
    }

    public List<MessageArtifact> getMessageArtifacts() {
        return messageArtifacts;
    }

    public MessageDetailDto setMessageArtifacts(List<MessageArtifact> messageArtifacts) {
        this.messageArtifacts = messageArtifacts;
        return this;
    }

    /**
     * Callers that change this list change the DTO's state.
     */
    public List<MessageLogDto> getMessageLogs() {
        return messageLogs;
    }

    public MessageDetailDto setMessageLogs(List<MessageLogDto> messageLogs) {
        this.messageLogs = messageLogs;
        return this;
    }

}
