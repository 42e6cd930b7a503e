/*
 * Reads and writes per-customer preferences kept on the server under string keys. getPreference
 * fetches one key, takes the matching entry from the response's result map as a JSON string and
 * deserializes it into the requested Serializable class. createOrUpdate posts a preference
 * request. Both wrap the call in a BaseCallback, so an HTTP or server error first shows that
 * class's toast and is then reported to the caller's listener.
 */
package com.sl.orderclient.repository;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sl.orderclient.models.exchanges.ErrorResponse;
import com.sl.orderclient.rest.BaseCallback;
import com.sl.orderclient.rest.BaseRequestListener;
import com.sl.orderclient.rest.RestClient;
import com.sl.orderclient.rest.UserPreferenceClient;
import com.sl.orderclient.utils.JsonUtil;
import com.sl.taxi.request.TaxiUserPreferenceRequest;
import com.sl.taxi.response.BaseTaxiOrderClientResponse;
import com.sl.taxi.response.TaxiUserPreferenceResponse;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.io.Serializable;

@EBean
public class UserPreferenceRepository {

    private static final String TAG = UserPreferenceRepository.class.getName();

    @RootContext
    protected Context context;

    @Bean
    protected RestClient restClient;

    /**
     * The result comes back through onResult. It is the parsed value on success, or null when the
     * map is empty, parsing fails or the request reports an error.
     */
    public <T extends Serializable> void getPreference(final ResultListener<T> resultListener, final Class<T> resultClass, final String key) {
        UserPreferenceClient userPreferenceClient = restClient.getRetrofit().create(UserPreferenceClient.class);
        userPreferenceClient.getAllPreference(key).enqueue(new BaseCallback<TaxiUserPreferenceResponse>(context) {
            @Override
            public void onSuccess(TaxiUserPreferenceResponse taxiUserPreferenceResponse) {
                Log.i(TAG, taxiUserPreferenceResponse.getResultMap().toString());
                if (!taxiUserPreferenceResponse.getResultMap().isEmpty()) {
                    String json = (String) taxiUserPreferenceResponse.getResultMap().get(key);
                    try {
                        // This is the same JsonUtil mapper that RestClient gives Retrofit, so
                        // preference JSON is read with the same settings as response bodies.
                        ObjectMapper objectMapper = JsonUtil.buildObjectMapper();
                        T value = objectMapper.readValue(json, resultClass);
                        resultListener.onResult(value);
                    } catch (Throwable throwable) {
                        Log.e(TAG, throwable.getMessage(), throwable);
                        resultListener.onResult(null);
                    }
                } else {
                    resultListener.onResult(null);
                }
            }

            // Calling super keeps BaseCallback's error toast before the listener receives null.
            @Override
            public void onError(ErrorResponse errorResponse) {
                super.onError(errorResponse);
                resultListener.onResult(null);
            }
        });
    }

    /**
     * On success the listener gets null because the response body is not passed on. On error it
     * gets the ErrorResponse after BaseCallback has shown its toast.
     */
    public <T extends Serializable> void createOrUpdate(final BaseRequestListener<Void> listener, final TaxiUserPreferenceRequest userPreferenceRequest) {
        UserPreferenceClient userPreferenceClient = restClient.getRetrofit().create(UserPreferenceClient.class);
        userPreferenceClient.createOrUpdateUserPreference(userPreferenceRequest).enqueue(new BaseCallback<BaseTaxiOrderClientResponse>(context) {
            @Override
            public void onSuccess(BaseTaxiOrderClientResponse response) {
                listener.onSuccess(null);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                super.onError(errorResponse);
                listener.onFailure(errorResponse);
            }
        });
    }

    public interface ResultListener<T extends Serializable> {
        void onResult(T result);
    }
}
