/*
 * Gates the AS1, AS2 and AS3 packages on one shared activation flag: doCapabilityCheck, called
 * from reinit after construction and on each ActivationEvent, caches it in enabled, and isCapable
 * also passes during a trial.
 */
package de.seldadex.xmlpipe.activation.capability;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ASxCapability extends AbstractCapability {

    private static final Logger LOGGER = LogManager.getLogger("Messenger.ASxCapability");
    private static final List<String> supportedPackageNames = List.of("AS1", "AS2", "AS3");
    private final AtomicBoolean enabled = new AtomicBoolean(false);

    public ASxCapability(MessengerActivation activationProvider) {
        super(activationProvider);
    }

    @Override
    public void doCapabilityCheck() {
        try {
            enabled.set(activationProvider.isASxMessagingEnabled());
        } catch (ActivationException e) {
            LOGGER.error(e.getMessage());
            // An ActivationException disables all three packages rather than keeping the last
            // state.
            enabled.set(false);
        }
    }

    @Override
    protected boolean isEnabled() {
        return enabled.get();
    }

    @Override
    public boolean isSupported(final String packageName) {
        // The null check is needed because contains on a List.of list throws NullPointerException
        // for a null argument.
        return packageName != null && supportedPackageNames.contains(packageName);
    }
}
