// Stand-in for the external secure listener's FTP user
// (de.callalor.securelistener.ftp.FtpExchangeUser); only the members the messenger uses.
package de.callalor.securelistener.ftp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * A login of the listener's FTP service, bound to a partner. The listener keeps only the
 * encrypted password, a salted SHA-256 hash "{SSHA256}" + Base64(salt + hash); a plain password
 * set here is hashed when the encrypted form is first asked for.
 */
public class FtpExchangeUser {

    private static final String SCHEME = "{SSHA256}";
    private static final int SALT_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private String userName;
    private String password;
    private String encryptedPassword;
    private String partnerLocalId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    /**
     * The plain password; null unless set on this instance.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets a new plain password; the encrypted one is derived from it. A value already in the
     * encrypted form (as shown in place of an unknown plain password) is kept as it is.
     */
    public void setPassword(final String password) {
        if (password != null && password.startsWith(SCHEME)) {
            setEncryptedPassword(password);
            return;
        }
        this.password = password;
        this.encryptedPassword = null;
    }

    public String getEncryptedPassword() {
        if (encryptedPassword == null && password != null) {
            encryptedPassword = encrypt(password);
        }
        return encryptedPassword;
    }

    public void setEncryptedPassword(final String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
        this.password = null;
    }

    public String getPartnerLocalId() {
        return partnerLocalId;
    }

    public void setPartnerLocalId(final String partnerLocalId) {
        this.partnerLocalId = partnerLocalId;
    }

    private static String encrypt(final String password) {
        final byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        final byte[] hash = hash(salt, password);
        final byte[] stored = new byte[salt.length + hash.length];
        System.arraycopy(salt, 0, stored, 0, salt.length);
        System.arraycopy(hash, 0, stored, salt.length, hash.length);
        return SCHEME + Base64.getEncoder().encodeToString(stored);
    }

    private static byte[] hash(final byte[] salt, final String password) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
