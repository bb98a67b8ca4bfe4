package de.seldadex.xmlpipe.listener;

/**
 * Allows the dependecy injection of ListenerManager
 */
public interface IListenerManagerAware {
	/**
	 * Method for dependency injection
	 */
	void setListenerManager(IListenerManager mgr);
}
