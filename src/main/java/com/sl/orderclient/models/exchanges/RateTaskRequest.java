/*
 * Request model with setters only. None of its fields can be read back through this class, so a
 * value must be set before the request is sent.
 */
package com.sl.orderclient.models.exchanges;

/**
 * Rating of task taskId by user userId; a rating left out stays null.
 */
public class RateTaskRequest extends BaseRequest {

    private Integer userId;
    private Integer taskId;
    /**
     * Integer rather than int, so an omitted rating stays null instead of turning into zero.
     */
    private Integer driverRating;
    private Integer vehicleRating;
    private String textRating;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public void setDriverRating(Integer driverRating) {
        this.driverRating = driverRating;
    }

    public void setVehicleRating(Integer vehicleRating) {
        this.vehicleRating = vehicleRating;
    }

    public void setTextRating(String textRating) {
        this.textRating = textRating;
    }
}
