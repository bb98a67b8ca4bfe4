package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SecurityFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action Class to install a given SSL cert as main XmlPipe cert
 */


public class InstallCertificate extends XmlPipeAction {

    /**
     * Alias of the SSL server key entry. It is read, replaced and cleared under this name.
     */
    private static final String TOMCAT = "tomcat";
    private ISSLKeystoreBean _keystoreBean;

    /**
     * Utility methods for X509 certificate handling
     */
    private CertificateUtility _certificateUtility;

    private IServerConfigBean _serverConfigBean;

    public InstallCertificate() {
        super();
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        ShowInstallCertForm form = (ShowInstallCertForm) actionForm;
        try {
            if (isRequestOk()) {
                String password = form.getPassword();
                // Checked before any upload is read. Null or empty ends with an error on "all".
                if (password == null || password.equals("")) {
                    addError(getMessage(_messages_for_jsp_pmr, "error.password.for.private.key.is.missing"));
                    return actionMapping.findForward("all");
                }
                // A pasted Base64 certificate comes without a key. installCertificate then falls
                // back to the temporary key stored when the certificate was requested.
                if (form.isBase64()) {
                    Certificate[] certs = new Certificate[1];
                    certs[0] = _certificateUtility.getX509Certificate(form.getCert());
                    installCertificate(certs, null, password);
                } else {
                    InputStream mainInputStream = null;
                    String fileName = null;
                    InputStream secondInputStream = null;


                    // Both uploads are optional. A missing upload is passed to the reader as a
                    // null stream or file name.
                    if (null != form.getUploadFile() ) {
                        mainInputStream = form.getUploadFile().getInputStream();
                        fileName = form.getUploadFile().getFileName();
                    }
                    if (null != form.getUploadFile2()) {
                        secondInputStream = form.getUploadFile2().getInputStream();
                    }

                    List<Object> securityObjeckts = new ArrayList<Object>(0);
                    try {
                        securityObjeckts = new SecurityFileReader().getSecurityObjects(fileName,
                                mainInputStream,
                                password,
                                secondInputStream);
                    } catch (IOException e1) {
                        addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e1)));
                        return actionMapping.findForward("all");
                    } catch (de.seldadex.xmlpipe.security.SecurityException e2) {
                        addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e2)));
                        return actionMapping.findForward("all");
                    }

                    // Only the first object read is used. When the reader returns nothing, no
                    // certificate is installed and an error is shown.
                    switch (securityObjeckts.size()) {
                        case 0:
                            throw new InstallCertException(32001,
                                    "Certificate format not recognized");
                        default:
                            // The element is cast as an Object[] holding the chain at index 0 and
                            // the key at index 1. Any other shape throws ClassCastException, which
                            // the outer catch reports.
                            Object[] certsWithPK = (Object[]) securityObjeckts.get(0);
                            installCertificate((Certificate[]) certsWithPK[0], (PrivateKey) certsWithPK[1], password);
                            break;
                    }
                }
                // Reached only when no exception was thrown above.
                setSuccess(getMessage(_messages_for_jsp_pmr, "cert.installed.successfully"));
            }
        } catch (Exception e) {
            // Every failure, including InstallCertException, lands on the same "all" forward with
            // an error message.
            addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
        }
        return actionMapping.findForward("all");
    }

    /**
     * Installs the given certificate chain as SSL server certificate. Without a private key the key stored
     * temporarily for the certificate request is used.
     *
     * @throws Exception on any error
     */
    private void installCertificate(Certificate[] certificates, PrivateKey key, String password) throws Exception {

        // store the chain certificates as SSL CAs
        for (int i = certificates.length; i > 1; i--) {
            // Walks from the last element down to index 1, so index 0, the server certificate, is
            // never stored as a CA. Length 3 adds indices 2 and 1; a single certificate adds none.
            X509Certificate cert = (X509Certificate) certificates[i - 1];
            String alias = _certificateUtility.getCACertificateId(cert);
            _keystoreBean.addSslCA(alias, cert);
        }

        X509Certificate cert = (X509Certificate)certificates[0];
        // The chain entries above are already stored as CAs when this check fails with 32001.
        if (cert == null) {
            throw new InstallCertException(32001,
                    "Certificate format not recognized");
        }

        // check certificate attributes
        _keystoreBean.checkCertificate(cert);
        // check if certificate is already installed
        X509Certificate installedCertificate = _keystoreBean.getSslCertificate(TOMCAT);
        // Installing the certificate that is already active is refused with 32017, before any key
        // or connector is touched.
        if (installedCertificate != null &&
                _certificateUtility.certificatesEqual(cert, installedCertificate)) {
            throw new InstallCertException(32017,
                    "Certificate is already installed.");
        }

        PrivateKey tempPrivateKey;

        X509Certificate[] chain;

        // With no key, the key comes from the earlier certificate request, and the certificate's
        // public key must match it. With a key, the chain is the uploaded array in its given
        // order.
        if (key == null) {
            tempPrivateKey = getTempPrivateKey(TOMCAT, password);
            verifyPublicKey(TOMCAT, cert);
            chain = _keystoreBean.getSslCertificateChain(cert);
        } else {
            tempPrivateKey = key;
            // Each element is cast to X509Certificate; a non-X509 entry throws ClassCastException.
            chain = new X509Certificate[certificates.length];
            for (int i = 0; i < chain.length; i++)
                chain[i] = (X509Certificate) certificates[i];
        }


        // set all components

        _keystoreBean.addSslPrivateKey(TOMCAT, tempPrivateKey, password.toCharArray(), chain);


        // update the key password of the SSL connectors
        Map<String, ServerSettings> connectors = _serverConfigBean.getConnectors();
        // The key entry is now protected by this password, so every SSL connector gets it as its
        // key password. Non-SSL connectors are written back unchanged. A null map skips both the
        // update and the save.
        if (connectors != null) {
            List<ServerSettings> serverSettings = new ArrayList<ServerSettings>(connectors.size());
            for (String id : connectors.keySet()) {
                ServerSettings connector = connectors.get(id);
                serverSettings.add(connector);
                if (connector.isSsl()) {
                    connector.setSslKeyPassword(password);
                }
            }
            _serverConfigBean.setConnectors(serverSettings);
            _serverConfigBean.save();
        }

        // delete stored private certificate request data
        _keystoreBean.deleteTempPrivateKey(TOMCAT);

    }

    /**
     * Recover private key for given alias from keystore.
     *
     * @param localID alias of stored private key
     * @return the private key
     * @throws InstallCertException when the password is wrong or no private key is stored
     */
    private PrivateKey getTempPrivateKey(String localID, String password)
            throws GeneralSecurityException, InstallCertException {
        PrivateKey tempPrivateKey = null;
        try {
            // Any GeneralSecurityException from the keystore is reported as a wrong password
            // (32002).
            tempPrivateKey = _keystoreBean.getTempPrivateKey(localID, password.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new InstallCertException(32002,
                    "Wrong password. You must supply the password for your private key.");
        }
        // Null means no key was stored under this alias, that is, no request was made first
        // (32003).
        if (tempPrivateKey == null)
            throw new InstallCertException(32003,
                    "No matching private key found for local ID. A certificate must be requested first.");
        return tempPrivateKey;
    }

    /**
     * Verify that the public key of the certificate equals the one of the stored temporary certificate.
     *
     * @param localID     alias of the stored temporary certificate
     * @param certificate Certificate to verify public key
     * @throws InstallCertException     when stored public key does not equal public key for given certificate
     */
    private void verifyPublicKey(String localID, X509Certificate certificate)
            throws GeneralSecurityException, InstallCertException {
        // The first certificate of the temporary chain holds the public key from the request. A
        // different key means the certificate was issued for another key pair (32004).
        Certificate[] tempCert = _keystoreBean.getSslTempCertificateChain(localID);
        if (!certificate.getPublicKey().equals(tempCert[0].getPublicKey())) {
            throw new InstallCertException(32004,
                    "Public key generated when requesting the certificate does not match with signed public key from certificate.");
        }
    }


    /**
     * @param actionKeystore The actionKeystore to set.
     */
    public void setKeystore(ISSLKeystoreBean actionKeystore) {
        this._keystoreBean = actionKeystore;
    }

    public void setCertificateUtility(CertificateUtility pCertificateBean) {
        this._certificateUtility = pCertificateBean;
    }

    public void setServerConfigBean(IServerConfigBean pServerConfig) {
        this._serverConfigBean = pServerConfig;
    }

}
