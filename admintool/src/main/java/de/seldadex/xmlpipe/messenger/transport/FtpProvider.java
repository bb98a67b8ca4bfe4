/*
 * Uploads a packaged message file to an FTP or FTPS server named by a destination URI. sendMessage
 * splits the URI into host, port, folder and file name, settles user and password from the URI,
 * the arguments or fallbacks, turns the retry interval into an abort timeout, and hands off to
 * sendFtps. sendFtps connects through the proxy-aware socket factory, logs in, changes folder and
 * streams the payload built by getHeaders and getInputStream. Server refusals of a step after
 * login are recorded in the ProviderResponse, while exceptions become a TransportException. The
 * injected config, authenticator and keystore bean must be set before sending, and the static
 * abort timer is shared by every instance and stopped by shutdown.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.messenger.database.tables.IKeystoreBeanAware;
import de.seldadex.xmlpipe.messenger.transport.ssl.CertificateTrustManager;
import de.seldadex.xmlpipe.messenger.transport.ssl.SSLKeyManager;
import de.seldadex.xmlpipe.security.IAuthenticator;
import de.seldadex.xmlpipe.security.IAuthenticatorAware;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import javax.mail.internet.ParseException;
import javax.net.SocketFactory;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpProvider extends BaseTransportProvider implements
		IMessengerConfigAware, IAuthenticatorAware, IKeystoreBeanAware {

	private static final String PROTOCOL_FTP = "ftp";

	private static final String PROTOCOL_FTPS = "ftps";

	private static final String FTP_URI = PROTOCOL_FTP + ":";

	private static final String FTPS_URI = PROTOCOL_FTPS + ":";

	private static final String ANONYMOUS = "anonymous";

	private static final String DEFAULT_PASSWORD = "messenger@sender.example";

	private static final String[] NAMES = { "FTP", "FTPS" };

	private static final String ENCODING_DEFAULT = "binary";

	private static Log _log = LogFactory.getFactory().getInstance(
			"Messenger.FtpProvider");

	/**
	 * One daemon timer serves all instances, so a pending abort never keeps the JVM alive; after
	 * shutdown cancels it, a later schedule call throws IllegalStateException, which sendFtps
	 * reports as error 25006.
	 */
	private static Timer _abortTimer = new Timer(
			"FtpProvider - AbortTimer", true);

	private IMessengerConfig _messengerConfig;

	private IAuthenticator _authenticator;

	private IKeystoreBean keystoreBean;

	public FtpProvider() throws NoSuchAlgorithmException {
		super();
	}

	@Override
	public void shutdown() {
		_abortTimer.cancel();
	}

	@Override
	public boolean canHandleUri(String uri) {
		if (uri != null) {
			String lower = uri.toLowerCase();
			return lower.startsWith(FTP_URI) || lower.startsWith(FTPS_URI);
		}
		return false;
	}

	public String getDefaultTransferEncoding() {
		return ENCODING_DEFAULT;
	}

	public String[] getTransportNames() {
		return NAMES;
	}

	public boolean isUsingSynchronousProtocol() {
		return false;
	}

	@Override
	public ProviderResponse sendData(InputStream input, long length,
			String contentType, HashMap<String, String> headers, URI receiver,
			X509Certificate[] chain, PrivateKey key, String user, 
			String password, int retryInterval)
			throws TransportException {
		throw new TransportException(-1,
				"The method FtpProvider.sendData() is not yet implemented.");
	}

	/**
	 * The destination URL may carry user name and password. It looks like:
	 * 
	 * ftp(s)://[user[:password]@]&lt;host&gt;[:&lt;port&gt;]/&lt;folder_path&gt;/&lt;filename&gt;
	 */
	public ProviderResponse sendMessage(File messageFile, File messageHeaderFile,
			URI destination, X509Certificate[] chain, PrivateKey key, String user,
			String password, int retryInterval) throws TransportException {

		ProviderResponse response = new ProviderResponse(destination.getScheme());

		String scheme = destination.getScheme();
		String server = destination.getHost();
		int port = destination.getPort();
		// getPort returns -1 when the URI has no port, so control port 21 is used, for ftps as
		// well as ftp.
		if (port == -1) {
			port = 21;
		}
		String path = destination.getPath();
		// The path must name a file below some folder: "/out/msg.xml" passes, while an empty path
		// or "/out/" is rejected with code -1.
		if (StringUtils.isBlank(path) || !path.contains("/")
				|| path.endsWith("/")) {
			throw new TransportException(-1,
					"Invalid FTP URL '"
							+ destination
							+ "'. A valid FTP URL looks like: ftp(s)://&lt;host&gt;:&lt;port&gt;/&lt;folder_path&gt;/&lt;filename&gt;");
		}

		// Splits at the last slash: "/out/in/msg.xml" gives folder "/out/in" and file "msg.xml",
		// and "/msg.xml" gives an empty folder that sendFtps maps to "/".
		int folderEndIndex = path.lastIndexOf('/');
		String folder = path.substring(0, folderEndIndex);
		String filename = path.substring(folderEndIndex + 1);

		String newUser = null;
		String newPassword = null;
		// Credentials in the URI win over the arguments: "bob:secret" gives both, "bob" only the
		// user, and "bob:" an empty password that is kept rather than replaced by a fallback.
		String userInfo = destination.getUserInfo();
		if (userInfo != null) {
			int index = userInfo.indexOf(":");
			if (index == -1) {
				newUser = userInfo;
			} else {
				newUser = userInfo.substring(0, index);
				if (index < userInfo.length()) {
					newPassword = userInfo.substring(index + 1, userInfo
							.length());
				}
			}
		}
		if (newUser == null) {
			newUser = user;
			if (newUser == null) {
				// no user name given, try anonymous.
				newUser = ANONYMOUS;
				_log.warn("no user name is supplied. use user name '" + newUser
						+ "'.");
			}
		}
		if (_log.isDebugEnabled()) {
			_log.debug("use user name '" + newUser + "'.");
		}

		// The password is taken from the URI first, then the password argument, then the
		// configured SMTP from address, and finally DEFAULT_PASSWORD when that lookup throws
		// JAXBException or returns null.
		if (newPassword == null) {
			newPassword = password;
			if (newPassword == null) {
				// use the configured SMTP from address as password.
				try {
					newPassword = _messengerConfig.getSmtpFromAddress();
				} catch (JAXBException e) {
					newPassword = null;
				}
				if (newPassword == null) {
					newPassword = DEFAULT_PASSWORD;
				}

				_log.warn("no password is supplied. use password '"
						+ newPassword + "'.");
			}
		}

		// we want this in millis.
		long abortTimeout = retryInterval * 1000L;
		// fall back to one second as last minute safe guard.
		if (abortTimeout < 1) {
			// Reached when retryInterval is zero or negative: 0 gives 0 ms and -5 gives -5000 ms,
			// and Timer.schedule rejects a negative delay, while 30 gives 30000 ms and skips this.
			abortTimeout = 1000;
		}

		if (_log.isDebugEnabled()) {
			_log.debug("Ftp timeout set to " + (abortTimeout / 1000)
					+ " seconds.");
			_log.debug("Using protocol '" + scheme + "'.");
		}

		// A scheme other than ftp or ftps, in any case, sends nothing, and the response is
		// returned as it was constructed.
		if (scheme != null) {
			// check for ftp protocol.
			if (scheme.toLowerCase().equals(PROTOCOL_FTP)) {
				sendFtps(response, false, server, port, newUser, newPassword,
						chain, key, folder, filename, 
						messageHeaderFile, messageFile, abortTimeout);
			} else if (scheme.toLowerCase().equals(PROTOCOL_FTPS)) {
				sendFtps(response, true, server, port, newUser, newPassword,
						chain, key, folder, filename, 
						messageHeaderFile, messageFile, abortTimeout);
			}
		}

		return response;
	}

	private void sendFtps(ProviderResponse response, boolean isFtps,
			String server, int port, String user, String password,
			X509Certificate[] chain, PrivateKey key, 
			String folder, String fileName, File messageHeaderFile, File messageFile,
			long abortTimeout)
			throws TransportException {

		FTPClient ftpClient = null;

		InputStream inputStream = null;
		
		FtpClientAbortTask abortTask = null;

		try {
			// For FTPS the key manager presents the given client chain and key, and the trust
			// manager checks the server against the keystore bean's keystore, so keystoreBean must
			// be injected before an ftps send.
			if (isFtps) {
				response.setProtocol(PROTOCOL_FTPS);
				ftpClient = new FTPSClient();

				((FTPSClient) ftpClient).setKeyManager(new SSLKeyManager(chain,
						key));

				((FTPSClient) ftpClient)
						.setTrustManager(new CertificateTrustManager(keystoreBean.getKeystore(), _messengerConfig));
			} else {
				response.setProtocol(PROTOCOL_FTP);
				ftpClient = new FTPClient();
			}
			// set the socket factory capable to realize proxed ftp, if set.
			ftpClient.setSocketFactory(getSocketFactory());
			ftpClient.connect(server, port);
			int replyCode = ftpClient.getReplyCode();
			// isPositiveCompletion means a 2xx reply; a refused greeting is turned into an
			// IOException so that it takes the catch path and ends as error 25006.
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				_log.error("Could not connect to server '" + server
						+ "' on port " + port
						+ ". FTP server refused connection.");
				throw new IOException("Could not connect to server '" + server
						+ "' on port " + port
						+ ". FTP server refused connection.");
			}
	
			if (ftpClient.login(user, password)) {
				// PBSZ 0 and PROT P set up a protected FTPS data channel; each must be answered
				// with exactly 200, unlike the later checks that accept any 2xx reply.
				if (isFtps) {
					((FTPSClient) ftpClient).execPBSZ(0);
					if (FTPReply.COMMAND_OK != ftpClient.getReplyCode()) {
						handleFtpError(response, ftpClient);
						return;
					}
					((FTPSClient) ftpClient).execPROT("P");
					if (FTPReply.COMMAND_OK != ftpClient.getReplyCode()) {
						handleFtpError(response, ftpClient);
						return;
					}
				}
				// The early returns after handleFtpError still pass through finally, which logs
				// out and disconnects.
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.changeWorkingDirectory(folder.isEmpty() ? "/" : folder);
				// Checks the reply class: 250 passes, 550 fails.
				if (ftpClient.getReplyCode() / 100 != 2) {
					handleFtpError(response, ftpClient);
					return;
				}
				if (_log.isDebugEnabled()) {
					_log.debug(ftpClient.getReplyString().trim());
				}
				// Both files are read only after login, so a missing header or message file
				// surfaces as an IOException with the connection open and ends as error 25006.
				Map<String, String> headers = getHeaders(messageHeaderFile);
				inputStream = getInputStream(headers, messageFile);
				// Passive mode makes the client open the data connection to the server instead of
				// the server connecting back.
				ftpClient.enterLocalPassiveMode();
				abortTask = new FtpClientAbortTask(ftpClient);
				if (_log.isDebugEnabled()) {
					_log.debug("Sending file '" + fileName + "'.");
				}
				// The timer covers only storeFile: with 30000 ms it fires if the upload has not
				// returned within 30 seconds, and whether it ran is what the catch block tests
				// through didRun.
				_abortTimer.schedule(abortTask, abortTimeout);
				ftpClient.storeFile(fileName, inputStream);
				replyCode = ftpClient.getReplyCode();
				if (replyCode / 100 != 2) {
					abortTask.cancel();
					handleFtpError(response, ftpClient);
					return;
				}
				if (_log.isDebugEnabled()) {
					_log.debug(ftpClient.getReplyString().trim());
				}
				// The timer is cancelled once storeFile has returned; the catch block cancels
				// it on exceptions.
				abortTask.cancel();
	
				// if we came so far the reply code is a positive completion,
				// we consider this to be successful.
				response.setFailed(false);
			} else {
				_log.error("ftp login failed. user and or password is incorrect.");
				// A rejected login is not thrown: the response is flagged as an authorization
				// failure and carries the reply code, e.g. "530 Login failed. User and/or Password
				// incorrect.", both as message bytes and as X-reply-text.
				response.setAuthorizationFailed(true);
				response.setResponseMessage((ftpClient.getReplyCode() + " Login failed. User and/or Password incorrect.")
						.getBytes());
				addResponseError(response,
						(ftpClient.getReplyCode() + " Login failed. User and/or Password incorrect."));
			}
		} catch (Exception e) {
			if (abortTask != null) {
				// If the abort task already fired, the exception is taken as the timeout it caused
				// and reported as 25005; otherwise the transfer is aborted, the task cancelled,
				// and the error reported as 25006.
				if (abortTask.didRun()) {
					_log.error("No response for FTP transmission within retry interval: "
								+ e.getMessage());
					throw new TransportException(
							25005,
							"No response within retry interval: "
									+ e.getMessage());
				}
				try {
					ftpClient.abort();
				} catch (Exception e1) {
					// don't report we actually can't abort.
				}
				abortTask.cancel();
			}
			_log.fatal("Error: " + e.toString());
			throw new TransportException(
					25006,
					"Server reply: " + e.getMessage());
		} finally {
			// after we've canceled or after its run we purge
			// the timer list to give back all the resources.
			if(abortTask != null && !abortTask.didRun()) {
				// Purging drops cancelled tasks from the shared timer's queue.
				_abortTimer.purge();
			}
			// make sure to get inputStream closed
			try { inputStream.close(); } catch (Exception e2) {};
			// Each cleanup step swallows its own exception, so a null stream or client, or a
			// dropped connection, does not replace the TransportException thrown from the catch
			// block.
			try { ftpClient.logout(); } catch (Exception e) { }
			try { ftpClient.disconnect(); } catch (Exception e) { }
		}
	}

	/**
	 * Records the last server reply, trimmed, as the response message and as X-reply-text, and
	 * marks the response failed through addResponseError.
	 */
	private void handleFtpError(ProviderResponse response, FTPClient ftpClient) {
		_log.error(ftpClient.getReplyString().trim());
		response.setResponseMessage(ftpClient.getReplyString().trim()
				.getBytes());
		addResponseError(response, ftpClient.getReplyString().trim());
	}

	/**
	 * Creates the header map when the response has none, so the reply text is stored even on a
	 * fresh response; a second call overwrites X-reply-text.
	 */
	private void addResponseError(ProviderResponse response, String replyText) {
		response.setFailed(true);
		Map<String, String> headers = response.getHeaders();
		if (headers == null) {
			headers = new HashMap<String, String>();
			response.setMimeHeaders(headers);
		}
		headers.put("X-reply-text", replyText);
	}

	private SocketFactory getSocketFactory() throws JAXBException,
			GeneralSecurityException {
		CallalorSocketFactory socketFactory = new CallalorSocketFactory();

		// proxy support
		String proxyHost = _messengerConfig.getFtpProxyHost();
		// The proxy settings are read on every send and apply only when a non-blank host is
		// configured; proxy credentials are registered with the authenticator under "socks5", and
		// a null proxy password becomes an empty char array.
		if (proxyHost != null && proxyHost.trim().length() > 0) {
			// registering proxy properties if host is present.
			int proxyPort = _messengerConfig.getFtpProxyPort();
			socketFactory.setProxy(proxyHost, proxyPort);
			String proxyUser = _messengerConfig.getFtpProxyUser();
			if (proxyUser != null && proxyUser.length() > 0) {
				// proxy user present too. => proxy auth.
				String proxyPassword = _messengerConfig.getFtpProxyPassword();
				_authenticator.addPasswordAuthentication(
						"socks5", proxyUser,
						proxyPassword == null ? new char[0] : proxyPassword.toCharArray());
			}
		}

		return socketFactory;
	}

	/**
	 * Reads the headers as one Java-serialized HashMap; a missing file throws IOException, an
	 * unknown class ClassNotFoundException, and the cast is unchecked, so a map holding other
	 * types fails only when an entry is used.
	 */
	private Map<String, String> getHeaders(File messageHeaderFile)
			throws IOException, ClassNotFoundException {

		if (!messageHeaderFile.exists()) {
			throw new IOException(
					"Packaged message data is missing. Transmission aborted.");
		}
		ObjectInputStream ois = null;
		try {
		    ois = new ObjectInputStream(new FileInputStream(messageHeaderFile));
			@SuppressWarnings("unchecked")
			HashMap<String, String> headers = (HashMap<String, String>) ois
					.readObject();
			return headers;
		} finally {
			// make sure the stream is closed
			try { ois.close(); } catch (Exception e1) { }
		}
	}

	private InputStream getInputStream(Map<String, String> headers,
			File messageFile) throws IOException, ParseException {
		if (!messageFile.exists()) {
			throw new IOException(
					"Packaged message data is missing. Transmission aborted.");
		}

		// The flag is removed whenever present, so it never reaches the payload; only the exact
		// string "false" selects the raw file, while "true", "FALSE" or no flag use
		// XpMessageInputStream with the remaining headers.
		String allowHeader = headers.get("X-allow-header-in-payload");
		if (allowHeader != null) {
			headers.remove("X-allow-header-in-payload");
			if ("false".equals(allowHeader)) {
				return new FileInputStream(messageFile);
			}
		}

		// if none of the above to occur we always return the 
		// default (the stream that allows headers)
		return new XpMessageInputStream(headers, messageFile);
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	public void setAuthenticator(IAuthenticator authenticator) {
		_authenticator = authenticator;
	}

	public void setKeyStoreBean(IKeystoreBean keystoreBean) {
		this.keystoreBean = keystoreBean;
	}
}
