/*
 * Creates LocationHelper instances and fills their fields from the given context: the system
 * LocationManager, a PermissionHelper_ that shares the context and root fragment, and the context
 * itself.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.location.LocationManager;

public final class LocationHelper_ extends LocationHelper {
    private Context context_;
    private Object rootFragment_;

    private LocationHelper_(Context context) {
        context_ = context;
        init_();
    }

    private LocationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LocationHelper_ getInstance_(Context context) {
        return new LocationHelper_(context);
    }

    public static LocationHelper_ getInstance_(Context context, Object rootFragment) {
        return new LocationHelper_(context, rootFragment);
    }

    /**
     * Runs on construction and again on each rebind, so all three fields are replaced together
     * while the root fragment stays.
     */
    private void init_() {
        locationManager = ((LocationManager) context_.getSystemService(Context.LOCATION_SERVICE));
        permissionHelper = PermissionHelper_.getInstance_(context_, rootFragment_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
