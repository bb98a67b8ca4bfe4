/*
 * Copies the valid certificates of partner profiles into the listener as client certificates. When
 * a ListenerConnected event arrives, onApplicationEvent hands installAllPartnerCertificate to the
 * injected executor so the work runs asynchronously; that method collects the remote partner ids,
 * adds the local ids on a loopback installation, and calls updatePartnerCertificate for each one.
 * Both public entry points return early unless the listener is connected and synchronizing partner
 * certificates is enabled. For each partner, every certificate is installed, failures become
 * event-log entries keyed by partner id, and listener services are restarted afterwards.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.certs.Certificate;
import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.events.ListenerConnected;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;

public class ClientCertificateInstaller implements IClientCertificateInstaller, ApplicationListener<ListenerConnected>
{
    private static Log _log = LogFactory.getFactory().getInstance("Messenger.InstallListenerClientCertificate");
    
    private final IProfiles _profiles;
    private final IEventLogDAO _eventLogDAO;
    private final ListenerConfig listenerConfig;
    private final IMessengerConfig messengerConfig;
    /**
     * Runs the bulk installation that a ListenerConnected event triggers, off the thread that
     * published the event.
     */
    private final ExecutorService applicationEventExecutorService;

    public ClientCertificateInstaller(IProfiles profiles,
                                      IEventLogDAO eventLogDAO,
                                      ListenerConfig listenerConfig,
                                      IMessengerConfig messengerConfig,
                                      ExecutorService applicationEventExecutorService) {
      _profiles = profiles;
      _eventLogDAO = eventLogDAO;
      this.listenerConfig = listenerConfig;
      this.messengerConfig = messengerConfig;
      this.applicationEventExecutorService = applicationEventExecutorService;
    }
    
    /**
     * Looks the partner up by local id and returns all of its currently valid certificates;
     * profile lookup failures propagate to the caller.
     */
    private Set<X509Certificate> getPartnerPipelineCertificates(String remotePartnerId)
            throws ProfileNotFoundException, ProfileException {
        ICppPartner partner = _profiles.getProfileForLocalId(remotePartnerId);
        return partner.getAllValidCertificates();
    }

    public void updatePartnerCertificate(String remotePartnerId)
    {
        // Checked here as well as in installAllPartnerCertificate, so a direct call for a single
        // partner is guarded too.
        if ( !isListenerAdminEnabled() )
            return;
        
        if ( !isSynchronizePartnerCertificatesEnabled() )
            return;
                
        Set<X509Certificate> partnerPipelineCerts;
        try  {
            partnerPipelineCerts = getPartnerPipelineCertificates(remotePartnerId);
        }
        catch(ProfileException profileException) {
            _log.error(profileException.getMessage());
            return;
        }

        for ( X509Certificate partnerPipelineCert : partnerPipelineCerts ) {
            try {
                Certificate clientCertificate = new Certificate(partnerPipelineCert.getEncoded());
                // Properties are re-read for every certificate, and both the HTTPS flag and the
                // synchronize flag must be set; otherwise the certificate is skipped without a log
                // line, but services are still restarted below.
                ListenerProperties properties = listenerConfig.getProperties(false);
                if (properties.isSecureListenerHttpsEnabled() && properties.getSynchronizePartnerCertificates()) {
                    listenerConfig.installClientCertificate(clientCertificate);
                }
            } catch (Exception e) {
                _log.error("Could not install secure listener client certificate from partner profile: " + e.getMessage());
                boolean shouldWriteEvent = true;
                
                // The event id depends only on the partner id, so deleting before writing replaces
                // any earlier entry for the same partner; errors from the delete are ignored.
                String eventId = "secure.listener.install.partner.cert."+ remotePartnerId;
                
                try {
                  this._eventLogDAO.deleteEvent(eventId);
                } catch (Exception ex) {}

                String location = null;
                // A CertificateIdNotFoundException only clears the old event and writes no new
                // one; any other error writes an event whose location links to the
                // client-certificate install tab for this partner.
                if ( e instanceof CertificateIdNotFoundException ) {
                    shouldWriteEvent = false;
                }
                else {
                    location = "/private/listeners/ShowListenersTab.do?tabName=clientcert&subTabName=install&remoteLocalID="+remotePartnerId + "&importType=profile";
                }
                
                if (shouldWriteEvent) {
                  try {
                      // The profile is looked up again for its display name; if that lookup or the
                      // write fails, only the log line below remains.
                      _eventLogDAO.writeError(
                              eventId,
                              "listener.install.remote.partner.certificate.component",
                              "listener.install.remote.partner.certificate.description",
                              null,
                              new String[] {_profiles.getProfileForLocalId(remotePartnerId).getDisplayName()},
                              location);
                  } catch (Exception ex) {
                      _log.error("Could not write event: "+ ex.getMessage());
                  }
                }
            } 
        }
        
        try {
            // Runs after the loop even when no certificate was installed, so each call that got
            // past the profile lookup restarts services once; installAllPartnerCertificate
            // therefore restarts once per partner.
            listenerConfig.restartServices();
        }
        catch (ListenerConfigException e) {
            _log.error("Could not restart listener services.", e);
        }
    }

    public void installAllPartnerCertificate()
    {
        if ( !isListenerAdminEnabled() )
            return;

        if ( !isSynchronizePartnerCertificatesEnabled() )
            return;

        List<String> partnerLocalIds = _profiles.getRemoteLocalIds();
        
        /** If this is a loopback installation then synchronize the local profiles too */
        if (messengerConfig.isLoopback()) {
            // Local ids are appended to the list returned for remote ids; an id present in both
            // lists is processed twice.
            partnerLocalIds.addAll(_profiles.getLocalLocalIds());
        }
        for ( String partnerLocalId : partnerLocalIds ) {
            updatePartnerCertificate(partnerLocalId);
        } 
    }
    
    // We only want to install certificates from partners if the listener 
    // admin is enabled and we are allowed to synchronize the certificates.
    
    private boolean isListenerAdminEnabled()
    {
        // Listener admin counts as enabled whenever the listener config reports a connection.
        return listenerConfig.isConnected();
    }

    private boolean isSynchronizePartnerCertificatesEnabled()
    {
        try {
            // A failure to read the property is logged and treated as disabled, so nothing is
            // installed.
            return listenerConfig.isSynchronizePartnerCertificatesEnabled();
        }
        catch (ListenerConfigException e) {
            _log.error("Could not get SynchronizePartnerCertificates Property: " + e.toString());
            return false;
        }
    }

    @Override
    public void onApplicationEvent(ListenerConnected event) {
      // The cast selects submit(Runnable); the returned Future is not kept, so this method returns
      // at once and the result of the task is not observed here.
      this.applicationEventExecutorService.submit((Runnable) this::installAllPartnerCertificate);
    }
}
