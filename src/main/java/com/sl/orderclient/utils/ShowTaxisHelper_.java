/*
 * Subclass of ShowTaxisHelper that fills its prefs, requestHelper and activity fields, then calls
 * onAfterInject, and moves four overridden methods onto set threads. responseHandler,
 * activateBottomContainer and showToast run their super versions on the main thread through
 * UiThreadExecutor. downloadTaxiPositions runs its super version on a BackgroundExecutor thread.
 * Each getInstance_ call builds a new instance, and rebind repeats the whole setup with another
 * context.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.exchanges.GetFreeTaxisResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ShowTaxisHelper_
    extends ShowTaxisHelper
{

    private Context context_;
    private Object rootFragment_;

    private ShowTaxisHelper_(Context context) {
        context_ = context;
        init_();
    }

    private ShowTaxisHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ShowTaxisHelper_ getInstance_(Context context) {
        return new ShowTaxisHelper_(context);
    }

    public static ShowTaxisHelper_ getInstance_(Context context, Object rootFragment) {
        return new ShowTaxisHelper_(context, rootFragment);
    }

    /**
     * Every field is set before onAfterInject, so the base hook sees them filled. activity is
     * assigned only when the context is an Activity; for any other context, such as an application
     * context, only a warning is logged.
     */
    private void init_() {
        prefs = new MyPrefs_(context_);
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            this.activity = ((Activity) context_);
        } else {
            Log.w("ShowTaxisHelper_", ((("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated")));
        }
        onAfterInject();
    }

    /**
     * Reruns init_, so prefs and requestHelper are created again and onAfterInject runs again;
     * rootFragment_ keeps the value given at construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void responseHandler(final GetFreeTaxisResponse r) {
        // The super call runs on the main thread through UiThreadExecutor; r is final so the
        // Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowTaxisHelper_.super.responseHandler(r);
            }

        }
        , 0);
    }

    @Override
    protected void activateBottomContainer(final boolean activate) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowTaxisHelper_.super.activateBottomContainer(activate);
            }

        }
        , 0);
    }

    @Override
    protected void showToast(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ShowTaxisHelper_.super.showToast(message);
            }

        }
        , 0);
    }

    @Override
    protected void downloadTaxiPositions() {
        // The caller returns at once while the super download runs in the background, so any
        // Throwable cannot reach the caller and is handed to the default uncaught-exception
        // handler instead.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ShowTaxisHelper_.super.downloadTaxiPositions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
