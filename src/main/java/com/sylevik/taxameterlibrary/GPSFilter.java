/*
 * Screens a sequence of location fixes against accuracy, speed and jump-distance thresholds, and
 * remembers the last fix it accepted. Each fix goes through isValidLocation, which updates the
 * shared counters and lastValidLocation. The statistics methods read those counters, and callers
 * such as TaxameterHelper measure from lastValidLocation, so fixes must be passed in time order.
 * Thresholds come from the field defaults, initGPSFilter or the setters, and they can change
 * between calls. resetFilter clears the per-trip state.
 */
package com.sylevik.taxameterlibrary;

import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.sylevik.taxameterlibrary.models.GPSFilterParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPSFilter {

    private static final String LOG_TAG = GPSFilter.class.getSimpleName();

    /**
     * Defaults allow accuracy up to 25 m and speeds from 5 km/h (about 1.39 m/s) to 300 km/h
     * (about 83.3 m/s). With the default maxInvalidCount, the forced acceptance in isValidLocation
     * effectively never happens.
     */
    private double maximumAccuracy = 25; //meter
    private double minimumSpeed = 5/3.6f; //sebesség m/s-ban
    private double maximumSpeed = 300/3.6f; //sebesség m/s-ban
    private double maximumDistance = 416.65f; //meter
    private int maxInvalidCount = Integer.MAX_VALUE; //Maximum ennyi érvénytelen koordinátát fogadunk el amúgy.

    /**
     * Last accepted fix; it is null until the first acceptance and after resetFilter, and while it
     * is null the jump-distance check is skipped.
     */
    private Location lastValidLocation = null;
    /**
     * Rejections since the last accepted fix; reaching maxInvalidCount forces the next fix through
     * unchecked.
     */
    private int invalidCount = 0;
    private int attempt = 0;
    private int invalidAccuracyCount = 0;
    private int invalidMinimumSpeedCount = 0;
    private int invalidMaximumSpeedCount = 0;
    /**
     * Gap in meters for each accepted fix that lay more than maximumDistance from the previous
     * accepted one; getSplitDistance sums these gaps.
     */
    private List<Float> splitCounter = new ArrayList<>();
    private boolean traceMode = false; //Részletesebb logolás
    /**
     * Filled only in trace mode, including entries for accepted split fixes, and not cleared by
     * resetFilter.
     */
    private List<Map<String, Object>> rejectLocations = new ArrayList<>();

    /**
     * Overwrites the five thresholds; counters, lastValidLocation and trace mode are left
     * untouched.
     */
    public void initGPSFilter(GPSFilterParams gpsFilterParams){
        minimumSpeed = gpsFilterParams.getMinimumSpeed();
        maximumSpeed = gpsFilterParams.getMaximumSpeed();
        maximumAccuracy = gpsFilterParams.getMaximumAccuracy();
        maximumDistance = gpsFilterParams.getMaximumDistance();
        maxInvalidCount = gpsFilterParams.getMaxInvalidCount();
    }

    /**
     * Checks run in the order accuracy, speed, distance, and only the first failing one is
     * counted; for example, a fix with 30 m accuracy and zero speed adds to invalidAccuracyCount
     * only. attempt counts every call, forced acceptances included.
     */
    public boolean isValidLocation(Location location) {
        boolean isValid = true;
        attempt++;

        // With maxInvalidCount 3, three rejections in a row bring invalidCount to 3, and the
        // fourth fix is accepted with no checks, so a long run of bad fixes cannot keep
        // lastValidLocation stale forever.
        if (invalidCount >= maxInvalidCount) {
            lastValidLocation = location;
            invalidCount = 0;
            return isValid;
        }

        if (location.getAccuracy() > maximumAccuracy) {
            isValid = false; //Location REJECTED - Ha pl gyenge a gps jel
            invalidCount++;
            invalidAccuracyCount++;
            if(traceMode) {
                String tempLog = String.format("reject location \naccuracy: %f\nlocation: %s\nlastValidLocation: %s", location.getAccuracy(), location.toString(), lastValidLocation);
                Log.d(LOG_TAG, tempLog);
                addToRejectLocations(tempLog, location);
            }
        } else if ((location.getSpeed() < minimumSpeed) || (location.getSpeed() > maximumSpeed)) {
            isValid = false; //Location REJECTED - Ha kicsi vagy nagy a sebesség
            invalidCount++;
            if (location.getSpeed() < minimumSpeed) invalidMinimumSpeedCount++; else invalidMaximumSpeedCount++;
            if(traceMode) {
                String tempLog = String.format("reject location (speed: %f)", location.getSpeed());
                Log.d(LOG_TAG, tempLog);
                addToRejectLocations(tempLog, location);
            }
        } else if (lastValidLocation != null) {
            float distance = lastValidLocation.distanceTo(location);
            // A jump longer than maximumDistance is still accepted and only recorded as a split;
            // for example, a 600 m gap exceeds the default 416.65 m.
            if (distance > maximumDistance) {
                //Location ACCEPTED - Ha nagy a pozi távolság
                invalidCount++;
                splitCounter.add(distance);
                if(traceMode) {
                    String tempLog = String.format("incrase split counter \ndistance: %f\nlocation: %s\nlastValidLocation: %s", distance, location.toString(), lastValidLocation);
                    Log.d(LOG_TAG, tempLog);
                    addToRejectLocations(tempLog, location);
                }
            }
        }

        // Accepted fixes, splits included, become the new reference point and end the run of
        // rejections.
        if (isValid) {
            lastValidLocation = location;
            invalidCount = 0;
        }

        return isValid;
    }

    /**
     * Trip state is cleared, but the thresholds, trace mode and rejectLocations are kept.
     */
    public void resetFilter(){
        lastValidLocation = null;
        invalidCount = 0;
        attempt = 0;
        invalidAccuracyCount = 0;
        invalidMinimumSpeedCount = 0;
        invalidMaximumSpeedCount = 0;
        splitCounter.clear();
    }

    public Location getLastValidLocation() {
        return lastValidLocation;
    }

    /**
     * Returns the same figures as getStatisticsByString, plus the device model, as a map keyed by
     * name.
     */
    public Map<String, Object> getStatisticsByRawData(){
        Map<String, Object> statistic = new HashMap<>();
        statistic.put("model", Build.MODEL);
        statistic.put("attempt", attempt);
        statistic.put("invalidAccuracyCount", invalidAccuracyCount);
        statistic.put("invalidMinimumSpeedCount", invalidMinimumSpeedCount);
        statistic.put("invalidMaximumSpeedCount", invalidMaximumSpeedCount);
        statistic.put("splitCounter", splitCounter.size());
        statistic.put("splitDistance", getSplitDistance());

        return statistic;
    }

    public String getStatisticsByString(){

        return String.format("model: %s, attempt: %d, invalidAccuracyCount: %d, invalidMinimumSpeedCount: %d, invalidMaximumSpeedCount: %d, splitCounter: %d, splitDistance: %f",
                Build.MODEL, attempt, invalidAccuracyCount, invalidMinimumSpeedCount, invalidMaximumSpeedCount, splitCounter.size(), getSplitDistance());
    }

    public int getAttempt() {
        return attempt;
    }

    public void setTraceMode(boolean traceMode) {
        this.traceMode = traceMode;
    }

    private void addToRejectLocations(String reason, Location location){
        Map<String, Object> reject = new HashMap<>();
        reject.put("location", location);
        reject.put("reason", reason);
        rejectLocations.add(reject);
    }

    /**
     * Logs each stored entry; the list is empty unless trace mode was on while fixes were being
     * screened.
     */
    public void printRejectLocations(){
        for(Map<String, Object> reject : rejectLocations) {
            Location location = (Location) reject.get("location");
            Log.d(LOG_TAG, String.format("latitude: %f, longitude: %f, reason: %s", location.getLatitude(), location.getLongitude(), reject.get("reason")));
        }
    }

    /**
     * Total meters across all recorded splits; 0 when there are none.
     */
    public float getSplitDistance() {
        float splitDistance = 0f;
        for(float tempSplitDistance : splitCounter) {
            splitDistance += tempSplitDistance;
        }

        return splitDistance;
    }

    public int getSplitCounter() {
        return splitCounter.size();
    }

    public void setMaximumAccuracy(double maximumAccuracy) {
        this.maximumAccuracy = maximumAccuracy;
    }

    public void setMinimumSpeed(double minimumSpeed) {
        this.minimumSpeed = minimumSpeed;
    }

    public void setMaximumSpeed(double maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public double getMaximumDistance() {
        return maximumDistance;
    }

    public void setMaximumDistance(double maximumDistance) {
        this.maximumDistance = maximumDistance;
    }

    public void setMaxInvalidCount(int maxInvalidCount) {
        this.maxInvalidCount = maxInvalidCount;
    }

    public int getInvalidAccuracyCount() {
        return invalidAccuracyCount;
    }

    public int getInvalidMinimumSpeedCount() {
        return invalidMinimumSpeedCount;
    }

    public int getInvalidMaximumSpeedCount() {
        return invalidMaximumSpeedCount;
    }

    @Override
    public String toString() {
        return "GPSFilter{" +
                ", maximumAccuracy=" + maximumAccuracy +
                ", minimumSpeed=" + minimumSpeed +
                ", maximumSpeed=" + maximumSpeed +
                ", maxInvalidCount=" + maxInvalidCount +
                '}';
    }
}
