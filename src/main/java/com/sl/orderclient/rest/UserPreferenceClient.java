/*
 * Retrofit interface for the customer endpoints. It covers the preference registry, which is read
 * by key and written by POST, and the photo resource, which can be fetched, replaced or deleted.
 */
package com.sl.orderclient.rest;

import com.sl.taxi.request.TaxiUserPreferenceRequest;
import com.sl.taxi.response.BaseTaxiOrderClientResponse;
import com.sl.taxi.response.DeleteCustomerPhotoResponse;
import com.sl.taxi.response.GetCustomerPhotoResponse;
import com.sl.taxi.response.TaxiUserPreferenceResponse;
import com.sl.taxi.response.UploadCustomerPhotoResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserPreferenceClient {

    @POST("v1/customer/registry")
    Call<BaseTaxiOrderClientResponse> createOrUpdateUserPreference(@Body TaxiUserPreferenceRequest userPreferenceRequest);

    /**
     * The key fills the {key} path segment and is URL-encoded, so the key "a b" requests
     * v1/customer/registry/a%20b.
     */
    @GET("v1/customer/registry/{key}")
    Call<TaxiUserPreferenceResponse> getAllPreference(@Path("key") String key);

    @GET("v1/customer/photo")
    Call<GetCustomerPhotoResponse> getPhoto();

    /**
     * The photo is sent as raw bytes in the body rather than as a JSON object.
     */
    @PUT("v1/customer/photo")
    @Headers("Content-Type: application/octet-stream")
    Call<UploadCustomerPhotoResponse> uploadPhoto(@Body RequestBody requestBody);

    @DELETE("v1/customer/photo")
    Call<DeleteCustomerPhotoResponse> removePhoto();

}
