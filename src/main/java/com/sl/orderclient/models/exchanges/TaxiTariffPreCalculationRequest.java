package com.sl.orderclient.models.exchanges;

import com.google.gson.annotations.SerializedName;
import com.sl.orderclient.models.TaskPriceCalculation;

/**
 * Asks for the expected price of a ride from start to stop at eventTime (epoch ms). The keys are
 * those of TaskPriceCalculation, which the answer carries.
 */
public class TaxiTariffPreCalculationRequest extends BaseRequest {

    @SerializedName("type")
    private TaskPriceCalculation.ClientType type;
    @SerializedName("event_time")
    private long eventTime;
    @SerializedName("start_lat")
    private double startLat;
    @SerializedName("start_lon")
    private double startLon;
    @SerializedName("stop_lat")
    private double stopLat;
    @SerializedName("stop_lon")
    private double stopLon;

    public void setType(TaskPriceCalculation.ClientType type) {
        this.type = type;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLon(double startLon) {
        this.startLon = startLon;
    }

    public void setStopLat(double stopLat) {
        this.stopLat = stopLat;
    }

    public void setStopLon(double stopLon) {
        this.stopLon = stopLon;
    }
}
