/*
 * Supplies credentials for network connections that ask for authentication. Once `init` registers
 * this instance as the JVM-wide default, each request is answered with the credential stored by
 * `addPasswordAuthentication` under the lowercased requesting protocol. Both methods lock the map.
 */
package de.seldadex.xmlpipe.security;

import jakarta.annotation.PostConstruct;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

public class CallalorAuthenticator extends Authenticator {
	private final Map<String, PasswordAuthentication> _passAuthentications =
			new HashMap<>();

	@PostConstruct
	public void init() {
		setDefault(this);
	}
	
	public void addPasswordAuthentication(String protocol, String user,
			char[] pass) {
		// Lowercasing on both store and lookup makes the protocol match case-insensitive, so
		// "HTTP" and "http" share one entry.
		protocol = protocol.toLowerCase();
		synchronized (_passAuthentications) {
			_passAuthentications.put(protocol, new PasswordAuthentication(user,
					pass));
		}
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Returns null when no credential was stored for this protocol.
		final String protocol = getRequestingProtocol().toLowerCase();
		synchronized (_passAuthentications) {
			return _passAuthentications.get(protocol);
		}
	}

}
