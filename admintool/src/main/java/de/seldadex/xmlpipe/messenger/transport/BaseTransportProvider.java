package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.events.ReloadConfiguration;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.springframework.context.ApplicationListener;

/**
 * Base for transport providers. It listens for ReloadConfiguration events, but the default handler
 * below ignores them.
 */
public abstract class BaseTransportProvider implements
        ApplicationListener<ReloadConfiguration> {
    /**
     * Used to detect if the messenger of this transport provider can resolve
     * client certificates.
     * 
     * @return true: the messenger can resolve client certificates. false
     *         otherwise.
     */
    public abstract boolean isUsingSynchronousProtocol();

    /**
     * Check if the transport provider is able to handle uri.
     * 
     * @param uri
     * @return true if the transport provider is able to handle the supplied uri
     *         and false otherwise.
     */
    public abstract boolean canHandleUri(String uri);

    /**
     * @return the transfer encoding that is supposed to be used if not
     *         specified otherwise.
     */
    public abstract String getDefaultTransferEncoding();

    public abstract ProviderResponse sendData(InputStream input,
            long length, String contentType, HashMap<String, String> headers,
            URI receiver, X509Certificate[] chain, PrivateKey key,
            String user, String password, int retryInterval)
            throws TransportException;

    public abstract ProviderResponse sendMessage(File messageFile,
            File messageHeaderFile, URI destination, X509Certificate[] chain,
            PrivateKey key, String user, String password,
            int retryInterval) throws TransportException;

    /**
     * The destination string is parsed with createURI before anything is sent, so a malformed
     * destination fails with URISyntaxException and no transfer is started.
     */
    public ProviderResponse sendMessage(File messageFile,
            File messageHeaderFile, String destination, X509Certificate[] chain,
            PrivateKey key, String user, String password,
            int retryInterval) throws TransportException, URISyntaxException {
        URI uri = createURI(destination);
        return sendMessage(messageFile, messageHeaderFile, uri, chain,
                key, user, password, retryInterval);
    }

    /**
     * Subclasses may override this to change how destination strings become URIs; the String
     * overload of sendMessage depends on it.
     */
    protected URI createURI(String destination) throws URISyntaxException {
        return new URI(destination);
    }

    public abstract String[] getTransportNames();

    /**
     * Does nothing by default; providers that must refresh state on reload override it.
     */
    public void onApplicationEvent(ReloadConfiguration arg0) {
    }

    public abstract void shutdown();
}
