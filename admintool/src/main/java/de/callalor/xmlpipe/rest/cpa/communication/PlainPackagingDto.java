/*
 * Holds the settings for plain packaging, a password and an acknowledgement flag, as a mutable
 * bean whose setters return the instance so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

public class PlainPackagingDto implements IPackagingDto {

    private String password;
    private Boolean requestACK;

    public String getPassword() {
        return password;
    }

    public PlainPackagingDto setPassword(final String password) {
        this.password = password;
        return this;
    }

    public Boolean getRequestACK() {
        return requestACK;
    }

    public PlainPackagingDto setRequestACK(final Boolean requestACK) {
        this.requestACK = requestACK;
        return this;
    }

}
