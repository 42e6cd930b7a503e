/*
 * Response model holding a single Task through plain accessors; toString prints it through Task's
 * own toString. The task detail and new task answers inherit it unchanged.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.Task;

/**
 * Answer carrying one task.
 */
public class GetTaskResponse extends BaseResponse {

    private Task task;

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public String toString() {
        return "GetTaskResponse{" +
                "task=" + task +
                '}';
    }
}
