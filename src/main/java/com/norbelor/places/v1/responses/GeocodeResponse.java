package com.norbelor.places.v1.responses;

import com.norbelor.places.v1.GeoLocation;

import lombok.Data;

/**
 * Answer of POST v1/geocode/reverse; geoLocation is null when nothing was found.
 */
@Data
public class GeocodeResponse {

    private GeoLocation geoLocation;
}
