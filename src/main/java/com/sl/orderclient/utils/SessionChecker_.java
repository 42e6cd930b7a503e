/*
 * Subclass of SessionChecker that fills in its injected fields and moves annotated calls onto the
 * right thread. Each instance comes from a factory method. init_ creates the preferences, gets a
 * RequestHelper for the same context and fragment, and sets the activity when the context is one.
 * showToast is posted to the UI thread and deleteFirebaseInstanceId runs on a background executor;
 * each calls the parent method.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sl.orderclient.functions.RequestHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SessionChecker_
    extends SessionChecker
{

    private Context context_;
    private Object rootFragment_;

    private SessionChecker_(Context context) {
        context_ = context;
        init_();
    }

    private SessionChecker_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SessionChecker_ getInstance_(Context context) {
        return new SessionChecker_(context);
    }

    public static SessionChecker_ getInstance_(Context context, Object rootFragment) {
        return new SessionChecker_(context, rootFragment);
    }

    /**
     * When the context is not an Activity, activity is left unset and only a warning is logged.
     */
    private void init_() {
        myPrefs = new MyPrefs_(context_);
        requestHelper = RequestHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("SessionChecker_", ((("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated"))); //NOI18N
        }
    }

    /**
     * Swaps the context and injects all fields again, keeping the earlier rootFragment_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void showToast(final String text, final int length) {
        // Posting with a zero delay runs the parent toast code on the main thread, whatever thread
        // checkSession's callbacks arrive on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SessionChecker_.super.showToast(text, length);
            }
        }, 0L);
    }

    @Override
    protected void deleteFirebaseInstanceId() {
        // Any Throwable from the parent method goes to the default uncaught handler of the worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {
            @Override
            public void execute() {
                try {
                    SessionChecker_.super.deleteFirebaseInstanceId();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
