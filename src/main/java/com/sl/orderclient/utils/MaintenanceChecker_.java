/*
 * Creates MaintenanceChecker instances, fills requestHelper and activity from the context, builds
 * the HTTP client through onAfterInject, and runs checkMaintenance on BackgroundExecutor so its
 * blocking request stays off the main thread.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sl.orderclient.functions.RequestHelper_;

import org.androidannotations.api.BackgroundExecutor;

public final class MaintenanceChecker_ extends MaintenanceChecker {
    private Context context_;
    private Object rootFragment_;

    private MaintenanceChecker_(Context context) {
        context_ = context;
        init_();
    }

    private MaintenanceChecker_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MaintenanceChecker_ getInstance_(Context context) {
        return new MaintenanceChecker_(context);
    }

    public static MaintenanceChecker_ getInstance_(Context context, Object rootFragment) {
        return new MaintenanceChecker_(context, rootFragment);
    }

    private void init_() {
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
        // Only an Activity context fills activity; otherwise a warning is logged, and after a
        // rebind the earlier Activity is kept.
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("MaintenanceChecker_", (("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated"));
        }
        // Called at the end of every init_, so each rebind builds a new client.
        onAfterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void checkMaintenance() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MaintenanceChecker_.super.checkMaintenance();
                } catch (Throwable throwable) {
                    // The base method catches every Exception, so only Errors reach the default
                    // uncaught handler here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
