/*
 * Packs a server certificate, its password and an optional private key into an
 * installServerCertificate command, then reads back the alias the listener assigns. The body holds
 * the certificate bytes. When a non-empty key exists, the body continues with a newline, a
 * separator line, the key and a trailing newline. The Privkey-Included header tells the listener
 * which of the two layouts it receives.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.certs.ServerCertificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Optional;

public class InstallServerCertificate extends ListenerCommand {
	
	private String certificateId;

	public InstallServerCertificate(ServerCertificate cer) {
		super(null);
		try {
			_command = "installServerCertificate";
			_headers.put("X-Callalor-SecureListener-KeyPass", cer.getPassword());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(cer.getCertificate());
			if( cer.getPrivateKey() != null && cer.getPrivateKey().length > 0 ) {
				_headers.put("X-Callalor-SecureListener-Privkey-Included", "true");
				out.write("\n".getBytes());
				out.write("---CERT SEPARATOR---".getBytes());
				out.write("\n".getBytes());
				out.write(cer.getPrivateKey());
				out.write("\n".getBytes());
			}
			else {
				_headers.put("X-Callalor-SecureListener-Privkey-Included", "false");
			}
			_content = out.toByteArray();
		} catch (IOException e) {
		}
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
		// A reply without an alias header raises an error, so getCertificateId returns a value
		// only after a successful handleResponse.
		Optional<String> certAlias = Optional.ofNullable(response.getHeaders().get("X-Callalor-SecureListener-CertAlias"));
		if( certAlias.isPresent() ) {
			certificateId = certAlias.get();
		} else {
			throw new ListenerConfigException(-1, "No certificate alias returned.");
		}
	}

	public String getCertificateId() {
		return certificateId;
	}
}
