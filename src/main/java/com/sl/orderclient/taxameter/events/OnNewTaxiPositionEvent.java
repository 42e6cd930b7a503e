/*
 * Immutable event wrapping a GetTaxiPositionResponse given at construction and returned unchanged
 * by its getter; a null response stays null.
 */
package com.sl.orderclient.taxameter.events;

import com.sl.orderclient.models.exchanges.GetTaxiPositionResponse;

public class OnNewTaxiPositionEvent {
    private GetTaxiPositionResponse taxiPositionResponse;

    public OnNewTaxiPositionEvent(GetTaxiPositionResponse response) {
        taxiPositionResponse = response;
    }

    public GetTaxiPositionResponse getTaxiPositionResponse() {
        return taxiPositionResponse;
    }
}
