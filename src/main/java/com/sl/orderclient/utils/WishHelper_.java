/*
 * Subclass that copies the given context into WishHelper's context field. Each getInstance_ call
 * returns a new instance, and rebind points an existing one at another context.
 */
package com.sl.orderclient.utils;

import android.content.Context;

public final class WishHelper_
    extends WishHelper
{

    private Context context_;
    private Object rootFragment_;

    private WishHelper_(Context context) {
        context_ = context;
        init_();
    }

    private WishHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static WishHelper_ getInstance_(Context context) {
        return new WishHelper_(context);
    }

    public static WishHelper_ getInstance_(Context context, Object rootFragment) {
        return new WishHelper_(context, rootFragment);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
