package de.seldadex.common.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Password based encryption (PKCS#12 PBE with SHA-1 and 3-key Triple DES) of stored passwords.
 * The seed given to the constructor is the PBE password and, through its SHA-1 hash, the salt,
 * so the seed alone picks the key: equal seeds decrypt each other's output, and equal passwords
 * give equal output.
 */
public class PasswordCrypt implements IPasswordCrypt {

	private static final String ALGORITHM = "PBEWITHSHAAND3-KEYTRIPLEDES-CBC";
	private static final int ITERATIONS = 1000;
	private static final int SALT_LENGTH = 8;

	private final SecretKey _key;
	private final PBEParameterSpec _parameters;

	public PasswordCrypt(final String seed) {
		try {
			final byte[] salt = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8)), SALT_LENGTH);
			_parameters = new PBEParameterSpec(salt, ITERATIONS);
			_key = SecretKeyFactory.getInstance(ALGORITHM, provider()).generateSecret(new PBEKeySpec(seed.toCharArray()));
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException("password encryption is not available", e);
		}
	}

	private static Provider provider() {
		Provider provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		if (provider == null) {
			Security.addProvider(new BouncyCastleProvider());
			provider = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		}
		return provider;
	}

	private Cipher cipher(final int mode) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance(ALGORITHM, provider());
		cipher.init(mode, _key, _parameters);
		return cipher;
	}

	@Override
	public byte[] encryptPassword(final String password) throws GeneralSecurityException {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(password.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String decryptPassword(final byte[] encryptedPassword) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encryptedPassword), StandardCharsets.UTF_8);
	}
}
