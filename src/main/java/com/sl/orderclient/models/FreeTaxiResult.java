package com.sl.orderclient.models;

import java.util.List;

/**
 * Free taxis around the queried marker position, which is sent back with them.
 */
public class FreeTaxiResult {

    private List<FreeTaxi> taxiList;
    private double markerLatitude;
    private double markerLongitude;

    public List<FreeTaxi> getTaxiList() {
        return taxiList;
    }

    public double getMarkerLatitude() {
        return markerLatitude;
    }

    public double getMarkerLongitude() {
        return markerLongitude;
    }
}
