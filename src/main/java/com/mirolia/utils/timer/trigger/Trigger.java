package com.mirolia.utils.timer.trigger;

import com.mirolia.utils.timer.schedule.Job;

import java.util.Date;

/** A named job that is due at a date; ScheduledManager runs it. */
public abstract class Trigger implements Runnable {
    private final String name;
    private final Date date;
    private final Job job;

    protected Trigger(String name, Date date, Job job) {
        this.name = name;
        this.date = date;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    /** Milliseconds until it is due. */
    public long getDelay() {
        // Negative once the date has passed; ScheduledManager reads it only when scheduling.
        return date.getTime() - System.currentTimeMillis();
    }

    public void run() {
        // Passes itself so the job can read the trigger's name.
        job.execute(this);
    }
}
