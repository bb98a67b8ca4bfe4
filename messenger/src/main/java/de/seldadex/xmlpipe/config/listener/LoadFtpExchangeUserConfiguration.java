/*
 * Runs the getFtpUsersConfig command and replaces the FTP exchange user properties in the shared
 * ListenerConfig with the ones returned. It uses the same check as the main configuration load:
 * Base64-decode the body, hash it with MD5, and require the Base64 hash to match the
 * FtpUsersCfgDigest header. An empty body is accepted and changes nothing. A mismatch or a missing
 * digest algorithm is logged as fatal and thrown as 47002.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.seldadex.xmlpipe.config.ListenerConfig;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Implements the getFtpUsersConfig command.
 */
public class LoadFtpExchangeUserConfiguration extends ListenerCommand {
	public LoadFtpExchangeUserConfiguration(ListenerConfig listenerConfig) {
		super(listenerConfig);
		_command = "getFtpUsersConfig";
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		try {
			byte[] cfg = response.getContent();
			// The length test reads the raw body, so a null body throws NullPointerException
			// instead of counting as empty.
			if (cfg.length > 0) {//empty content means no ftp exchange users
				cfg = Base64.decode(cfg);
				MessageDigest md5 = MessageDigest.getInstance("MD5", "BC");
				md5.update(cfg);
				String digestLocal = new String(Base64.encode(md5.digest()));
				String digestRemote = response.getHeaders().get("X-Callalor-SecureListener-FtpUsersCfgDigest");
				if (digestLocal.equals(digestRemote)) {
					// The properties are parsed from the decoded bytes only after the digest has
					// matched, so a body whose hash differs never reaches the configuration.
					FtpExchangeUserProperties properties = new FtpExchangeUserProperties(new ByteArrayInputStream(cfg));
					listenerConfig.setFtpExchangeUserProperties(properties);
				} else {
					_log.fatal("Unable to load the ftp users configuration from the listener. Digest mismatch.");
					throw new ListenerConfigException(47002, "Unable to load the ftp users configuration from the listener. Digest mismatch.");
				}
			}
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			_log.fatal("Unable to load the ftp users configuration from the listener. Digest unavailable: " + e.getMessage());
			throw new ListenerConfigException(47002, "Unable to load the ftp users configuration from the listener. Digest unavailable: " + e.getMessage());
		}
	}
}
