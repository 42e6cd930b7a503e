package com.sl.orderclient;

/**
 * The bottom order container is enabled only while no reverse geocode or camera animation is
 * running and taxis are available.
 */
public class BottomContainerStatus {

    private boolean geocodeProgress;
    private boolean animateProgress;
    private boolean noTaxi;

    public void setGeocodeProgress(boolean geocodeProgress) {
        this.geocodeProgress = geocodeProgress;
    }

    public void setAnimateProgress(boolean animateProgress) {
        this.animateProgress = animateProgress;
    }

    public void setNoTaxi(boolean noTaxi) {
        this.noTaxi = noTaxi;
    }

    public boolean isEnabled() {
        return !geocodeProgress && !animateProgress && !noTaxi;
    }
}
