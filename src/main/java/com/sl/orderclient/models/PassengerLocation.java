package com.sl.orderclient.models;

/**
 * The passenger's own position, shared with the taxi; the same data as a TaxiPosition.
 */
public class PassengerLocation extends TaxiPosition {
}
