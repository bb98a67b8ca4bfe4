/*
 * Contract for the queue that passes inbound messages on to adapters. Besides lifecycle and
 * counter methods, it covers delivery by message id, clearing transit flags for all messages or
 * for one adapter, and changing an adapter message id for a transfer. It extends Runnable, so an
 * implementation can run on a thread.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

public interface IInboundMessageQueue extends Runnable {
    void start();

    void shutdown();

    void init() throws DbException;

    void deliverMessageToAdapter(String messageId, XpMessage xpMessage) throws InboundQueueException;

    void resetQueueTransitFlagsForAdapter(String adapterId) throws DbException;

    int getThreadCount();

    int getTotalMessageCount();

    boolean changeAdapterId(final long transferId, final String oldMessageId, final String newMessageId);

    int resetQueueTransitFlags() throws DbException;
}
