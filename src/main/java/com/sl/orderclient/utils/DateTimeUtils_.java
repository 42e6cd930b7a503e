/*
 * Builds DateTimeUtils instances through getInstance_ and copies the given context into the
 * inherited field that the formatting methods read.
 */
package com.sl.orderclient.utils;

import android.content.Context;

public final class DateTimeUtils_ extends DateTimeUtils {
    private Context context_;
    private Object rootFragment_;

    private DateTimeUtils_(Context context) {
        context_ = context;
        init_();
    }

    private DateTimeUtils_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static DateTimeUtils_ getInstance_(Context context) {
        return new DateTimeUtils_(context);
    }

    public static DateTimeUtils_ getInstance_(Context context, Object rootFragment) {
        return new DateTimeUtils_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Keeps the root fragment from construction and swaps only the context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
