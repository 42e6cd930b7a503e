/*
 * Answers location questions for the app: whether device location is switched on, the last
 * network-provider fix when permission is granted, and a square LatLngBounds around a point.
 * context, locationManager and permissionHelper must be set before use.
 */
package com.sl.orderclient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

public class LocationHelper {

    protected Context context;
    protected LocationManager locationManager;

    protected PermissionHelper permissionHelper;

    public boolean isLocationEnabled() {
        // Starts at 0, which equals LOCATION_MODE_OFF, so a missing setting reports location as
        // off.
        int locationMode = 0;
        boolean locationEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            locationEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !TextUtils.isEmpty(locationProviders);
        }
        return locationEnabled;
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnowLocationByNetworkPrivider() {
        // Null when permission is missing, or when the network provider has no fix yet.
        return permissionHelper.checkLocationPermissions() ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
    }

    /**
     * A null location throws here.
     */
    public LatLng getLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public LatLngBounds makeLatLngBounds(LatLng latLng, double km) {
        // Each corner lies on the diagonal, so its distance is the half-side times √2: 1.0 gives
        // about 1.414 toward headings 225 (southwest) and 45 (northeast), which makes a box
        // reaching 1.0 each way from the center.
        double distanceFromCenterToCorner = km * Math.sqrt(2.0);
        LatLng southwestCorner = SphericalUtil.computeOffset(latLng, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner = SphericalUtil.computeOffset(latLng, distanceFromCenterToCorner, 45.0);

        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    public LatLngBounds makeLatLngBounds(Location location, double km) {
        return makeLatLngBounds(getLatLng(location), km);
    }
}
