/*
 * Builds thread pools from three sizes fixed at construction, and each createExecutor call returns
 * a new, separate pool.
 */
package de.callalor.api.websocket.messages;

import de.seldadex.xmlpipe.util.BlockingHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {

    private final int corePoolSize;
    private final int maximumPoolSize;
    private final int maximumQueueSize;

    public ExecutorFactory(final int corePoolSize, final int maximumPoolSize, final int maximumQueueSize) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.maximumQueueSize = maximumQueueSize;
    }

    public Executor createExecutor() {
        // Threads above the core count stop after 60 idle seconds; a queue size below 1 throws
        // IllegalArgumentException; tasks refused once the queue and all threads are full go to
        // BlockingHandler.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(maximumQueueSize), new BlockingHandler());
    }
}
