/*
 * Immutable event wrapping one boolean, set at construction and read through isShow, to signal
 * showing or hiding a progress bar.
 */
package com.sl.orderclient.taxameter.events;

public class OnNetworkProgressBarEvent {
    private boolean show;

    public OnNetworkProgressBarEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
