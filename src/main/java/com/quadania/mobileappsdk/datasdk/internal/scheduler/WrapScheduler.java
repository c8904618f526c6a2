/*
 * Process-wide scheduler that runs each added job repeatedly on one daemon thread. addJob wraps
 * the job's callback so a throw is logged instead of cancelling later runs. All jobs share the
 * thread, so a slow job delays the others.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on one background thread: the first run comes one interval after addJob.
 */
public final class WrapScheduler {

    private static WrapScheduler instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gadc-scheduler");
            t.setDaemon(true);
            return t;
        }
    });

    private WrapScheduler(Context context) {
        // Keeps the application context so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized WrapScheduler getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null) instance = new WrapScheduler(context);
        return instance;
    }

    public void addJob(final Job job) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    job.getScheduledCallback().onJobScheduled(context, job);
                } catch (Throwable e) {
                    GADCLog.e(e, "job error");
                }
            }
        };
        // Interval and callback are read now, so set them before addJob. A null callback throws on
        // every run and is only logged. At a fixed rate, a run that starts late is followed by
        // catch-up runs.
        executor.scheduleAtFixedRate(run, job.getIntervalMillis(), job.getIntervalMillis(), TimeUnit.MILLISECONDS);
    }
}
