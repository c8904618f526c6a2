/*
 * Plain holder for a job's interval and callback, which WrapScheduler reads when the job is added.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

/**
 * A job for {@link WrapScheduler}, which runs it every interval.
 */
public class Job {

    private int jobType;
    /**
     * Used as both first delay and period; it must be positive, since scheduleAtFixedRate rejects
     * a zero or negative period.
     */
    private long intervalMillis;
    private JobScheduledCallback scheduledCallback;

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public JobScheduledCallback getScheduledCallback() {
        return scheduledCallback;
    }

    public void setScheduledCallback(JobScheduledCallback scheduledCallback) {
        this.scheduledCallback = scheduledCallback;
    }
}
