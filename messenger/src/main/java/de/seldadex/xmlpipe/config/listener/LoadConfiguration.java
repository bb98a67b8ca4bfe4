/*
 * Runs the getConfig command and installs the returned listener properties into the shared
 * ListenerConfig. The body is Base64-decoded and hashed with MD5, and the Base64 form of that hash
 * must equal the CfgDigest header before the properties replace the current ones. A mismatch or an
 * unavailable digest is logged as fatal and thrown as error 47002, and the configuration is left
 * unchanged.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.config.ListenerConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Implements the loadConfiguration command.
 */
public class LoadConfiguration extends ListenerCommand {
	public LoadConfiguration(ListenerConfig listenerConfig) {
		super(listenerConfig);
		_command = "getConfig";
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		try {
			byte[] cfg = Base64.decode(response.getContent());
			// The "BC" provider must be registered. If it is not, nothing is loaded and 47002 is
			// thrown.
			MessageDigest md5 = MessageDigest.getInstance("MD5", "BC");
			md5.update(cfg);
			String digestLocal = new String(Base64.encode(md5.digest()));
			String digestRemote = response.getHeaders().get("X-Callalor-SecureListener-CfgDigest");
			// The check is exact string equality on the Base64 forms. A missing digest header
			// never matches, so it is treated as a mismatch.
			if (digestLocal.equals(digestRemote)) {
				listenerConfig.setProperties(new ListenerProperties(cfg));
			} else {
				_log.fatal("Unable to load the configuration from the listener. Digest mismatch.");
				throw new ListenerConfigException(47002, "Unable to load the configuration from the listener. Digest mismatch.");
			}
		} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
			_log.fatal("Unable to load the configuration from the listener. Digest unavailable: " + e.getMessage());
			throw new ListenerConfigException(47002, "Unable to load the configuration from the listener. Digest unavailable: " + e.getMessage());
		}
	}
}
