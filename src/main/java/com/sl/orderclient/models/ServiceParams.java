/*
 * Serializable pair of tuning values with built-in defaults of 5000 for refreshRate and 1.0125 for
 * distanceCorrection, kept until a setter replaces them.
 */
package com.sl.orderclient.models;

import java.io.Serializable;

public class ServiceParams implements Serializable
{
    private long refreshRate = 5000;
    private float distanceCorrection = 1.0125f;

    public long getRefreshRate()
    {
        return refreshRate;
    }

    public void setRefreshRate(long refreshRate)
    {
        this.refreshRate = refreshRate;
    }

    public float getDistanceCorrection()
    {
        return distanceCorrection;
    }

    public void setDistanceCorrection(float distanceCorrection)
    {
        this.distanceCorrection = distanceCorrection;
    }
}
