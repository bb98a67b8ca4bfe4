package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.events.ServiceLevel;

import org.springframework.context.ApplicationListener;

/**
 * This interface shall be implemented by all services in order to provide some useful information.
 */
public interface IServiceProvider extends ApplicationListener {

    /**
     * Returns the name of the service.
     * @return
     */
    String getServiceName();

    /**
     * Returns the level of this service.
     */
    ServiceLevel getServiceLevel();
}
