package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.config.SystemEventReceiver;
import de.seldadex.xmlpipe.events.ReloadConfiguration;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;

/** Provides method for searching all configured receivers for an event and sends them an notification. */
public class SystemEventNotifier implements ApplicationListener<ReloadConfiguration>
{
    private static       Log                                  LOG    = LogFactory.getFactory().getInstance( "Messenger.SystemEventNotifier" );

    private final Map<SystemEvent, List<SystemEventReceiver>> eventSubscribers;
    /**
     * Makes a send wait while reinit clears and refills the map, so a send never sees a half-built
     * subscriber list.
     */
    private final Lock lock;

    private final SystemEmailNotification               systemEmailNotification;
    private final MessengerConfig messengerConfig;

    /** Constructor. */
    public SystemEventNotifier( final MessengerConfig messengerConfig,
                                final SystemEmailNotification systemEmailNotification )
    {
        // Fails at construction instead of on the first event or reload.
        Objects.requireNonNull(messengerConfig, "SystemEventNotifier: MessengerConfig is required.");
        Objects.requireNonNull(systemEmailNotification, "SystemEventNotifier: SystemEmailNotification is required.");

        this.messengerConfig = messengerConfig;
        this.systemEmailNotification = systemEmailNotification;
        this.lock = new ReentrantLock();
        this.eventSubscribers = new ConcurrentHashMap<>();
    }

    /** Sends a notification to all configured receivers of the event.
     * @param systemEvent the analysed event to send a notification if the appropriate receiver is configured
     * @param description a descriptive text to send */
    public void sendNotification( final SystemEvent systemEvent, final String description )
    {
        lock.lock();
        try {
            List<SystemEventReceiver> subscribers = eventSubscribers.get(systemEvent);

            if(subscribers != null) {
                for(SystemEventReceiver subscriber : subscribers) {
                    // Each receiver gets its own queued entry with its own configured subject.
                    // This only queues, so the lock is held briefly.
                    systemEmailNotification.sendNotification( subscriber.getEmail(), subscriber.getSubject(), description );
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    /** Reads all configured receivers for the event and reinits its buffer. */
    @PostConstruct
    public void reinit()
    {
        lock.lock();
        try {
            // Cleared before reading. If the config read fails, the map stays empty and no events
            // are notified until a reload succeeds.
            eventSubscribers.clear();

            // For each configured SystemEventReceiver
            List<SystemEventReceiver> systemEventReceivers = messengerConfig.getSystemEventReceivers();
            for(SystemEventReceiver systemEventReceiver: systemEventReceivers ) {
                // For each configured SystemEvent of receiver
                for( SystemEvent systemEvent: systemEventReceiver.getEvents() ) {
                    // Add SystemEventReceiver for SystemEvent
                    List<SystemEventReceiver> subscribers = eventSubscribers.get(systemEvent);
                    if(subscribers == null) {
                        subscribers = new ArrayList<>();
                        eventSubscribers.put(systemEvent, subscribers);
                    }
                    // A receiver that lists the same event twice is added once, so it gets one
                    // notification per event.
                    if(!subscribers.contains(systemEventReceiver)) {
                        subscribers.add(systemEventReceiver);
                    }
                }
            }
        }
        catch( JAXBException e ) {
            LOG.error("Could not read messenger config.", e);
        }
        finally {
            lock.unlock();
        }
    }

    /** Reinits its buffer. */
    @Override
    public void onApplicationEvent( final ReloadConfiguration reloadConfiguration )
    {
        // Rebuilds the subscriber map from the reloaded config.
        reinit();
    }
}
