/*
 * Creates EchequeHelper instances through the getInstance_ factories, storing the context and
 * optional root fragment; EchequeHelper has no fields to fill, so init_ sets nothing.
 */
package com.sl.orderclient.utils;

import android.content.Context;

public final class EchequeHelper_ extends EchequeHelper {
    private Context context_;
    private Object rootFragment_;

    private EchequeHelper_(Context context) {
        context_ = context;
        init_();
    }

    private EchequeHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static EchequeHelper_ getInstance_(Context context) {
        return new EchequeHelper_(context);
    }

    public static EchequeHelper_ getInstance_(Context context, Object rootFragment) {
        return new EchequeHelper_(context, rootFragment);
    }

    private void init_() {
    }

    /**
     * Only the stored context changes; no inherited state depends on it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
