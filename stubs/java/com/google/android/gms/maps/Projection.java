// Stand-in for Google Maps' Projection: Web Mercator conversion between LatLng and map-view pixels for one camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double centerX, centerY, targetX, targetY, scale;

    // centerX/Y: pixel under the camera target; scale: pixels across the whole world at this zoom.
    Projection(LatLng target, float zoom, double centerX, double centerY, float density) {
        this.centerX = centerX;
        this.centerY = centerY;
        targetX = worldX(target.longitude);
        targetY = worldY(target.latitude);
        scale = 256.0 * density * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (worldX(location.longitude) - targetX) * scale),
                (int) Math.round(centerY + (worldY(location.latitude) - targetY) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitude(targetY + (point.y - centerY) / scale), longitude(targetX + (point.x - centerX) / scale));
    }

    // World coordinates run from 0 to 1, west to east and north to south.
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
