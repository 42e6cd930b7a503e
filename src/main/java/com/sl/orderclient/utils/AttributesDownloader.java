/*
 * Singleton bean that fetches attribute data from the server and caches it in preferences as JSON.
 * downloadAttributes runs off the UI thread and can be throttled to one successful download per
 * five minutes. It posts an empty BaseRequest through RequestHelper and relays every outcome to
 * the caller's optional callback, first recording a successful fetch.
 */
package com.sl.orderclient.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.BaseRequest;
import com.sl.orderclient.models.exchanges.GetAttributesResponse;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Letölti a dispatcherek attribútumait, majd a myPrefs változóba menti.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AttributesDownloader {

    /**
     * The Constant LOG_TAG.
     */
    private static final String LOG_TAG = "AttributesDownloader";

    @RootContext
    protected Context context;

    /**
     * Attributum letöltése 5 percenkénti intervallumban.
     */
    private long RELOAD_TIME_LIMIT = TimeUnit.MINUTES.toMillis(5);

    /**
     * Utolsó letöltés ideje milliszekundumban
     */
    private long lastDownloadTime = 0;

    @Bean
    protected RequestHelper requestHelper;

    @Pref
    protected MyPrefs_ myPrefs;

    @Background
    public void downloadAttributes(final RequestHelper.RequestCallback<GetAttributesResponse> callback, boolean activeReloadTimeLimit) {
        // When activeReloadTimeLimit is set and the last success was under five minutes ago, the
        // request is dropped without any callback, not even finallyRequest. Example: with a
        // success at time T, a call at T+3 min is rejected and one at T+6 min proceeds.
        // lastDownloadTime starts at 0, so the first call proceeds.
        if ((lastDownloadTime + RELOAD_TIME_LIMIT) > System.currentTimeMillis() && activeReloadTimeLimit) {
            Log.d(LOG_TAG, "Reject download request");
            return;
        }

        BaseRequest request = new BaseRequest();

        // Each wrapper method forwards only when a callback was given, so callers may pass null.
        requestHelper.sendHTTPPost(BeanLocator.getAttributesUrl(),
                new GsonBuilder().create().toJson(request), true,
                new RequestHelper.RequestCallback<GetAttributesResponse>() {
                    @Override
                    public void communicationError() {
                        if (callback != null) {
                            callback.communicationError();
                        }
                    }

                    @Override
                    public void networkError() {
                        if (callback != null) {
                            callback.networkError();
                        }
                    }

                    @Override
                    public void handledError(String errorTxt) {
                        if (callback != null) {
                            callback.handledError(errorTxt);
                        }
                    }

                    @Override
                    public void successful(GetAttributesResponse attributesResponse) {
                        // Only a success updates lastDownloadTime, so failed attempts never start
                        // the throttle.
                        lastDownloadTime = System.currentTimeMillis();
                        // A null attribute list leaves the previously stored JSON in place.
                        if (attributesResponse.getAttributes() != null) {
                            myPrefs.attributes().put(new Gson().toJson(attributesResponse.getAttributes()));
                        }
                        if (callback != null) {
                            callback.successful(attributesResponse);
                        }
                    }

                    @Override
                    public void finallyRequest() {
                        if (callback != null) {
                            callback.finallyRequest();
                        }
                    }
                },
                GetAttributesResponse.class);
    }
}
