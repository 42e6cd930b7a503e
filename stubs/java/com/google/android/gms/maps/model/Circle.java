// Stand-in for Google Maps' Circle: a circle the map handed out, moved and resized in place.
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng center;
    private double radius;
    private final int fillColor, strokeColor;

    // Made by GoogleMap.addCircle.
    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
