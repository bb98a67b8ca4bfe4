/*
 * Builds a certificate-install command whose name the caller supplies. The certificate bytes go in
 * the body and the check flag goes in a header as "true" or "false", and the reply is ignored.
 */
package de.seldadex.xmlpipe.config.listener;

/**
 * Installs a new certificate for message encryption.
 */
public class InstallCertificate extends ListenerCommand {
	public InstallCertificate(String command, byte[] certificate, boolean checkCertificate) {
		super(null);
		_command = command;
		_content = certificate;
		_headers.put("X-Callalor-SecureListener-Check-Certificate", String.valueOf(checkCertificate));
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
	}
}
