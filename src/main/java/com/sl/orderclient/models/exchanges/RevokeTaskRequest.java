/*
 * Request model with two setters. Both ids are boxed, so an id that was never set stays null
 * rather than zero.
 */
package com.sl.orderclient.models.exchanges;

/**
 * Revokes task taskId of user userId.
 */
public class RevokeTaskRequest extends BaseRequest {

    private Integer userId;
    private Integer taskId;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }
}
