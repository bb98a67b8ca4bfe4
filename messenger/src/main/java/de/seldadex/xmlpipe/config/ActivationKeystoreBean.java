package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.security.CertificateReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

/**
 * The activation keystore: the CA certificates that licences and activations are checked
 * against. It is read from the file "activation-keystore" in the config folder and never written
 * by the messenger; without the file it is empty, so no licence or activation can be verified.
 */
public class ActivationKeystoreBean implements IActivationKeystoreBean {

	protected static final String KEYSTORE_NAME = "activation-keystore";

	private final CallalorKeystore _keystore;

	public ActivationKeystoreBean(final IServerConfigBean serverConfig, final CertificateReader certificate,
			final ReferenceDateTask referenceDateTask) throws IOException, GeneralSecurityException {
		final File keystoreFile = new File(serverConfig.getConfigFolder(), KEYSTORE_NAME);
		final byte[] data = keystoreFile.isFile() ? Files.readAllBytes(keystoreFile.toPath()) : new byte[0];
		_keystore = new CallalorKeystore(data, KeystoreBean.KEYSTORE_PASSWORD, certificate,
				referenceDateTask::getReferenceDate, bytes -> {
					// read only: changes are not stored
				});
	}

	@Override
	public CallalorKeystore getKeystore() {
		return _keystore;
	}
}
