/*
 * Position and arrival time of one taxi, with a check that rejects zero coordinates and a
 * conversion to a Maps LatLng.
 */
package com.sl.orderclient.models;

import com.google.android.gms.maps.model.LatLng;

public class FreeTaxi
{
    /**
     * Primitive doubles default to 0, so a taxi whose position was never set fails
     * isValidPosition.
     */
    private double latitude;
    private double longitude;
    private Long deviceId;
    private Long arrivalTimestamp;

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(final Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(final Double longitude)
    {
        this.longitude = longitude;
    }

    public Long getArrivalTimestamp()
    {
        return arrivalTimestamp;
    }

    public void setArrivalTimestamp(final Long arrivalTimestamp)
    {
        this.arrivalTimestamp = arrivalTimestamp;
    }

    public boolean isValidPosition() {
        return (latitude != 0) && (longitude != 0);
    }

    public LatLng getLatLng() {
        // Returns null when either coordinate is exactly 0; for example, (0.0, 24.1) gives null.
        if (isValidPosition()) {
            return new LatLng(latitude, longitude);
        } else {
            return null;
        }
    }
}
