/*
 * Empty marker event: its type alone is the signal, with no data.
 */
package com.sl.orderclient.taxameter.events;

public class OnStartTaxameterActivityEvent {
    public OnStartTaxameterActivityEvent() {
    }
}
