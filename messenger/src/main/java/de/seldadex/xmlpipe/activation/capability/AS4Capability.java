/*
 * Gates AS4 messaging on the activation: reinit in AbstractCapability caches the provider's AS4
 * flag in enabled through doCapabilityCheck, and isCapable returns true if that flag or the trial
 * flag is set.
 */
package de.seldadex.xmlpipe.activation.capability;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS4Capability extends AbstractCapability {

    private static final Logger LOGGER = LogManager.getLogger("Messenger.AS4Capability");

    private final AtomicBoolean enabled = new AtomicBoolean(false);

    public AS4Capability(MessengerActivation activationProvider) {
        super(activationProvider);
    }

    @Override
    protected void doCapabilityCheck() {
        try {
            enabled.set(activationProvider.isAS4MessagingEnabled());
        } catch (ActivationException e) {
            LOGGER.error(e.getMessage());
            // A failed lookup is logged and switches AS4 off instead of keeping the last cached
            // value.
            enabled.set(false);
        }
    }

    @Override
    protected boolean isEnabled() {
        return enabled.get();
    }

    @Override
    public boolean isSupported(final String packageName) {
        // Putting the literal first in equals makes a null name simply unsupported.
        return "AS4".equals(packageName);
    }
}
