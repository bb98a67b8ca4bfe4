/*
 * Moves data-channel packets between partners over HTTP(S). On the outbound path, sendPacket
 * resolves the transport URL from the partner agreement and rewrites it to the ChannelListener
 * endpoint. It then applies credentials, proxy settings, a client certificate or CMS encryption,
 * posts the data with identifying headers, and has ResponseListenerAdapter turn the reply into a
 * ChannelResult. On the inbound path, receivePacket decrypts flagged data and hands it to every
 * adapter registered for the channel through registerService. One lazily built Jetty HttpClient
 * and its SSL context factory serve all sends, and a static daemon timer limits each send to 10
 * seconds.
 */
package de.seldadex.xmlpipe.messenger.datachannel;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.ChannelResult;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.transport.HttpConnectionPoolFactory;
import de.seldadex.xmlpipe.messenger.transport.HttpMethodAbortTask;
import de.seldadex.xmlpipe.messenger.transport.HttpSslContextFactory;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.annotation.PreDestroy;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.bc.BcCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.eclipse.jetty.client.AuthenticationStore;
import org.eclipse.jetty.client.BasicAuthentication;
import org.eclipse.jetty.client.BytesRequestContent;
import org.eclipse.jetty.client.ContentResponse;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.Origin;
import org.eclipse.jetty.client.ProxyConfiguration;
import org.eclipse.jetty.client.Request;
import org.eclipse.jetty.client.Response;
import org.eclipse.jetty.client.transport.HttpClientTransportDynamic;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.ClientConnector;

/**
 * Keeps the local service registry for inbound packets and performs outbound posts, mapping
 * failures and HTTP replies onto numeric ChannelResult codes rather than exceptions.
 */
public class ChannelManager implements IChannelManager {
	private static final String SLASH = "/";
    private static final String HTTPS = "https";

    /**
     * Header names shared with the remote ChannelListener: service, sender, receiver, encrypted
     * and sender version are set on outgoing requests; result code, result text and receiver
     * version are read back from a 200 reply.
     */
    public static final String CHANNEL_SERVICE_ID = "X-CallalorXP-ServiceId";
	public static final String CHANNEL_SENDER_ID = "X-CallalorXP-SenderId";
	public static final String CHANNEL_RECEIVER_ID = "X-CallalorXP-ReceiverId";
	public static final String CHANNEL_ENCRYPTED = "X-CallalorXP-Encrypted";
	
	public static final String CHANNEL_RESULT_CODE = "X-CallalorXP-Channel-Result-Code";
	public static final String CHANNEL_RESULT_TEXT = "X-CallalorXP-Channel-Result-Text";
    public static final String CHANNEL_RECEIVER_XPVERSION = "X-CallalorXP-ReceiverXPversion";
    public static final String CHANNEL_SENDER_XPVERSION = "X-CallalorXP-SenderXPversion";
    private static final String UTF_8 = "UTF-8";
    private static final String EIC = "EIC";
    private static final String DATA_CHANNEL_ID = "DataChannelId";
    private static final String TRUE = "true";
    private static final String APPLICATION_OCTETSTREAM = "application/octetstream";
    private static final String CHANNEL_LISTENER = "/ChannelListener";
    
    private static final char SLASH_CHAR = '/';
	/**
	 * Maps a service id to its Service; entries are created by registerService and never removed,
	 * so an id stays listed after its last listener is unregistered.
	 */
	private final HashMap<String, Service> _services = new HashMap<String, Service>();
	private final IAdapterAccessFactory _adapterAccessFactory;
	private final IAgreements _agreements;

	private final IKeystoreBean keystoreBean;
	/**
	 * Created lazily by getHttpClient and reused by every send, so proxy entries, proxy exclusions
	 * and credentials added for one endpoint remain on the client for later sends.
	 */
	private HttpClient _httpClient;
	/**
	 * Created lazily by getSslContextFactory; the same instance is handed to the client connector
	 * and receives the per-endpoint client certificates registered in sendPacket.
	 */
	private HttpSslContextFactory sslContextFactory;

	private final IMessengerConfig _messengerConfig;
	
