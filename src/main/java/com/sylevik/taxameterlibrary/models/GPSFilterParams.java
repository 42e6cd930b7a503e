/*
 * A serializable bean holding the filter's limits. Each getter returns what its setter stored, and
 * nothing here validates or defaults the values, so a limit that was never set reads as 0.
 */
package com.sylevik.taxameterlibrary.models;

import java.io.Serializable;

/**
 * Limits for GPSFilter, read from the server parameter taxiorderclient.gpsfilter. Speeds are in
 * m/s, accuracy and distance in meters.
 */
public class GPSFilterParams implements Serializable {

    private double minimumSpeed;
    private double maximumSpeed;
    private double maximumAccuracy;
    private double maximumDistance;
    /**
     * A count of invalid fixes, so it is an int, unlike the double limits; like them, it stays 0
     * until set.
     */
    private int maxInvalidCount;

    public double getMinimumSpeed() {
        return minimumSpeed;
    }

    public void setMinimumSpeed(double minimumSpeed) {
        this.minimumSpeed = minimumSpeed;
    }

    public double getMaximumSpeed() {
        return maximumSpeed;
    }

    public void setMaximumSpeed(double maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public double getMaximumAccuracy() {
        return maximumAccuracy;
    }

    public void setMaximumAccuracy(double maximumAccuracy) {
        this.maximumAccuracy = maximumAccuracy;
    }

    public double getMaximumDistance() {
        return maximumDistance;
    }

    public void setMaximumDistance(double maximumDistance) {
        this.maximumDistance = maximumDistance;
    }

    public int getMaxInvalidCount() {
        return maxInvalidCount;
    }

    public void setMaxInvalidCount(int maxInvalidCount) {
        this.maxInvalidCount = maxInvalidCount;
    }
}
