package de.seldadex.xmlpipe.listener;

/**
 * Implemented by components that take an ISoapProcessorFactory injected after construction.
 */
public interface ISoapProcessorFactoryAware {
	/**
	 * Dependency injection method for SoapProcessorFactory.
	 */
	void setSoapProcessorFactory(ISoapProcessorFactory factory);
}
