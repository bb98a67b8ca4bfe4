/*
 * Defines the contract each message transport implements: which URIs and protocol names it serves
 * and whether it answers synchronously. It sends either raw content or a data and header file pair
 * to a URI, with sender certificates, key, credentials and a timeout. It also receives
 * configuration reload events, which it ignores unless a subclass overrides the handler.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.events.ReloadConfiguration;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.springframework.context.ApplicationListener;

public abstract class BaseTransportProvider implements ApplicationListener<ReloadConfiguration>{

	public abstract boolean isUsingSynchronousProtocol();

	public abstract boolean canHandleUri(String uri);

	/**
	 * Default content transfer encoding of this transport.
	 * @return transfer encoding name
	 */
	public abstract String getDefaultTransferEncoding();

	public abstract ProviderResponse sendData(File contentFile, long contentLength, String contentType, HashMap<String, String> outHeader, URI destinationUri, X509Certificate[] senderCerts, PrivateKey senderKey, String user, String password, int timeoutInSeconds) throws TransportException, InterruptedException;

	public abstract ProviderResponse sendMessage(File dataFile, File headerFile, URI destinationUri, X509Certificate[] senderCerts, PrivateKey senderKey, String user, String password, int timeoutInSeconds) throws TransportException, InterruptedException;

	/**
	 * Parses the string with createURI first, so a malformed destination raises URISyntaxException
	 * before the abstract send is reached.
	 */
	public ProviderResponse sendMessage(final File dataFile, final File headerFile, final String destinationUri, final X509Certificate[] senderCerts, final PrivateKey senderKey, final String user, final String password, final int timeoutInSeconds) throws TransportException, URISyntaxException, InterruptedException {
		return sendMessage(dataFile, headerFile, createURI(destinationUri), senderCerts, senderKey, user, password, timeoutInSeconds);
	}

	/**
	 * Protected so subclasses can change how destination strings are turned into URIs.
	 */
	protected URI createURI(final String destinationUri) throws URISyntaxException {
		return new URI(destinationUri);
	}

	/**
	 * A list of transport type names, e.g. 'SMTP' or 'HTTP'.
	 * @return list of protocol names
	 */
	public abstract String[] getTransportNames();

	public abstract void shutdown();

	@Override
	public void onApplicationEvent(final ReloadConfiguration event) {
		//Nothing to do by default
	}
}
