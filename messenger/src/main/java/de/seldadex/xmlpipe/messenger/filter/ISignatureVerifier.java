/*
 * Plugin contract that adds a hash algorithm value and a default extension to IFilterPlugin.
 */
package de.seldadex.xmlpipe.messenger.filter;

public interface ISignatureVerifier extends IFilterPlugin {

	public abstract String getProcessingValueHashAlgorithm();

	public abstract String getDefaultExtension();
}
