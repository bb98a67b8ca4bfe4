/*
 * Runs as a daemon thread that, once started after construction, walks every partner profile once
 * a day and checks each certificate's expiry against a reference clock. Results are stored as
 * event log entries keyed "certexpirecheck;<state>;<localId>;<certId>". Entries for certificates a
 * partner no longer has are deleted. A partner with an expired or soon-expiring certificate has
 * all its agreements validated again. A ShutdownService event at this service's level clears the
 * run flag, interrupts the sleep, waits for the thread and then publishes ShutdownCompleted.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class CertificateExpireChecker extends Thread implements
    IServiceProvider, ICertificateExpireChecker {

	static private final String LOCATION_LOCAL_PARTNER="/private/partners/ShowLocalPartners.do?localID=";
	static private final String LOCATION_REMOTE_PARTNER="/private/partners/ShowNonLocalPartners.do?localID=";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, used both as the pause between passes and as the "will
	 * expire soon" window.
	 */
	private static final long ONE_DAY = 1000L * 60L * 60L * 24L;
	private static Log _log =  LogFactory.getLog("Messenger.CertificateExpireChecker");
    /**
     * Cleared by shutdown; the loop tests it before each pass.
     */
    private boolean _keepRunning;
    private final SimpleDateFormat _dateFormatter;
    private final IProfiles _profiles;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final IReferenceDateTask referenceDateTask;
    private final IEventLogDAO _eventLogDAO;
    private final IAgreementValidation _agreementValidation;

    public CertificateExpireChecker(IProfiles profiles,
    		ApplicationEventPublisher applicationEventPublisher,
    		IReferenceDateTask referenceDateTask,
    		IEventLogDAO eventLogDAO,
    		IAgreementValidation agreementValidation) {    
    	super("CertificateExpireChecker");
    	this.applicationEventPublisher = applicationEventPublisher;
    	this.referenceDateTask = referenceDateTask;
    	_eventLogDAO = eventLogDAO;
    	_agreementValidation = agreementValidation;

        _log.debug("Starting the CertificateExpireChecker");  	

    	_keepRunning = true;
        _dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss' 'z");
        _profiles = profiles;
        // A daemon thread does not keep the JVM alive on its own.
        setDaemon(true);       
    }
    
    @PostConstruct
    public void init() {
      // Starts the loop right after injection, so the first check runs immediately; a second start
      // on the same Thread would throw IllegalThreadStateException.
      start();
    }
    
    public void checkForExpiredPartnerCertificates() {
      ICppPartner[] partners = _profiles.getAllProfiles();
      for (int i=0; i<partners.length; i++) {
    	  checkForExpiredPartnerCertificates(partners[i]);
      }
    }

    public void checkForExpiredPartnerCertificates(final ICppPartner partner) {
    	boolean shouldValidateAgreement = false;
       String logMsg = "Checking certificates of local partner: '";
       
       // The link opens the certificate tab of the partner's page; remote partners get the
       // non-local page instead.
       String link=LOCATION_LOCAL_PARTNER+partner.getLocalId()+"&tabName=certificate";
       if (partner.isRemote()) {
           logMsg ="Checking certificates of remote partner: '";
           link=LOCATION_REMOTE_PARTNER+partner.getLocalId()+"&tabName=certificate";
       }

       if (_log.isTraceEnabled())
    	   _log.trace(logMsg
                + partner.getDisplayName() + "["
                + partner.getInternalId() + "]'");

       		// the existing events will be checked / updated
		List<String> partnerCerEventIds=_eventLogDAO.getEventIdsForPrefix(
				"certexpirecheck;expired;"+partner.getLocalId()+";");
		// The merged list holds every stored expiry event of this partner and serves as the set to
		// delete. The trailing ';' in each prefix keeps localId 12 from matching events of localId
		// 123.
		partnerCerEventIds.addAll(_eventLogDAO.getEventIdsForPrefix(
				"certexpirecheck;willexpire;"+partner.getLocalId()+";"));


       String[] certIds = partner.getCertificateIds();
       for (String certId : certIds) {
    	   // Null or empty ids are neither checked nor taken out of the delete set.
    	   if (certId!=null && certId.length()>0) {
    		       // Removing the ids of each current certificate before checking it leaves only
    		       // events of certificates the partner no longer lists.
    		       partnerCerEventIds.remove("certexpirecheck;expired;"+partner.getLocalId()+";"+certId);
    		       partnerCerEventIds.remove("certexpirecheck;willexpire;"+partner.getLocalId()+";"+certId);
    		       // False means expired or expiring within a day; a missing private key still
    		       // returns true and does not trigger revalidation.
    		       if (!checkCertificate(partner, certId, link)) {
    		    	   shouldValidateAgreement = true;
    		       }
    	   }
       }
       
       // remove the events of certificates the partner no longer has
       for (String partnerCerEventId : partnerCerEventIds) {
		_eventLogDAO.delete(partnerCerEventId);
       }
       
       // if a certificate is expired or will expire soon,
       // the agreements of the partner have to be validated again
       if (shouldValidateAgreement) {
		   _agreementValidation.validateAllAgreementsFor(partner);
       }
    }

	public boolean checkCertificatePK(final ICppPartner partner, final X509Certificate cert) {
		if (partner==null || partner.isRemote())
			return true;	// it is not possible to find the pk		
		final String certAlias = partner.buildAliasForPartnerCertificate(cert);
		String pkPassword = partner.getPrivateKeyPassword(certAlias);
		PrivateKey privateKey = partner.loadPrivateKey(cert, pkPassword);
		// The alias is built from the certificate, the password is looked up by that alias and the
		// key is loaded with it; true only if a key came back.
		return privateKey!=null;
	}

	public boolean checkCertificate(final ICppPartner partner, String certId,String link) {
		boolean valid=true;
		// The reference clock is used instead of the system clock. validUntil is now + 86,400,000
		// ms, so a certificate ending 12 hours from now falls into the "expire soon" branch, while
		// one ending two days from now clears both entries.
		Date now = new Date(referenceDateTask.getReferenceCurrentTimeMillis());

		Date validUntil = new Date(now.getTime() + ONE_DAY);

		try {
			X509Certificate cert = partner.getX509Certificate(certId);
			// An unknown certificate counts as valid and leaves its events untouched.
			if (cert==null)
				return valid;

			final String willexpireeventid = "certexpirecheck;willexpire;"+partner.getLocalId()+";" + certId; 
			final String eventid = "certexpirecheck;expired;"+partner.getLocalId()+";" + certId;
			String component = "certExpireChecker.component";
			String description = "Certificate "+cert.getSubjectDN().getName()+" is missing its private key.";
			// Subject DN, partner name with internal id, and formatted expiry date, passed as
			// arguments of whichever entry is written.
			final String[] args = new String[] {
			           cert.getSubjectDN().getName(),
			           partner.getDisplayName() + "["+ partner.getInternalId() + "]",
					   _dateFormatter.format(cert.getNotAfter())};
			// Expired: any will-expire entry is replaced by an expired entry, passing 2 where the
			// soon branch passes 1.
			if (cert.getNotAfter().before(now)) {
				valid=false;
				_eventLogDAO.delete(willexpireeventid);
				_log.warn("The certificate '"+certId+"' of '"+partner.getDisplayName()+"["+partner.getInternalId()+"]' is expired.");
				description = "certExpireChecker.description.expired";
				EventLogEntry event = new EventLogEntry(eventid,
						now.getTime(), component, description, args, "", 2,link);
				_eventLogDAO.add(event);
			} else if (cert.getNotAfter().before(validUntil)) {
				valid=false;
				if (_log.isDebugEnabled())
					_log.debug("The certificate '"+certId+"' of '"+partner.getDisplayName()+"["+partner.getInternalId()+"]' will expire soon.");
				description = "certExpireChecker.description.expire_soon";
				EventLogEntry event = new EventLogEntry(willexpireeventid,
						now.getTime(), component, description, args, "", 1,link);
				_eventLogDAO.add(event);
			} else {
				// is not expired, remove any event
				_eventLogDAO.delete(eventid);
				_eventLogDAO.delete(willexpireeventid);
			}
			
			// only check valid certificates for private keys.
			if (valid && !checkCertificatePK(partner, cert)) {
				_log.warn("The certificate '"+certId+"' of '"+partner.getDisplayName()+"["+partner.getInternalId()+"]' is missing its private key.");
				description = "certExpireChecker.description.no_pk";
				// The no-key entry reuses the will-expire id and is written only when no expired
				// entry exists for this certificate.
				if (!_eventLogDAO.contains(eventid)) {
					EventLogEntry event = new EventLogEntry(willexpireeventid,
							now.getTime(), component, description, args, "", 2,link);
					_eventLogDAO.add(event);
				}
			}
		} catch (CertificateIdNotFoundException e) {
			// here we do not care
		}
		
		// True for not-found, null or in-date certificates, whatever the private key check found.
		return valid;
	}
    
    public void run() {
        try {
          while (_keepRunning) {
            checkForExpiredPartnerCertificates();
            // An interrupt arriving during a check sets the thread's flag, so this sleep throws at
            // once and the loop ends.
            Thread.sleep(ONE_DAY);
          }
        } catch (InterruptedException e) {
          // will terminate the thread
        }
    }
    
	
  private void shutdown() {
	    // Set before interrupting so that the loop cannot begin another pass.
	    _keepRunning = false;
	    _log.debug("CertificateExpireChecker shutting down");
	    interrupt();
	    try {
	      this.join();
	    } catch (InterruptedException e) {
	    	// Restores the caller's interrupt status and returns without publishing
	    	// ShutdownCompleted.
	    	Thread.currentThread().interrupt();
	    	_log.warn("Interrupted while waiting for the CertificateExpireChecker to finish.");
	    	return;
	    }
	    if (_log.isTraceEnabled()) {
	        _log.trace("Sending shutdown completed event to controller.");
	    }
	    _log.info("CertificateExpireChecker is down");
	    // Published only after the thread has ended.
	    applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
	}

  public void onApplicationEvent(ApplicationEvent event) {
	if (event instanceof ShutdownService) {
	  ShutdownService shutdownEvent = (ShutdownService) event;
	  if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
		shutdown();
	  }
	}	
  }

@Override
public ServiceLevel getServiceLevel() {
	return ServiceLevel.getServiceLevel(getClass());
}

@Override
public String getServiceName() {
	return "CertificateExpireChecker";
}
}
