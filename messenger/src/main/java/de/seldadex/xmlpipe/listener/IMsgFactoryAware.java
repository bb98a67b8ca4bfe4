package de.seldadex.xmlpipe.listener;

/**
 * Allows the dependecy injection of the MsgFactory
 */
public interface IMsgFactoryAware {
	/**
	 * Dependency injection method for MsgFactory
	 */
	void setMsgFactory(MsgFactory msges);
}
