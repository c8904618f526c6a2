/*
 * Callback that WrapScheduler invokes on every run, passing its application context.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.content.Context;

/**
 * Called on each run of a {@link Job}.
 */
public interface JobScheduledCallback {
    void onJobScheduled(Context context, Job job);
}
