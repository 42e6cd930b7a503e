/*
 * Request for the live state of one ride. It names the user, the task and the taxi device by
 * nullable Integer ids, and can carry the passenger's own location. Every field is null until its
 * setter is called.
 */
package com.sl.orderclient.models.exchanges;

import com.sl.orderclient.models.PassengerLocation;

/**
 * Данные о запрашиваемой поездки: id пользователя, id поездки и id устройства такси на котором идёт эта поездка
 */
public class GetTaxiPositionRequest extends BaseRequest {

    /**
     * Not included in toString, so logs of this request show only the three ids.
     */
    private PassengerLocation passengerLocation;

    /**
     * Boxed Integers, so an unset id stays null rather than 0.
     */
    private Integer userId;
    private Integer taskId;
    private Integer taxiDeviceId;

    public PassengerLocation getPassengerLocation() {
        return passengerLocation;
    }

    public void setPassengerLocation(PassengerLocation passengerLocation) {
        this.passengerLocation = passengerLocation;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public Integer getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(Integer taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    @Override
    public String toString() {
        return "GetTaxiPositionRequest{" +
                "userId=" + userId +
                ", taskId=" + taskId +
                ", taxiDeviceId=" + taxiDeviceId +
                '}';
    }
}
