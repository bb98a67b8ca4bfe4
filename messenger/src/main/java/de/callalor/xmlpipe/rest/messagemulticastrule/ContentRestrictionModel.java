/*
 * Holds one content condition of an inbound multicast rule as an XPath expression, an operator and
 * a value, bound to the JSON keys xPath, operator and value. Setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ContentRestrictionModel {

    /**
     * The explicit key keeps the JSON name xPath; Jackson could otherwise derive a different name
     * from the getter getXPath.
     */
    @JsonProperty("xPath")
    private String xPath;
    @JsonProperty("operator")
    private ContentRestrictionOperator operator;

    @JsonProperty("value")
    private String value;

    public ContentRestrictionOperator getOperator() {
        return operator;
    }

    public ContentRestrictionModel setOperator(final ContentRestrictionOperator operator) {
        this.operator = operator;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ContentRestrictionModel setValue(final String value) {
        this.value = value;
        return this;
    }

    public String getXPath() {
        return xPath;
    }

    public ContentRestrictionModel setXPath(final String xPath) {
        this.xPath = xPath;
        return this;
    }
}
