package com.sl.orderclient.models;

import com.sl.orderclient.models.history.TaxiDto;

/**
 * The taxi serving a task, with the average ratings of its driver and vehicle (null when unrated).
 */
public class TaxiData extends TaxiDto {

    private Double driverRating;
    private Double vehicleRating;

    public Double getDriverRating() {
        return driverRating;
    }

    public Double getVehicleRating() {
        return vehicleRating;
    }
}
