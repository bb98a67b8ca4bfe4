/*
 * Shows one client certificate of the listener, or prepares the form for a new one. execute stores
 * the listener's client certificate aliases in the session. Unless the "new" parameter asks for a
 * new entry, it parses the certificate for the selected alias as X.509 and copies its issuer,
 * serial number, subject and validity into the form. Otherwise it clears the form's install flags
 * and puts an empty entry first in the alias list. Every outcome, error or not, forwards to "all",
 * and errors are recorded with addError.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The action class for 'Show Client Certificate' page
 *
 */
public class ShowClientCertificate extends AbstractListenerAction {

    private static final String REQ_PARAM_SELECTED_CERT_ALIAS = "selectedCertAlias";

    public static final String REQ_PARAM_REFRESH = "refresh";
    public static final String REQ_PARAM_NEW = "new";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * getInstance throws if the "BC" provider is not registered, which is why the constructor
     * declares throws Exception.
     */
    private final CertificateFactory _certFactory = CertificateFactory
            .getInstance("X.509", "BC");
    private final CertificateUtility _certificateUtility;

    public ShowClientCertificate(CertificateUtility certificateUtility)
            throws Exception {
        super();
        this._certificateUtility = certificateUtility;
    }

    /**
     * Lists the client certificate aliases and fills the form with the
     * data of the selected certificate.
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm, HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);

        HttpSession session = httpServletRequest.getSession();
        X509Certificate cert = null;
        SimpleDateFormat df = null;
        // Puts an empty alias list in the session first, so the list is empty whenever loading the
        // real aliases fails.
        init();
        try {
            ClientCertificateForm form = (ClientCertificateForm) actionForm;

            List<String> aliases = listenerConfig
                    .listClientCertificates();
            // Replaces the empty list from init with the configured aliases.
            session.setAttribute(
                    "secureLstnClientCertAliases", aliases);

            String paramNew = httpServletRequest.getParameter(REQ_PARAM_NEW);

            // Only a missing parameter or the exact value "false" shows an existing certificate;
            // any other value, such as "true", takes the new-entry branch.
            if (paramNew == null || FALSE.equals(paramNew)) {

                String certAlias = httpServletRequest
                        .getParameter(REQ_PARAM_SELECTED_CERT_ALIAS);
                form.setSelectedCertAlias(certAlias);

                try {
                    byte[] bytes = null;
                    bytes = listenerConfig
                            .getClientCertificate(certAlias)
                            .getCertificate();

                    cert = (X509Certificate) _certFactory
                            .generateCertificate(new ByteArrayInputStream(bytes));
                } catch (Exception e) {
                    // Any exception while fetching or parsing the certificate gives the same
                    // message as a missing certificate.
                    addError("No certificate is installed for the Alias: '"
                            + certAlias + "'");
                    return actionMapping.findForward("all");

                }

                if (cert == null) {
                    addError("No certificate is installed for the Alias: '"
                            + certAlias + "'");
                    return actionMapping.findForward("all");

                }

                df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
                form.setIssuer(cert.getIssuerX500Principal().toString());
                form.setSerialNum(cert.getSerialNumber().toString());
                // Stores the hex form beside the decimal one, so the page can show both.
                form.setSerialNumHex(_certificateUtility.serialNr2String(cert
                        .getSerialNumber()));
                form.setSubject(cert.getSubjectX500Principal().toString());
                form.setValidFrom(df.format(cert.getNotBefore()));
                form.setValidTo(df.format(cert.getNotAfter()));
                // Compares only the end date with the current time.
                form.setValid(cert.getNotAfter().after(new Date()));
            } else {
                form.reset();
                // Changes the list object already stored in the session, so [a, b] becomes ["", a,
                // b] there too.
                aliases.add(0, "");
            }
        } catch (Exception e) {
            addError(e);
        }
        return actionMapping.findForward("all");
    }

    private void init() {
        _httpServletRequest.getSession()
                .setAttribute(
                        "secureLstnClientCertAliases",
                        new ArrayList<String>()); // if user navigates there
        // directly, we do not want
        // aliases!
    }

}
