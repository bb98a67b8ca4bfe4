package de.callalor.xp.adapter.api.internal.security;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs the messenger's login challenge with the adapter's private RSA key (SHA256withRSA); the
 * messenger checks it against the public key sent along.
 */
public class Signer
{
	private static final String ALGORITHM = "SHA256withRSA";
	private final PrivateKey privateKey;

	public Signer(PrivateKey privateKey)
	{
		this.privateKey = privateKey;
	}

	/**
	 * Signs the remaining bytes of data, which the call consumes.
	 */
	public byte[] sign(ByteBuffer data) throws GeneralSecurityException
	{
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}
}
