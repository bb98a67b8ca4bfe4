package de.seldadex.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityFileReader {

	private static final String KEY = ".key";
	private static final String DER = ".der";
	private static final String CER = ".cer";
	private static final String PFX = ".pfx";
	private static final String P12 = ".p12";

	private static final String PKCS12 = "PKCS12";
	private static final String RSA = "RSA";
	private static final String X_509 = "X.509";
	private static final String BC = "BC";

	/**
	 * Registers the Bouncy Castle provider with additional algorithm aliases.
	 * 
	 */
	public SecurityFileReader() {
		// Every instance builds a new provider, but Security.addProvider ignores a provider whose
		// name is already installed. Only the first instance's aliases take effect.
		BouncyCastleProvider bc = new BouncyCastleProvider();
		// These aliases map the PBEWithSHAAnd3KeyTripleDES name to Bouncy Castle's own names, so
		// lookups under BC with that name resolve.
		bc.put("Alg.Alias.Cipher.PBEWithSHAAnd3KeyTripleDES", "PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
		bc.put("Alg.Alias.SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES", "PBE/PKCS12");
		bc.put("Alg.Alias.AlgorithmParameters.PBEWithSHAAnd3KeyTripleDES", "PKCS12PBE");
		// add bouncy castle as an provider for java security
		Security.addProvider(bc);
	}

	/**
	 * Returns the securityobjects (X509Certificates, PrivateKeys) within an file.
	 * The supported file types are .der, .cer, .pfx, .p12, .key
	 * 
	 * @param mainFileName
	 *        name of the mainfile (if needed then the keyfile too)
	 * @param mainInputStream
	 * @param password the password
	 * @param secondInputStream
	 * @return
	 * @throws Exception
	 */
	public List getSecurityObjects(String mainFileName, InputStream mainInputStream,
											String password, InputStream secondInputStream) throws Exception {
		List result = new ArrayList();
		// The file type is chosen case-insensitively by extension alone, and the content is not
		// inspected. A null name throws NullPointerException.
		mainFileName = mainFileName.toLowerCase();

		if (mainFileName.endsWith(P12) || mainFileName.endsWith(PFX)) {
			result.addAll(getPKCS12(mainInputStream, password));
		} else if (mainFileName.endsWith(CER) || mainFileName.endsWith(DER)) {
			result.add(getCER(mainInputStream));
		} else if (mainFileName.endsWith(KEY)) {
			// For .key files the main stream holds the encrypted key and the second stream holds
			// its certificate.
			result.add(getPrivateKey(mainInputStream, secondInputStream, password));
		} else {
			throw new Exception("Unknown file type.");
		}

		// Each element is Object[2]: a certificate array at index 0 and a private key, or null, at
		// index 1.
		return result;
	}

	/**
	 * Returns the public certificate as X509Certificate[] at index 0 and the
	 * private key, decrypted from the key file with the password, at index 1
	 * of an array.
	 * 
	 * @param keyFile
	 * @param certFile
	 * @param password
	 * @return
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	private Object[] getPrivateKey(InputStream keyFile, InputStream certFile, String password)
		throws IOException, GeneralSecurityException {
		Object[] result = new Object[2];

		byte[] encKey = keyFile.readAllBytes();

		// The key file must be DER-encoded EncryptedPrivateKeyInfo. The cipher and key factory use
		// the algorithm named inside it.
		EncryptedPrivateKeyInfo pInfo = new EncryptedPrivateKeyInfo(encKey);
		SecretKeyFactory keyFact = SecretKeyFactory.getInstance(pInfo.getAlgName(), BC);
		char[] pass = password != null ? password.toCharArray() : null;
		PBEKeySpec pbeSpec = new PBEKeySpec(pass);

		Cipher cipher = Cipher.getInstance(pInfo.getAlgName(), BC);
		cipher.init(Cipher.DECRYPT_MODE, keyFact.generateSecret(pbeSpec), pInfo.getAlgParameters());
		// A wrong password surfaces here or in generatePrivate as a GeneralSecurityException.
		PKCS8EncodedKeySpec keySpec = pInfo.getKeySpec(cipher);

		// The decrypted key is always parsed as RSA.
		PrivateKey privKey = KeyFactory.getInstance(RSA, BC).generatePrivate(keySpec);
		result[1] = privKey;

		CertificateFactory certfact = CertificateFactory.getInstance(X_509, BC);
		X509Certificate cert = (X509Certificate) certfact.generateCertificate(certFile);
		X509Certificate[] certs = new X509Certificate[1];
		certs[0] = cert;
		result[0] = certs;

		return result;
	}

	/**
	 * Returns X.509 generated certificate as a X509Certificate[0] within an
	 * array and null for the private key within the same array.
	 * 
	 * @param fileInputStream
	 * @return
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	private Object[] getCER(InputStream fileInputStream) throws IOException,
		GeneralSecurityException {
		Object[] result = new Object[2];
		CertificateFactory fact = CertificateFactory.getInstance(X_509, BC);
		X509Certificate cert = (X509Certificate) fact.generateCertificate(fileInputStream);
		X509Certificate[] certs = new X509Certificate[1];
		certs[0] = cert;
		result[0] = certs;

		return result;
	}

	/**
	 * Returns a list of X.509 generated certificates as a X509Certificate[n]
	 * within an Object[0] and private keys within Object[1] of an Object[n].
	 * 
	 * @param fileInputStream
	 * @param password
	 * @return
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	private List getPKCS12(InputStream fileInputStream, String password) throws IOException,
		GeneralSecurityException {
		List result = new ArrayList();

		KeyStore p12store = KeyStore.getInstance(PKCS12, BC);

		// A null password becomes an empty array. The same array opens the store and every key
		// entry.
		char[] pass = password != null ? password.toCharArray() : new char[0];
		p12store.load(fileInputStream, pass);

		Enumeration aliases = p12store.aliases();
		while (aliases.hasMoreElements()) {
			Object[] temp = new Object[2];
			String element = (String) aliases.nextElement();
			// Either value is null for an alias with no key entry, so a list element may hold
			// nulls in both slots.
			Certificate[] certs = p12store.getCertificateChain(element);
			PrivateKey key = (PrivateKey) p12store.getKey(element, pass);
			temp[0] = certs;
			temp[1] = key;
			result.add(temp);
		}

		return result;
	}
}
