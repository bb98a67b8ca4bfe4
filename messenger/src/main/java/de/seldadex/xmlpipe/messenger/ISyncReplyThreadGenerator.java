package de.seldadex.xmlpipe.messenger;

/**
 * Thread generator for synchronous reply.
 *
 */
public interface ISyncReplyThreadGenerator {

    /**
     * Adds a thread with the given task to the thread generator.
     *
     * @param task the task.
     */
    void addSyncReplyTask(Runnable task);

    /**
     * Shut down the generator.
     */
    void shutdown();

    /**
     * Start to create a thread again.
     */
    void restart();
}
