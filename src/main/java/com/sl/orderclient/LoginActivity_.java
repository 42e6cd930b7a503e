/*
 * Moves LoginActivity's hooks onto the right threads: the maintenance check to a background
 * executor and the dialog, toast and login-result methods to the main thread.
 * showMaintenanceMessage, showAvailableUpdateMessage and showAlertDialog run inline when already
 * on the main thread. loginResponseHandler, showToast and showProgressDialog are always queued, so
 * they run after the current main-thread work in the order they were posted. The boolean extras
 * "maintenance" and "invalidSession" are read before the base onCreate and again whenever the
 * intent is replaced.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.functions.LoginHelper_;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.exchanges.GetLoginResponse;
import com.sl.orderclient.models.exchanges.VersionStatusResponse;
import com.sl.orderclient.utils.BasicParamsBean_;
import com.sl.orderclient.utils.MyPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

/**
 * AndroidAnnotations-style subclass. It creates the helper beans, reads the extras, runs the
 * maintenance check in the background and the UI methods on the main thread. The base sets its own
 * layout and finds its views itself.
 */
public final class LoginActivity_ extends LoginActivity {

    public static final String MAINTENANCE_EXTRA = "maintenance";
    public static final String INVALID_SESSION_EXTRA = "invalidSession";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans first: the base onCreate already uses requestHelper, loginHelper and basicParamsBean.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        myPrefs = new MyPrefs_(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        basicParamsBean = BasicParamsBean_.getInstance_(this, null);
        loginHelper = LoginHelper_.getInstance_(this, null);
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MAINTENANCE_EXTRA)) {
                // Only a present key overwrites the field, so an absent "maintenance" extra leaves
                // the field at its current value.
                maintenance = extras_.getBoolean(MAINTENANCE_EXTRA);
            }
            if (extras_.containsKey(INVALID_SESSION_EXTRA)) {
                // Same for "invalidSession": the caller sets it through
                // IntentBuilder_.invalidSession, and the field changes only when the key exists.
                invalidSession = extras_.getBoolean(INVALID_SESSION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-runs the extra parsing, so the new flags reach the fields. Flags
        // missing from the new intent keep their old values.
        injectExtras_();
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LoginActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    protected void checkMaintenance() {
        // Blocking network read, so it must not run on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LoginActivity_.super.checkMaintenance();
                } catch (Throwable e) {
                    // Any throwable from the base check is passed to the default
                    // uncaught-exception handler, so it is not silently dropped inside the
                    // executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showMaintenanceMessage() {
        // Inline on the main thread and posted from any other thread, so the message is shown the
        // same way whichever thread finished the maintenance check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showMaintenanceMessage();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LoginActivity_.super.showMaintenanceMessage();
                }
            }, 0L);
        }
    }

    @Override
    protected void showAvailableUpdateMessage(final VersionStatusResponse result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showAvailableUpdateMessage(result);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LoginActivity_.super.showAvailableUpdateMessage(result);
                }
            }, 0L);
        }
    }

    @Override
    protected void showAlertDialog(final int title, final int message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.showAlertDialog(title, message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    LoginActivity_.super.showAlertDialog(title, message);
                }
            }, 0L);
        }
    }

    @Override
    protected void loginResponseHandler(final GetLoginResponse result) {
        // Queued, so it runs after the request callback has returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.loginResponseHandler(result);
            }
        }, 0L);
    }

    @Override
    protected void showToast(final String message, final int duration) {
        // Always posted, so a toast requested during a main-thread handler appears only after that
        // handler returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showToast(message, duration);
            }
        }, 0L);
    }

    @Override
    protected void showProgressDialog(final boolean showProgressBar, final String... messages) {
        // Queued like the hide in finallyRequest, so show and hide run in posting order.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LoginActivity_.super.showProgressDialog(showProgressBar, messages);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment routes the result to it. A non-Activity context cannot
            // get a result, so it falls back to a plain start and requestCode is unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public LoginActivity_.IntentBuilder_ maintenance(boolean maintenance) {
            return super.extra(MAINTENANCE_EXTRA, maintenance);
        }

        public LoginActivity_.IntentBuilder_ invalidSession(boolean invalidSession) {
            return super.extra(INVALID_SESSION_EXTRA, invalidSession);
        }

    }

}
