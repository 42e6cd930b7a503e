/*
 * Asks the server whether the app is under maintenance; if so, it opens the login screen with a
 * maintenance flag and closes the current Activity. onAfterInject must build the HTTP client
 * before checkMaintenance runs, and checkMaintenance blocks on the network, so it must run off the
 * main thread.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sl.orderclient.LoginActivity_;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.functions.Tls12SocketFactory;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MaintenanceChecker {

    private static final String LOG_TAG = MaintenanceChecker.class.getSimpleName();

    protected Activity activity;
    protected RequestHelper requestHelper;

    private OkHttpClient client;

    protected void onAfterInject() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Below Lollipop the client gets a TLSv1.2 socket factory; if that setup fails, a warning
        // is logged and default settings are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                clientBuilder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));
            } catch (Throwable t) {
                Log.w(LOG_TAG, t.toString(), t);
            }
        }
        client = clientBuilder.build();
    }

    public void checkMaintenance() {
        try {
            Request request = new Request.Builder()
                    .url(com.sl.orderclient.BeanLocator.getMaintenanceUrl())
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                String responseBodyString = responseBody.string();
                JsonObject json = new GsonBuilder().create().fromJson(responseBodyString, JsonObject.class);
                // Only an update value of 1 redirects; a missing key throws and is logged by the
                // catch below.
                if (json.get("update").getAsInt() == 1) {
                    redirectToLoginActivity();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null client or activity, is logged and the
            // current screen stays.
            Log.w(LOG_TAG, e.toString(), e);
        }
    }

    private void redirectToLoginActivity() {
        // The login screen starts before this Activity finishes.
        activity.startActivity(LoginActivity_.intent(activity).maintenance(true).get());
        activity.finish();
    }

}
