/*
 * Carries an agreement's backend integration settings through the REST layer: one default adapter
 * plus an ordered list of rules that can override it for incoming messages. Setters and addRule
 * return the same instance so calls can be chained, and null fields are left out of the JSON
 * output.
 */
package de.callalor.xmlpipe.rest.cpa.integration;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.rules.IntegrationRuleDataDto;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.AdapterAccessConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(
        description = "The integration settings of an agreement defines the parameters for the backend",
        name = "Agreement.Integration"
)
public class IntegrationDto {

    /**
     * Required and must contain non-whitespace text, so bean validation rejects a null or blank
     * adapter before the value reaches the factory.
     */
    @Schema(description = "The default adapter for inbound messages. This adapter can be overwritten with a intgration rule.")
    @NotBlank
    @TrimmedField
    @AdapterAccessConstraint
    private String defaultAdapter;

    @Schema(description = "Integration rules allow to override the default adapter for incoming messages. " +
            "For each rule you define a XPATH whose value will be compared with VALUE by OPERATOR. " +
            "The result of a regular XPATH will depend on the XML content that is received." +
            " There are special XPATH-expressions are available, which will not depend on the XML content " +
            "and are instead set during the processing: " +
            "'!MessageId', '!ConversationId', '!MessageType', '!MessageVersion', '!SchemaSet', '!TestFlag' and '!LogInfo'."
    )
    @Valid
    @NotNull
    private List<@Valid IntegrationRuleDataDto> rules = new ArrayList<>();

    public String getDefaultAdapter() {
        return defaultAdapter;
    }

    public IntegrationDto setDefaultAdapter(final String defaultAdapter) {
        this.defaultAdapter = defaultAdapter;
        return this;
    }

    /**
     * Appends to whatever list is current, so it fails if setRules was given null or an
     * unmodifiable list.
     */
    public IntegrationDto addRule(final IntegrationRuleDataDto ruleDataDto) {
        this.rules.add(ruleDataDto);
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this DTO.
     */
    public List<IntegrationRuleDataDto> getRules() {
        return rules;
    }

    public IntegrationDto setRules(final List<IntegrationRuleDataDto> rules) {
        this.rules = rules;
        return this;
    }
}
