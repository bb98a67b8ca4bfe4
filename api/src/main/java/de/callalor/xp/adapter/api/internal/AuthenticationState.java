/*
 * Three states an authentication handshake can be in.
 */
package de.callalor.xp.adapter.api.internal;

public enum AuthenticationState {
	EXPECTING_CHALLENGE, EXPECTING_REGISTER_SUCCESS, AUTHENTICATED
}
