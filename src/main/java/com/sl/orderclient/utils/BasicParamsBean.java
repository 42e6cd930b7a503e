/*
 * Fetches the server's basic parameters and applies them to the screen: a privacy statement link
 * in a TextView, the PIN resend delay on RegPinCodeActivity, and a register button that starts
 * RegPhoneNumberActivity_. Each download method makes one blocking request through callBaseParams
 * and passes the result to a handle method, which first checks isAliveUI. Failures are logged and
 * recorded in Crashlytics, not thrown. context and requestHelper must be set before any call.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.BasicParamsResponse;
import com.sl.orderclient.models.exchanges.BaseRequest;
import com.sl.orderclient.multireg.RegPhoneNumberActivity_;
import com.sl.orderclient.multireg.RegPinCodeActivity;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class BasicParamsBean {

    private static final String LOG_TAG = BasicParamsBean.class.getSimpleName();
    /**
     * Resend delay in seconds, used when the download or parsing fails; TimeUnit.SECONDS turns 60
     * into 60000 ms.
     */
    private static final Integer RESEND_TIMEOUT_DEFAULT = 60;

    protected Context context;

    protected RequestHelper requestHelper;

    /**
     * Blocks on the network; errorAction runs on the calling thread after any failure, including a
     * null link or a null parse result.
     */
    public void downloadPrivacyStatementUrl(TextView privacyStatementTV, Runnable errorAction) {
        try {
            BasicParamsResponse r = callBaseParams();
            // A missing link fails here, inside the catch, and not later on the UI thread.
            handlePrivacyStatementUrl(Objects.requireNonNull(r.getPrivacyStatementUrl()), privacyStatementTV);
        } catch (Throwable t) {
            Log.e(LOG_TAG, t.toString(), t);
            FirebaseCrashlytics.getInstance().recordException(t);
            errorAction.run();
        }
    }

    public void downloadResendTimeout() {
        int resendTimeout = RESEND_TIMEOUT_DEFAULT;
        try {
            BasicParamsResponse r = callBaseParams();
            // If this line throws, for example on a null response, resendTimeout keeps the default
            // of 60.
            resendTimeout = r.getResendTimeout();
        } catch (Throwable t) {
            Log.e(LOG_TAG, t.toString(), t);
            FirebaseCrashlytics.getInstance().recordException(t);
        }
        // Any other context gets nothing, but the request is still made.
        if (context instanceof RegPinCodeActivity) {
            ((RegPinCodeActivity) context).setResendAfterTime(TimeUnit.SECONDS.toMillis(resendTimeout));
        }
    }

    public void downloadRegisterType(Button registerButton) {
        try {
            BasicParamsResponse r = callBaseParams();
            // Boolean.TRUE.equals treats a null flag as false, so the button is left as it is.
            if (Boolean.TRUE.equals(r.getNewRegisterMode())) {
                handleNewRegisterType(registerButton);
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, t.toString(), t);
            FirebaseCrashlytics.getInstance().recordException(t);
        }
    }

    private BasicParamsResponse callBaseParams() {
        BaseRequest request = new BaseRequest();

        // An empty BaseRequest is serialized to JSON and sent to the basic params URL; any
        // exception propagates to the calling download method.
        String responseString = requestHelper.download(BeanLocator.getBasicParamsUrl(), new GsonBuilder().create().toJson(request));
        return new GsonBuilder().create().fromJson(responseString, BasicParamsResponse.class);
    }

    protected void handlePrivacyStatementUrl(String url, TextView privacyStatementTV) {
        if (!isAliveUI()) {
            return;
        }
        // The URL is put into the privacy_statement_link resource string, which is parsed as HTML;
        // LinkMovementMethod makes its link clickable.
        Spanned html = Html.fromHtml(context.getResources().getString(R.string.privacy_statement_link, url));
        privacyStatementTV.setText(html);
        privacyStatementTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void handleNewRegisterType(Button registerButton) {
        if (!isAliveUI()) {
            return;
        }
        registerButton.setOnClickListener(view -> {
            RegPhoneNumberActivity_.intent(context).start();
        });
    }

    /**
     * Only an Activity can be reported as dead; any other context counts as alive.
     */
    private boolean isAliveUI() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

}
