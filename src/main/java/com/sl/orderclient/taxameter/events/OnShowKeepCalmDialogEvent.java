package com.sl.orderclient.taxameter.events;

/**
 * Ezzel a hívással jelezhetjük, hogy legyen KeepCalmDialog
 */
public class OnShowKeepCalmDialogEvent {
    /**
     * Carries no data. Posting this event type is the whole signal.
     */
    public OnShowKeepCalmDialogEvent() {
    }
}
