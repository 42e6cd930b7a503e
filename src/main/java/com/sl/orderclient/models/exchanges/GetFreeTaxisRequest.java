/*
 * Request for free taxis that sends one point as two double coordinates, marker_lat and
 * marker_lon. They are filled either from an Android Location or through the setters. The
 * no-argument constructor leaves both at 0.0.
 */
package com.sl.orderclient.models.exchanges;

import android.location.Location;

/**
 * Запрос на получение свободных такси
 * <p>
 * Совместно с запросом отправляет координаты текущей позиции клиента
 */
public class GetFreeTaxisRequest extends BaseRequest {

    private double marker_lat;
    private double marker_lon;

    public GetFreeTaxisRequest() {
    }

    /**
     * Copies latitude and longitude once, so later changes to the Location are not seen; a null
     * location throws NullPointerException.
     */
    public GetFreeTaxisRequest(Location location) {
        marker_lat = location.getLatitude();
        marker_lon = location.getLongitude();
    }

    public double getMarker_lat() {
        return marker_lat;
    }

    public void setMarker_lat(double marker_lat) {
        this.marker_lat = marker_lat;
    }

    public double getMarker_lon() {
        return marker_lon;
    }

    public void setMarker_lon(double marker_lon) {
        this.marker_lon = marker_lon;
    }
}
