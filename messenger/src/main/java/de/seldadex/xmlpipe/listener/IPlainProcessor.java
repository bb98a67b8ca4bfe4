/*
 * Processes one plain message and reports listener failures or duplicates as checked exceptions.
 */
package de.seldadex.xmlpipe.listener;

public interface IPlainProcessor {
	void processMessage(PlainMessage msg) throws PlainListenerException,
			DuplicateMessageException;
}
