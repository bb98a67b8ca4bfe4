/*
 * Holds an RSA key pair and persists it in id.dat inside a given folder. generate creates a new
 * 2048-bit pair and overwrites the file, while load reads a pair that generate wrote earlier. Both
 * getters return null until one of the two has run. The file holds the X.509 public key and then
 * the PKCS#8 private key, each preceded by its byte length as a two-byte short, so load must read
 * in the same order that generate writes.
 */
package de.callalor.xp.adapter.api.internal.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

public class UniqueId
{
	private static final String RSA = "RSA";
	private static final String ID_FILE = "id.dat";
	private final File folder;
	private PrivateKey privateKey;
	private PublicKey publicKey;

	/**
	 * The folder is checked once here, and generate and load then resolve id.dat against it
	 * without checking again.
	 */
	UniqueId(File folder)
	{
		Objects.requireNonNull(folder);
		if (!folder.exists())
		{
			throw new IllegalArgumentException("folder "+folder+" does not exist");
		}
		this.folder = folder;
	}


	public void generate() throws GeneralSecurityException, IOException
	{
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA);
		keyPairGenerator.initialize(2048);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();
		this.privateKey = keyPair.getPrivate();
		this.publicKey = keyPair.getPublic();

		// The fields are assigned before the file is opened, so if writing fails the instance
		// still holds the new pair while the file may be missing or partial.
		try (FileOutputStream fos = new FileOutputStream(new File(folder,ID_FILE)))
		{
			try (DataOutputStream outputStream = new DataOutputStream(fos))
			{
				byte[] encodedPublicKey = getEncodedPublicKey();
				outputStream.writeShort(encodedPublicKey.length);
				outputStream.write(encodedPublicKey);
				PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(this.privateKey.getEncoded());
				byte[] encodedPrivateKey = pkcs8EncodedKeySpec.getEncoded();
				outputStream.writeShort(encodedPrivateKey.length);
				outputStream.write(encodedPrivateKey);
			}
		}
	}

	public void load() throws GeneralSecurityException, IOException
	{
		try (FileInputStream fis = new FileInputStream(new File(folder,ID_FILE)))
		{
			try (DataInputStream inputStream = new DataInputStream(fis))
			{
				// readShort returns the length prefix that generate wrote, and readFully then
				// reads exactly that many bytes or throws EOFException if the file ends first.
				int publicSize = inputStream.readShort();
				byte[] encodedPublic = new byte[publicSize];
				inputStream.readFully(encodedPublic);

				int privateSize = inputStream.readShort();
				byte[] encodedPrivate = new byte[privateSize];
				inputStream.readFully(encodedPrivate);
				X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encodedPublic);
				PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivate);
				KeyFactory keyFactory = KeyFactory.getInstance(RSA);
				this.privateKey = keyFactory.generatePrivate(privateKeySpec);
				this.publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
			}
		}
	}

	public PublicKey getPublicKey()
	{
		return this.publicKey;
	}

	/**
	 * This is the encoding that generate writes to id.dat, and it needs publicKey to be set.
	 */
	public byte[] getEncodedPublicKey()
	{
		return new X509EncodedKeySpec(getPublicKey().getEncoded()).getEncoded();
	}
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}
}
