/*
 * Creates KMLHelper_ instances through the getInstance_ factories, one per call, storing the
 * context and optional root fragment; init_ sets nothing, so both values stay within this class.
 */
package com.sl.orderclient.utils;

import android.content.Context;

public final class KMLHelper_ extends KMLHelper {
    private Context context_;
    private Object rootFragment_;

    private KMLHelper_(Context context) {
        context_ = context;
        init_();
    }

    private KMLHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static KMLHelper_ getInstance_(Context context) {
        return new KMLHelper_(context);
    }

    public static KMLHelper_ getInstance_(Context context, Object rootFragment) {
        return new KMLHelper_(context, rootFragment);
    }

    private void init_() {
    }

    /**
     * Replaces only the stored context; the root fragment is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
