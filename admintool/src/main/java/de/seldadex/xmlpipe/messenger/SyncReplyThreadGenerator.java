package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.util.CallalorThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * Manages the Threads for the decoupling of the receiving of Master Data and Sync Replys. <br>
 * The class principally contains an Executor Pool for executing of the Threads.
 * 
 */
public class SyncReplyThreadGenerator implements ISyncReplyThreadGenerator
{

    private ExecutorService _executors;

    /**
     * Constructor
     */
    public SyncReplyThreadGenerator()
    {
    }

    /**
     * This Method adds the given Task to the Executor Pool for executing in a Thread.
     * 
     */
    @Override
    public void addSyncReplyTask(final Runnable task)
    {
        // Requires restart() to have run first. After shutdown() the pool rejects new tasks.
        _executors.execute(task);
    }

    @Override
    @PreDestroy
    public void shutdown()
    {
        _executors.shutdown();
    }

    @Override
    @PostConstruct
    public void restart()
    {
        // Repeated calls reuse a running pool; a new one is built only when none exists or the old
        // one was shut down.
        if (_executors == null || _executors.isShutdown())
        {
            // With an unbounded queue the pool never grows beyond the 16 core threads, so the
            // maximum size and the 600 s keep-alive have no effect.
            _executors =
                new ThreadPoolExecutor(16,
                                       Integer.MAX_VALUE,
                                       600L,
                                       TimeUnit.SECONDS,
                                       new LinkedBlockingQueue<Runnable>(),
                                       new CallalorThreadFactory("SyncReply"));
        }
    }

}
