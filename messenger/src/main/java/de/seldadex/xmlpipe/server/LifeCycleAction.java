package de.seldadex.xmlpipe.server;

/**
 * Contains the possible actions controllable via the external LifeCycle service.
 */
public enum LifeCycleAction {
    /**
     * Constant names are the wire format: LifeCycleService parses the received text with valueOf,
     * so renaming a constant changes the command clients must send.
     */
    START_MESSENGER,
    STOP_MESSENGER,
    SHUTDOWN,
    RESTART,
	THREADDUMP
}
