/*
 * Makes a thread pool's rejected task wait for queue space, so the submitting thread blocks
 * instead of failing.
 */
package de.seldadex.xmlpipe.util;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Handles rejected tasks by blocking until they can be put into the executor's queue.
 */
public class BlockingHandler implements RejectedExecutionHandler
{
    @Override
    public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor)
    {
        // Fails fast once the pool is shut down, instead of queueing work it no longer accepts.
        if (executor.isShutdown())
            throw new RejectedExecutionException(executor + " is shutdown!");

        try
        {
            // put blocks the caller until space frees; no new worker is started for this task.
            executor.getQueue().put(r);
        }
        catch (final InterruptedException e)
        {
            // Restores the interrupt flag that put cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException(e);
        }
    }
}
