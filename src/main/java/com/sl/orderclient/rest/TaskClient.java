/*
 * Retrofit interface for the task API: preOrders POSTs the config, serialized by the Jackson
 * converter, to rest/taxi/v1/task/pre-orders under the server base URL.
 */
package com.sl.orderclient.rest;

import com.sl.taxi.request.PreOrderRequestConfig;
import com.sl.taxi.response.PreOrderResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TaskClient {

    @POST("v1/task/pre-orders")
    Call<PreOrderResponse> preOrders(@Body PreOrderRequestConfig preOrderRequestConfig);

}
