/*
 * Carries one communication rule through the REST layer: XPath, operator and comparison value form
 * the trigger, and the URL becomes the action value. Bean validation constrains request input,
 * null fields are left out of JSON, and each setter returns this so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.rules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Rule data", name = "Agreement.CommunicationRuleData")
public class CommunicationRuleDataDto {
    /**
     * A primitive, so it is always serialized and defaults to 0 when absent from a request.
     */
    private int index;

    @NotBlank
    @TrimmedField
    private String xpath;

    @NotNull
    private RuleOperator operator;

    @NotBlank
    @TrimmedField
    private String value;

    @NotBlank
    @TrimmedField
    @Pattern(regexp = "(http://|https://|ftp://|ftps://|smime:|mailto:).+")
    private String url;

    /**
     * Excluded from JSON, so it is only set in code, such as by the factory from the stored rule.
     */
    @JsonIgnore
    @TrimmedField
    private String actionType;

    public int getIndex() {
        return index;
    }

    public CommunicationRuleDataDto setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getXpath() {
        return xpath;
    }

    public CommunicationRuleDataDto setXpath(String xpath) {
        this.xpath = xpath;
        return this;
    }

    public RuleOperator getOperator() {
        return operator;
    }

    public CommunicationRuleDataDto setOperator(RuleOperator operator) {
        this.operator = operator;
        return this;
    }

    public String getValue() {
        return value;
    }

    public CommunicationRuleDataDto setValue(String value) {
        this.value = value;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CommunicationRuleDataDto setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getActionType() {
        return actionType;
    }

    public CommunicationRuleDataDto setActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }
}
