/*
 * Creates numbered, non-daemon, normal-priority threads that all carry the context class loader of
 * the thread that built this factory.
 */
package de.callalor.xp.adapter.api.internal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CallalorThreadFactory implements ThreadFactory {

  private final AtomicInteger threadNumber = new AtomicInteger(1);
  private final String namePrefix;
  private final ClassLoader classLoader;

  public CallalorThreadFactory(final String namePrefix) {
    this.namePrefix = namePrefix;
    this.classLoader = Thread.currentThread().getContextClassLoader();
  }

  @Override public Thread newThread(final Runnable task) {
    // Numbering starts at 1, so a prefix of worker- gives worker-1, worker-2 and so on; the atomic
    // counter keeps names distinct across concurrent calls.
    Thread thread = new Thread(task, namePrefix + threadNumber.getAndIncrement());
    thread.setContextClassLoader(classLoader);
    // A new thread inherits daemon status and priority from the thread that creates it, so both
    // are reset here.
    if (thread.isDaemon()) {
      thread.setDaemon(false);
    }
    if (thread.getPriority() != Thread.NORM_PRIORITY) {
      thread.setPriority(Thread.NORM_PRIORITY);
    }
    return thread;
  }
}
