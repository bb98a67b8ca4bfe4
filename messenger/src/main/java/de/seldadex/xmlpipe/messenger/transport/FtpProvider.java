package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.ssl.CertificateTrustManager;
import de.seldadex.xmlpipe.messenger.transport.ssl.SSLKeyManager;
import de.seldadex.xmlpipe.security.CallalorAuthenticator;

import jakarta.mail.internet.ParseException;
import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jsse.BCExtendedSSLSession;
import org.bouncycastle.jsse.BCSSLSocket;

/**
 * Handles ftp and ftps URIs. sendMessage uploads a message file together with a serialized header
 * map.
 */
public class FtpProvider extends BaseTransportProvider implements IMessengerConfigAware {

    private static final String PROTOCOL_FTP  = "ftp";
    private static final String PROTOCOL_FTPS = "ftps";

    private static final String FTP_URI   = "ftp:";
    private static final String FTPS_URI  = "ftps:";
    private static final String ANONYMOUS = "anonymous";

    private static final String DEFAULT_PASSWORD = "xp30@vendor.example";

    private static final String[] NAMES = {"FTP", "FTPS"};

    private static final String ENCODING_DEFAULT = "binary";

    private static Logger   _log         = LogManager.getLogger("Messenger.FtpProvider");
    /**
     * This daemon timer is shared by every instance. After shutdown() cancels it, schedule()
     * throws IllegalStateException, which sendFtps reports as error 25006.
     */
    private static Timer    _abortTimer  = new Timer("FtpProvider - AbortTimer", true);
    private        CallalorAuthenticator _authenticator;
    private        MessengerConfig     _messengerConfig;
    private        KeystoreBean keystoreBean;

    /**
     * public constructor
     */
    public FtpProvider() throws NoSuchAlgorithmException {
    }

    /**
     * shutdown the timer used to abort ftp transfers
     */
    @Override
    public void shutdown() {

        _abortTimer.cancel();
    }

    /**
     * check whether this provider can handle given transport uri
     *
     * @param uri - 'ftp://' or 'ftps://'
     * @return true if given uri is handled by this provider
     */
    @Override
    public boolean canHandleUri(final String uri) {

        if (uri != null) {
            final String lower = uri.toLowerCase();

            return lower.startsWith(FTP_URI) || lower.startsWith(FTPS_URI);
        }

        return false;
    }

    /**
     * get transfer encoding this providers protocol provider like to use
     *
     * @return transfer encoding identifier
     */
    @Override
    public String getDefaultTransferEncoding() {

        return ENCODING_DEFAULT;
    }

    /**
     * get the transport protocols handled by this provider
     *
     * @return array containing supported protocol names
     */
    @Override
    public String[] getTransportNames() {

        return NAMES;
    }

    /**
     * get transfer mode
     *
     * @return true if provider is using a synchronous protocol for transfer
     */
    @Override
    public boolean isUsingSynchronousProtocol() {

        return false;
    }

    /**
     * send data to destination; not implemented for FTP
     *
     * @param contentFile      - File content to send
     * @param contentLength    - length in bytes of content
     * @param contentType      - content type
     * @param outHeader        - mime headers for content
     * @param uri              - to send message to
     * @param chain            - to use for authentication
     * @param key              - to use for authentication
     * @param user             - name, if additional plain text authentication is needed
     * @param password         - password, if additional plain text authentication is needed
     * @param retryInterval    - retry interval in seconds
     * @return provider result data
     */
    @Override
    public ProviderResponse sendData(final File contentFile, final long contentLength, final String contentType,
                                     final HashMap<String, String> outHeader, final URI uri, final X509Certificate[] chain,
                                     final PrivateKey key, final String user, final String password, final int retryInterval)
            throws TransportException {
        throw new TransportException(-1, "The method FtpProvider.sendData() is not yet implemented.");
    }

