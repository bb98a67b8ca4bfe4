/*
 * Plugin contract that adds a hash algorithm value to the IFilterPlugin methods.
 */
package de.seldadex.xmlpipe.messenger.filter;

public interface ISigner extends IFilterPlugin {

	public abstract String getProcessingValueHashAlgorithm();
}