	/**
	 * Static daemon timer shared by all instances; it runs the 10-second abort tasks and does not
	 * keep the JVM alive.
	 */
	private static Timer _abortTimer = new Timer(true);
	private static Log _log = LogFactory.getLog("messenger.ChannelManager"); //$NON-NLS-1$
	
	public ChannelManager(IAdapterAccessFactory adapterAccessFactory, IAgreements agreements, IKeystoreBean keystoreBean, IMessengerConfig messengerConfig) {
		_adapterAccessFactory = adapterAccessFactory;
		_agreements = agreements;
		this.keystoreBean = keystoreBean;
		_messengerConfig=messengerConfig;
	}

	/**
	 * Only stops the client if getHttpClient has created one; the SSL context factory and the
	 * shared timer are left as they are.
	 */
	@PreDestroy
	public void shutdown() throws Exception {
		if (_httpClient != null) {
			_httpClient.stop();
		}
	}
	
	@Override
	public void receivePacket(
			byte[] data, String channel, 
			ICppPartner sender, ICppPartner receiver, boolean encrypted) 
					throws ServiceUnavailableException, ServiceDecryptionException {
		// A channel with no registered Service, a Service with no listeners, and a delivery that
		// no listener accepts all end in ServiceUnavailableException.
		Service service = _services.get(channel);
		if (service != null) {
			AdapterInfo[] listeners = service.getListeners();
			if (listeners.length == 0) {
				throw new ServiceUnavailableException();
			}
			else {
				// Empty data is passed on undecrypted even when flagged. The key is looked up
				// under the receiver's local id with the receiver's key password, and any
				// exception while loading it or decrypting is logged with the sender's display
				// name and surfaces only as ServiceDecryptionException.
				if (data.length > 0 && encrypted) {
					String password = receiver.getPrivateKeyPassword();
					try {
						PrivateKey privateKey = keystoreBean.getKeystore().getPrivateKey(receiver.getLocalId(), password.toCharArray());
						data = decryptData(data, privateKey);
					}
					catch (Exception e) {
						_log.error("could not decrypt channel data from " + sender.getDisplayName() + " " + e); //$NON-NLS-1$ //$NON-NLS-2$
						throw new ServiceDecryptionException();
					}
				}
				// Every listener gets the packet, not just the first; a response of 1 counts as
				// accepted, so one accepting listener out of three is enough for the call to
				// return normally.
				int successfulDelivery = 0;
				for (int i = 0; i < listeners.length; i++) {
					IAdapterAccess access = _adapterAccessFactory.getAdapterAccess(listeners[i]);
					ChannelResult result = access.sendInboundPacket(data, channel, sender.getInternalId(), receiver.getInternalId());
					if (result.getResponse() == 1){
						++successfulDelivery;
					}
				}
				if (successfulDelivery == 0) {
					throw new ServiceUnavailableException();
				}
			}
		}
		else {
			throw new ServiceUnavailableException();
		}
	}

		
	@Override
	public ChannelResult sendPacket(byte[] data, String serviceId, ICppPartner sender, ICppPartner receiver, boolean requireEncryption) {
		// Failures are returned in this result, not thrown: each early return and each catch sets
		// a code and text, with 8 for agreement, URL and party-id problems and 12 for encryption
		// failures.
		ChannelResult result = new ChannelResult();
		HttpMethodAbortTask abortTask = null;
		
		try {
			result.setSenderXpVersion(Constants.getHTTP_XP_NAME());
			// Both lookups can throw AgreementNotFoundException or CommunicationNotFoundException,
			// which the catches below turn into code 8.
			IAgreement agreement = _agreements.getAgreement(sender.getLocalId(), receiver.getLocalId());
			ICommunication com = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId()); 
			String urlString = com.getTransportURL();
			if (urlString == null) {
				result.setResponse(8);
				result.setResponseText("Receiver URL is missing"); //$NON-NLS-1$
				return result;
			}
			urlString = urlString.trim();
			
			if (! urlString.toLowerCase().startsWith("http://") && ! urlString.toLowerCase().startsWith("https://")) {
				result.setResponse(8);
				result.setResponseText("Receiver URL is wrong. Only HTTP(S) is supported"); //$NON-NLS-1$
				return result;
			}
            int endOfUrl = urlString.lastIndexOf(SLASH_CHAR);
            String urlStringPlusSuffix = urlString.substring(0,endOfUrl)+ CHANNEL_LISTENER;
			URI endPoint = new URI(urlStringPlusSuffix);

			// Credentials and proxy settings are applied before the port is normalised below, so
			// they are keyed by the URI without the default port added later.
			setTransportAuthentication(com, endPoint);

			setProxy(endPoint);

			// For https the port is always replaced with 443, even when the transport URL names
			// another one, and the client certificate is registered for that host and port.
			boolean isUrlSecured = urlString.toLowerCase().startsWith(HTTPS);
			if (isUrlSecured) {
                // Add authentication/client certificate for outgoing
                // connections only if we send via https --> port 443
				ICommunication outCommunication = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
				SignCertInfo signCertInfo = outCommunication.getPackagingSignKey();
                endPoint = updateUrlPort(endPoint.toURL(), 443).toURI();

				// A missing private key is only logged, and any exception while reading or
				// registering the chain is logged as well; the send still proceeds.
				try {
					X509Certificate[]  certificateChain= signCertInfo.getCertificateChain();
					PrivateKey privateKey = signCertInfo.getPrivateKey();
					if (privateKey==null) {
						_log.warn("Private key could not be found for " + sender.getLocalId()); //$NON-NLS-1$
					}
					getSslContextFactory().register(endPoint.getHost(), endPoint.getPort(), certificateChain, privateKey);
				} catch (Exception e) {
					_log.warn("Certificate chain incomplete for "+sender.getLocalId()); //$NON-NLS-1$
				}
			} else {
				// set default port 80 if not set explicitly
				int port = endPoint.getPort();
				if (port == -1) {
					endPoint = updateUrlPort(endPoint.toURL(), 80).toURI();
				}
			}
			
			boolean encrypted = false;
			// Payload encryption happens only for non-empty data over plain http; with https
			// requireEncryption has no effect and the bytes go out as given. Only after encryption
			// succeeds is the encrypted header added, telling the receiver to decrypt.
			if (data != null && data.length > 0 && requireEncryption && !urlString.toLowerCase().startsWith(HTTPS)) {
				// with https the data channel is already encrypted via SSL
				X509Certificate cert = com.getPackagingEncryptionCertificate();
				try {
					data = encryptData(data, cert);
					encrypted = true;
				} catch (Exception e) {
					result.setResponse(12);
					result.setResponseText(e.toString());
					return result;
				}
			}

			if (_log.isDebugEnabled())
				_log.debug("Sending data to " + urlStringPlusSuffix); //$NON-NLS-1$

			// Redirects are not followed, so a 3xx reply reaches onContent and maps to code 3.
			Request request = getHttpClient().POST(endPoint).scheme(urlString.toLowerCase().startsWith(HTTPS) ? HTTPS : "http").followRedirects(false);

			request.headers(headers -> headers.put(CHANNEL_SERVICE_ID, serviceId));
			if (encrypted) {
				request.headers(headers -> headers.put(CHANNEL_ENCRYPTED, TRUE));
			}

			// The receiver id comes from the DataChannelId party id, falling back to EIC; a blank
			// value returns code 8 before anything is sent, although earlier headers are already
			// on the request.
			String receiverId = receiver.getPartyIdValue(DATA_CHANNEL_ID);
			if (receiverId == null) {
				receiverId = receiver.getPartyIdValue(EIC);
			}
			if (receiverId == null || receiverId.trim().length() == 0) {
				result.setResponse(8);
				result.setResponseText("party-id of type 'datachannel' is missing for receiver '" + receiver.getInternalId() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				return result;
			}
			final String receiverIdHeader = receiverId;
			request.headers(headers -> headers.put(CHANNEL_RECEIVER_ID, receiverIdHeader));
			// The sender id is resolved the same way, and the sender version header is added with
			// it.
			String senderId = sender.getPartyIdValue(DATA_CHANNEL_ID);
			if (senderId == null) {
				senderId = sender.getPartyIdValue(EIC);
			}
			if (senderId == null || senderId.trim().length() == 0) {
				result.setResponse(8);
				result.setResponseText("party-id of type 'datachannel' is missing for sender '" + sender.getInternalId() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				return result;
			}
			final String senderIdHeader = senderId;
			request.headers(headers -> headers.put(CHANNEL_SENDER_ID, senderIdHeader).put(CHANNEL_SENDER_XPVERSION, Constants.getHTTP_XP_NAME()));
			
			// Without data, as in queryServiceList, the POST carries no body.
			if (data != null && data.length > 0) {
				request.body(new BytesRequestContent(APPLICATION_OCTETSTREAM, data));
			}
			// The abort task is scheduled to run 10 s from now on the shared timer; onContent
			// cancels it once a response arrives, and the finally block checks whether it ran.
			abortTask = new HttpMethodAbortTask(request);
			if (_log.isDebugEnabled())
				_log.debug("http timeout set to 10 seconds"); //$NON-NLS-1$
			_abortTimer.schedule(abortTask, 10000L);
			ResponseListenerAdapter listener = new ResponseListenerAdapter(abortTask, result);
      // The outcome is filled in by ResponseListenerAdapter.onContent once the whole response
      // has arrived.
      ContentResponse response = request.send();
      // The complete body is handed to the listener, whose result is the same ChannelResult object
      // returned here. A non-numeric result-code header throws NumberFormatException out of
      // onContent into the generic catch, giving code 8.
      listener.onContent(response, ByteBuffer.wrap(response.getContent()));
		}
		catch (AgreementNotFoundException agreementNotFoundException) {
			result.setResponse(8);
			result.setResponseText("Agreement not found"); //$NON-NLS-1$
		}
		catch (CommunicationNotFoundException communicationNotFoundException) {
			result.setResponse(8);
			result.setResponseText("Communication not found"); //$NON-NLS-1$
		}
		catch (MalformedURLException mue) {
			result.setResponse(8);
			result.setResponseText("Receiver URL invalid:"+mue.getMessage()); //$NON-NLS-1$
		}
		catch (URISyntaxException e) {
			result.setResponse(8);
			result.setResponseText("Receiver URL invalid:"+e.getMessage()); //$NON-NLS-1$
		}
		catch (Exception e) {
			result.setResponse(8);
			result.setResponseText(""+e.getMessage()); //$NON-NLS-1$
		}
		finally {
			if (abortTask != null) {
				if (! abortTask.didRun()) {
					abortTask.cancel();
					_abortTimer.purge();
				}
				else {
					_log.error("No response for HTTP transmission within retry interval");
				}
			}
		}
		return result;
	}
	
	/**
	 * Basic credentials are registered only for a non-empty user; the password may be null.
	 */
	private void setTransportAuthentication(ICommunication com, URI endPoint) {
		Authentication auth = com.getTransportAuthentication();
		if (auth != null ) {
			String user = auth.getUser();
			String password = auth.getPassword();
			if (user != null && user.length() > 0) {
				addAuthentication(endPoint, null, user, password);
			}
		}
	}

	/**
	 * Builds a CMS EnvelopedData: a fresh AES-256-CBC content key encrypts the data and is
	 * key-transported to the certificate's public key, and the DER encoding of the envelope
	 * replaces the payload.
	 */
	private byte[] encryptData(byte[] data, X509Certificate cert) throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, IOException, CertificateEncodingException {

	    CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
	    RecipientInfoGenerator recipientGenerator = new JceKeyTransRecipientInfoGenerator(cert);
	    edGen.addRecipientInfoGenerator(recipientGenerator);

	    BcCMSContentEncryptorBuilder builder = new BcCMSContentEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC);

	    CMSEnvelopedData ed = edGen.generate(new CMSProcessableByteArray(data), builder.build());
	    data = ed.getEncoded();
	    return data;
	}

