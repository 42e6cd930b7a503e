package com.sl.orderclient.models.exchanges;

/**
 * Asks for the past orders of user userId.
 */
public class GetTaskHistoryRequest extends BaseRequest {

    private Integer userId;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
