/*
 * Sends the login request and handles its outcome on the UI thread. loginRequest serializes email,
 * password, device language and the Android phone device type to JSON and posts it to the login
 * URL through requestHelper; the caller's callback receives the response.
 * standardLoginResponseHandler stores user, session and option data in myPrefs, then downloads
 * parameters before opening the order map. standardErrorHandler turns an error code into a
 * matching toast.
 */
package com.sl.orderclient.functions;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.NewOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.constants.ClientDeviceVO;
import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.models.exchanges.GetLoginRequest;
import com.sl.orderclient.models.exchanges.GetLoginResponse;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Locale;

@EBean
public class LoginHelper {

    private static final String LOG_TAG = "LoginHelper";

    @Bean protected RequestHelper requestHelper;
    @Bean protected ParamsDownloader paramsDownloader;
    @Pref protected MyPrefs_ myPrefs;

    /**
     * Filled only when the bean is bound to an Activity; the toasts and the final startActivity
     * depend on it.
     */
    @RootContext protected Activity context;

    public void loginRequest(String loginEmail, String loginPassword, RequestHelper.RequestCallback<GetLoginResponse> requestCallback) {
        GetLoginRequest loginRequest = new GetLoginRequest();
        loginRequest.setEmail(loginEmail);
        loginRequest.setPassword(loginPassword);
        // Sends only the language code of the device locale, such as "en", not the full locale.
        loginRequest.setLocale(Locale.getDefault().getLanguage());
        loginRequest.setType(ClientDeviceVO.ANDROID_PHONE);
        loginRequest.setFunction(true);
        String json = new GsonBuilder().create().toJson(loginRequest);
        requestHelper.sendHTTPPost(BeanLocator.getLoginUrl(), json, false, requestCallback, GetLoginResponse.class);
    }

    @UiThread
    public void standardErrorHandler(String errorReason) {
        Log.i(LOG_TAG, "Error reason: " + errorReason);
        // Only the two listed codes get their own messages; "error_etc" and any other code share
        // the internal-error toast.
        switch (errorReason) {
            case "taxi_invalid_login":
                showToast(context.getString(R.string.invalidlogin), Toast.LENGTH_SHORT);
                break;
            case "taxi_user_is_banned_too_many_tries":
                showToast(context.getString(R.string.error_too_many_tries), Toast.LENGTH_LONG);
                break;
            case "error_etc":
            default:
                showToast(context.getString(R.string.internalerr), Toast.LENGTH_LONG);
        }
    }

    @UiThread
    public void standardLoginResponseHandler(GetLoginResponse response, String loginEmail, String loginPassword, boolean rememberMe) {
        Gson gson = new GsonBuilder().create();
        // response.getUser() is read here and below without a null check, so the response must
        // carry a user.
        myPrefs.loginEmail().put(loginEmail);
        myPrefs.userId().put(response.getUser().getId());
        // A missing session leaves any previously stored session in place rather than clearing it.
        if (response.getSession() != null) {
            myPrefs.session().put(response.getSession());
            Log.d(LOG_TAG, "Stored session");
        }
        // The password is kept only when rememberMe is set; otherwise any stored one is removed.
        if (rememberMe) {
            myPrefs.loginPassword().put(loginPassword);
        } else {
            myPrefs.loginPassword().remove();
        }
        if (response.getAttributes() != null) {
            myPrefs.attributes().put(gson.toJson(response.getAttributes()));
        } else {
            myPrefs.attributes().remove();
        }
        // The eCheque flag is set only when functionstaxilocalserver contains "ECHEQUE_PARTNER"
        // and is removed otherwise, so a true value from an earlier login does not carry over.
        if (response.getFunctionstaxilocalserver() != null && response.getFunctionstaxilocalserver().contains("ECHEQUE_PARTNER")) {
            myPrefs.isEchequeUser().put(true);
        } else {
            myPrefs.isEchequeUser().remove();
        }
        myPrefs.newsletter().put(response.getUser().getAllowNewsletters());
        myPrefs.firstName().put(response.getUser().getFirstName());
        myPrefs.lastName().put(response.getUser().getLastName());
        myPrefs.telephone().put(response.getUser().getTelephone());
        myPrefs.timeZone().put(response.getTimeZone());
        myPrefs.active().put(response.getUser().getActive());
        // Navigation happens only in finallyRequest; the other four callbacks are empty, so
        // outcomes of the download are not reported.
        paramsDownloader.downloadParams(new RequestHelper.RequestCallback() {
            @Override
            public void successful(BaseResponse paramsResponse) {
            }

            @Override
            public void communicationError() {
            }

            @Override
            public void networkError() {
            }

            @Override
            public void handledError(String errorReason) {
            }

            @Override
            public void finallyRequest() {
                // NEW_TASK with CLEAR_TASK clears the existing task, so the login screen is not
                // left on the back stack.
                context.startActivity(NewOrderMapActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).cameFromLogin(true).get());
            }
        }, false);
    }

    protected void showToast(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

}
