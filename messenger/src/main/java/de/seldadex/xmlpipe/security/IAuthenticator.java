/*
 * Declares a single method that registers a username and a character-array password for a given
 * protocol.
 */
package de.seldadex.xmlpipe.security;

public interface IAuthenticator {
	public void addPasswordAuthentication(String protocol, String username, char[] password);
}
