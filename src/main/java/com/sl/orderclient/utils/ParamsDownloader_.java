/*
 * Wires ParamsDownloader: keeps one lazily created instance bound to the application context,
 * injects its dependencies, and moves downloadParams onto the background executor.
 */
package com.sl.orderclient.utils;

import android.content.Context;

import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.functions.RequestHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParamsDownloader_ extends ParamsDownloader {

    private Context context_;

    private Object rootFragment_;

    /**
     * Static, so getInstance_ hands out one instance per process.
     */
    private static ParamsDownloader_ instance_;

    private ParamsDownloader_(Context context) {
        context_ = context;
    }

    private ParamsDownloader_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The first caller's context is turned into the application context; later calls return the
     * same instance whatever context they pass.
     */
    public static ParamsDownloader_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and then restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ParamsDownloader_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        myPrefs = new MyPrefs_(context_);
        // rootFragment_ is still null here, because getInstance_ uses the one-argument
        // constructor.
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
        context = context_;
    }

    @Override
    public void downloadParams(final RequestHelper.RequestCallback callback, final boolean activeReloadTimeLimit) {
        // Queued with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ParamsDownloader_.super.downloadParams(callback,activeReloadTimeLimit);
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
