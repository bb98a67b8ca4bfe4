/*
 * Holds a listener's settings as a mutable pair of library objects: the general listener
 * properties and the FTP exchange user properties. Both fields start as null and are filled
 * through setters that return this, so calls can be chained. equals, hashCode and toString all
 * cover exactly these two fields, so two instances with equal properties count as the same
 * configuration.
 */
package de.seldadex.xmlpipe.config.model.listener;

import de.callalor.securelistener.config.ListenerProperties;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;

import java.util.Objects;

public class XpListenerConfigurationDto {

    private ListenerProperties listenerProperties;
    private FtpExchangeUserProperties ftpExchangeUserProperties;


    public ListenerProperties getListenerProperties() {
        return listenerProperties;
    }

    /**
     * Returning this lets a caller chain both setters in one expression; a null argument is stored
     * as is.
     */
    public XpListenerConfigurationDto setListenerProperties(ListenerProperties listenerProperties) {
        this.listenerProperties = listenerProperties;
        return this;
    }

    public FtpExchangeUserProperties getFtpExchangeUserProperties() {
        return ftpExchangeUserProperties;
    }

    public XpListenerConfigurationDto setFtpExchangeUserProperties(FtpExchangeUserProperties ftpExchangeUserProperties) {
        this.ftpExchangeUserProperties = ftpExchangeUserProperties;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern-matching instanceof also binds the cast value, and it accepts subclasses, so
        // a subclass instance with the same two properties compares equal.
        if (!(o instanceof XpListenerConfigurationDto that)) return false;
        return Objects.equals(listenerProperties, that.listenerProperties) && Objects.equals(ftpExchangeUserProperties, that.ftpExchangeUserProperties);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances always hash alike.
        return Objects.hash(listenerProperties, ftpExchangeUserProperties);
    }

    @Override
    public String toString() {
        return "XpListenerConfigurationDto{"
                + "listenerProperties=" + listenerProperties
                + ", ftpExchangeUserProperties=" + ftpExchangeUserProperties
                + '}';
    }
}
