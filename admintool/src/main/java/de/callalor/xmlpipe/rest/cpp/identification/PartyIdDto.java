/*
 * Carries one party identifier (value, type and an include-in-packager flag held as a string)
 * between the REST layer and PartyId, with chainable setters.
 */
package de.callalor.xmlpipe.rest.cpp.identification;

public class PartyIdDto {


    private String value;

    /**
     * PartyIdDtoFactory.parse accepts the DTO only when this equals the value of some PartyIdType
     * constant.
     */
    private String type;

    private String includeInPackager;


    public String getValue() {
        return value;
    }

    public PartyIdDto setValue(String value) {
        this.value = value;
        return this;
    }

    public String getType() {
        return type;
    }

    public PartyIdDto setType(String type) {
        this.type = type;
        return this;
    }

    public String getIncludeInPackager() {
        return includeInPackager;
    }

    public PartyIdDto setIncludeInPackager(String includeInPackager) {
        this.includeInPackager = includeInPackager;
        return this;
    }
}
