/*
 * Lets an implementing object be handed an IAuthenticator through one setter.
 */
package de.seldadex.xmlpipe.security;

public interface IAuthenticatorAware {
	public void setAuthenticator (IAuthenticator authenticator);
}
