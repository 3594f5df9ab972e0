package com.mirolia.utils.timer.trigger;

import com.mirolia.utils.timer.schedule.Job;

import java.util.Date;

/** Runs its job once, at the date. */
public class SimpleTrigger extends Trigger {
    public SimpleTrigger(String name, Date date, Job job) {
        // Adds nothing to Trigger, which already runs its job once when scheduled.
        super(name, date, job);
    }
}
