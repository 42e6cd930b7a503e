/*
 * Event that carries the updated Task, exposed read-only through getTask.
 */
package com.sl.orderclient.payment.events;

import com.sl.orderclient.models.Task;

public class OnTaskUpdated {

    private Task task;

    public OnTaskUpdated(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
