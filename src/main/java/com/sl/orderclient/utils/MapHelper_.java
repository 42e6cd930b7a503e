/*
 * Creates MapHelper instances through the getInstance_ factories and sets the inherited context;
 * rebind swaps that context and keeps the stored root fragment.
 */
package com.sl.orderclient.utils;

import android.content.Context;

public final class MapHelper_ extends MapHelper {
    private Context context_;
    private Object rootFragment_;

    private MapHelper_(Context context) {
        context_ = context;
        init_();
    }

    private MapHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MapHelper_ getInstance_(Context context) {
        return new MapHelper_(context);
    }

    public static MapHelper_ getInstance_(Context context, Object rootFragment) {
        return new MapHelper_(context, rootFragment);
    }

    /**
     * The context is the only field MapHelper needs, for its dp-to-pixel conversion.
     */
    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
