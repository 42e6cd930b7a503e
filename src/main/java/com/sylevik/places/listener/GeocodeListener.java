/*
 * Callback for a geocode lookup; both outcomes return the queried position, and success also
 * returns the result.
 */
package com.sylevik.places.listener;

import com.norbelor.places.v1.GeoLocation;
import com.norbelor.places.v1.PlacesApi;

public interface GeocodeListener {
    public void onSuccessEvent(PlacesApi.LatLonAccSrc latLonAccSrc, GeoLocation geoLocation);
    public void onFailure(PlacesApi.LatLonAccSrc latLonAccSrc);
}
