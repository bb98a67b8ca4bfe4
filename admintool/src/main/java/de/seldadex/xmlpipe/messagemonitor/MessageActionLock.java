package de.seldadex.xmlpipe.messagemonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manage locks to prevent parallel processing of same (Message-Id) messages.
 *
 */
public class MessageActionLock {
    /**
     * Holds one lock per message id while that id is being processed; entries are removed again
     * after each call, so the map only holds ids that are currently busy.
     */
    private final Map<String, ReentrantLock> messageLocks = new HashMap<String, ReentrantLock>();

    /**
     * Runs the action while holding the lock for the message id; the action's result is discarded
     * and any exception it throws propagates after the lock is released.
     */
    public <T> void process(String messageId, Callable<T> action) throws Exception {
        ReentrantLock reentrantLock;
        while (true) {
            // use map lock to get or create reentrant lock, only access must be synchronized
            synchronized (messageLocks) {
                if (!messageLocks.containsKey(messageId)) {
                    reentrantLock = new ReentrantLock();
                    messageLocks.put(messageId, reentrantLock);
                } else {
                    reentrantLock = messageLocks.get(messageId);
                }
            }
            reentrantLock.lock();
            // keep the lock only if it is still the current one for this message id
            synchronized (messageLocks) {
                if (messageLocks.get(messageId) == reentrantLock) {
                    break;
                }
            }
            reentrantLock.unlock();
        }
        try {
            // process the action
            action.call();
        } finally {
            // unlock
            synchronized (messageLocks) {
                // The entry is removed before unlocking, so a later call for the same id creates a
                // fresh lock rather than reusing this one.
                messageLocks.remove(messageId);
                reentrantLock.unlock();
            }
        }
    }
}
