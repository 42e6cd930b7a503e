/*
 * Carries computed fees, distances, times, a relevance figure and an encoded route as a
 * serializable bean. Each setter returns this, so a result can be built in one expression, such as
 * new TaxameterResult().setKmFee(a).setWaitingFee(b).setTotalFee(c). Nothing here derives totalFee
 * from kmFee and waitingFee; the caller supplies each value separately.
 */
package com.sylevik.taxameterlibrary.models;

import java.io.Serializable;

public class TaxameterResult implements Serializable {

    private double kmFee;
    /**
     * Stored on its own and never recomputed here, so it stays consistent with the other fees only
     * if the caller sets it that way.
     */
    private double totalFee;
    private double waitingFee;
    private double travelDistance;
    private double slowDistance;
    /**
     * Times are whole-number longs, while fees and distances are doubles.
     */
    private long travelTime;
    private long downTime;
    /**
     * Single-precision float, unlike the double fee and distance values; it defaults to 0 until
     * set.
     */
    private float measurementRelevance;
    private String encodedRoute;

    public double getKmFee() {
        return kmFee;
    }

    public TaxameterResult setKmFee(double kmFee) {
        this.kmFee = kmFee;
        return this;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public TaxameterResult setTotalFee(double totalFee) {
        this.totalFee = totalFee;
        return this;
    }

    public double getWaitingFee() {
        return waitingFee;
    }

    public TaxameterResult setWaitingFee(double waitingFee) {
        this.waitingFee = waitingFee;
        return this;
    }

    public double getTravelDistance() {
        return travelDistance;
    }

    public TaxameterResult setTravelDistance(double travelDistance) {
        this.travelDistance = travelDistance;
        return this;
    }

    public double getSlowDistance() {
        return slowDistance;
    }

    public TaxameterResult setSlowDistance(double slowDistance) {
        this.slowDistance = slowDistance;
        return this;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public TaxameterResult setTravelTime(long travelTime) {
        this.travelTime = travelTime;
        return this;
    }

    public long getDownTime() {
        return downTime;
    }

    public TaxameterResult setDownTime(long downTime) {
        this.downTime = downTime;
        return this;
    }

    public float getMeasurementRelevance() {
        return measurementRelevance;
    }

    public TaxameterResult setMeasurementRelevance(float measurementRelevance) {
        this.measurementRelevance = measurementRelevance;
        return this;
    }

    public String getEncodedRoute() {
        return encodedRoute;
    }

    public TaxameterResult setEncodedRoute(String encodedRoute) {
        this.encodedRoute = encodedRoute;
        return this;
    }
}
