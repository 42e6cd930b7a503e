package com.sl.orderclient;

/**
 * Holds the intent extra key under which a GeoLocation travels between screens.
 */
public class GeoLocationWrapper {
    public static final String CNAME = "address";
}
