package de.seldadex.xmlpipe.messagemonitor;

import java.util.concurrent.atomic.AtomicReference;

public class BatchOperationThreadController {
    /**
     * An AtomicReference, so a swap hands back exactly the previous batch even when threads call
     * it concurrently.
     */
    private final AtomicReference<IBatchOperationThread> _thread;

    /**
     * Constructor.
     */
    public BatchOperationThreadController() {
        _thread = new AtomicReference<IBatchOperationThread>();
    }

    /**
     * Returns the current IBatchOperationThread and replaces it with topicalThread.
     *
     * @param topicalThread
     *            The thread that gets set.
     * @return The current thread.
     */
    public IBatchOperationThread getAndSetTopicalThread(IBatchOperationThread topicalThread) {
        // The returned previous batch is null when none was set before.
        return _thread.getAndSet(topicalThread);
    }

    /**
     * Set the topical thread.
     * 
     * @param topicalThread
     *            The thread that gets set.
     */
    public void setTopicalThread(IBatchOperationThread topicalThread) {
        _thread.set(topicalThread);
    }
}
