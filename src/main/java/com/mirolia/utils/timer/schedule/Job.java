/*
 * Work that a Trigger runs when it is due, given that trigger.
 */
package com.mirolia.utils.timer.schedule;

import com.mirolia.utils.timer.trigger.Trigger;

public interface Job {
    void execute(Trigger trigger);
}
