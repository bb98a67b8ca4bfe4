/*
 * Carries one integration rule through the REST layer: XPath, operator and comparison value form
 * the trigger, and the adapter id becomes the action value. Bean validation constrains request
 * input, null fields are omitted from JSON, and setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.rules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.AdapterAccessConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Rule data", name = "Agreement.IntegrationRuleData")
public class IntegrationRuleDataDto {
    /**
     * Primitive, so it is always serialized and is 0 when absent from a request.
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
    @AdapterAccessConstraint
    private String adapterId;

    /**
     * Excluded from JSON, so it is only set in code, such as by the factory from the stored rule.
     */
    @JsonIgnore
    @TrimmedField
    private String actionType;

    public int getIndex() {
        return index;
    }

    public IntegrationRuleDataDto setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getXpath() {
        return xpath;
    }

    public IntegrationRuleDataDto setXpath(String xpath) {
        this.xpath = xpath;
        return this;
    }

    public RuleOperator getOperator() {
        return operator;
    }

    public IntegrationRuleDataDto setOperator(RuleOperator operator) {
        this.operator = operator;
        return this;
    }

    public String getValue() {
        return value;
    }

    public IntegrationRuleDataDto setValue(String value) {
        this.value = value;
        return this;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public IntegrationRuleDataDto setAdapterId(String adapterId) {
        this.adapterId = adapterId;
        return this;
    }

    public String getActionType() {
        return actionType;
    }

    public IntegrationRuleDataDto setActionType(String actionType) {
        this.actionType = actionType;
        return this;
    }
}
