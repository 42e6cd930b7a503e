package com.sl.orderclient.taxameter.events;

/**
 * A payment card registration has ended; success tells whether the card was stored.
 */
public class OnCardRegisterCompleteEvent {
    private boolean success;

    public OnCardRegisterCompleteEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
