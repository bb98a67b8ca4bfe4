/*
 * Stores the current FTP exchange user properties into a byte buffer and sends them with the
 * updateFtpUsersConfig command. As with the main configuration update, the body is the Base64 of
 * those bytes, and the FtpUsersCfgDigest header holds the Base64 MD5 of the unencoded bytes.
 * Failures while building the command become error 47000, and a reply outside the 2xx range
 * becomes error -1.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.seldadex.xmlpipe.config.ListenerConfig;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Base64;

/**
 * Implements the updateFtpUsersConfig command.
 */
public class UpdateFtpExchangeUserProperties extends ListenerCommand {

	public UpdateFtpExchangeUserProperties(ListenerConfig listenerConfig) throws ListenerConfigException {
		super(listenerConfig);
		_command = "updateFtpUsersConfig";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			FtpExchangeUserProperties properties = this.listenerConfig.getFtpExchangeUserProperties(false);
			// The digest is taken over these stored bytes, not the Base64 body, which matches the
			// load side: it decodes first and then hashes.
			properties.store(baos);
			byte[] cfg = baos.toByteArray();
			MessageDigest md5 = MessageDigest.getInstance("MD5", "BC");
			md5.update(cfg);
			String digest = new String(Base64.encode(md5.digest()));
			_content = Base64.encode(cfg);
			_headers.put("X-Callalor-SecureListener-FtpUsersCfgDigest", digest);
		} catch (Exception e) {
			throw new ListenerConfigException(47000, e);
		}
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		// A 404 gives 4 and throws, while any code from 200 to 299 gives 2 and passes.
		if (response.getResponseCode() / 100 != 2)
			throw new ListenerConfigException(-1, "Could not update the ftp user configuration: " + response.getResponseMessage());
	}
}
