package de.seldadex.xmlpipe.listener;

/**
 * MailListeners listen for communication on the web using a specific mail protocol.
 */
public interface IMailListener extends Runnable {
	/** Starts the listener. Should block forever */
	void start();

	/** Stops the listener. Should unblock start method */
	void shutdown();

	/** Perform a single poll */
	void receive();
}
