/*
 * Turns a stream of location fixes into a running taxi fare. Each fix passed to onLocationChanged
 * is stored in the raw route and screened by the GPSFilter to build the charged distance. It is
 * also compared with the previous raw fix to accumulate slow distance and waiting time, and then
 * summarised in a new TaxameterResult. The fee getters combine these totals with unit prices from
 * TaxameterParams, which must be set before the first fix. TaxameterHelper_.init_ assigns
 * gpsFilter and context; saveRoute and loadRoute write the raw route to a file and replay it
 * through the same path.
 */
package com.sylevik.taxameterlibrary;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.sylevik.taxameterlibrary.models.TaxameterParams;
import com.sylevik.taxameterlibrary.models.TaxameterResult;
import com.sylevik.taxameterlibrary.models.Zone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaxameterHelper implements LocationListener {

    private static final String LOG_TAG = TaxameterHelper.class.getSimpleName();
    /**
     * Screens fixes for the charged distance and holds the last accepted fix that
     * calculateTravelDistance measures from; the constructor here does not assign it.
     */
    protected GPSFilter gpsFilter;
    protected Context context;
    private TextToSpeech textToSpeech;
    private boolean textToSpeechEnabled;
    private long lastTextToSpeechTime;

    private TaxameterParams taxameterParams;

    /**
     * Scales every segment of both travel and slow distance; the default adds 1.25 %, so a 100 m
     * segment counts as 101.25 m.
     */
    private float distanceCorrection = 1.0125f;
    /**
     * Expected gap between fixes, read only by calculateMeasurementRelevance; it must be positive
     * there, because zero makes the long division throw ArithmeticException.
     */
    private long updateIntervalInMilliseconds;

    /**
     * Trip totals, all cleared by resetValues: times are in milliseconds and distances in meters,
     * as returned by Location.
     */
    private long startTime;
    private long finisTime;
    private long downTime;
    private float travelDistance;
    private float slowDistance;
    /**
     * Previous raw fix, whether or not the filter accepted it; slow distance and down time are
     * measured from it.
     */
    private Location beforeLocation;
    private List<Zone> crossedZones = new ArrayList<>();

    /**
     * route keeps every fix, while filteredRoute only keeps accepted fixes that had an accepted
     * predecessor, so the first accepted fix is left out of filteredRoute.
     */
    private ArrayList<Location> route = new ArrayList<>();
    private ArrayList<LatLng> filteredRoute = new ArrayList<>();
    private TaxameterResult taxameterResult;

    /**
     * Fixed zones built with double-brace initialisation; where a point lies in both Pécs and Pécs
     * downtown, the higher priority 2 wins in checkCrossedZones.
     */
    private List<Zone> zones = new ArrayList<Zone>(){{
        add(new Zone(){{
            id = 1;
            polygon = pecsPolygon;
            priority = 1;
            name = "Pécs";
        }});
        add(new Zone(){{
            id = 2;
            polygon = pecsDowntownPolygon;
            priority = 2;
            name = "Pécs downtown";
        }});
        add(new Zone(){{
            id = 3;
            polygon = kovagoszolosPolygon;
            priority = 1;
            name = "Kővágószőlős";
        }});
    }};

    /**
     * Sets up speech in English at half rate for the periodic readout in debugCalculateResults.
     */
    public TaxameterHelper(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

            }
        });
        textToSpeech.setLanguage(Locale.ENGLISH);
        textToSpeech.setSpeechRate(0.5f);
    }

    public void setTaxameterParams(TaxameterParams taxameterParams) {
        this.taxameterParams = taxameterParams;
    }

    public GPSFilter getGpsFilter() {
        return gpsFilter;
    }

    public void setDistanceCorrection(float distanceCorrection) {
        this.distanceCorrection = distanceCorrection;
    }

    public void setUpdateIntervalInMilliseconds(long updateIntervalInMilliseconds) {
        this.updateIntervalInMilliseconds = updateIntervalInMilliseconds;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinisTime() {
        return finisTime;
    }

    public void setFinisTime(long finisTime) {
        this.finisTime = finisTime;
    }

    /**
     * Returns the live list, so changes by the caller alter the stored route.
     */
    public ArrayList<Location> getRouteByLoaction() {
        return route;
    }

    /**
     * Builds a new LatLng list on every call; onLocationChanged encodes this raw route, not
     * filteredRoute.
     */
    public ArrayList<LatLng> getRouteByLatLng() {
        ArrayList<LatLng> latLngRoute = new ArrayList<>();
        for (Location location : getRouteByLoaction()) {
            latLngRoute.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return latLngRoute;
    }

    public ArrayList<LatLng> getFilteredRoute() {
        return filteredRoute;
    }

    public TaxameterResult getTaxameterResult() {
        return taxameterResult;
    }

    /**
     * Charges only distance above the slow distance; for example, 5000 m travelled with 1200 m
     * slow gives 3.8 km times the unit price.
     */
    public double getKmFee() {
        if (getTravelDistance() - slowDistance > 0) {
            return (getTravelDistance() - slowDistance) / 1000f * taxameterParams.getKmFeeUnitPrice();
        } else {
            return 0;
        }
    }

    /**
     * Converts milliseconds to minutes, so 90000 ms of down time is charged as 1.5 minutes.
     */
    public double getWaitingFee() {
        if (downTime > 0) {
            return (downTime / 1000f / 60f) * taxameterParams.getWaitingFeeUnitPrice();
        } else {
            return 0;
        }
    }

    public double getTotalFee() {
        return taxameterParams.getBaseFee() + getKmFee() + getWaitingFee();
    }

    /**
     * Falls back to slowDistance when it exceeds the filtered distance, so getKmFee never sees a
     * negative difference.
     */
    public float getTravelDistance() {
        return travelDistance > slowDistance ? travelDistance : slowDistance;
    }

    /**
     * The reference fix is read before isValidLocation, because that call replaces it with the new
     * fix when accepting.
     */
    public void calculateTravelDistance(Location location) {
        Location lastValidLocation = gpsFilter.getLastValidLocation();
        if (gpsFilter.isValidLocation(location)) {
            if (lastValidLocation != null) {
                travelDistance += lastValidLocation.distanceTo(location) * distanceCorrection;
                filteredRoute.add(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    /**
     * Counts segments with speed above 0 and below the slow limit, and only when the reported
     * accuracy is under 25 m.
     */
    private void calculateSlowDistance(Location location) {
        if (beforeLocation != null) {
            if (location.getSpeed() < taxameterParams.getSlowDistanceLimit() && location.getSpeed() > 0) {
                if (location.getAccuracy() < 25) {
                    slowDistance += beforeLocation.distanceTo(location) * distanceCorrection;
                }
            }
        }
    }

    /**
     * Adds the raw time gap since the previous fix whenever the current speed is under the limit,
     * including a speed of 0.
     */
    private void calculateDownTime(Location location) {
        if (beforeLocation != null) {
            if (location.getSpeed() < taxameterParams.getDownTimeLimit()) {
                downTime += (location.getTime() - beforeLocation.getTime());
            }
        }
    }

    /**
     * Compares accepted fixes plus minimum-speed rejections with the number of expected fixes,
     * using integer division; for example, 60000 ms at a 1000 ms interval expects 60, and 45 plus
     * 3 gives 100*48/60 = 80.
     */
    private float calculateMeasurementRelevance() {
        if ((getTravelTime() / updateIntervalInMilliseconds) > 0) {
            return 100 * (filteredRoute.size() + gpsFilter.getInvalidMinimumSpeedCount()) / (getTravelTime() / updateIntervalInMilliseconds);
        }
        return 0;
    }

    /**
     * Chooses the highest-priority zone containing the point, keeping the earlier zone on ties,
     * and appends it only when it differs from the last entry; the entry point is written onto the
     * shared Zone object.
     */
    private void checkCrossedZones(Location location) {
        Zone checkedZone = null;
        for (Zone zone : zones) {
            if (PolyUtil.containsLocation(new LatLng(location.getLatitude(), location.getLongitude()), zone.getPolygon(), true)) {
                if ((checkedZone == null) || (checkedZone.getPriority() < zone.getPriority())) {
                    checkedZone = zone;
                }
            }
        }

        if (checkedZone != null) {
            if ((crossedZones.size() == 0) || !crossedZones.get(crossedZones.size() - 1).equals(checkedZone)) {
                crossedZones.add(checkedZone);
                checkedZone.setEntryPoint(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    /**
     * While finisTime is 0, the trip is measured up to the current clock time.
     */
    private long getTravelTime() {
        return (finisTime == 0 ? System.currentTimeMillis() : finisTime) - startTime;
    }

    /**
     * Clears the trip state and the filter; parameters, zones and the speech timer are kept.
     */
    public void resetValues() {
        gpsFilter.resetFilter();
        route.clear();
        filteredRoute.clear();
        crossedZones.clear();

        startTime = finisTime = downTime = 0l;
        travelDistance = slowDistance = 0f;

        beforeLocation = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Slow distance and down time must run before beforeLocation is replaced at the end, since
        // both measure from the previous fix.
        route.add(location);

        calculateTravelDistance(location);
        calculateSlowDistance(location);
        calculateDownTime(location);

        debugCalculateResults(location);

        taxameterResult = new TaxameterResult()
                .setKmFee(getKmFee())
                .setWaitingFee(getWaitingFee())
                .setTotalFee(getTotalFee())
                .setTravelDistance(getTravelDistance())
                .setTravelTime(getTravelTime())
                .setDownTime(downTime)
                .setSlowDistance(slowDistance)
                .setMeasurementRelevance(calculateMeasurementRelevance())
                .setEncodedRoute(PolyUtil.encode(getRouteByLatLng()));
        // Updated last so that every calculation above compares against the previous raw fix.
        beforeLocation = location;
    }

    /**
     * Logs the current totals and, when speech is enabled, reads them aloud. downTime and travel
     * time are cut to whole seconds before being converted to minutes.
     */
    private void debugCalculateResults(Location location) {
        String accuracyString = String.format("Accuracy: %d", (int) location.getAccuracy());
        String speedString = String.format("Speed: %d km/h", (int) (location.getSpeed() * 3.6));
        String travelDistanceString = String.format("Travel distance: %.1f kilometer", getTravelDistance() / 1000f);
        String travelTimeString = String.format("Travel time: %.0f minute", getTravelTime() / 1000 / 60f);
        String downTimeString = String.format("Down time: %.0f minute", downTime / 1000 / 60f);
        String slowDistanceString = String.format("Slow distance: %.1f kilometer", slowDistance / 1000f);
        String measurementRelevanceString = String.format("Measurement relevance: %.1f %%", calculateMeasurementRelevance());
        String crossedZonesString = null;
        if (crossedZones.size() > 0) {
            String crossedZoneNames = "";
            for (Zone zone : this.crossedZones) {
                crossedZoneNames += ", " + zone.getName();
            }
            crossedZonesString = "Crossed zones: " + crossedZoneNames.substring(2);
        }

        Log.d(LOG_TAG, accuracyString);
        Log.d(LOG_TAG, speedString);
        Log.d(LOG_TAG, travelDistanceString);
        Log.d(LOG_TAG, travelTimeString);
        Log.d(LOG_TAG, downTimeString);
        Log.d(LOG_TAG, slowDistanceString);
        Log.d(LOG_TAG, measurementRelevanceString);
        if (crossedZonesString != null) {
            Log.d(LOG_TAG, crossedZonesString);
        }

        if (textToSpeechEnabled) {
            // Speaks at most once per 60 s; lastTextToSpeechTime starts at 0, so the first call
            // after enabling speaks at once.
            if ((System.currentTimeMillis() - lastTextToSpeechTime) > (60 * 1000)) {
                textToSpeech(accuracyString);
                textToSpeech(speedString);
                textToSpeech(travelDistanceString);
                textToSpeech(travelTimeString);
                textToSpeech(downTimeString);
                textToSpeech(slowDistanceString);
                textToSpeech(measurementRelevanceString);
                if (crossedZonesString != null) {
                    textToSpeech(crossedZonesString);
                }
                lastTextToSpeechTime = System.currentTimeMillis();
            }
        }
    }

    private void textToSpeech(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public void switchTextToSpeechEnabled() {
        textToSpeechEnabled = !textToSpeechEnabled;
    }

    /**
     * Each fix is flattened through a Parcel into bytes, and the list is written with Java
     * serialisation to route.obj in the app's external files directory; any exception is only
     * logged.
     */
    public void saveRoute() {
        try {
            List<byte[]> locationArray = new ArrayList<>();
            for (Location location : getRouteByLoaction()) {
                Parcel parcel = Parcel.obtain();
                location.writeToParcel(parcel, 0);
                locationArray.add(parcel.marshall());
                parcel.recycle();
            }

            File file = new File(context.getExternalFilesDir(null), "route.obj");
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));

            objectOutputStream.writeObject(locationArray);
            objectOutputStream.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Replays the saved fixes through onLocationChanged after a reset, so all totals and the
     * result are rebuilt the same way as during a live trip.
     */
    public void loadRoute() {
        resetValues();
        try {
            File file = new File(context.getExternalFilesDir(null), "route.obj");
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file));

            List<byte[]> locationArray = (List<byte[]>) objectInputStream.readObject();
            for (int i = 0; i < locationArray.size(); i++) {
                byte[] bytes = locationArray.get(i);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                Location location = Location.CREATOR.createFromParcel(parcel);

                if (i == 0) {
                    setStartTime(location.getTime());
                }
                // finisTime is set only just before the last fix is replayed, so earlier
                // intermediate results measure travel time against the current clock; a single-fix
                // file sets both start and finish from that one fix.
                if (i == locationArray.size() - 1) {
                    setFinisTime(location.getTime());
                }

                onLocationChanged(location);
                parcel.recycle();
            }


            objectInputStream.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Delegates to the filter, so reject details are collected from the next screened fix onwards.
     */
    public void setTraceMode(boolean traceMode) {
        gpsFilter.setTraceMode(traceMode);
    }
}
