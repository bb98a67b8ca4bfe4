/*
 * Lists every pipeline certificate of one partner profile as CertificateBeans in
 * PipelineCertificatesForm. execute takes the local ID from the request or the form, loads the
 * profile, fetches its certificates and passes them to buildCertificateBeans. That method reads
 * the X.509 fields, formats the dates and checks each certificate for its private key. Errors
 * raised inside the try are collected with addError instead of being thrown, and every outcome
 * forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.certificates.CertificateBean;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileCertificate;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPipelineCertificates extends XmlPipeAction {
    private static final String REQ_PARAM_LOCAL_ID = "localID";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(mapping, form, request, response);

        final PipelineCertificatesForm pipelineCertificatesForm = (PipelineCertificatesForm) form;
        // Set before any check, so every early return, including the outer catch, leaves an empty
        // list instead of whatever the form held.
        pipelineCertificatesForm.setCertificates(new ArrayList<CertificateBean>());

        try {
            // ID der Messenger-Instanz
            String partnerID = request.getParameter(REQ_PARAM_LOCAL_ID);
            // The "localID" request parameter wins; otherwise the ID already on the form is used.
            // Only a null form ID is rejected: with the parameter absent and a form ID of "", the
            // lookup runs with "".
            if (partnerID == null || partnerID.length() == 0) {
                if (pipelineCertificatesForm.getLocalId() == null) {
                    pipelineCertificatesForm.setLocalId("");
                    addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
                    return mapping.findForward("all");
                }
                partnerID = pipelineCertificatesForm.getLocalId();
            }
            // Written back so the form carries the resolved ID even when it came from the request
            // parameter.
            pipelineCertificatesForm.setLocalId(partnerID);

            final ICppPartner profile = _profiles.getProfileForLocalId(partnerID);
            pipelineCertificatesForm.setLocalPartner(profile.isLocal());

            SortedSet<ProfileCertificate> avaliableCertificates = null;
            // Any exception while fetching is reported as "no certificate installed" under the
            // display name; the underlying exception is not shown.
            try {
                avaliableCertificates = profile.getAllPipelineProfileCerts();
            } catch (final Exception ex) {
                addError(getMessage(_messages_for_jsp_pmr, "no.certificate.for.partner.installed",
                        profile.getDisplayName()));
                return mapping.findForward("all");
            }

            // An empty set gets its own message, keyed by the local ID instead of the display
            // name.
            if (avaliableCertificates.size() == 0) {
                addError(getMessage(_messages_for_jsp_pmr, "no.certificate.for.local.id.installed", partnerID));
                return mapping.findForward("all");
            } else {
                pipelineCertificatesForm.setCertificates(buildCertificateBeans(profile, avaliableCertificates, mapping));
            }

            // Reached only on the success path; early returns leave the form's previous default ID
            // unchanged.
            pipelineCertificatesForm.setDefaultCertificateId(profile.getDefaultCertRefId());

        } catch (Exception ex) {
            addError(ex);
            return mapping.findForward("all");
        }

        return mapping.findForward("all");
    }

    /**
     * Builds one bean per certificate, in the SortedSet's order. A missing private key only adds
     * an error, and the bean is still kept. An exception on any certificate aborts the whole
     * build, and execute's outer catch then leaves the list empty.
     */
    private List<CertificateBean> buildCertificateBeans(final ICppPartner profile,
            SortedSet<ProfileCertificate> avaliableCertificates, ActionMapping mapping)
            throws CertificateIdNotFoundException, CertificateException, NoSuchProviderException,
            InstallCertException {
        // The format has an abbreviated month name, two spaces before the time and a zone name. It
        // uses the default locale and time zone, and a new instance is made on each call.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
        final List<CertificateBean> certBeans = new ArrayList<CertificateBean>();
        for (ProfileCertificate cert : avaliableCertificates) {
            final CertificateBean certBean = new CertificateBean();
            certBean.setCertId(cert.getCertId());

            final X509Certificate x509Cert = cert.getCert();
            // The decimal serial comes from BigInteger.toString. The second form comes from
            // CertificateUtility, is stored as the hex field and is reused as the alias.
            final String serialNum = x509Cert.getSerialNumber().toString();
            final String serialNumHex = _certificateUtility.serialNr2String(x509Cert.getSerialNumber());
            certBean.setIssuer(x509Cert.getIssuerX500Principal().toString());
            certBean.setSerialNum(serialNum);
            certBean.setSerialNumHex(serialNumHex);
            certBean.setSubject(x509Cert.getSubjectX500Principal().toString());
            certBean.setValidFrom(df.format(x509Cert.getNotBefore()));
            certBean.setValidTo(df.format(x509Cert.getNotAfter()));
            // Only the end date is checked, so a certificate whose notBefore lies in the future is
            // still marked valid.
            certBean.setValid(x509Cert.getNotAfter().after(new Date()));
            certBean.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(x509Cert));
            certBean.setAlias(certBean.getSerialNumHex());
            certBeans.add(certBean);

            // A failed check reports both serial forms so that the certificate can be found in the
            // list.
            if (!_certificateExpireChecker.checkCertificatePK(profile, x509Cert)) {
                addError(getMessage(_messages_for_jsp_pmr, "error.certificate.missing_pk", serialNumHex, serialNum));
            }
        }
        return certBeans;
    }

    /**
     * All three are injected through the setters below and must be set before execute runs.
     */
    private IProfiles _profiles;
    private ICertificateExpireChecker _certificateExpireChecker;
    private CertificateUtility _certificateUtility;

    /**
     * @param profiles
     *            the profiles to set
     */
    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setCertificateExpireChecker(ICertificateExpireChecker certificateExpireChecker) {
        this._certificateExpireChecker = certificateExpireChecker;
    }

    public void setCertificateUtility(CertificateUtility certificateUtility) {
        this._certificateUtility = certificateUtility;
    }
}
