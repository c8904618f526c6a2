/*
 * Holds the data SDK's single shared serial executor; tasks queue and run one at a time on one
 * thread.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread, so events are handled in the order they were submitted.
 */
public final class GADCThreadPool {

    public static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gadc-serial");
            // As a daemon thread it does not keep the JVM alive while tasks are queued.
            t.setDaemon(true);
            return t;
        }
    });

    private GADCThreadPool() {
    }
}
