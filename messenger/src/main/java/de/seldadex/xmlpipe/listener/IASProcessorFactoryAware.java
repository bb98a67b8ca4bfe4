package de.seldadex.xmlpipe.listener;

/**
 * Implemented by components that take an IASProcessorFactory injected after construction.
 */
public interface IASProcessorFactoryAware {
	/**
	 * Dependency injection method for IASProcessorFactory.
	 */
	void setASProcessorFactory(IASProcessorFactory factory);
}
