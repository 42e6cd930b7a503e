/*
 * Subclass of GPSFilter created only through the static getInstance_ factories, each of which
 * returns a new instance holding the given context and, optionally, a root fragment. rebind
 * replaces the context, and init_ does nothing, so the filtering is exactly GPSFilter's.
 */
package com.sylevik.taxameterlibrary;

import android.content.Context;

public final class GPSFilter_
        extends GPSFilter
{

    private Context context_;
    private Object rootFragment_;

    private GPSFilter_(Context context) {
        context_ = context;
        init_();
    }

    private GPSFilter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static GPSFilter_ getInstance_(Context context) {
        return new GPSFilter_(context);
    }

    public static GPSFilter_ getInstance_(Context context, Object rootFragment) {
        return new GPSFilter_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
