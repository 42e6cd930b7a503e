package com.sl.orderclient.functions;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.constants.Const;
import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.utils.MyPrefs_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON requests to the backend. The answer is parsed with Gson and handed to a
 * RequestCallback on the main thread.
 */
@EBean
public class RequestHelper {

    private static final String LOG_TAG = RequestHelper.class.getSimpleName();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    // One client for every instance, so connections and threads are shared.
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .build();

    @RootContext
    protected Context context;

    @Pref
    protected MyPrefs_ myPrefs;

    /**
     * The subclass runs this off the caller's thread. withSession sends the stored session in the
     * "session" header. Exactly one of successful / handledError / networkError /
     * communicationError is called, then finallyRequest.
     */
    @Background
    public <T extends BaseResponse> void sendHTTPPost(String url, String json, boolean withSession, RequestCallback<T> callback, Class<T> responseClass) {
        Runnable outcome;
        try (Response response = client.newCall(buildRequest(url, json, withSession)).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(LOG_TAG, url + " answered HTTP " + response.code());
                outcome = callback::communicationError;
            } else {
                final T result = new GsonBuilder().create().fromJson(response.body().string(), responseClass);
                if (result == null) {
                    outcome = callback::communicationError;
                } else if (Boolean.TRUE.equals(result.getSuccess())) {
                    outcome = () -> callback.successful(result);
                } else {
                    final String reason = result.getError_reason() != null ? result.getError_reason() : Const.Rest.Error.ETC;
                    outcome = () -> callback.handledError(reason);
                }
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, e.toString(), e);
            outcome = callback::networkError;
        } catch (RuntimeException e) {
            // An answer that is not the expected JSON
            Log.w(LOG_TAG, e.toString(), e);
            outcome = callback::communicationError;
        }
        deliver(callback, outcome);
    }

    /**
     * Blocking post without session; returns the answer's body, or null on any failure.
     */
    public String download(String url, String json) {
        try (Response response = client.newCall(buildRequest(url, json, false)).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
            Log.w(LOG_TAG, url + " answered HTTP " + response.code());
        } catch (IOException e) {
            Log.w(LOG_TAG, e.toString(), e);
        }
        return null;
    }

    @UiThread
    protected void deliver(RequestCallback<?> callback, Runnable outcome) {
        try {
            outcome.run();
        } finally {
            callback.finallyRequest();
        }
    }

    private Request buildRequest(String url, String json, boolean withSession) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .header(Const.Rest.Header.CACHE_CONTROL, Const.Rest.Header.NO_CACHE)
                .header(Const.Rest.Header.CLIENT, String.format("android;%d", CommonFunctions.getVersionCode(context)));
        if (withSession) {
            builder.header(Const.Rest.Header.SESSION, myPrefs.session().get());
        }
        return builder.build();
    }

    /**
     * Outcome of one sendHTTPPost, called on the main thread.
     */
    public static abstract class RequestCallback<T extends BaseResponse> {

        /** The server answered with success. */
        public abstract void successful(T response);

        /** The server answered with failure; errorReason is its reason. */
        public abstract void handledError(String errorReason);

        /** Bad HTTP status or an answer that could not be read. */
        public void communicationError() {
        }

        /** No connection or the transfer failed. */
        public void networkError() {
        }

        /** Called last, after any of the above. */
        public void finallyRequest() {
        }
    }
}
