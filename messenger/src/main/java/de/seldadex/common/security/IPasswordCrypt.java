package de.seldadex.common.security;

import java.security.GeneralSecurityException;

/**
 * Reversible encryption of passwords that must be stored (configuration, database).
 */
public interface IPasswordCrypt {

	byte[] encryptPassword(String password) throws GeneralSecurityException;

	String decryptPassword(byte[] encryptedPassword) throws GeneralSecurityException;
}
