package de.seldadex.common.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

class PasswordCryptTest {

	private static final String SEED = "IpIndependent";

	@Test
	void seedPicksTheKey() throws GeneralSecurityException {
		final byte[] encrypted = new PasswordCrypt(SEED).encryptPassword("s3cret-Pässwort");
		// another instance with the seed the callers use decrypts what was stored
		assertEquals("s3cret-Pässwort", new PasswordCrypt(SEED).decryptPassword(encrypted));
		// equal passwords give equal stored forms (stored forms are compared for changes)
		assertArrayEquals(encrypted, new PasswordCrypt(SEED).encryptPassword("s3cret-Pässwort"));
		assertNotEquals("s3cret-Pässwort", decryptOrNull(new PasswordCrypt("other seed"), encrypted));
	}

	private static String decryptOrNull(final PasswordCrypt crypt, final byte[] encrypted) {
		try {
			return crypt.decryptPassword(encrypted);
		} catch (final GeneralSecurityException e) {
			return null;
		}
	}
}
