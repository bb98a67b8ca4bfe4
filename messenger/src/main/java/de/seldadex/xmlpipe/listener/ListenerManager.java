package de.seldadex.xmlpipe.listener;

import de.seldadex.activation.ActivationException;

import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * this class manages the loaded http listeners.
 */
public class ListenerManager {
    private static Logger _log = LogManager.getLogger("Messenger.ListenerManager");

    /** the registry of listeners */
    private final Map<String, IMessageReceiver> _listeners;
    private final List<String> _activatedServices;
    private final ApplicationContext applicationContext;

    public ListenerManager(ApplicationContext applicationContext) throws ActivationException {
        this.applicationContext = applicationContext;

        // The registry is concurrent because getListener reads it outside its lock.
        _listeners = new ConcurrentHashMap<>();
        _activatedServices = new CopyOnWriteArrayList<>();
    }

    /**
     * Loads all HttpListeners configured as components.
     */
    public void loadAllListeners() {
        _log.trace("Searching for HTTP listeners.");

        List<IMessageReceiver> listeners = new ArrayList<>();
        listeners.addAll(applicationContext.getBeansOfType(IMessageReceiver.class).values());
        for (IMessageReceiver listener : listeners) {
            _log.trace("Loaded instance of " + listener.getClass().getCanonicalName());
            // A repeated service name replaces the earlier receiver in the map, while the name is
            // appended to the list again.
            _listeners.put(listener.getServiceName(), listener);
            _activatedServices.add(listener.getServiceName());
        }
    }

    /**
     * Gets the list of activated services.
     *
     * @return the list of activated services.
     */
    public List<String> getActivatedServices() {
        // A read-only view that reflects later additions.
        return Collections.unmodifiableList(_activatedServices);
    }

    /**
     * Looks up the {@link IMessageReceiver} with the given service name.
     *
     * @param serviceName the lookup string.
     * @return the {@link IMessageReceiver} instance or null, if no object with the
     *    given lookup string could be found.
     */
    public IMessageReceiver getListener(final String serviceName) {
        // Loading happens lazily under the lock on the first lookup. If no receiver beans exist,
        // every lookup tries to load again.
        synchronized (this) {
            if (_listeners.isEmpty()) {
                loadAllListeners();
            }
        }

        IMessageReceiver httpMessageReceiver = _listeners.get(serviceName);
        // Returns null rather than throwing; callers must handle a missing receiver.
        if (httpMessageReceiver == null) {
            _log.warn("No HTTP Message Receiver found for '" + serviceName + "'.");
        }
        return httpMessageReceiver;
    }

    /**
     * Destroy method for the spring context.
     */
    @PreDestroy
    public void shutdown() {
        for (String serviceName : _listeners.keySet()) {
            IMessageReceiver receiver = _listeners.get(serviceName);
        }
    }
}
