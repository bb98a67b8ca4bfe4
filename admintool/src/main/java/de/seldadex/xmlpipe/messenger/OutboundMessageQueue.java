/*
 * Splits outbound traffic between two queues: messages whose schema set is exactly callalor go to
 * the signal queue, all others go to the message queue. start, init and shutdown are passed to
 * both, message queue first. The combined queue counts as alive only while both are. The thread
 * and message counts come from the message queue alone, so signal traffic is not included.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

public class OutboundMessageQueue implements IOutboundMessageQueue {
    private final IOutboundMessageQueue messageQueue;
    private final IOutboundMessageQueue signalQueue;

    public OutboundMessageQueue(IOutboundMessageQueue messageQueue, IOutboundMessageQueue signalQueue) {
        this.messageQueue = messageQueue;
        this.signalQueue = signalQueue;
    }

    @Override
    public SendToListenerResult deliverMessageToPartner(XpMessage xpMessage) {
        if(isSignal(xpMessage)) {
            return signalQueue.deliverMessageToPartner(xpMessage);
        } else {
            return messageQueue.deliverMessageToPartner(xpMessage);
        }
    }

    /**
     * The comparison is case-sensitive and returns false for a null schema set, so such messages
     * go to the message queue.
     */
    private boolean isSignal(XpMessage xpMessage) {
        return "callalor".equals(xpMessage.getSchemaSet());
    }

    @Override
    public void shutdown() {
        messageQueue.shutdown();
        signalQueue.shutdown();
    }

    @Override
    public void start() {
        messageQueue.start();
        signalQueue.start();
    }

    @Override
    public boolean isAlive() {
        return messageQueue.isAlive() && signalQueue.isAlive();
    }

    @Override
    public int getThreadCount() {
        return messageQueue.getThreadCount();
    }

    @Override
    public int getTotalMessageCount() {
        return messageQueue.getTotalMessageCount();
    }

    @Override
    public void init() throws DbException {
        messageQueue.init();
        signalQueue.init();
    }
}
