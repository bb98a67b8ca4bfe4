package de.callalor.api.websocket;

import jakarta.websocket.server.ServerEndpointConfig;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * Lets the WebSocket container take endpoint instances from the Spring context instead of creating
 * them itself.
 */
public class SpringEndpointFactory extends ServerEndpointConfig.Configurator {

    private final ApplicationContext applicationContext;

    public SpringEndpointFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public <T> T getEndpointInstance(final Class<T> endpointClass) throws InstantiationException {
        try {
            // Lookup by type needs exactly one matching bean. No match, or more than one, throws a
            // BeansException.
            return applicationContext.getBean(endpointClass);
        } catch (BeansException e) {
            // Configurator.getEndpointInstance only declares InstantiationException,
            // so the cause's description is carried over into a new exception of that type.
            throw new InstantiationException(e.toString());
        }
    }
}
