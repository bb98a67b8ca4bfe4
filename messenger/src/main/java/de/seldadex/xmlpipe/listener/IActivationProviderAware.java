package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.activation.IActivationProvider;

/**
 * Allows the dependecy injection of ActivationProvider
 */
public interface IActivationProviderAware {
	/**
	 * Dependency injection method for ActivationProvider.
	 */
	void setActivationProvider(IActivationProvider provider);
}
