/*
 * Installs a certificate for the remote partner profile picked by local id, reading it from the
 * source the form selects: an LDAP entry, pasted Base64 text, or an uploaded security file. Each
 * source ends in installCertificate. That method checks the certificate against the keystore,
 * rejects duplicates, adds it to the profile, refreshes the client-certificate installer and
 * expiry checker, and may then set a party id from the certificate subject. After a successful
 * install, the partner's agreements have their pipelines updated, and failures there are ignored.
 * The profile store is then told the certificate changed, and caught errors become page messages
 * before forwarding to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.listener.IClientCertificateInstaller;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdate;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateFactory;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.messenger.LDAPCertificateLoader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;
import de.seldadex.xmlpipe.security.SecurityFileReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImportRemotePartnerCert extends XmlPipeAction {
  /**
   * Fixed DER bytes from which PAPINET_CERT_PRINCIPAL is built; changing any byte changes which
   * issuer updatePartyId matches.
   */
  private static final byte[] PAPINET_CERT_PRINCIPAL_BYTES = new byte[] {
    0x30, 0x64, 0x31, 0xb, 0x30, 0x9, 0x6, 0x3, 0x55, 0x4, 0x6, 0x13, 0x2, 0x45, 0x55, 0x31, 0x10, 0x30, 0xe, 0x6, 0x3, 0x55, 0x4, 0xa, 0x13, 0x7,
    0x50, 0x41, 0x50, 0x49, 0x4e, 0x45, 0x54, 0x31, 0x19, 0x30, 0x17, 0x6, 0x3, 0x55, 0x4, 0xb, 0x13, 0x10, 0x43, 0x65, 0x6e, 0x74, 0x72, 0x61,
    0x6c, 0x20, 0x53, 0x65, 0x72, 0x76, 0x69, 0x63, 0x65, 0x73, 0x31, 0x28, 0x30, 0x26, 0x6, 0x3, 0x55, 0x4, 0x3, 0x13, 0x1f, 0x50, 0x41, 0x50,
    0x49, 0x4e, 0x45, 0x54, 0x20, 0x43, 0x65, 0x72, 0x74, 0x69, 0x66, 0x69, 0x63, 0x61, 0x74, 0x69, 0x6f, 0x6e, 0x20, 0x41, 0x75, 0x74, 0x68,
    0x6f, 0x72, 0x69, 0x74, 0x79
  };

  /**
   * DER-encoded issuer name. Certificates whose issuer equals it get a "CallalorCertificate" party
   * id taken from their subject CN in updatePartyId.
   */
  private static final X500Principal PAPINET_CERT_PRINCIPAL = new X500Principal (PAPINET_CERT_PRINCIPAL_BYTES);

  /**
   * Collaborators are assigned only through the public setters below, and the methods here
   * dereference them without null checks.
   */
  private IAgreements _agreements = null;
  private IAgreementUpdateFactory _agreementUpdateFactory = null;
  private IProfiles _profiles = null;
  private IKeystoreBean _keystore = null;
  private IClientCertificateInstaller _clientCertificateInstaller;
  private ICertificateExpireChecker _certificateExpireChecker = null;
  private CertificateUtility _certificateUtility = null;

  /**
   * Handles one form submission: loads the partner, stops if its profile forbids updates, and
   * otherwise branches on the form's ldap and base64 flags.
   */
  @SuppressWarnings ("unchecked")
  public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
      HttpServletResponse httpServletResponse) throws Exception {
    super.execute (actionMapping, actionForm, httpServletRequest, httpServletResponse);
    ImportRemotePartnerCertForm form = (ImportRemotePartnerCertForm) actionForm;
    String localID = form.getLocalID ();

    ICppPartner partner = _profiles.getProfileForLocalId (localID);
    // An update-forbidden profile gets an error message and no certificate change at all.
    if (partner.isUpdateForbidden ()) {
      addError (getMessage (_messages_for_jsp_pmr, "update.profiles.from.registry.not.allowed"));
      return actionMapping.findForward ("all");
    }


    // All certificate work runs only when isRequestOk holds; otherwise the page is just forwarded.
    if (isRequestOk ()) {
      try {

        if (form.getLdap ()) {

          String host = form.getHost ();
          // The port text is parsed even when the default flag is set, and tmpPort is always used
          // to connect, while port stays null in the default case so null is what gets stored; a
          // non-numeric port throws NumberFormatException, reported by the outer catch.
          int tmpPort = Integer.parseInt (form.getPort ());
          Integer port = null;

          if (!form.getPortDefault ())
            port = tmpPort;

          String entryDN = form.getEntryDN ();
          String attributeName = form.getAttributeName ();
          // With the default attribute chosen, null is both passed to the loader and saved in the
          // profile instead of the form's attribute name.
          if (form.getAttributeDefault ())
            attributeName = null;

          LDAPCertificateLoader ldapLoader = new LDAPCertificateLoader ();
          X509Certificate cert;
          try {
            // Binds with null credentials; disconnect sits in finally so the connection closes
            // even if bind or load throws.
            ldapLoader.connect (host, tmpPort);
            ldapLoader.bind (null, null);

            cert = ldapLoader.loadCertificate (entryDN, attributeName);
          }
          finally {
            ldapLoader.disconnect ();
          }
          // installCertificate takes an array and uses only index 0, so the single LDAP
          // certificate is wrapped in a one-element array.
          Certificate[] certs = new Certificate[1];
          certs[0] = cert;
          installCertificate (certs, partner);

          // LDAP settings are saved only after the install succeeded; unlike the other branches
          // this one does not delete the stored LDAP certificate.
          storeLDAPSettings (partner, host, port, entryDN, attributeName);

        }
        else {
          if (form.getBase64 ()) {
            String encodedCert = form.getCert ();

            // The pasted text, already trimmed line by line in the form's setCert, is reformatted
            // before parsing; if the "BC" provider is not registered, getInstance throws and the
            // outer catch reports it.
            encodedCert = de.seldadex.xmlpipe.security.Certificate.formatBASE64Cert (encodedCert);

            // the certificate is now in a format that the Java-CertificateFactory can read:
            CertificateFactory cf = CertificateFactory.getInstance ("X.509", "BC");
            ByteArrayInputStream bais = new ByteArrayInputStream (encodedCert.getBytes ());

            X509Certificate cert = null;
            // IndexOutOfBounds and ClassCast failures leave cert null, which installCertificate
            // turns into InstallCertException 32001; a CertificateException instead goes straight
            // to the outer catch.
            try {
              cert = (X509Certificate) cf.generateCertificate (bais);
            }
            catch (IndexOutOfBoundsException ioob) {
              cert = null;
            }
            catch (ClassCastException cce) {
              cert = null;
            }

            Certificate[] certs = new Certificate[1];
            certs[0] = cert;
            installCertificate (certs, partner);
          }
          else {
            // Only the uploaded file's stream and name are passed on; the second stream and the
            // password argument stay null.
            InputStream mainInputStream = null;
            String fileName = null;
            InputStream secondInputStream = null;

            // Without an upload file, a null name and null stream reach the reader.
            if (form.getUploadFile () != null) {
              mainInputStream = form.getUploadFile ().getInputStream ();
              fileName = form.getUploadFile ().getFileName ();
            }

            List<Object> securityObjeckts = new ArrayList<Object> (0);
            try {
              SecurityFileReader securityFileReader = new SecurityFileReader ();

              securityObjeckts = securityFileReader.getSecurityObjects (fileName,
                                                                        mainInputStream,
                                                                        null,
                                                                        secondInputStream);
            }
            catch (IOException eIO) {
              addError (getMessage (_messages_for_jsp_pmr, "error.while.reading.file", getMessage (eIO)));
              return actionMapping.findForward ("all");
            }
            catch (de.seldadex.xmlpipe.security.SecurityException eSE) {
              addError (getMessage (_messages_for_jsp_pmr, "error.while.reading.file", getMessage (eSE)));
              return actionMapping.findForward ("all");
            }

            // An empty result installs nothing and shows an error. Any other size uses only the
            // first entry, taken as an Object[] whose element 0 is the certificate chain.
            switch (securityObjeckts.size ()) {
              case 0:
                throw new InstallCertException (32001, "Certificate format not recognized");
              case 2:
              default:
                // A first entry that is not an Object[] holding a Certificate[] at index 0 throws
                // ClassCastException, reported by the outer catch.
                final Object[] certsWithPK = (Object[]) securityObjeckts.get (0);
                installCertificate ((Certificate[]) certsWithPK[0], partner);
                break;
            }
          }

          // if an LDAP certificate is available remove it.
          partner.deleteLDAPCertificate ();
          // Persists the LDAP-certificate removal; installCertificate has already saved the new
          // certificate through updatePartyId.
          partner.save ();
        }

        // Agreement update failures are swallowed, so an installed certificate is still reported
        // as a success.
        try {
          updatePartnerAgreements (partner);
        }
        catch (Exception e) {}

        // Runs after agreements are updated, and only when installation did not throw.
        _profiles.partnerCertificateUpdated (partner);

        setSuccess (getMessage (_messages_for_jsp_pmr, "cert.installed.successfully"));
      }
      catch (Exception e) {
        // Any failure above, including the duplicate (32017) and unparseable (32001) cases,
        // becomes an error message instead of propagating.
        addError (getMessage (_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage (e)));
        return actionMapping.findForward ("all");
      }
    }
    return actionMapping.findForward ("all");
  }

  /**
   * Overwrites all four LDAP fields and saves; port and attribute name are null when the form's
   * defaults were chosen.
   */
  private void storeLDAPSettings (ICppPartner partner, String host, Integer port, String entryDN, String attributeName)
    throws ProfileException, GeneralSecurityException {
    partner.setLDAPHostName (host);
    partner.setLDAPPort (port);
    partner.setLDAPEntryDN (entryDN);
    partner.setLDAPAttributeName (attributeName);
    partner.save ();
  }

  /**
   * Only certificates[0] is used; the rest of any chain is ignored. Steps run in order: null
   * check, keystore check, duplicate check, adding to the profile, then party id. A certificate
   * failing an earlier step never reaches the profile. If the duplicate check itself throws, the
   * certificate counts as not installed, so installation goes on.
   */
  private void installCertificate (Certificate[] certificates, ICppPartner partner)
    throws GeneralSecurityException, ProfileException, InstallCertException {
    // A non-X509 entry throws ClassCastException here and an empty array throws
    // ArrayIndexOutOfBoundsException.
    X509Certificate cert = (X509Certificate) certificates[0];
    if (cert == null) {
      // the certificate could not be parsed
      throw new InstallCertException (32001, "Certificate format not recognized");
    }
    checkCA (cert);
    boolean isInstalled;
    try {
      isInstalled = _certificateUtility.isCertAlreadyInstalled (cert, partner);
    }
    catch (Exception e) {
      isInstalled = false;
    }
    if (isInstalled)
      throw new InstallCertException (32017, "Certificate is already installed.");

    // The party id is taken from the certificate stored under the returned id when it is
    // non-blank; a null or all-blank id such as "  " falls back to the new certificate.
    String defaultPipelineCertId = updateCertificatesInProfile (partner, cert);

    X509Certificate pipelineCert = null;
    if (defaultPipelineCertId != null && !defaultPipelineCertId.trim ().equals ("")) {
      pipelineCert = partner.getX509Certificate (defaultPipelineCertId);
    }
    else {
      pipelineCert = cert;
    }
    updatePartyId (partner, pipelineCert);
  }

  /**
   * Delegates to the keystore's check; any rejection throws out of installCertificate before the
   * profile is touched.
   */
  private void checkCA (X509Certificate cert)
    throws CertificateException, GeneralSecurityException {
    _keystore.getKeystore ().checkCertificate (cert);
  }

  /**
   * Adds the certificate and keeps its returned reference id, then notifies the client-certificate
   * installer by local id and runs the expiry check, so both see the profile already holding the
   * new certificate.
   */
  private String updateCertificatesInProfile (ICppPartner partner, X509Certificate cert)
    throws PipelineIdNotFoundException, CertificateIdNotFoundException, OptionNotFoundException, InstallCertException,
    GeneralSecurityException {
    String certRefId = partner.addPartnerCertificate (cert);
    _clientCertificateInstaller.updatePartnerCertificate (partner.getLocalId ());
    _certificateExpireChecker.checkForExpiredPartnerCertificates (partner);
    return certRefId;
  }

  /**
   * Only certificates whose issuer equals PAPINET_CERT_PRINCIPAL get a party id. The CN is cut
   * from the subject name after "CN=" up to the next comma. For example, "CN=ACME01,O=X,C=DE"
   * gives "ACME01", and "O=X,CN=ACME01" also gives "ACME01" because no comma follows.
   */
  private void updatePartyId (ICppPartner partner, X509Certificate cert) {
    try {
      if (cert.getIssuerX500Principal ().equals (PAPINET_CERT_PRINCIPAL)) {
        String principalName = cert.getSubjectX500Principal ().getName ();
        String cn = principalName.substring (principalName.indexOf ("CN=") + 3);
        int endOfToken = cn.indexOf (",");
        if (endOfToken > 0) {
          cn = cn.substring (0, endOfToken);
        }
        // The party id is replaced only when it differs from the CN and no other partner holds
        // that CN; otherwise a warning names the other partner's local id and the value is left as
        // is.
        String partyIdValue = partner.getPartyIdValue ("CallalorCertificate");
        if (partyIdValue == null || !partyIdValue.equals (cn)) {
          String localId = _profiles.getLocalId ("CallalorCertificate", cn);
          if (localId == null) {
            partner.deletePartyId ("CallalorCertificate", partyIdValue);
            partner.addPartyId ("CallalorCertificate", cn);
          } else {
        	  setWarning(getMessage(_messages_for_jsp_pmr, "party.id.already.used.by.partner", cn, "CallalorCertificate", localId));
          }
        }
      }
      // Saves for every certificate, matching issuer or not; store errors become messages rather
      // than exceptions, so execute still reports success afterwards.
      partner.save ();
    }
    catch (ProfileStoreAccessException psae) {
      addError (getMessage (_messages_for_jsp_pmr, "could.not.access.the.partner.store"));
    }
    catch (ProfileException pe) {
      addError (getMessage (_messages_for_jsp_pmr, "could.not.find.the.partner", partner.getLocalId ()));
    }
  }

  /**
   * Each agreement is updated independently, so one failure does not stop the rest; an agreement
   * is saved only when updatePipeline returns true, and a null list means nothing to do.
   */
  private void updatePartnerAgreements (ICppPartner partner)
    throws ProfileNotFoundException, ProfileException, AgreementNotFoundException, AgreementException {
    IAgreement[] agreements = _agreements.getAgreements (partner.getLocalId ());

    if (agreements == null)
      return;

    IAgreement tempAgreement = null;
    for (int i = 0; i < agreements.length; i++) {
      try {
        tempAgreement = agreements[i];

        AgreementUpdate agreementUpdate = _agreementUpdateFactory.createAgreementUpdate ();
        agreementUpdate.init (tempAgreement);
        if (agreementUpdate.updatePipeline ())
          tempAgreement.save ();
      }
      catch (Exception e) {
        // Nothing is done here on purpose!
        // It is not interessting for the user if the updates in agreements fail.
      }
    }
  }

  public void setAgreements (IAgreements agreements) {
    _agreements = agreements;
  }

  public void setProfiles (IProfiles profiles) {
    _profiles = profiles;
  }

  public void setKeystore (IKeystoreBean keystore) {
    _keystore = keystore;
  }

  public void setClientCertificateInstaller (IClientCertificateInstaller clientCertificateInstaller) {
    _clientCertificateInstaller = clientCertificateInstaller;
  }

  public void setCertificateExpireChecker (ICertificateExpireChecker certificateExpireChecker) {
    _certificateExpireChecker = certificateExpireChecker;
  }

  public void setAgreementUpdateFactory (IAgreementUpdateFactory agreementUpdateFactory) {
    _agreementUpdateFactory = agreementUpdateFactory;
  }

  public void setCertificateUtility (CertificateUtility certificateUtility) {
    _certificateUtility = certificateUtility;
  }

}
