// Stand-in for Google Maps' UiSettings: the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * These flags are only stored and nothing reads them, while in Google Maps they change the
     * map's controls and gestures.
     */
    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
