// Stand-in for the host framework's API: daemon threads.
package org.jetbrains.jps.service;

import java.util.concurrent.*;

public final class SharedThreadPool {
  private static final ExecutorService INSTANCE = Executors.newCachedThreadPool(runnable -> {
    Thread thread = new Thread(runnable);
    thread.setDaemon(true);
    return thread;
  });

  public static ExecutorService getInstance() {
    return INSTANCE;
  }
}
