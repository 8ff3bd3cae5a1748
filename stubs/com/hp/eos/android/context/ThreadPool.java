// Stand-in for the host framework's ThreadPool (com.hp.eos): runs tasks on a background executor.
package com.hp.eos.android.context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "eos-thread-pool");
        t.setDaemon(true);
        return t;
    });

    public static ThreadPool getThreadPool() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
