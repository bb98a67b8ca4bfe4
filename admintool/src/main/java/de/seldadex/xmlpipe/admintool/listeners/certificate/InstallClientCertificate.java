/*
 * Installs client certificates into the secure listener from one of three sources, chosen by the
 * form's import type. The sources are all valid certificates of a partner profile, a Base64
 * string, or an uploaded file from whose first security object only the first certificate is
 * taken. The collected list goes to installCertificate. For each certificate it looks up an
 * existing installation, refuses it unless overwrite is requested, installs it, and for profile
 * imports deletes that partner's event log entries. Listener services are restarted once after at
 * least one successful install. The three setters must be called before execute.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SecurityFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Install client certificate via profile, base64 or file.
 */
public class InstallClientCertificate extends AbstractListenerAction {

    /**
     * The pattern emits a literal "&nbsp;" before the zone because the result is placed into HTML
     * messages.
     */
    private final SimpleDateFormat _df = new SimpleDateFormat(
            "yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
    private IProfiles _profiles;
    private IEventLogDAO _eventLogDAO;
    /**
     * Converts stored certificate bytes to X509Certificate for the messages in installCertificate.
     */
    private CertificateUtility _certificateUtility;

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);
        InstallClientCertificateForm form = (InstallClientCertificateForm) actionForm;
        if (isRequestOk()) {
            // Stays null unless the import type is "profile". installCertificate treats a non-null
            // value as a profile import and deletes that partner's event log entries.
            String remotePartnerId = null;
            try {
                String importType = form.getImportType();
                // An unknown import type, or a file without security objects, leaves this list
                // empty. installCertificate then installs nothing and returns the "ok" forward.
                List<Certificate> clientCertificates = new ArrayList<Certificate>();
                if ("profile".equals(importType)) {
                    
                    remotePartnerId = form.getRemotePartnerLocalId();
                    // A null partner makes the next line throw, which the outer catch turns into a
                    // "failure" forward.
                    ICppPartner partner = _profiles.getProfileForLocalId(remotePartnerId);
                    Set<X509Certificate> certificates = partner.getAllValidCertificates();
                    // A partner without valid certificates gets an error naming the partner, and
                    // nothing is installed.
                    if (certificates.size() == 0) {
                        this.addError(getMessage(_messages_for_jsp_pmr,
                                "no.certificate.for.partner.installed",
                                partner.getDisplayName()));
                        return actionMapping.findForward("failure");
                    } else {
                        clientCertificates = generateCertificates(certificates);
                    }
                } else if ("base64".equals(importType)) {
                    
                    String base64 = form.getCert();
                    // The Base64 text is passed as the bytes of the string in the platform default
                    // charset; this class does no decoding. A null field ends in the outer catch.
                    clientCertificates.add(new Certificate(base64.getBytes()));
                    
                } else if ("file".equals(importType)) {
                    
                    InputStream mainInputStream = null;
                    String fileName = null;
                    // Always null, so the reader never gets a second stream. Without an upload,
                    // the file name and the main stream are passed as null too.
                    InputStream secondInputStream = null;
                    
                    // Verify file contents
                    if (form.getUploadFile() != null) {
                        mainInputStream = form.getUploadFile().getInputStream();
                        fileName = form.getUploadFile().getFileName();
                    }
                    
                    List<Object> securityObjeckts = new ArrayList<Object>(0); 
                    try {
                        SecurityFileReader securityFileReader = new SecurityFileReader();
                        securityObjeckts = securityFileReader.getSecurityObjects(
                                fileName, mainInputStream, null, secondInputStream);
                    } catch (IOException e) {
                        // Read errors and SecurityException both produce the same
                        // "error.while.reading.file" message with the exception text and forward
                        // to "failure".
                        this.addError(getMessage(_messages_for_jsp_pmr,
                                "error.while.reading.file",
                                getMessage(e)));
                        return actionMapping.findForward("failure");
                    } catch (de.seldadex.xmlpipe.security.SecurityException e) {
                        this.addError(getMessage(_messages_for_jsp_pmr,
                                "error.while.reading.file",
                                getMessage(e)));
                        return actionMapping.findForward("failure");
                    }
                    
                    // The first object must be an Object[] whose element 0 is a certificate array.
                    // Any other shape throws ClassCastException, which the outer catch handles.
                    switch (securityObjeckts.size()) {
                    case 0:
                        // no security object found, nothing to install
                        break;

                    default:
                        // only the first security object is used
                        Object[] certsWithPK = (Object[])securityObjeckts.get(0);
                        clientCertificates.add(getClientCertificate(
                                (java.security.cert.Certificate[])certsWithPK[0]));
                        break;
                    }
                }

                // With a non-null forward, the messages set in installCertificate stand. A null
                // forward falls through to the generic success message below.
                ActionForward forward = installCertificate(clientCertificates, form, actionMapping, remotePartnerId);
                if (forward != null) {
                    return forward;
                }
            } catch (Exception e) {
                this.addError(e);
                return actionMapping.findForward("failure");
            }
        }
        // Also reached when the request check fails, so that path shows this success message too.
        this.setSuccess(getMessage(_messages_for_jsp_pmr,
                "cert.installed.successfully"));
        return actionMapping.findForward("all");
    }

    /**
     * Generates the {@link List} of {@link Certificate Certificates} out of a
     * {@link Set} of {@link X509Certificate X509Certificates}.
     * 
     * @return List of {@link Certificate Certificates}
     * @throws CertificateEncodingException If there is a problem handling the
     *             certificate
     */
    private List<Certificate> generateCertificates(Set<X509Certificate> certificates)
            throws CertificateEncodingException {
        // Each certificate is stored in its DER encoding, in the set's iteration order.
        List<Certificate> certs = new ArrayList<Certificate>();
        for (X509Certificate certificate : certificates) {
            Certificate cert = new Certificate(certificate.getEncoded());
            certs.add(cert);
        }
        return certs;
    }

    /**
     * Handles the certificate installation itself.
     */
    private ActionForward installCertificate(List<Certificate> certs, InstallClientCertificateForm form,
            ActionMapping actionMapping, String remotePartnerId) throws ListenerConfigException, CertificateException,
            NoSuchProviderException, InstallCertException {
        // Starts as "ok". Only an installation error switches it to "failure", and the loop still
        // continues with the remaining certificates.
        ActionForward result = actionMapping.findForward("ok");
        boolean needRestart = false;
        
        for (Certificate cert : certs) {
            // The already installed certificate, if any
            Certificate oldcert = null;

            // Look up already installed certificate
            try {
                // A ListenerConfigException during lookup counts as "not installed".
                oldcert = getCertificate(cert);
            } catch (ListenerConfigException e) {
                // alias not exist
                oldcert = null;
            }
            // already installed and overwrite not requested
            if (oldcert != null && !form.isOverwrite()) {
                // Returns at once, which also skips the restart at the end, even when certificates
                // earlier in this list were already installed.
                X509Certificate x509Cert = _certificateUtility.getX509Certificate(oldcert.getCertificate());
                // The subject, the serial number as a long and both dates formatted with _df are
                // joined without separators. BigInteger.longValue keeps only the low 64 bits of
                // the serial.
                addError("This Certificate is already installed. Existing certificate: \n"
                        + x509Cert.getSubjectDN().getName()
                        + Long.valueOf(x509Cert.getSerialNumber().longValue()).toString()
                        + this._df.format(x509Cert.getNotBefore())
                        + this._df.format(x509Cert.getNotAfter()));
                this.addError(getMessage(_messages_for_jsp_pmr, "overwrite.existing.cert"));
                // Redirect back to rendering
                form.setAlreadyInstalled(true);
                return actionMapping.findForward("failure");
            } else if (!(oldcert != null && !form.isOverwrite())) {
                try {
                    listenerConfig.installClientCertificate(cert);
                    // Set only after a successful install, so the restart below runs once, however
                    // many certificates were installed.
                    needRestart = true;
                    X509Certificate x509Cert = _certificateUtility.getX509Certificate(cert.getCertificate());
                    this.setSuccess(getMessage(_messages_for_jsp_pmr,
                            "cert.installed.successfully",
                            _certificateUtility.toUsingInfoText(x509Cert)));
                    form.reset();
                    if (remotePartnerId != null) {
                        // Partner ID ==> import was done using profile. So
                        // delete all event log entries for this partner.
                        _eventLogDAO.deleteEvent("secure.listener.install.partner.cert."
                                + remotePartnerId);
                    }
                } catch (Exception e2) {
                    this.addError(getMessage(_messages_for_jsp_pmr,
                                    "error.while.installing.certificate",
                                    e2.getMessage()));
                    result = actionMapping.findForward("failure");
                }
            }
        }
        if (needRestart) {
            // Exceptions from the restart propagate to execute, which reports them and forwards to
            // "failure".
            listenerConfig.restartServices();
        }
        return result;
    }

    private Certificate getCertificate(Certificate cert)
            throws ListenerConfigException {
        // A null alias means no matching certificate is installed, so the caller proceeds with
        // installation.
        String alias = listenerConfig.getAliasForClientCertificate(cert);
        if (alias == null) {
            return null;
        }
        return listenerConfig.getClientCertificate(alias);
    }

    private Certificate getClientCertificate(java.security.cert.Certificate[] certificates)
            throws InstallCertException, CertificateEncodingException {
        // Only the first certificate of the array is used, and it must be an X509Certificate. A
        // null first entry raises InstallCertException with code -1.
        X509Certificate cert = (X509Certificate) certificates[0];
        if (cert != null) {
            return new Certificate(cert.getEncoded());
        }
        throw new InstallCertException(-1, "Certificate format not recognized");
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setEventLogDAO(IEventLogDAO eventLogDAO) {
        _eventLogDAO = eventLogDAO;
    }

    public void setCertificateUtility(CertificateUtility certificateUtility) {
        _certificateUtility = certificateUtility;
    }

}
