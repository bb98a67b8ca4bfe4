/*
 * Lets the WebSocket container obtain endpoint instances from a Spring ApplicationContext, looking
 * each one up by its class. Spring lookup failures are rethrown as InstantiationException, which
 * is what the Configurator contract declares.
 */
package de.callalor.api.websocket;

import javax.websocket.server.ServerEndpointConfig;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * Spring Configurator extending Config for WebSocketEndPoints.
 */
public class SpringEndpointFactory extends ServerEndpointConfig.Configurator {

    /**
     * Application context.
     */
    private final ApplicationContext applicationContext;

    /**
     * Constructor.
     * @param applicationContext The current Application context.
     */
    public SpringEndpointFactory(ApplicationContext applicationContext) {

        this.applicationContext = applicationContext;
    }

    @Override
    public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {

        try {
            // Lookup by type fails with a BeansException if there is no matching bean, or if more
            // than one bean matches.
            return applicationContext.getBean(endpointClass);
        } catch (BeansException e) {
            // Only the exception's class name and message are kept, in the form "class: message";
            // the original exception is not attached as a cause.
            throw new InstantiationException(String.format("%s: %s",
                    e.getClass().getName(),
                    e.getMessage()));
        }
    }
}
