/*
 * Subclass of LoginHelper that supplies its dependencies and moves the two handlers onto the UI
 * thread. Each getInstance_ call builds a new instance whose init_ creates the preferences,
 * request helper and params downloader from the given Context; rebind runs init_ again with a new
 * Context. The handler overrides post to the main thread through UiThreadExecutor with no delay
 * and call the base method there.
 */
package com.sl.orderclient.functions;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sl.orderclient.models.exchanges.GetLoginResponse;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader_;

import org.androidannotations.api.UiThreadExecutor;

public final class LoginHelper_ extends LoginHelper {
    private Context appContext;
    private Object rootFragment;

    private LoginHelper_(Context context) {
        appContext = context;
        init_();
    }

    private LoginHelper_(Context context, Object rootFragment) {
        appContext = context;
        this.rootFragment = rootFragment;
        init_();
    }

    public static LoginHelper_ getInstance_(Context context) {
        return new LoginHelper_(context);
    }

    public static LoginHelper_ getInstance_(Context context, Object rootFragment) {
        return new LoginHelper_(context, rootFragment);
    }

    private void init_() {
        myPrefs = new MyPrefs_(appContext);
        // rootFragment is null when the instance comes from the single-argument factory.
        requestHelper = RequestHelper_.getInstance_(appContext, rootFragment);
        paramsDownloader = ParamsDownloader_.getInstance_(appContext);
        // context is set only for an Activity; on rebind with a non-Activity Context it keeps the
        // previous Activity, and on first creation it stays null.
        if (appContext instanceof Activity) {
            context = ((Activity) appContext);
        } else {
            Log.w(LoginHelper_.class.getSimpleName(), "Due to Context class " + appContext.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

    @Override
    public void standardErrorHandler(final String errorReason) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginHelper_.super.standardErrorHandler(errorReason);
            }
        }, 0L);
    }

    @Override
    public void standardLoginResponseHandler(final GetLoginResponse response, final String loginEmail, final String loginPassword, final boolean rememberMe) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginHelper_.super.standardLoginResponseHandler(response, loginEmail, loginPassword, rememberMe);
            }
        }, 0L);
    }

}
