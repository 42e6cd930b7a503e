/*
 * Retrofit service with one call that POSTs reverse-geocode parameters as the request body to
 * v1/geocode/reverse and returns a GeocodeResponse.
 */
package com.sylevik.places.rest;

import com.norbelor.places.v1.PlacesApi;
import com.norbelor.places.v1.responses.GeocodeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GeocodeClientV1 {
    @POST("v1/geocode/reverse")
    Call<GeocodeResponse> reverseGeocode(@Body PlacesApi.ReverseGeocodeParams p);
}
