package de.seldadex.xmlpipe.cp;

/**
 * User name and clear text password for the transport to a partner.
 */
public class Authentication {

	private final String _user;
	private final String _password;

	public Authentication(final String user, final String password) {
		_user = user;
		_password = password;
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}
}
