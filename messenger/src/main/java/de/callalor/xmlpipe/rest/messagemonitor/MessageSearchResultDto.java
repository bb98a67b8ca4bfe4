/*
 * Holds the response body of a message search: the listed messages, plus a total count when the
 * caller asked for one. Its setters return `this`, so a result can be built in one chain.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes message search result")
public class MessageSearchResultDto {

    /**
     * Stays null unless the count was requested, which is why the boxed `Integer` type is used.
     */
    @Schema(description = "The total count of messages found, when requested.", nullable = true)
    private Integer totalResultCount;

    /**
     * Validation of this result also validates each `MessageDto` in the list.
     */
    @NotNull
    @Schema(description = "Limited list of messages sorted by registration time (latest first).")
    private List<@Valid MessageDto> messages;

    public Integer getTotalResultCount() {
        return totalResultCount;
    }

    public MessageSearchResultDto setTotalResultCount(Integer totalResultCount) {
        this.totalResultCount = totalResultCount;
        return this;
    }

    public List<MessageDto> getMessages() {
        return messages;
    }

    public MessageSearchResultDto setMessages(List<MessageDto> messages) {
        this.messages = messages;
        return this;
    }
}
