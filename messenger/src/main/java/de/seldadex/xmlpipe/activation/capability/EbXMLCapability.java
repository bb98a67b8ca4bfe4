/*
 * Gates EbXml20 messaging on the provider's ebXML 2 flag, which doCapabilityCheck caches in
 * enabled whenever reinit runs; isCapable then holds if that flag or the trial flag is set.
 */
package de.seldadex.xmlpipe.activation.capability;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EbXMLCapability extends AbstractCapability {

    private static final Logger LOGGER = LogManager.getLogger("Messenger.EbXMLCapability");

    /**
     * False until the first reinit, so the capability reports off before the check has run.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(false);

    public EbXMLCapability(MessengerActivation activationProvider) {
        super(activationProvider);
    }

    @Override
    protected void doCapabilityCheck() {
        try {
            enabled.set(activationProvider.isEbXML2MessagingEnabled());
        } catch (ActivationException e) {
            LOGGER.error(e.getMessage());
            enabled.set(false);
        }
    }

    @Override
    protected boolean isEnabled() {
        return enabled.get();
    }

    @Override
    public boolean isSupported(final String packageName) {
        // Only the exact, case-sensitive name matches; null gives false.
        return "EbXml20".equals(packageName);
    }
}
