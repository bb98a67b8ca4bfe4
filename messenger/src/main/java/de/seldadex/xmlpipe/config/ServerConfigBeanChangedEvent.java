/*
 * Spring application event that carries only its source object and signals a change to a server
 * configuration bean.
 */
package de.seldadex.xmlpipe.config;

import org.springframework.context.ApplicationEvent;

public class ServerConfigBeanChangedEvent extends ApplicationEvent {
    private static final long serialVersionUID = -3747933419532644195L;

    public ServerConfigBeanChangedEvent(Object source) {
        super(source);
    }
}
