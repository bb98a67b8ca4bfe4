/*
 * Lets an implementing object be handed the IPasswordCrypt it should use.
 */
package de.seldadex.common.security;

public interface IPasswordCryptAware {
	
	public void setPasswordCrypt(IPasswordCrypt crypt);

}
