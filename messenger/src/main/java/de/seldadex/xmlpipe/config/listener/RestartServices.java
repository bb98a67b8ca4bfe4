/*
 * Sends a restart command named by the caller, adds no body or headers of its own, and ignores the
 * reply.
 */
package de.seldadex.xmlpipe.config.listener;

/**
 * Restarts the listener services.
 */
public class RestartServices extends ListenerCommand {
	public RestartServices(String command) {
		super(null);
		_command = command;
	}

	@Override
	public void handleResponse(ListenerResponse response) throws ListenerConfigException {
	}
}
