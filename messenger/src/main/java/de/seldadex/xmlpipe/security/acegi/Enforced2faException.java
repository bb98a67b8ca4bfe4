/*
 * A CredentialsExpiredException that carries only a message, so handlers for expired credentials
 * catch it too.
 */
package de.seldadex.xmlpipe.security.acegi;

import org.springframework.security.authentication.CredentialsExpiredException;

public class Enforced2faException extends CredentialsExpiredException {

	private static final long serialVersionUID = 468934606050465429L;

	public Enforced2faException(String msg) {
		super(msg);
	}
}
