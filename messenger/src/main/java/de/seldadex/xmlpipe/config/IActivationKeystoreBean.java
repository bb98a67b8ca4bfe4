package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.security.CallalorKeystore;

/**
 * Gives access to the activation keystore as a CallalorKeystore.
 */
public interface IActivationKeystoreBean {

	/**
	 * @return the keystore
	 */
	CallalorKeystore getKeystore();

}
