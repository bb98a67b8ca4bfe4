/*
 * Installs a customer license certificate. The request is refused with the "failure" forward when
 * the configured database dialect is HSQL in any letter case. Otherwise the pasted text is
 * rewrapped as a PEM certificate, parsed as X.509 and passed to the activation manager's
 * importLicense. Success sets a message and logs an event naming the provider's company.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action to install another certificate.
 */
public class InstallLicense
    extends ActivationAction
{
    private static final String EVENT_ID = "licenseinstall";
    private IMessengerConfig _messengerConfig;
    private IEventLogDAO _eventLogDAO;

    @Override
    public ActionForward execute ( ActionMapping actionMapping, ActionForm actionForm
                                 , HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception
    {
        super.execute( actionMapping, actionForm, httpServletRequest, httpServletResponse );
        InstallLicenseForm form = (InstallLicenseForm)actionForm;

        if( isRequestOk() ) {
            if ( "HSQL".equals(_messengerConfig.getDatabaseDialect().toUpperCase())) {
                addError( getMessage( _messages_for_jsp_pmr, "error.hsql.not.in.production" ) );
                return actionMapping.findForward( "failure" );
            }
            X509Certificate cert = null;
            String encodedCert = form.getLicense();

            // Any failure here ends on "all" before importLicense is ever called and is reported
            // as LicenseException 52002. This includes null input, a missing "BC" provider, bad
            // Base64 and a null certificate.
            try {
                encodedCert = formatBASE64License(encodedCert);
                CertificateFactory cf = CertificateFactory.getInstance( "X.509", "BC" );
                ByteArrayInputStream bais = new ByteArrayInputStream( encodedCert.getBytes() );
                cert = (X509Certificate)cf.generateCertificate(bais);
                if (cert == null)
                    throw new Exception();
            }
            catch (Exception e)
            {
                LicenseException e1 = new LicenseException(52002, "License format not recognized");
                addError(e1 );
                return actionMapping.findForward( "all" );
            }

            try {
                // An ActivationException from the import is shown through the base class's
                // localized activation error text.
                activationManager.importLicense(cert);

                setSuccess( getMessage( _messages_for_jsp_pmr, "license.installed.successfully" ) );
                _eventLogDAO.writeOK( EVENT_ID + System.currentTimeMillis(), "Messenger", "event.license.installed", "", new String[] {activationProvider.getCompanyName()}, null);
            }
            catch ( ActivationException e ) {
                addError( e );
            }
        }
        return actionMapping.findForward( "all" );
    }
    
    public void setEventLogDAO( IEventLogDAO eventLogDAO )
    {
        _eventLogDAO = eventLogDAO;
    }

    /**
     * Strips the license and certificate header and footer lines and all spaces, tabs, CR and LF.
     * It then wraps the remaining Base64 as a single line between certificate markers, and null
     * stays null. For example, "-----BEGIN LICENSE-----\r\nMIIB\r\nQUJD\r\n-----END LICENSE-----"
     * becomes "-----BEGIN CERTIFICATE-----\nMIIBQUJD\n-----END CERTIFICATE-----\n".
     */
    public static String formatBASE64License(String base64Cert)
    {
        String LICENSE_HEADER = "-----BEGIN LICENSE-----";
        String LICENSE_FOOTER = "-----END LICENSE-----";
        String HEADER_CERT = "-----BEGIN CERTIFICATE-----";
        String FOOTER_CERT = "-----END CERTIFICATE-----";

        if (base64Cert == null)
            return null;

        // replaceAll treats the markers as regular expressions, which works because their hyphens
        // and letters match literally. They must be removed before spaces, because "BEGIN LICENSE"
        // would no longer match once its space was gone.
        String result = base64Cert.replaceAll(LICENSE_HEADER, "");
        result = result.replaceAll(LICENSE_FOOTER, "");
        result = result.replaceAll(HEADER_CERT, "");
        result = result.replaceAll(FOOTER_CERT, "");
        result = result.replaceAll(" ", "");
        result = result.replaceAll("\t", "");
        result = result.replaceAll("\n", "");
        result = result.replaceAll("\r", "");
        result = HEADER_CERT + "\n" + result + "\n" + FOOTER_CERT + "\n";

        return result;
    }

    public void setMessengerConfig( IMessengerConfig messengerConfig )
    {
        _messengerConfig = messengerConfig;
    }
}
