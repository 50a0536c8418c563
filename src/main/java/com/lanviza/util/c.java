package com.lanviza.util;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executor with limited concurrency. Provides a() to quickly drop all pending tasks.
 */
public class c {

    // maximum number of tasks running at once
    private int c_3;
    // number of tasks currently running
    private int b;
    // tasks waiting to be run
    private LinkedList a = new LinkedList();
    private Executor d;

    /**
     * The pool size equals the cap, so every task counted as running gets a thread.
     * newFixedThreadPool rejects a cap of zero or less.
     */
    public c(int maxConcurrent) {
        this.c_3 = maxConcurrent;
        this.d = maxConcurrent == 1 ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(maxConcurrent);
    }

    /**
     * Queues the task and starts it at once if fewer than the cap are running. Runs on the
     * caller's thread only for queue bookkeeping.
     */
    public synchronized void a(final Runnable task) {
        a.add(task);

        c();
    }

    /**
     * Drops only tasks not yet started. Tasks already handed to the pool still run.
     */
    public synchronized void a() {
        a.clear();
    }

    private synchronized void b() {
        b -= 1;

        c();
    }

    // Starts pending tasks while there is room for more running ones
    private void c() {
        synchronized (this) {
            while (!a.isEmpty() && b < c_3) {
                final Runnable task = (Runnable) a.removeFirst();
                b += 1;

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // Done in finally so a task that throws still frees its slot.
                            // Otherwise the running count stays high and the queue stalls.
                            c.this.b();
                        }
                    }
                };

                d.execute(runnable);
            }
        }
    }

}
