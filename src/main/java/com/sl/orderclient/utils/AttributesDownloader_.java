/*
 * Subclass that makes AttributesDownloader a process-wide singleton and moves downloadAttributes
 * onto a background executor. The first getInstance_ call creates the instance on the application
 * context and injects preferences, a RequestHelper and the context. Later calls return the same
 * object whatever context they pass.
 */
package com.sl.orderclient.utils;

import android.content.Context;

import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.exchanges.GetAttributesResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttributesDownloader_
        extends AttributesDownloader {

    private Context context_;
    private Object rootFragment_;
    private static AttributesDownloader_ instance_;

    private AttributesDownloader_(Context context) {
        context_ = context;
    }

    private AttributesDownloader_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AttributesDownloader_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared while the bean initializes and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the singleton independent of the first caller's
            // activity lifetime.
            instance_ = new AttributesDownloader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        myPrefs = new MyPrefs_(context_);
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
        context = context_;
    }

    @Override
    public void downloadAttributes(final RequestHelper.RequestCallback<GetAttributesResponse> callback, final boolean activeReloadTimeLimit) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AttributesDownloader_.super.downloadAttributes(callback, activeReloadTimeLimit);
                } catch (Throwable e) {
                    // Failures inside the download go to the default uncaught exception handler
                    // rather than to the callback.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
