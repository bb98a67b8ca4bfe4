package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.security.CallalorKeystore;

public interface IKeystoreBean {

	// !!! Nur zum internen Gebrauch von XmlPipeSecurityModule, XmlPipeSecurityAdapter und
	// CallalorKeystore
	CallalorKeystore getKeystore();

	/**
	 * Reloads the keystore that getKeystore returns.
	 */
	void reloadKeystore();

}
