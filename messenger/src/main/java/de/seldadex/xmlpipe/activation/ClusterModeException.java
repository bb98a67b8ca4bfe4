/*
 * Unchecked exception that carries a message and no cause.
 */
package de.seldadex.xmlpipe.activation;

public class ClusterModeException extends RuntimeException {

	public ClusterModeException(final String message) {
		super(message);
	}

}
