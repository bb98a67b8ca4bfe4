package de.seldadex.xmlpipe.listener;

/**
 * Implemented by components that take an IPlainProcessorFactory injected after construction.
 */
public interface IPlainProcessorFactoryAware {
	/**
	 * Dependency injection method for PlainProcessorFactory.
	 */
	void setPlainProcessorFactory(IPlainProcessorFactory factory);
}
