/*
 * Moves a GoogleMap camera to fit given bounds and builds bounds from a list of points; context
 * must be set for the padding conversion.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class MapHelper {

    private static final String LOG_TAG = MapHelper.class.getSimpleName();

    protected Context context;

    public void animateCameraByBoundsBuilder(GoogleMap map, LatLngBounds latLngBounds) {
        try {
            int padding = 20; // offset from edges of the map in dp
            // The 20 dp padding becomes pixels through the display metrics, 40 px at density 2.0;
            // any throwable from the map is logged and the camera stays where it is.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    latLngBounds,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, context.getResources().getDisplayMetrics()))
            );
        } catch (Throwable t) {
            Log.w(LOG_TAG, t.toString(), t);
        }
    }

    /**
     * An empty list makes build throw IllegalStateException, which reaches the caller.
     */
    public LatLngBounds buildBounds(List<LatLng> all) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng position : all) {
            builder.include(position);
        }
        return builder.build();
    }

}
