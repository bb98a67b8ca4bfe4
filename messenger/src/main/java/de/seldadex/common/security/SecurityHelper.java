/*
 * Turns passwords into Base64 text made of a fixed marker prefix followed by bytes from a shared
 * IPasswordCrypt, and turns such text back into plain passwords. The static initializer runs once
 * at class load. It finds or creates the BouncyCastle provider, registers alias names on it, adds
 * it to the JCA and builds the crypt instance that both conversion methods use. isEncrypted and
 * getDecryptedPW apply the same prefix test. getDecryptedPW hands back its input unchanged
 * whenever that test or decryption fails, while getEncryptedPW raises IllegalStateException.
 */
package de.seldadex.common.security;

import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.common.encoding.Base64Encoder;

import java.security.Provider;
import java.security.Security;

/**
 * Security-Helperklasse<br>
 * zum Verschlüsseln von Passworten.
 */
public class SecurityHelper {

    /**
     * Marker bytes written in front of every encrypted payload; their presence after Base64
     * decoding is what identifies a stored value as encrypted.
     */
    private static final byte[] CRYPTED_PW_IDENTIFIER = "PEBEPW".getBytes();
    private static final String BOUNCY_CASTLE = "BC";
    private static final String BOUNCY_CASTLE_CLASS = "org.bouncycastle.jce.provider.BouncyCastleProvider";
    private static IPasswordCrypt _passwordCrypt; 
    
    static {
        if(_passwordCrypt == null) {
            try {
                // The provider is looked up by name first and only instantiated by reflection if
                // it is not installed, so the library is needed at runtime, not at compile time.
                Provider provider = Security.getProvider(BOUNCY_CASTLE);
                if(provider == null) {
                    Class c = Class.forName(BOUNCY_CASTLE_CLASS);
                    if(c == null) {
                        throw new ClassNotFoundException("class '" + BOUNCY_CASTLE_CLASS + "' not found");
                    }
                    provider = (Provider)c.newInstance();
                }
                // These aliases let lookups under the name PBEWithSHAAnd3KeyTripleDES for Cipher,
                // SecretKeyFactory and AlgorithmParameters resolve to the provider's own algorithm
                // names.
                provider.put("Alg.Alias.Cipher.PBEWithSHAAnd3KeyTripleDES",
                        "PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
                provider.put("Alg.Alias.SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES",
                "PBE/PKCS12");
                provider.put("Alg.Alias.AlgorithmParameters.PBEWithSHAAnd3KeyTripleDES",
                        "PKCS12PBE");
                
                // addProvider does nothing and returns -1 when a provider of that name is already
                // installed; in that case the aliases were put directly on the installed instance.
                Security.addProvider(provider);
                _passwordCrypt = new PasswordCrypt("IpIndependent");
            } catch(Throwable t) {
                // Any failure here makes class initialization fail, so every later use of
                // SecurityHelper fails as well.
                throw new ExceptionInInitializerError(t);
            }
        }
    }

    /**
     * Prüft, ob das Passwort in verschlüsselter Form vorliegt.
     * @param password
     *
     * @return true, falls Passwort verschlüsselt
     */
    public static boolean isEncrypted(String password) {
        boolean encryptedPwFound = true;
        try {
            byte[] decodedPw = Base64Decoder.decode(password);
            // The decoded value must be strictly longer than the marker: a value exactly equal to
            // the six marker bytes has no payload and counts as not encrypted.
            if(decodedPw.length > CRYPTED_PW_IDENTIFIER.length) {
                for(int i=0; i<CRYPTED_PW_IDENTIFIER.length&&encryptedPwFound; i++) {
                    if(decodedPw[i] != CRYPTED_PW_IDENTIFIER[i]){
                        encryptedPwFound = false;
                    }
                }
            } else {
                encryptedPwFound = false;
            }
        } catch(Exception e) {
            encryptedPwFound = false;
        }
        return encryptedPwFound;
    }

    /**
     * Verschlüsselt ein Passwort
     * @param clearTextPW Klartextpasswort
     *
     * @return Passwort verschlüsselt.
     */
    public static String getEncryptedPW(String clearTextPW) {
        String pswd=null;
        try {
            byte[] cryptedPW = _passwordCrypt.encryptPassword(clearTextPW);
            // Layout is marker bytes at indexes 0 to 5, then the payload; a 10-byte payload gives
            // a 16-byte array.
            byte[] storedCryptedPw = new byte[CRYPTED_PW_IDENTIFIER.length + cryptedPW.length];
            for(int i = 0; i < CRYPTED_PW_IDENTIFIER.length; i++) {
                storedCryptedPw[i] = CRYPTED_PW_IDENTIFIER[i];
            }
            for(int i = 0; i < cryptedPW.length; i++) {
                storedCryptedPw[i + CRYPTED_PW_IDENTIFIER.length] = cryptedPW[i];
            }
            String cryptedPwString = new String(Base64Encoder.encode(storedCryptedPw));
            pswd = cryptedPwString;
        } catch (Exception e) {
            throw new IllegalStateException("Passwort konnte nicht verschlüsselt werden", e);
        }
        return pswd;
    }

    /**
     * Entschlüsselt ein verschlüsseltes Passwort
     * @param password Passwort
     *
     * @return Klartextpasswort
     */
    public static String getDecryptedPW(String password) {
        boolean encryptedPwFound = true;
        try {
            byte[] decodedPw = Base64Decoder.decode(password);
            if(decodedPw.length > CRYPTED_PW_IDENTIFIER.length) {
                for(int i=0; i<CRYPTED_PW_IDENTIFIER.length&&encryptedPwFound; i++) {
                    if(decodedPw[i] != CRYPTED_PW_IDENTIFIER[i]){
                        encryptedPwFound = false;
                    }
                }
            } else {
                encryptedPwFound = false;
            }
            // Values without the marker are taken to be plain text and pass through unchanged.
            if(!encryptedPwFound) {
                return password;
            }
            // Strips the marker; a 16-byte decoded value yields the 10-byte payload.
            byte[] encryptedPw = new byte[decodedPw.length - CRYPTED_PW_IDENTIFIER.length];
            for(int i=0; i<encryptedPw.length; i++) {
                encryptedPw[i] = decodedPw[i + CRYPTED_PW_IDENTIFIER.length];
            }
            return _passwordCrypt.decryptPassword(encryptedPw);
        } catch(Exception e) {
            // Decode or decryption errors also return the input, so callers cannot tell a failure
            // from a plain-text password.
            return password;
        }
    }
}
