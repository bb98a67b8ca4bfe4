/*
 * Supplies a plain-message processor to the components that need one.
 */
package de.seldadex.xmlpipe.listener;

public interface IPlainProcessorFactory {
	IPlainProcessor getPlainProcessor();
}
