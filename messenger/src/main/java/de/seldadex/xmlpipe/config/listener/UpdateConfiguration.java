/*
 * Serializes the current listener properties and sends them with the updateConfig command, the
 * counterpart of loading the configuration. The body is the Base64 of the config text, and the
 * CfgDigest header carries the Base64 MD5 of the raw text, which is the check the load side
 * applies. Any failure while building the command is wrapped as error 47000.
 */
package de.seldadex.xmlpipe.config.listener;

import de.seldadex.xmlpipe.config.ListenerConfig;

import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Base64;

/**
 * Implements the updateConfiguration command.
 */
public class UpdateConfiguration extends ListenerCommand {
	public UpdateConfiguration(ListenerConfig listenerConfig) throws ListenerConfigException {
		super(listenerConfig);
		_command = "updateConfig";
		try {
			StringBuilder config = this.listenerConfig.getProperties(false).createConfig();
			byte[] cfg = config.toString().getBytes();
			MessageDigest md5 = MessageDigest.getInstance("MD5", "BC");
			md5.update(cfg);
			String digest = new String(Base64.encode(md5.digest()));
			_content = Base64.encode(cfg);
			_headers.put("X-Callalor-SecureListener-CfgDigest", digest);
		} catch (Exception e) {
			throw new ListenerConfigException(47000, e);
		}
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		// Integer division keeps only the status class. For example, 204 / 100 gives 2 and passes,
		// while 302 / 100 gives 3 and throws.
		if (response.getResponseCode() / 100 != 2)
			throw new ListenerConfigException(47000, "Could not update the listener configuration: " + response.getResponseMessage());
	}
}
