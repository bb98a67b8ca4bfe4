/*
 * Checked exception carrying only a message, thrown by the archive callbacks.
 */
package de.callalor.xp.adapter.api;

public class ArchiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public ArchiveException(final String message) {
		super(message);
	}
}