	/**
	 * Takes the first recipient info in the envelope and unwraps the content key with the given
	 * private key; with several recipients only that first one is tried.
	 */
	private byte[] decryptData(byte[] data, PrivateKey key) throws NoSuchAlgorithmException, NoSuchProviderException, CMSException, IOException {
		CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(data);
		RecipientInformationStore store = parser.getRecipientInfos();
		RecipientInformation receiver = (RecipientInformation) store.getRecipients().iterator().next();
		return receiver.getContent(new JceKeyTransEnvelopedRecipient(key));
	}

	/**
	 * With a proxy host configured and the endpoint not bypassed, the client's proxy list is
	 * replaced by one proxy for host:port unless an entry with that address already exists.
	 * Otherwise the endpoint host is added to the exclusions of each proxy already on the client,
	 * and those exclusions stay for later sends.
	 */
	private void setProxy(URI endPoint) {
		try {
			String proxyHost = _messengerConfig.getProxyHost();
			if (proxyHost != null && proxyHost.trim().length() > 0 && !isEndpointInBypassProxyList(endPoint)) {
				int proxyPort = _messengerConfig.getProxyPort();
				List<ProxyConfiguration.Proxy> proxies = getHttpClient().getProxyConfiguration().getProxies();
				String proxyUrlString = "http://" + proxyHost + ":" + proxyPort; //$NON-NLS-1$
				URL proxyUri = new URL(proxyUrlString);
				Origin.Address proxyAddress = new Origin.Address(proxyHost, proxyPort);
				if ( proxies.stream().filter(proxy -> proxy.getAddress().equals(proxyAddress)).findFirst().isPresent() == false) {
					_log.info("No/outdated proxy config found -> Setting proxy to " + proxyHost + ":" + proxyPort); //$NON-NLS-1$ //$NON-NLS-2$
					boolean isHTTPS = HTTPS.equalsIgnoreCase(proxyUri.getProtocol());
					proxies.clear();
					proxies.add(new HttpProxy( proxyAddress ,isHTTPS));
				}
				String proxyUser = _messengerConfig.getProxyUser();
				// Proxy credentials go through addAuthentication, so credentials already stored
				// for this proxy URI are not replaced by changed configuration.
				if (proxyUser != null && proxyUser.length() > 0) {
					String proxyPassword = _messengerConfig.getProxyPassword();
					if (_log.isDebugEnabled())
						_log.debug("Setting endpoint: " + endPoint.toString() + " using proxy server with authentication at: " + proxyHost + ":" + proxyPort); //$NON-NLS-1$ //$NON-NLS-2$
					addAuthentication(proxyUri.toURI(), null, proxyUser, proxyPassword);
				} else {
					if (_log.isDebugEnabled())
						_log.debug("Setting endpoint: " + endPoint.toURL().toString() + " using the proxy server at: " + proxyHost + ":" + proxyPort); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else {
				getHttpClient().getProxyConfiguration().getProxies().forEach(proxy -> proxy.getExcludedAddresses().add(endPoint.getHost()));
				if (_log.isDebugEnabled())
					_log.debug("Setting direct endpoint: " + endPoint.toURL().toString()); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			_log.fatal("Could not get proxy information from configuration. Sending directly. " + ex.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Compares the endpoint host with each bypass entry by exact case-insensitive equality, so
	 * example.org does not cover sub.example.org. A null or empty list, or a JAXBException while
	 * reading it, means the proxy is used.
	 */
	private boolean isEndpointInBypassProxyList(URI endPoint) {
		try {
			List<String> bypassProxyList = _messengerConfig.getProxyBypassList();
			if (bypassProxyList != null && bypassProxyList.isEmpty() == false) {
				String endPointHost = endPoint.getHost();
				boolean foundMatch = bypassProxyList.stream().anyMatch((bypassUrl) -> bypassUrl.equalsIgnoreCase(endPointHost));
				if (foundMatch) {
					_log.info("Skipping proxy configuration for '" + endPoint.toString() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				}
			}
		} catch (JAXBException ex) {
			_log.error("Could not get proxy bypass information from configuration. Ignoring it. " + ex.toString()); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * The first registration for an id creates its Service; later ones add listeners to that same
	 * Service.
	 */
	@Override
	public void registerService(String id, AdapterInfo adapterInfo) {
		Service service = _services.get(id);
		if (service == null) {
			service = new Service(id);
			_services.put(id, service);
		}
		service.addListener(adapterInfo);
	}

	/**
	 * Unknown ids are ignored; removing the last listener leaves an empty Service, for which
	 * receivePacket throws ServiceUnavailableException.
	 */
	@Override
	public void unregisterService(String id, AdapterInfo adapterInfo) {
		Service service = _services.get(id);
		if (service != null) {
			service.removeListener(adapterInfo);
		}
	}

	/**
	 * Sends a body-less POST with service id xp-listServices; a reply with result code 10 has its
	 * body split into the service list.
	 */
	@Override
	public ChannelResult queryServiceList(ICppPartner sender, ICppPartner receiver) {
		return sendPacket(null, "xp-listServices", sender, receiver, false);
	}
	@Override
	public String[] listServices() {
		return _services.keySet().toArray(new String[0]);
	}
	
	/**
	 * The store is searched by URI first, so the first credentials registered for a URI stay;
	 * later calls with other credentials leave them unchanged. Both callers pass a null realm.
	 */
	private void addAuthentication(URI endPoint, String realm, String user, String password) {
		AuthenticationStore authenticationStore = getHttpClient().getAuthenticationStore();
		org.eclipse.jetty.client.Authentication.Result authenticationResult = authenticationStore.findAuthenticationResult(endPoint);
		//Only add an authentication if there is no existing one
		if(authenticationResult == null) {
			authenticationStore.addAuthentication(new BasicAuthentication(endPoint, realm, user, password));
		}
	}

	private URL updateUrlPort(URL url, int newPort) throws MalformedURLException {
        StringBuilder buff = new StringBuilder(url.getProtocol());
        buff.append("://")
        	.append(url.getHost())
        	.append(":").append(newPort)
        	.append(url.getPath());
        if (url.getQuery()!=null) {
        	buff.append('?').append(url.getQuery());
        }
        return new URL(buff.toString());
	}
	
	/**
	 * Translates a completed response into the shared ChannelResult; sendPacket calls onContent
	 * directly with the full body instead of registering this listener on the request.
	 */
	protected static class ResponseListenerAdapter implements Response.Listener {
		private final HttpMethodAbortTask abortTask;
		private ChannelResult result;
		
		protected ResponseListenerAdapter(HttpMethodAbortTask abortTask, ChannelResult result) {
			this.abortTask=abortTask;
			this.result=result;
		}
		
		public ChannelResult getResult() {
			return result;
		}
		
		/**
		 * The abort task is cancelled first so it cannot fire once a response is in hand. The
		 * reason phrase is URL-decoded as UTF-8 for the 403 text; 200 reads the result headers,
		 * while 403, 404 and any other status set 4, 9 and 3.
		 */
		public void onContent(Response response, ByteBuffer content) {
			int responseCode = response.getStatus();
			abortTask.cancel();					
			try {
				String responseMessage = response.getReason();
				responseMessage = URLDecoder.decode(responseMessage, UTF_8);
				switch (responseCode) {
					case 200:
						result = handlePositivResult(response,content);
						break;
					case 403:
						result.setResponse(4);
						result.setResponseText("Receiver rejected transmission:"+responseMessage); //$NON-NLS-1$
						break;
					case 404:
						result.setResponse(9);
						result.setResponseText("Receiver does not support Datachannels."); //$NON-NLS-1$
						break;
					default:
						result.setResponse(3);
						result.setResponseText("Unexpected HTTP Code:"+responseCode); //$NON-NLS-1$
						break;
				}
			}
			catch (IOException e) {
				result.setResponse(3);
				if (abortTask != null && abortTask.didRun()) {
					result.setResponseText("no confirmation from receiver within 10 seconds");
				} else {
					result.setResponseText(""+e.getMessage()); //$NON-NLS-1$
				}
			}
		}
		
		/**
		 * Without the result-code header the code becomes -1 and the text null; the sender version
		 * is set again whatever the reply contains.
		 */
		private ChannelResult handlePositivResult(Response response,ByteBuffer content) {
			ChannelResult result = this.result;
			int resultCode = -1;
			String resultText = null;
			HttpFields headers = response.getHeaders();
			if ( headers.contains(CHANNEL_RESULT_CODE) ) {
				resultCode = Integer.parseInt(headers.get(CHANNEL_RESULT_CODE));
	        }
			result.setSenderXpVersion(Constants.getHTTP_XP_NAME());
	        if ( headers.contains(CHANNEL_RECEIVER_XPVERSION) ){
	        	result.setReceiverXpVersion(headers.get(CHANNEL_RECEIVER_XPVERSION));
	        }
	        if ( headers.contains(CHANNEL_RESULT_TEXT) ) {
	        	resultText = headers.get(CHANNEL_RESULT_TEXT);
	        }
	        result.setResponse(resultCode);
	        result.setResponseText(resultText);
	        // Only code 10 is read as a body: a newline-separated list of service ids.
	        if (resultCode == 10) {
	        	String lengthHeader = headers.get(HttpHeader.CONTENT_LENGTH);
	        	try {
	        		Charset encoding = getEncoding(response);
	        		// remaining() is taken before decode because decoding consumes the buffer and
	        		// would leave 0. E.g. Content-Length 20 with 18 bytes received throws, while a
	        		// reply without the header is accepted as received.
	        		int received = content.remaining();
	        		String body = encoding.decode(content).toString();
	        		// A body whose byte length differs from Content-Length, or any decoding
	        		// error, yields an empty service list instead of a partial one.
	        		if (lengthHeader != null) {
	        			int length = Integer.parseInt(lengthHeader);
	        			if (received != length) {
	        				throw new IOException("incomplete response: "+length+" expected, "+received+" received.");
	        			}
	        		}
       				// split drops trailing empty strings, so a final newline adds no empty entry,
       				// but a body with \r\n separators leaves \r at the end of each id.
       				result.setServiceList(body.split("\n"));
	        	}
	        	catch (IOException e) {
					result.setServiceList(new String[0]);
				}
	        }
			return result;
		}
		
		/**
		 * Extracts the charset parameter from Content-Type: for text/plain; charset="ISO-8859-1";
		 * q=1 the text after charset= is cut at the semicolon and unquoted to ISO-8859-1. A
		 * charset= at index 0, a missing header or an unknown name all yield UTF-8.
		 */
		private Charset getEncoding(Response response) {
			String encodingString = null;
			HttpFields headers = response.getHeaders();
			String contentType = headers.get(HttpHeader.CONTENT_TYPE);
			if (contentType != null ) {
				String charset="charset=";
				int index = contentType.toLowerCase(Locale.ENGLISH).indexOf(charset);
				if (index > 0) {
					encodingString = contentType.substring(index+charset.length());
					int semicolon = encodingString.indexOf(';');
					if(semicolon > 0) {
						encodingString=encodingString.substring(0, semicolon).trim();
					}
					int lastIndex = encodingString.length()-1;
					if ( encodingString.charAt(0) =='\"' && encodingString.charAt(lastIndex) =='\"') {
						encodingString = encodingString.substring(1, lastIndex).trim();
					}
				}
			}
			Charset encoding = StandardCharsets.UTF_8;
			if (encodingString != null) {
				try {
					encoding = Charset.forName(encodingString);
				}
				catch (Exception e) {
					_log.warn("Invalid encoding '"+encodingString+"' -> using UTF-8");
				}
			}
			return encoding;
		}
	}

    /**
     * Built on first use with the shared SSL context factory, at most 20 connections per
     * destination and a 10 s destination idle timeout, then started. A start failure is rethrown
     * as RuntimeException, which sendPacket reports as code 8.
     */
    private HttpClient getHttpClient() {
        if (_httpClient == null) {
        	ClientConnector clientConnector = new ClientConnector();
        	clientConnector.setSslContextFactory( getSslContextFactory());
        	// prepare the client with some reasonable defaults and configs
            _httpClient = new HttpClient(new HttpClientTransportDynamic(clientConnector));
            _httpClient.setMaxConnectionsPerDestination(20);
            _httpClient.setDestinationIdleTimeout(10000L);
            _httpClient.getTransport().setConnectionPoolFactory(new HttpConnectionPoolFactory(20, 500));
            
            // start the client
            try {
            	_httpClient.start();
            }
            catch (Exception e) {
                throw new RuntimeException("Failed to start HTTP client" , e);
			}
        }
        return _httpClient;
    }

	/**
	 * Built from the keystore and messenger config on first use; getHttpClient calls this before
	 * creating the client, so the connector and sendPacket's certificate registrations use the
	 * same instance.
	 */
	private HttpSslContextFactory getSslContextFactory() {
		if (sslContextFactory == null) {
			sslContextFactory =  new HttpSslContextFactory(keystoreBean.getKeystore(),_messengerConfig);
		}
		return sslContextFactory;
	}
}
