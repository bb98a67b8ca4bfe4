/*
 * Struts action that installs a CA certificate, pasted as text or uploaded as a file, into one of
 * four stores chosen by the form's CA type: the listener's server or client CA list, the messenger
 * keystore, or the SSL keystore. execute picks the text or file path by import type, and each path
 * hands the certificate to a per-store helper. Each helper looks for a certificate already stored
 * under the same alias or id and refuses to replace it unless the form's overwrite flag is set.
 * Helpers report through addError or setSuccess and return a named forward, or null when no store
 * matched. The collaborators are injected through setters and must be set before a path that uses
 * them runs.
 */
package de.seldadex.xmlpipe.admintool.certificates;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.security.SecurityFileReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InstallCaCertificate extends XmlPipeAction
{

    // **************************************************************************
    // PRIVATE MEMBERS
    // **************************************************************************

    private final SimpleDateFormat _df = new SimpleDateFormat(
            "yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z"); //$NON-NLS-1$
    /**
     * Messenger keystore wrapper; getKeystore() gives the store that receives CA certificates of
     * type messenger.
     */
    private IKeystoreBean _keystore;
    /**
     * Receives CA certificates of type tomcat; a NullPointerException while using it is shown as a
     * missing SSL connector.
     */
    private ISSLKeystoreBean _sslKeystore;
    /**
     * Holds the listener's server and client CA lists; installing a server CA also restarts the
     * listener services.
     */
    private ListenerConfig listenerConfig;
    /**
     * Parses pasted text into X509Certificate objects and derives the id used as key in both
     * keystores.
     */
    private CertificateUtility certificateUtility;

    // **************************************************************************
    // PUBLIC METHODS
    // **************************************************************************

    @Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);

        final InstallCaCertificateForm form = (InstallCaCertificateForm) actionForm;

        // When isRequestOk is false, no install is attempted and the "all" page is shown.
        if (isRequestOk()) {
            try {
                final String importType = form.getImportType();
                ActionForward forward = null;

                if (InstallCaCertificateForm.IMPORT_TYPE_BASE64.equals(importType)) {
                    forward = installCaCertificateFromText(form, actionMapping);
                } else if (InstallCaCertificateForm.IMPORT_TYPE_FILE.equals(importType)) {
                    forward = installCaCertificateFromFile(form, actionMapping);
                }
                // Helpers return null when they pick no page of their own, including an import
                // type matching neither constant. In that case nothing was installed and execute
                // ends on "failure".
                if (forward != null) {
                    return forward;
                }
                // Thrown only to reach the catch below, which turns it into an error message on
                // the "failure" page.
                throw new InstallCertException(-1, "No certificate was installed");
            } catch (final Exception e) {
                // Catches parse errors from the helpers as well, such as an unreadable pasted
                // certificate, so execute itself never lets an exception escape from an install.
                addError(e);
                return actionMapping.findForward("failure");
            }
        }

        return actionMapping.findForward("all");
    }

    /**
     * Reads the uploaded file with SecurityFileReader and installs the first certificate of the
     * first object it returns. The file name and stream stay null when no file was attached and
     * are passed to the reader as they are. Read errors go straight to "failure". An empty result
     * returns null, so execute reports that nothing was installed.
     */
    private ActionForward installCaCertificateFromFile(
			InstallCaCertificateForm form, ActionMapping actionMapping)
            throws ListenerConfigException, GeneralSecurityException,
            FileNotFoundException, IOException, InstallCertException
    {
        InputStream mainInputStream = null;
        String fileName = null;
        InputStream secondInputStream = null;
        if (form.getUploadFile() != null) {
            mainInputStream = form.getUploadFile().getInputStream();
            fileName = form.getUploadFile().getFileName();
        }
        // Placeholder only; the reader's result replaces it before it is used.
        List<Object> securityObjeckts = new ArrayList<Object>(0);
        try {
            securityObjeckts = new SecurityFileReader().getSecurityObjects(
							fileName, mainInputStream, null, secondInputStream);
        }
        catch (IOException e1) {
            addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e1)));
            return actionMapping.findForward("failure");
        }
        catch (de.seldadex.xmlpipe.security.SecurityException e2) {
            addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e2)));
            return actionMapping.findForward("failure");
        }
        // Each element is taken to be an Object array whose slot 0 holds a certificate chain; only
        // element 0 is used, so further objects in the file are ignored.
        switch (securityObjeckts.size())
        {
            case 0:
                return null;
            default:
                final Object[] certsWithPK = (Object[]) securityObjeckts.get(0);
                return installCertificate(form.getCaType(),
						(Certificate[]) certsWithPK[0], form, actionMapping);
        }
    }

    /**
     * Sends an already parsed certificate to the store named by caType. Listener stores receive
     * the DER encoding wrapped in the listener's own Certificate type, while the keystores take
     * the X509Certificate itself. An unknown caType returns null.
     */
    private ActionForward installCertificate(String caType, Certificate[] certificates, InstallCaCertificateForm form,
            ActionMapping actionMapping) throws ListenerConfigException, CertificateException,
            NoSuchProviderException, InstallCertException
    {

        //hier nur das erste zert aus der zertkette verwenden.
        final X509Certificate cert = (X509Certificate) certificates[0];

        // A null first chain entry is reported as an unrecognized format and reaches execute's
        // catch.
        if (cert == null) {
            throw new InstallCertException(-1, "Certificate format not recognized");
        }

        if (InstallCaCertificateForm.CA_TYPE_SERVER.equals(caType) || InstallCaCertificateForm.CA_TYPE_CLIENT.equals(caType)) {
            return installListenerCertificate(caType,
					new de.callalor.securelistener.administration.certs.Certificate(cert.getEncoded()), form, actionMapping);
        }
        else if (InstallCaCertificateForm.CA_TYPE_MESSENGER.equals(caType)) {
            return installCaCertificate(_keystore.getKeystore(),
					cert, form, actionMapping);
        }
        else if (InstallCaCertificateForm.CA_TYPE_TOMCAT.equals(caType)) {
            return installSslCaCertificate(cert, form, actionMapping);
        }
        return null;
    }

    /**
     * Same dispatch as installCertificate, but it starts from the pasted text. Listener stores
     * receive the text's bytes in the platform default charset, while the keystores receive it
     * parsed by certificateUtility. Parse exceptions propagate to execute.
     */
    private ActionForward installCaCertificateFromText(InstallCaCertificateForm form, ActionMapping actionMapping)
            throws ListenerConfigException, CertificateException, NoSuchProviderException, InstallCertException
    {

        final String base64 = form.getCert();
        final String caType = form.getCaType();
        if (InstallCaCertificateForm.CA_TYPE_SERVER.equals(caType)
                || InstallCaCertificateForm.CA_TYPE_CLIENT.equals(caType)) {
            return installListenerCertificate(caType,
					new de.callalor.securelistener.administration.certs.Certificate(base64.getBytes()), form, actionMapping);
        } else if (InstallCaCertificateForm.CA_TYPE_MESSENGER.equals(caType)) {
            return installCaCertificate(_keystore.getKeystore(),
					certificateUtility.getX509Certificate(base64),
					form, actionMapping);
        } else if (InstallCaCertificateForm.CA_TYPE_TOMCAT.equals(caType)) {
            return installSslCaCertificate(certificateUtility
					.getX509Certificate(base64),
					form, actionMapping);
        }
        return null;
    }

    /**
     * Looks up an existing listener CA by the alias derived from the new certificate. If one
     * exists and overwrite is off, it reports the old certificate's subject, serial and validity,
     * sets alreadyInstalled so the page can offer overwriting, and returns "failure". Otherwise it
     * installs the certificate and returns "ok".
     */
    private ActionForward installListenerCertificate(String caType,
            de.callalor.securelistener.administration.certs.Certificate caCert, InstallCaCertificateForm form,
            ActionMapping actionMapping) throws ListenerConfigException
    {

        de.callalor.securelistener.administration.certs.Certificate oldcert = null;

        try {
            if (InstallCaCertificateForm.CA_TYPE_SERVER.equals(caType)) {
                final String alias = listenerConfig
                        .getAliasForServerCACertificate(caCert);
                oldcert = listenerConfig.getServerCACertificate(alias);
            } else if (InstallCaCertificateForm.CA_TYPE_CLIENT.equals(caType)) {
                final String alias = listenerConfig
                        .getAliasForClientCACertificate(caCert);
                oldcert = listenerConfig.getClientCACertificate(alias);
            }
        } catch (final ListenerConfigException e1) {
            // A lookup failure counts as "not installed yet", so the install goes ahead instead of
            // failing.
            oldcert = null;
        }
        try {
            if (oldcert != null && !form.isOverwrite()) {
                final X509Certificate cert = certificateUtility.getX509Certificate(oldcert.getCertificate());
                // _df puts a literal &nbsp; between time and zone, so these dates are meant for
                // HTML. BigInteger.longValue keeps only the low 64 bits of wider serial numbers.
                addError(getMessage(_messages_for_jsp_pmr, "ca.cert.already.installed",
                        cert.getSubjectDN().getName(), Long
                                .valueOf(cert.getSerialNumber().longValue())
                                .toString(),
                        formatDate(cert.getNotBefore()), formatDate(cert
                                .getNotAfter())));
                addError(getMessage(_messages_for_jsp_pmr, "overwrite.existing.cert")); //$NON-NLS-1$
                form.setAlreadyInstalled(true);
                return actionMapping.findForward("failure");
            }

            if (oldcert != null && !form.isOverwrite())
                return null;

            if (InstallCaCertificateForm.CA_TYPE_SERVER.equals(caType)) {
                listenerConfig.installServerCACertificate(caCert);
                // Only the server branch restarts the listener services; a client CA is installed
                // without a restart.
                listenerConfig.restartServices();
            } else if (InstallCaCertificateForm.CA_TYPE_CLIENT.equals(caType)) {
                listenerConfig.installClientCACertificate(caCert);
            }
            setSuccess(getMessage(_messages_for_jsp_pmr, "cert.installed.successfully")); //$NON-NLS-1$
            return actionMapping.findForward("ok");
        } catch (final Exception e) {
            // Install and restart errors are not rethrown; the user sees them on the "failure"
            // page.
            addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
            return actionMapping.findForward("failure");
        }
    }

    /**
     * Keystore counterpart of installListenerCertificate, keyed by getCACertificateId. It uses the
     * same already-installed check and overwrite rule, then calls addCA. Both catch blocks produce
     * the same error and "failure" forward.
     */
    private ActionForward installCaCertificate(CallalorKeystore keystore, X509Certificate cert,
            InstallCaCertificateForm form, ActionMapping actionMapping) throws CertificateException
    {

        try {
            final String id = certificateUtility.getCACertificateId(cert);
            final X509Certificate oldCert = keystore.getCA(id);

            if (oldCert != null && !form.isOverwrite()) {
                addError(getMessage(_messages_for_jsp_pmr, "ca.cert.already.installed", //$NON-NLS-1$
                        oldCert.getSubjectDN().getName(), Long
                                .valueOf(oldCert.getSerialNumber().longValue())
                                .toString(),
                        formatDate(oldCert.getNotBefore()), formatDate(oldCert
                                .getNotAfter())));
                addError(getMessage(_messages_for_jsp_pmr, "overwrite.existing.cert")); //$NON-NLS-1$
                form.setAlreadyInstalled(true);
                return actionMapping.findForward("failure");
            }

            if (oldCert != null && !form.isOverwrite()) {
                return null;
            }

            // Reached when nothing is stored under the id or overwrite is set.
            keystore.addCA(cert);

            setSuccess(getMessage(_messages_for_jsp_pmr, "cert.installed.successfully")); //$NON-NLS-1$
            return actionMapping.findForward("ok");
        } catch (final java.lang.NullPointerException e) {
            addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
            return actionMapping.findForward("failure");
        } catch (final Exception e) {
            addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
            return actionMapping.findForward("failure");
        }
    }

    /**
     * Works like installCaCertificate, but for the SSL keystore. The id from getCACertificateId
     * serves both as lookup alias and as the alias under which the certificate is stored. A
     * NullPointerException leads to the separate "nossl" forward instead of "failure".
     */
    private ActionForward installSslCaCertificate(X509Certificate cert, InstallCaCertificateForm form,
            ActionMapping actionMapping)
    {

        try {
            final String alias = certificateUtility.getCACertificateId(cert);
            final X509Certificate oldCert = _sslKeystore.getSslCA(alias);

            if (oldCert != null && !form.isOverwrite()) {
                addError(getMessage(_messages_for_jsp_pmr, "ca.cert.already.installed",
                        oldCert.getSubjectDN().getName(), Long
                                .valueOf(oldCert.getSerialNumber().longValue())
                                .toString(),
                        formatDate(oldCert.getNotBefore()),
                                formatDate(oldCert.getNotAfter())));
                addError(getMessage(_messages_for_jsp_pmr, "overwrite.existing.cert")); //$NON-NLS-1$
                form.setAlreadyInstalled(true);
                return actionMapping.findForward("failure");
            }

            if (oldCert != null && !form.isOverwrite()) {
                return null;
            }

            _sslKeystore.addSslCA(alias, cert);

            setSuccess(getMessage(_messages_for_jsp_pmr, "cert.installed.successfully")); //$NON-NLS-1$
            return actionMapping.findForward("ok");
        } catch (final java.lang.NullPointerException e) {
            // Every NPE in the block is reported as a missing SSL connector.
            addError(getMessage(_messages_for_jsp_pmr, "no_connector_with_ssl"));
            return actionMapping.findForward("nossl");
        } catch (final Exception e) {
            addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
            return actionMapping.findForward("failure");
        }
    }

    /**
     * SimpleDateFormat holds mutable state and Struts shares one action instance across concurrent
     * requests, so the shared _df is locked while formatting.
     */
    private String formatDate(java.util.Date date)
    {
        synchronized (_df) {
            return _df.format(date);
        }
    }

    /**
     * Setter injection; only the messenger path reads this field.
     */
    public void setKeystore(IKeystoreBean keystore)
    {
        this._keystore = keystore;
    }

    /**
     * Setter injection; only the tomcat path reads this field.
     */
    public void setSSLKeystore(ISSLKeystoreBean sslKeystore)
    {
        this._sslKeystore = sslKeystore;
    }

    /**
     * Setter injection; used by both listener CA types.
     */
    public void setListenerConfig(ListenerConfig listenerConfig)
    {
        this.listenerConfig = listenerConfig;
    }

    /**
     * Setter injection; used by the text path and by both keystore helpers.
     */
    public void setCertificateUtility(CertificateUtility certificateUtility)
    {
        this.certificateUtility = certificateUtility;
    }

}
