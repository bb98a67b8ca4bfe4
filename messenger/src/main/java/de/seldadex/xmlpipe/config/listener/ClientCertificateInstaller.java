/*
 * Reacts to partner certificate updates by asking the listener config service to schedule a resync
 * of partner certificates to the listener. After construction it registers itself with Profiles as
 * a partner event listener. Of its four callbacks only partnerCertificateUpdated acts, and it
 * schedules only when the listener is enabled, the partner is remote or loopback is on, and
 * certificate synchronization is configured.
 */
package de.seldadex.xmlpipe.config.listener;

import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/********************************************************************************************
 * The class ClientCertificateInstaller schedules a resync of the partner certificates to the
 * listener when a partner certificate is updated.
 ********************************************************************************************/
public class ClientCertificateInstaller implements IPartnerUpdateListener
{

    private static final Logger _log = LogManager.getLogger("Messenger.InstallListenerClientCertificate");

    private final Profiles _profiles;

    private final ListenerConfig listenerConfig;
    private final MessengerConfig messengerConfig;
    private final ListenerConfigService listenerConfigService;

    public ClientCertificateInstaller(Profiles profiles, ListenerConfig listenerConfig, MessengerConfig messengerConfig, ListenerConfigService listenerConfigService)
    {
        _profiles = profiles;
        this.listenerConfig = listenerConfig;
        this.messengerConfig = messengerConfig;
        this.listenerConfigService = listenerConfigService;
    }

    @PostConstruct
    public void postConstruct()
    {
        // Without this registration no partner events reach this instance.
        _profiles.addPartnerEventListener(this);
    }

    /**
     * A failure reading the setting is logged and treated as disabled, so an unreadable property
     * suppresses the resync instead of propagating.
     */
    private boolean isSynchronizePartnerCertificatesEnabled()
    {
        try
        {
            return listenerConfig.isSynchronizePartnerCertificatesEnabled();
        }
        catch (ListenerConfigException e)
        {
            _log.error("Could not get SynchronizePartnerCertificates Property: {}", e.toString());
            return false;
        }
    }

    @Override
    public void partnerAdded(String partnerId, String displayName, boolean isLocalPartner)
    {
        // not implemented
    }

    @Override
    public void partnerDeleted(String partnerId, String displayName, boolean isLocalPartner)
    {
        // not implemented
    }

    @Override
    public void partnerModified(String partnerId, String oldPartnerId, String displayName, boolean isLocalPartner)
    {
        // not implemented
    }

    @Override
    public void partnerCertificateUpdated(String partnerId, String displayName, boolean isLocalPartner)
    {
        try
        {
            // Local partners qualify only in loopback mode; for example, a local partner with
            // loopback off schedules nothing. The synchronization setting is read only after both
            // of these checks pass.
            if (messengerConfig.isListenerEnabled() &&
                (!isLocalPartner || messengerConfig.isLoopback()))
            {
                if (isSynchronizePartnerCertificatesEnabled())
                {
                    listenerConfigService.schedulePartnerCertificateResync();
                }
            }
        }
        catch (JAXBException e)
        {
            // A JAXBException from these config calls is rethrown unchecked because the callback
            // signature declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
