/*
 * Sends pre-order requests by building a TaskClient proxy from the shared RestClient and enqueuing
 * the call with the caller's callback, which receives the raw Retrofit result with no BaseCallback
 * error handling.
 */
package com.sl.orderclient.repository;

import android.content.Context;

import com.sl.orderclient.rest.RestClient;
import com.sl.orderclient.rest.TaskClient;
import com.sl.taxi.request.PreOrderRequestConfig;
import com.sl.taxi.response.PreOrderResponse;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Callback;

@EBean
public class TaskRepository {

    private static final String TAG = TaskRepository.class.getName();

    @RootContext
    protected Context context;

    @Bean
    protected RestClient restClient;

    /**
     * The TaskRepository_ subclass runs this body on BackgroundExecutor; the call itself is still
     * enqueued asynchronously by Retrofit.
     */
    @Background
    public void preOrders(PreOrderRequestConfig preOrderRequestConfig, Callback<PreOrderResponse> callback){
        TaskClient taskClient = restClient.getRetrofit().create(TaskClient.class);
        taskClient.preOrders(preOrderRequestConfig).enqueue( callback );
    }

}
