package de.callalor.api.websocket.messages;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {

    private final int corePoolSize;
    private final int maximumPoolSize;

    public ExecutorFactory(int corePoolSize, int maximumPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
    }

    public Executor createExecutor() {
        // SynchronousQueue holds no tasks. Each task needs an idle or new thread, and once
        // maximumPoolSize are busy, it runs on the calling thread. Threads above core size end
        // after 60 s idle.
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(), new ThreadPoolExecutor.CallerRunsPolicy());
    }

}
