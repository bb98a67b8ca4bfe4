package de.seldadex.xmlpipe.activation.capability;

import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.events.activation.ActivationEvent;

import jakarta.annotation.PostConstruct;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Base class for capabilities. It caches the trial flag and a feature flag, and refreshes both
 * after construction and on every ActivationEvent.
 */
public abstract class AbstractCapability implements ICapability, ApplicationListener<ApplicationEvent> {

    /**
     * shared activation provider
     */
    protected final MessengerActivation activationProvider;

    private final AtomicBoolean trialVersion = new AtomicBoolean(false);

    protected AbstractCapability(MessengerActivation activationProvider) {
        this.activationProvider = activationProvider;
    }

    /**
     * @return whether this feature is allowed for the currently used activation
     */
    @Override
    public boolean isCapable() {
        // A trial activation makes every capability available, whatever its feature flag says.
        return trialVersion.get() || isEnabled();
    }

    /**
     * Triggers a reinitialisation of the capability
     */
    @PostConstruct
    public void reinit() {
        // Both flags are read again on each call, so a changed activation takes effect on the next
        // isCapable call.
        checkTrialVersion();
        doCapabilityCheck();
    }

    private void checkTrialVersion() {
        trialVersion.set(activationProvider.isTrialVersion());
    }

    /**
     * Do activation checks to detect whether
     * the feature is enabled.
     */
    protected abstract void doCapabilityCheck();

    protected abstract boolean isEnabled();

    @Override
    public void onApplicationEvent(final ApplicationEvent event) {
        // Every application event arrives here. Only activation events trigger a refresh.
        if (event instanceof ActivationEvent)
            reinit();
    }
}
