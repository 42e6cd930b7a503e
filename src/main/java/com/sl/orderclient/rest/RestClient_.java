/*
 * Supplies the process-wide RestClient. The first getInstance_ call creates it from the
 * application context, sets the preferences and context fields, and then runs onAfterInject to
 * build Retrofit. Later calls return that same object whatever context they pass.
 */
package com.sl.orderclient.rest;

import android.content.Context;

import com.sl.orderclient.utils.MyPrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestClient_
    extends RestClient
{

    private static RestClient_ instance_;
    private Context context_;
    private Object rootFragment_;

    private RestClient_(Context context) {
        context_ = context;
    }

    private RestClient_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RestClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is detached while the singleton is built and put back
            // afterwards, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RestClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        myPrefs = new MyPrefs_(context_);
        context = context_;
        onAfterInject();
    }

}
