/*
 * Spring application event that holds the license given at construction alongside its source.
 * getNewLicense hands back that same reference, and the event is typed as an ActivationEvent.
 */
package de.seldadex.xmlpipe.events.activation;

import de.seldadex.activation.License;

import org.springframework.context.ApplicationEvent;

public class LicenseInstalledEvent extends ApplicationEvent implements ActivationEvent {
    private static final long serialVersionUID = 8936289675110922021L;
    private final License newLicense;

    public LicenseInstalledEvent(Object source, License license) {
        super(source);
        newLicense = license;
    }

    /**
     * @return The new license.
     */
    public License getNewLicense() {
        return newLicense;
    }
}
