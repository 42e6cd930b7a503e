package com.norbelor.places.v1;

import java.io.Serializable;

import lombok.Data;

/**
 * One address as the places service and the screens use it. Travels in Bundles (Serializable) and
 * inside favourite addresses (Jackson).
 */
@Data
public class GeoLocation implements Serializable {

    private String country;
    private String state;
    private String stateDistrict;
    private String administrative;
    private String county;
    private String city;
    private String cityDistrict;
    private String suburb;
    private String postcode;
    private String road;
    private String number;
    private double lat;
    private double lon;
}
