/*
 * Sends a stored message as an email. canHandleUri accepts "mailto:" and "smime:" URIs, and
 * createURI builds such a URI from a destination with EmailUtils. sendMessage reads a serialized
 * header map from the header file and picks an SMTP sender from the injected factory. It then
 * builds a MIME message from the headers and body file, fills in sender, recipient, subject and
 * content-type defaults, and sends it. setSmtpSenderFactory must be called before sendMessage;
 * otherwise the sender lookup throws and the call returns a failed response.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.common.mail.MimeMessage;
import de.seldadex.xmlpipe.util.EmailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmtpProvider extends BaseTransportProvider implements ISmtpSenderFactoryAware {

    private static final String TEXT_XML = "text/xml; charset=utf-8";
    private static final String MAIL_SUBJECT = "XML Business Message";
    private static final String SMTP_URI_ID = "mailto:";
    private static final String SMIME_URI = "smime:";
    private static final String ENCODING_DEFAULT = "base64";
    private static final String[] NAMES = new String[]{"SMTP", "SMIME"};
    private ISmtpSenderFactory _smtpSenderFactory;

    private static Log _log = LogFactory.getLog("Messenger.SmtpProvider");

    @Override
    public void shutdown() {
    }

    @Override
    public boolean canHandleUri(String uri) {
        if (uri != null) {
            uri = uri.toLowerCase();
            return (uri.startsWith(SMTP_URI_ID) || uri.startsWith(SMIME_URI));
        }
        return false;
    }

    @Override
    public String getDefaultTransferEncoding() {
        return ENCODING_DEFAULT;
    }

    @Override
    public ProviderResponse sendData(InputStream content, long contentLength, String contentType,
                                     HashMap<String, String> outHeader, URI uri, X509Certificate[] transportCertificateChain, PrivateKey key,
                                     String user, String password, int retryInterval)  throws TransportException {
        throw new TransportException(-1, "The method SmtpProvider.sendData() is not yet implemented.");
    }

    @Override
    protected URI createURI(String destination) throws URISyntaxException {
        return EmailUtils.parseEmailAndGetURI(destination);
    }

    @Override
    public ProviderResponse sendMessage(File messageFile, File messageHeaderFile, URI destination, X509Certificate[] transportCertificateChain,
                                        PrivateKey key, String user, String password, int retryInterval) throws TransportException {

        XpMessageInputStream xpStream = null;
        FileInputStream headerIn = null;
        // The response is tagged with the destination's scheme, for example "mailto", before any
        // sending is tried.
        ProviderResponse response = new ProviderResponse(destination.getScheme());

        try {
            headerIn = new FileInputStream(messageHeaderFile);
            ObjectInputStream ois = new ObjectInputStream(headerIn);

            // The header file holds a Java-serialized Map of header names to values. A non-blank
            // "From" entry selects the sender bound to that address; otherwise the factory's
            // default sender is used.
            @SuppressWarnings("unchecked")
            Map<String, String> headers = (Map<String, String>) ois.readObject();

            String from = headers.get("From");
            SmtpSender smtpSender = null;
            if (StringUtils.isNotBlank(from)) {
                smtpSender = _smtpSenderFactory.getSmtpSender(from);
            } else {
                smtpSender = _smtpSenderFactory.getSmtpSender();
            }
            // Closing the object stream here releases it once the headers are read; the finally
            // block still closes the underlying file stream quietly.
            ois.close();
            // This control header is taken out of the map before the map is handed to the message
            // stream built from the remaining headers.
            headers.remove("X-allow-header-in-payload");

            // The stream combines the header map and the body file, and MimeMessage parses it
            // together with the chosen sender's mail session.
            xpStream = new XpMessageInputStream(headers, messageFile);

            MimeMessage msg = new MimeMessage(smtpSender.getSession(), xpStream);
            msg.setFrom(new InternetAddress(smtpSender.getFrom()));
            InternetAddress[] address = { new InternetAddress(destination.getSchemeSpecificPart()) };
            msg.setRecipients(Message.RecipientType.TO, address);

            // A subject and a content type are set only when the parsed message lacks them, so
            // values supplied through the headers are kept.
            if (msg.getSubject() == null) {
                msg.setSubject(MAIL_SUBJECT);
            }

            String contentType = msg.getHeader("Content-Type", null);
            if (contentType == null) {
                msg.setHeader("Content-Type", TEXT_XML);
            }

            smtpSender.sendMessage(msg);
            response.setFailed(false);
        } catch (AuthenticationFailedException authException) {
            String error = "SMTP Authentication failed for user: " + user;
            _log.error(error);
            response.getHeaders().put("X-reply-text", error);
            response.setResponseMessage(error.getBytes());
            response.setFailed(true);
        } catch (Exception e) {
            String error = "Error while sending out email: " + e.getMessage();
            _log.error(error);
            response.getHeaders().put("X-reply-text", error);
            response.setResponseMessage(error.getBytes());
            response.setFailed(true);
        } finally {
            IOUtils.closeQuietly(xpStream);
            IOUtils.closeQuietly(headerIn);
        }
        return response;
    }

    @Override
    public boolean isUsingSynchronousProtocol() {
        return false;
    }

    @Override
    public String[] getTransportNames() {
        return NAMES;
    }


    @Override
    public void setSmtpSenderFactory(ISmtpSenderFactory smtpSenderFactory) {
        _smtpSenderFactory = smtpSenderFactory;
    }


}
