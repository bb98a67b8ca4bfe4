/*
 * Holds dependencies and helpers shared by certificate actions such as ShowRequestCert: injected
 * profiles, certificate utility, request-certificate utility and messenger config, plus
 * request-parameter names and the "true"/"false" constants. setPartnerCertificates builds two
 * index-aligned lists from a partner's pipeline certificates and stores them in the session.
 * addEmptyCert then prepends a blank entry to both lists, so it needs setPartnerCertificates to
 * have run for the same session first. init blanks the display fields of an ExportCertificateForm.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.security.CertificateCreator;
import de.seldadex.xmlpipe.admintool.RequestCertUtility;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.certificates.CertificateBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileCertificate;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.servlet.http.HttpSession;

/**
 * Basisklasse zum Anzeigen von Zertifikaten
 *
 */
public class XmlPipeCertificateAction extends XmlPipeAction {

    protected IProfiles _profiles;

    RequestCertUtility _requestCertUtility;

    static final String SESSION_ATTR_DISPLAYNAME = "displayName";
    static final String REQ_PARAM_SELECTED_CERT_REF_ID = "selectedCertRefId";
    protected static final String REQ_PARAM_LOCAL_ID = "localID";
    public static final String REQ_PARAM_REFRESH = "refresh";
    static final String REQ_PARAM_NEW = "new";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    protected CertificateUtility _certificateUtility;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    XmlPipeCertificateAction() {
    }

    /**
     * Each bean gets the decimal serial, an alias built by the profile, the subject's "cn", the
     * ID, a default flag and the key info. A certificate that throws is left out of both lists,
     * keeping them aligned and counted the same: with three certificates of which one fails, the
     * result is 2. An exception from getAllPipelineProfileCerts is not caught.
     */
    int setPartnerCertificates(final ICppPartner profile, HttpSession session) throws PipelineIdNotFoundException {

        final SortedSet<ProfileCertificate> cerIterator = profile.getAllPipelineProfileCerts();

        // Sized to the full set, although skipped certificates can make the lists shorter.
        final List<CertificateBean> certs = new ArrayList<CertificateBean>(cerIterator.size());

        final List<String> certRefIds = new ArrayList<String>(cerIterator.size());
        for (final ProfileCertificate cert : cerIterator) {
            try {
                final X509Certificate cer = cert.getCert();
                final String certAlias = profile.buildAliasForPartnerCertificate(cer);
                final String nameAttribute = "cn";
                final String commonName = CertificateCreator.retrieveNameAttribute(nameAttribute, cer.getSubjectX500Principal());

                final CertificateBean certBean = new CertificateBean();
                certBean.setSerialNum(cer.getSerialNumber().toString());
                certBean.setAlias(certAlias);
                certBean.setCommonName(commonName);
                certBean.setCertId(cert.getCertId());
                certBean.setDefaultCert(profile.getDefaultCertRefId().equals(cert.getCertId()));
                certBean.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cer));
                certs.add(certBean);
                certRefIds.add(cert.getCertId());
            } catch (final Exception e) {
                // Zertifikat nicht mitzählen
            }
        }

        // Replaces any lists stored earlier; entry i of the ID list belongs to bean i.
        session.setAttribute(XmlPipeCertificateForm.SESSION_ATTR_PIPELINE_CERT_REF_IDS, certRefIds);
        session.setAttribute(XmlPipeCertificateForm.SESSION_ATTR_PIPELINE_CERT_ALIAS_REFIDS, certs);

        return certs.size();
    }

    /**
     * Prepends "" and a blank bean at index 0, so the two lists stay aligned. It changes the list
     * objects already in the session in place, so nothing is stored again. Both attributes must
     * already be set, otherwise the list access throws.
     */
    void addEmptyCert(HttpSession session) {
        {
            final List<String> certRefIds = (List<String>) session
                    .getAttribute(XmlPipeCertificateForm.SESSION_ATTR_PIPELINE_CERT_REF_IDS);
            certRefIds.add(0, "");
        }

        {
            final List<CertificateBean> certs = (List<CertificateBean>) session
                    .getAttribute(XmlPipeCertificateForm.SESSION_ATTR_PIPELINE_CERT_ALIAS_REFIDS);
            certs.add(0, getEmptyCertificateBean());
        }
    }

    /**
     * Blanks the display fields and the password of the export form; other fields are left
     * unchanged.
     */
    protected void init(ExportCertificateForm requestCertForm) {
        requestCertForm.setIssuer("");
        requestCertForm.setSubject("");
        requestCertForm.setValidFrom("");
        requestCertForm.setValidTo("");
        requestCertForm.setSerialNum("");
        requestCertForm.setSerialNumHex("");
        requestCertForm.setPassword("");
    }

    /**
     * The placeholder is marked valid; commonName, keyPairInfo and defaultCert are not set.
     */
    private CertificateBean getEmptyCertificateBean() {
        final CertificateBean certBean = new CertificateBean();
        certBean.setAlias("");
        certBean.setCertId("");
        certBean.setIssuer("");
        certBean.setSerialNum("");
        certBean.setSerialNumHex("");
        certBean.setSubject("");
        certBean.setValid(true);
        certBean.setValidFrom("");
        certBean.setValidTo("");
        return certBean;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setCertificateUtility(CertificateUtility certificateUtility) {
        _certificateUtility = certificateUtility;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    protected IMessengerConfig _messengerConfig;

    public void setRequestCertUtility(RequestCertUtility _requestCertUtility) {
        this._requestCertUtility = _requestCertUtility;
    }
}
