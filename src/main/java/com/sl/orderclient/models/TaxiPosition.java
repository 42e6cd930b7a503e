/*
 * Plain holder of one measured position. All fields are boxed, so any of them may be null when it
 * is not known, and callers need to check before unboxing.
 */
package com.sl.orderclient.models;

/**
 * A measured position: coordinates, accuracy radius in meters and measure time in epoch ms.
 */
public class TaxiPosition {

    private Double latitude;
    private Double longitude;
    /**
     * A Float, not a float, so a missing accuracy stays null instead of reading as zero meters.
     */
    private Float accuracy;
    private Long measureDate;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Long getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(Long measureDate) {
        this.measureDate = measureDate;
    }
}
