/*
 * Applies one delete or set-default action to a partner's pipeline certificates and then saves the
 * partner. The action is encoded in a request parameter name such as "delete.<id>" or
 * "default.<id>", and the first matching name ends the search. A delete sends a
 * partnerCertificateDeleted event before removing the certificate, and a new default is accepted
 * only if CertificateUtility judges the certificate valid. Partners flagged isUpdateForbidden are
 * refused before anything changes. Otherwise, unless an exception reaches the outer catch, the
 * partner is saved and IProfiles is notified even when no action matched.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.adapter.IEventNotifier;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePipelineCertificates extends XmlPipeAction {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.UpdateCertificate");
    private static final String REQUEST_PARAM_DELETE = "delete";
    private static final String REQUEST_PARAM_DEFAULT = "default";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 0-Standard-Checks und -Initialisierungen
        super.execute(mapping, form, request, response);
        final PipelineCertificatesForm pipelineCertificatesForm = (PipelineCertificatesForm) form;
        try {
            // The partner comes from the form's local ID, not from a request parameter.
            final ICppPartner partner = _profiles.getProfileForLocalId(pipelineCertificatesForm.getLocalId());

            if (partner.isUpdateForbidden()) {
                this.addError(getMessage(_messages_for_jsp_pmr, "update.profiles.from.registry.not.allowed"));
                return mapping.findForward("all");
            }

            // The Servlet API does not fix the enumeration order, so when both a delete and a
            // default parameter are sent, which one is handled is not fixed. Only one is ever
            // handled.
            final Enumeration<?> parameterNames = request.getParameterNames();
            String certIdToDelete = null;
            String certIdForDefault = null;
            String param;
            while (parameterNames.hasMoreElements()) {
                param = (String) parameterNames.nextElement();
                // Matching is by prefix, so a parameter named "delete" with no dot also stops the
                // loop; determineCertId then returns null and no action runs.
                if (param.startsWith(REQUEST_PARAM_DELETE)) {
                    certIdToDelete = determineCertId(param);
                    break;
                } else if (param.startsWith(REQUEST_PARAM_DEFAULT)) {
                    certIdForDefault = determineCertId(param);
                    break;
                }
            }

            if (certIdToDelete != null) {
                deletePipelineCert(certIdToDelete, partner);
                this.setSuccess(getMessage(_messages_for_jsp_pmr, "cert.deleted.successfully"));
            } else if (certIdForDefault != null) {
                try {
                    // Any exception, such as an unknown ID, is reported as a failed default change
                    // followed by the exception itself; the save below still runs.
                    final boolean certValid = _certificateUtility.isCertValid(
                            partner.getX509Certificate(certIdForDefault));
                    if (certValid) {
                        partner.setDefaultCertRefId(certIdForDefault);
                        this.setSuccess(getMessage(_messages_for_jsp_pmr, "cert.set.default.successfully"));
                    } else {
                        this.addError(getMessage(_messages_for_jsp_pmr, "cert.set.default.failed"));
                        this.addError(getMessage(_messages_for_jsp_pmr, "error.certificate.not_valid"));
                    }
                } catch (final Exception e) {
                    this.addError(getMessage(_messages_for_jsp_pmr, "cert.set.default.failed"));
                    this.addError(e);
                }
            }

            // Reached after either branch, including a rejected default change or no action at
            // all.
            partner.save(true, true, true, true, false);

            // Expiry is rechecked only after a delete.
            if (certIdToDelete != null) {
                _certificateExpireChecker.checkForExpiredPartnerCertificates(partner);
            }
            // Called after the save, so the notification follows the stored state.
            _profiles.partnerCertificateUpdated(partner);
        } catch (Exception ex) {
            this.addError(ex);
            return mapping.findForward("all");
        }

        return mapping.findForward("all");
    }

    /**
     * Returns the text between the first and second dot, or everything after a single dot. For
     * example, "delete.abc" gives "abc", "default.abc.x" gives "abc", "delete" gives null and
     * "delete." gives "". With no dot, secondPoint is searched from 0 but is not used, because the
     * firstPoint check comes first.
     */
    private String determineCertId(String param) {
        final int firstPoint = param.indexOf('.');
        final int secondPoint = param.indexOf('.', firstPoint + 1);
        if (firstPoint == -1) {
            return null;
        } else if (secondPoint == -1) {
            return param.substring(firstPoint + 1, param.length());
        } else {
            return param.substring(firstPoint + 1, secondPoint);
        }
    }

    /**
     * The event is sent as a best effort: any failure while reading the certificate or notifying
     * is only logged, and the deletion goes ahead. Exceptions from deletePartnerCertificate itself
     * reach execute's outer catch before the save.
     */
    private void deletePipelineCert(String certIdToDelete, ICppPartner partner) throws PipelineIdNotFoundException,
            CertificateIdNotFoundException, InstallCertException, GeneralSecurityException, OptionNotFoundException {

        // Event über das Löschen des Zertifikates senden.
        try {
            final String partnerId = partner.getInternalId();
            X509Certificate certificate = partner.getX509Certificate(certIdToDelete);
            boolean localPartner = partner.isLocal();
            // A null certificate skips the event but does not stop the deletion.
            if (certificate != null) {
                eventNotifier.partnerCertificateDeleted(partnerId, certificate, localPartner);
            } else {
                LOG.info("Can't find certificate {}, ignore triggering event.", certIdToDelete);
            }
        } catch (final Exception e) {
            LOG.error(e.getMessage());
        }
        partner.deletePartnerCertificate(certIdToDelete);
    }

    /**
     * Injected through the setters below and used by execute and deletePipelineCert.
     */
    private IProfiles _profiles;

    private ICertificateExpireChecker _certificateExpireChecker;
    private IEventNotifier eventNotifier;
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

    public void setEventNotifier(IEventNotifier eventNotifier) {
        this.eventNotifier = eventNotifier;
    }

    public void setCertificateUtility(CertificateUtility certificateUtility) {
        this._certificateUtility = certificateUtility;
    }
}
