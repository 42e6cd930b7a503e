/*
 * Wraps the customer photo endpoints. Each method builds a UserPreferenceClient proxy from the
 * shared RestClient's Retrofit instance, enqueues one asynchronous call and passes the caller's
 * Retrofit callback straight through. No response checking happens here, so the callback sees the
 * raw HTTP result, delivered on the main thread by RestClient's callback executor. restClient must
 * be injected before any method is called.
 */
package com.sl.orderclient.repository;

import android.content.Context;

import com.sl.orderclient.rest.RestClient;
import com.sl.orderclient.rest.UserPreferenceClient;
import com.sl.taxi.response.DeleteCustomerPhotoResponse;
import com.sl.taxi.response.GetCustomerPhotoResponse;
import com.sl.taxi.response.UploadCustomerPhotoResponse;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Callback;

@EBean
public class CustomerRepository {

    private static final String TAG = CustomerRepository.class.getName();

    @RootContext
    protected Context context;

    @Bean
    protected RestClient restClient;


    /**
     * The byte array is sent unchanged as the request body of a PUT to v1/customer/photo; no
     * encoding or resizing happens here.
     */
    public void uploadPhoto(byte[] photo, Callback<UploadCustomerPhotoResponse> callback) {
        UserPreferenceClient userPreferenceClient = restClient.getRetrofit().create(UserPreferenceClient.class);
        userPreferenceClient.uploadPhoto(RequestBody.create(photo, MediaType.parse("application/octet"))).enqueue(callback);
    }

    public void getPhoto(Callback<GetCustomerPhotoResponse> callback) {
        UserPreferenceClient userPreferenceClient = restClient.getRetrofit().create(UserPreferenceClient.class);
        userPreferenceClient.getPhoto().enqueue(callback);
    }

    public void removePhoto(Callback<DeleteCustomerPhotoResponse> callback) {
        UserPreferenceClient customerClient = restClient.getRetrofit().create(UserPreferenceClient.class);
        customerClient.removePhoto().enqueue(callback);
    }

}
