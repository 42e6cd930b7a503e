/*
 * Subclass that wires AddressHelper's fields and moves getLocality onto a background executor.
 * Each getInstance_ call builds a new instance. init_ sets preferences and context and then calls
 * onAfterInject, so the geocoder exists before any method is used.
 */
package com.sl.orderclient.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.androidannotations.api.BackgroundExecutor;

public final class AddressHelper_
        extends AddressHelper {

    private Context context_;
    private Object rootFragment_;

    private AddressHelper_(Context context) {
        context_ = context;
        init_();
    }

    private AddressHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AddressHelper_ getInstance_(Context context) {
        return new AddressHelper_(context);
    }

    public static AddressHelper_ getInstance_(Context context, Object rootFragment) {
        return new AddressHelper_(context, rootFragment);
    }

    /**
     * ctx must be set before onAfterInject, which builds the geocoder from it.
     */
    private void init_() {
        myPrefs = new MyPrefs_(context_);
        ctx = context_;
        onAfterInject();
    }

    /**
     * Reruns init_, rebuilding preferences and the geocoder for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void getLocality(final LatLng latLng, final GetLocalityCallback callback) {
        // Anything thrown by the base getLocality goes to the default uncaught exception handler,
        // not to the callback.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressHelper_.super.getLocality(latLng, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
