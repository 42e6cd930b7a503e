package com.sl.orderclient.models.exchanges;

/**
 * Asks for the current data of task taskId.
 */
public class GetTaskDetailRequest extends BaseRequest {

    private Integer taskId;

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }
}
