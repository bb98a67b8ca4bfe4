/*
 * Holds the static body text placed into outgoing email messages; bean validation requires it to
 * be non-blank.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS123.MailClientFormat")
public class MailClientFormatDto {

    /**
     * NotBlank rejects null, "" and whitespace-only text such as "   ".
     */
    @NotBlank
    @Schema(description = "This is a static text that is written into outgoing email messages.")
    @TrimmedField
    private String bodyContent;

    public String getBodyContent() {
        return bodyContent;
    }

    public MailClientFormatDto setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
        return this;
    }

}
