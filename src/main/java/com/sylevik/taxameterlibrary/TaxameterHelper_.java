/*
 * Single shared TaxameterHelper: getInstance_ creates it on the first call with the application
 * context and returns that same instance afterwards. init_ assigns the GPSFilter_ and context that
 * the base class reads.
 */
package com.sylevik.taxameterlibrary;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaxameterHelper_
        extends TaxameterHelper {

    private Context context_;
    private Object rootFragment_;
    private static TaxameterHelper_ instance_;

    private TaxameterHelper_(Context context) {
        super(context);
        context_ = context;
    }

    private TaxameterHelper_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static TaxameterHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is replaced with null while the instance is built
            // and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TaxameterHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // rootFragment_ is still null on the getInstance_ path, so the filter receives a null root
        // fragment.
        gpsFilter = GPSFilter_.getInstance_(context_, rootFragment_);
        context = context_;
    }


}
