/*
 * Response with the current state of a tracked ride: taxi position, taximeter parameters, the
 * task, payment data and the taxi device id. Two Gson-mapped flags tell the client to stop
 * tracking the task, one of them specifically when there is no device. The object fields stay null
 * until set, and the flags default to false.
 */
package com.sl.orderclient.models.exchanges;

import com.google.gson.annotations.SerializedName;
import com.sylevik.taxameterlibrary.models.TaxameterParams;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.TaxiPosition;

/**
 * Ответ на запрос сообщения о текущих данных поездки
 */
public class GetTaxiPositionResponse extends BaseResponse {

    private TaxiPosition taxiPosition;
    /**
     * Gson reads this field from the JSON key "taxameter" rather than from the field name.
     */
    @SerializedName("taxameter")
    private TaxameterParams taxameterParams;
    private Task task;
    private TaskPaymentData paymentData;
    private Integer taxiDeviceId;
    /**
     * Mapped from "abort_task_tracking"; it is a primitive boolean, so a missing key leaves it
     * false.
     */
    @SerializedName("abort_task_tracking")
    private boolean abortTaskTracking;
    /**
     * Mapped from "abort_task_tracking_no_device"; like the flag above, a missing key leaves it
     * false.
     */
    @SerializedName("abort_task_tracking_no_device")
    private boolean abortTaskTrackingNoDevice;

    /** Информация о текущей позиции и статусе таксиста */
    public TaxiPosition getTaxiPosition() {
        return taxiPosition;
    }

    public void setTaxiPosition(TaxiPosition taxiPosition) {
        this.taxiPosition = taxiPosition;
    }

    /** Информация о текущих параметрах таксометра */
    public TaxameterParams getTaxameterParams() {
        return taxameterParams;
    }

    public void setTaxameterParams(TaxameterParams taxameterParams) {
        this.taxameterParams = taxameterParams;
    }

    /** Информация о поездке */
    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Boxed Integer, so a missing device id stays null rather than 0.
     */
    public Integer getTaxiDeviceId() {
        return taxiDeviceId;
    }

    public void setTaxiDeviceId(Integer taxiDeviceId) {
        this.taxiDeviceId = taxiDeviceId;
    }

    public boolean isAbortTaskTracking() {
        return abortTaskTracking;
    }

    public void setAbortTaskTracking(boolean abortTaskTracking) {
        this.abortTaskTracking = abortTaskTracking;
    }

    public boolean isAbortTaskTrackingNoDevice() {
        return abortTaskTrackingNoDevice;
    }

    public void setAbortTaskTrackingNoDevice(boolean abortTaskTrackingNoDevice) {
        this.abortTaskTrackingNoDevice = abortTaskTrackingNoDevice;
    }

    public TaskPaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(TaskPaymentData paymentData) {
        this.paymentData = paymentData;
    }

    /**
     * Covers every field, so nested objects print through their own toString methods.
     */
    @Override
    public String toString() {
        return "GetTaxiPositionResponse{" +
                "taxiPosition=" + taxiPosition +
                ", taxameterParams=" + taxameterParams +
                ", task=" + task +
                ", taxiDeviceId=" + taxiDeviceId +
                ", abortTaskTracking=" + abortTaskTracking +
                ", abortTaskTrackingNoDevice=" + abortTaskTrackingNoDevice +
                ", paymentData=" + paymentData +
                '}';
    }
}