    /**
     * send message to destination
     *
     * @param messageFile       - File containing content to send
     * @param messageHeaderFile - file containing mime header for this message
     * @param destination       - to send message to
     * @param chain             - to use for authentication, may be null
     * @param key               - to use for authentication, may be null
     * @return provider result data
     */
    @Override
    public ProviderResponse sendMessage(final File messageFile, final File messageHeaderFile, final URI destination, final X509Certificate[] chain,
                                        final PrivateKey key, final String user, final String password, final int retryInterval) throws TransportException {

        // The protocol starts out as the raw scheme. sendFtps replaces it with the lowercase name.
        final ProviderResponse response = new ProviderResponse(destination.getScheme());

        // uri handling
        final String scheme = destination.getScheme();
        final String server = destination.getHost();

        int port = destination.getPort();

        // URI.getPort() returns -1 when no port is given. Both ftp and ftps then use 21, which
        // fits explicit FTPS, where TLS is negotiated on the control port.
        if (port == -1) {
            port = 21;
        }

        // extract host and path from file part
        final String path = destination.getPath();

        // The path must name a file below a folder. "/in/msg.xml" gives folder "/in" and file
        // "msg.xml", and "/msg.xml" gives folder "", which becomes "/" later. "/in/" and "" are
        // rejected.
        if (StringUtils.isBlank(path) || !path.contains("/") || path.endsWith("/")) {
            throw new TransportException(-1, "Invalid FTP URL '" + destination
                    + "'. A valid FTP URL looks like: ftp(s)://&lt;host&gt;:&lt;port&gt;/&lt;folder_path&gt;/&lt;filename&gt;");
        }

        final int folderEndIndex = path.lastIndexOf('/');
        final String folder = path.substring(0, folderEndIndex);
        final String filename = path.substring(folderEndIndex + 1);
        // user and password could be retrieved from the uri
        String newUser = null;
        String newPassword = null;
        final String userInfo = destination.getUserInfo();

        // "bob:secret" gives user bob and password secret, "bob" gives only a user, and "bob:"
        // gives an empty password.
        if (userInfo != null) {
            int index = userInfo.indexOf(":");

            if (index == -1) {
                newUser = userInfo;
            } else {
                newUser = userInfo.substring(0, index);

                if (index < userInfo.length()) {
                    newPassword = userInfo.substring(index + 1, userInfo.length());
                }
            }
        }

        // if the user name is not provided it's most likely an anonymous FTP connection
        if (newUser == null) {
            newUser = user;
            if (newUser == null) {
                newUser = ANONYMOUS;
                _log.warn("no user name is supplied. use user name '" + newUser + "'.");
            }
        }

        if (_log.isDebugEnabled()) {
            _log.debug("use user name '" + newUser + "'.");
        }

        // Password precedence is URI user info, then the password parameter, then the configured
        // SMTP from-address, then DEFAULT_PASSWORD. The fallbacks are mail addresses, the usual
        // form of an anonymous FTP password.
        if (newPassword == null) {
            newPassword = password;
            if (newPassword == null) {
                try {
                    newPassword = _messengerConfig.getSmtpFromAddress();
                } catch (final JAXBException e) {
                    newPassword = null;
                }

                if (newPassword == null) {
                    newPassword = DEFAULT_PASSWORD;
                }

                _log.warn("no password is supplied. use password '" + newPassword + "'.");
            }
        }

        // we transform retry interval to milli seconds
        long abortTimeout = retryInterval * 1000L;

        // Zero or negative intervals fall back to a one-second timeout.
        if (abortTimeout < 1) {
            abortTimeout = 1000L;
        }

        if (_log.isDebugEnabled()) {
            _log.debug("Ftp timeout set to " + (abortTimeout / 1000L) + " seconds.");
            _log.debug("Using protocol '" + scheme + "'.");
        }

        // For a null scheme or any scheme other than ftp or ftps, nothing is sent and the response
        // is returned as created.
        if (scheme != null) {
            if (scheme.toLowerCase().equals(PROTOCOL_FTP)) {
                sendFtps(response, false, server, port, newUser, newPassword, chain, key, folder, filename, messageHeaderFile, messageFile, abortTimeout);
            } else if (scheme.toLowerCase().equals(PROTOCOL_FTPS)) {
                sendFtps(response, true, server, port, newUser, newPassword, chain, key, folder, filename, messageHeaderFile, messageFile, abortTimeout);
            }
        }

        return response;
    }

