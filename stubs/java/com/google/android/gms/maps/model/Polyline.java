// Stand-in for Google Maps' Polyline: a line the map handed out; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<Object> map;
    private List<LatLng> points;
    private final int color;
    private final float width;

    // Made by GoogleMap.addPolyline; map is the collection of shapes on that map.
    public Polyline(PolylineOptions options, Collection<Object> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public void remove() {
        map.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }
}