    /**
     * send via ftp/s
     *
     * @param response          ProviderResponse object to save response data
     * @param isFtps            flag if this is a ftps connection
     * @param server            server name or IP
     * @param port              port number
     * @param user              user name
     * @param password          user password
     * @param chain             certificate chain for ftps context authentication
     * @param key               private key for ftps context authentication
     * @param folder            destination folder
     * @param fileName          destination file name
     * @param messageHeaderFile file object containing mime headers for message
     * @param messageFile       content file
     * @param abortTimeout      abort timeout in milli seconds
     * @throws TransportException on io error
     */
    private void sendFtps(final ProviderResponse response, final boolean isFtps, final String server, final int port, final String user,
                          final String password, final X509Certificate[] chain, final PrivateKey key, final String folder, final String fileName,
                          final File messageHeaderFile, final File messageFile, final long abortTimeout) throws TransportException {

        // The order is connect, greeting check, login, PBSZ/PROT (ftps only), binary type, cwd,
        // passive mode, timed store. A failing reply code fills in the response and returns
        // without throwing. Exceptions become a TransportException.
        FTPClient client = null;
        InputStream inputStream = null;
        FtpClientAbortTask abortTask = null;

        try {
            if (isFtps) {
                response.setProtocol(PROTOCOL_FTPS);
                // Only TLS 1.2 is offered, and endpoint checking makes the handshake verify the
                // server certificate against the host name.
                client = new FTPSClientWithResumeBC(new SSLKeyManager(chain, key), new CertificateTrustManager(keystoreBean.getKeystore(), _messengerConfig));
                ((FTPSClient) client).setEnabledProtocols(new String[]{"TLSv1.2"});
                ((FTPSClient) client).setEndpointCheckingEnabled(true);
            } else {
                response.setProtocol(PROTOCOL_FTP);
                client = new FTPClient();
            }

            // The socket factory routes through the configured FTP proxy when one is set.
            client.setSocketFactory(getSocketFactory());
            client.connect(server, port);

            int replyCode = client.getReplyCode();
            // A greeting that is not 2xx counts as a refusal. The IOException thrown here is
            // reported as 25006 by the catch below.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                _log.error("Could not connect to server '" + server + "' on port " + port + ". FTP server refused connection.");
                throw new IOException("Could not connect to server '" + server + "' on port " + port + ". FTP server refused connection.");
            }

            if (client.login(user, password)) {
                if (isFtps) {
                    ((FTPSClient) client).execPBSZ(0);
                    if (200 != client.getReplyCode()) {
                        handleFtpError(response, client);
                        return;
                    }
                    ((FTPSClient) client).execPROT("P");
                    if (200 != client.getReplyCode()) {
                        handleFtpError(response, client);
                        return;
                    }
                }

                // Binary type keeps line endings and every byte unchanged.
                client.setFileType(FTP.BINARY_FILE_TYPE);
                // A file directly under the root has an empty folder, which is mapped to "/".
                client.changeWorkingDirectory(folder.isEmpty() ? "/" : folder);
                if ((client.getReplyCode() / 100) != 2) {
                    handleFtpError(response, client);
                    return;
                }

                if (_log.isDebugEnabled()) {
                    _log.debug(client.getReplyString()
                            .trim());
                }

                final Map<String, String> headers = getHeaders(messageHeaderFile);

                inputStream = getInputStream(headers, messageFile);

                // In passive mode the client opens the data connection, which works when the
                // client sits behind NAT or a firewall.
                client.enterLocalPassiveMode();

                // we're only sending a copy to the server. we don't really want to
                // hang around until the transmission is completed. if we time out, we
                // abort and the FtpClientAbortTask assures that the task is _not_ run again
                abortTask = new FtpClientAbortTask(client);

                if (_log.isDebugEnabled()) {
                    _log.debug("Sending file '" + fileName + "'.");
                }

                // start abort timer
                _abortTimer.schedule(abortTask, abortTimeout);

                client.storeFile(fileName, inputStream);

                replyCode = client.getReplyCode();
                if ((replyCode / 100) != 2) {
                    abortTask.cancel();
                    handleFtpError(response, client);
                    return;
                }

                if (_log.isDebugEnabled()) {
                    _log.debug(client.getReplyString()
                            .trim());
                }

                // cancel abort timer tasks
                abortTask.cancel();

                response.setFailed(false);
            } else {
                _log.error("ftp login failed. user and or password is incorrect.");
                response.setAuthorizationFailed(true);
                response.setResponseMessage((client.getReplyCode() + " Login failed. User and/or Password incorrect.").getBytes());
                addResponseError(response, client.getReplyCode() + " Login failed. User and/or Password incorrect.");
            }

        } catch (final Exception e) {
            // When the timer had already fired, the failure is treated as a timeout. Otherwise the
            // transfer is aborted and the task cancelled before the generic 25006 error is raised.
            if (abortTask != null) {
                if (abortTask.didRun()) {
                    _log.error("No response for FTP transmission within retry interval: " + e.getMessage());
                    throw new TransportException(25005, "No response within retry interval: " + e.getMessage());
                }

                // abort the transfer if possible
                try {
                    client.abort();
                } catch (final Exception ignored) {
                }

                abortTask.cancel();
            }

            _log.fatal("Error: " + e.toString());
            throw new TransportException(25006, "Server reply: " + e.getMessage());
        } finally {
            // if we've never run a transmission purge the abort timer task

            if ((abortTask != null) && !abortTask.didRun()) {
                _abortTimer.purge();
            }

            // clean up

            try {
                //noinspection ConstantConditions
                inputStream.close();
            } catch (final Exception ignored) {
            }

            // Logout and disconnect are each wrapped separately, so a failing logout does not skip
            // the disconnect and cleanup never replaces the exception already thrown.
            try {
                client.logout();
            } catch (final Exception ignored) { // logout is unlikely to throw an exception. If it does ignore it.
            }

            try {
                client.disconnect();
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * handle ftp error
     *
     * @param response object used to keep reply texts
     */
    private void handleFtpError(final ProviderResponse response, FTPClient ftpClient) {
        final String replyText;

        _log.error(ftpClient.getReplyString()
                .trim());
        replyText = ftpClient.getReplyString()
                .trim();
        response.setResponseMessage(replyText.getBytes());
        addResponseError(response, replyText);
    }

    /**
     * sets the content of the ftp reply in error case into the response object
     *
     * @param response  with mime header already established
     * @param replyText text to add to the mime header that carries the exception
     */
    private void addResponseError(final ProviderResponse response, final String replyText) {
        // Creates the header map when the response has none yet, so the reply text is never lost.
        response.setFailed(true);

        Map<String, String> headers = response.getHeaders();

        if (headers == null) {
            headers = new HashMap<String, String>();
            response.setMimeHeaders(headers);
        }

        headers.put("X-reply-text", replyText);
    }

    /**
     * get socket factory
     *
     * @return socket factory
     */
    private SocketFactory getSocketFactory() throws JAXBException, GeneralSecurityException {
        // A proxy is configured only for a non-blank host. Credentials are registered under
        // "socks5" only when a proxy user is set.
        final CallalorSocketFactory socketFactory = new CallalorSocketFactory();
        final String proxyHost = _messengerConfig.getFtpProxyHost();

        if ((proxyHost != null) && (proxyHost.trim()
                .length() > 0)) {
            final int proxyPort = _messengerConfig.getFtpProxyPort();

            socketFactory.setProxy(proxyHost, proxyPort);

            final String proxyUser = _messengerConfig.getFtpProxyUser();

            if ((proxyUser != null) && (proxyUser.length() > 0)) {
                final String proxyPassword = _messengerConfig.getFtpProxyPassword();

                _authenticator.addPasswordAuthentication("socks5", proxyUser, proxyPassword == null ? new char[0] : proxyPassword.toCharArray());
            }
        }

        return socketFactory;
    }

    /**
     * get mime headers
     *
     * @param messageHeaderFile - file object containing mime headers for message
     * @return Map containing header names and values
     * @throws IOException            on IO error
     * @throws ClassNotFoundException if the class of the serialized object cannot be found
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> getHeaders(final File messageHeaderFile) throws IOException, ClassNotFoundException {

        if (!messageHeaderFile.exists()) {
            throw new IOException("Packaged message data is missing. Transmission aborted.");
        }

        try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(messageHeaderFile.toPath())))) {
            return (HashMap<String, String>) ois.readObject();
        }
    }

    /**
     * get input stream
     *
     * @param headers     - Map containing mime headers
     * @param messageFile - content object containing mime headers for message
     * @return input stream
     * @throws IOException            on IO error
     * @throws ParseException if the message input stream cannot be created
     */
    private InputStream getInputStream(final Map<String, String> headers, final File messageFile) throws IOException, ParseException {

        if (!messageFile.exists()) {
            throw new IOException("Packaged message data is missing. Transmission aborted.");
        }

        // check if message headers shall be sent separately
        final String allowHeader = headers.get("X-allow-header-in-payload");

        if (allowHeader != null) { // not present with old objects
            // The flag is removed so that it is not passed on with the remaining headers.
            headers.remove("X-allow-header-in-payload"); // not necessary any more
            if ("false".equals(allowHeader)) {
                return new BufferedInputStream(Files.newInputStream(messageFile.toPath()));
            }
        }
        return new XpMessageInputStream(headers, messageFile);
    }

    @Override
    public void setMessengerConfig(final MessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    public void setAuthenticator(final CallalorAuthenticator authenticator) {
        _authenticator = authenticator;
    }

    public void setKeyStoreBean(KeystoreBean keystoreBean) {
        this.keystoreBean = keystoreBean;
    }

    /**
     * FTPSClient using the BouncyCastle JSSE provider which resumes the TLS session of the control connection
     * for the data connections.
     */
    private static class FTPSClientWithResumeBC extends FTPSClient {
        public FTPSClientWithResumeBC(SSLKeyManager sslKeyManager, CertificateTrustManager certificateTrustManager) {
            super(createSslContext(sslKeyManager, certificateTrustManager));
        }

        private static SSLContext createSslContext(SSLKeyManager sslKeyManager, CertificateTrustManager certificateTrustManager) {
            try {
                // The BCJSSE provider must be registered. Otherwise NoSuchProviderException is
                // wrapped in a RuntimeException and reported by sendFtps as 25006.
                final SSLContext sslContext = SSLContext.getInstance("TLSv1.2", "BCJSSE");
                sslContext.init(new KeyManager[]{sslKeyManager}, new TrustManager[]{certificateTrustManager}, new SecureRandom());
                return sslContext;
            } catch (NoSuchAlgorithmException | NoSuchProviderException | KeyManagementException e) {
                throw new RuntimeException("Cannot create SSL context.", e);
            }
        }

        @Override
        protected void _connectAction_() throws IOException {
            super._connectAction_();
            execPBSZ(0);
            execPROT("P");
        }

        /**
         * links the data connection socket to the TLS session of the control connection:
         * - get the ssl session from the control connection socket
         * - use it within the data connection for resuming the ssl session
         *
         * @param dataSocket socket of the data connection
         */
        protected void _prepareDataSocket_(Socket dataSocket) {
            if (_socket_ instanceof BCSSLSocket) { // and implies not null
                BCSSLSocket bcSSLSocket = (BCSSLSocket) _socket_;
                BCExtendedSSLSession bcSSLSession = bcSSLSocket.getBCSession();
                _log.debug(String.format("FTPS connection established (%s) cipher suite: %s", bcSSLSession.getProtocol(), bcSSLSession.getCipherSuite()));
                if (bcSSLSession.isValid() && dataSocket instanceof BCSSLSocket) { // and implies not null
                    BCSSLSocket bcSSLSocketdataSocket = (BCSSLSocket) dataSocket;
                    _log.debug(String.format("linking FTPS data connection to control session (%s) from host %s", bcSSLSession, bcSSLSession.getPeerHost()));
                    bcSSLSocketdataSocket.setBCSessionToResume(bcSSLSession);
                    bcSSLSocketdataSocket.setHost(bcSSLSession.getPeerHost());
                }
            }
        }
    }
}
