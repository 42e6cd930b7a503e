/*
 * Checks whether the stored login session is still accepted by the server, and sends the user to
 * the login screen when it is missing or rejected. checkSession reads the session from MyPrefs_
 * and posts an empty JSON body to the validation URL through RequestHelper. On a handled server
 * error it wipes preferences but keeps the login data, deletes the Firebase instance ID and
 * redirects. Network and communication failures only show a toast and leave the user where they
 * are.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.LoginActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.BaseResponse;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;

public class SessionChecker {
    private static final String LOG_TAG = SessionChecker.class.getSimpleName();

    @RootContext
    protected Activity activity;

    @Pref
    protected MyPrefs_ myPrefs;

    @Bean
    protected RequestHelper requestHelper;

    //---------------------------------------------------------------------------------------------- public methods

    public void checkSession() {
        // With no stored session there is nothing to validate, so the else branch redirects at
        // once without sending a request.
        if (!myPrefs.session().get().isEmpty()) {
            requestHelper.sendHTTPPost(BeanLocator.getValidateSessionUrl(), "{}", true, new RequestHelper.RequestCallback<BaseResponse>() {
                @Override
                public void communicationError() {
                    showToast(activity.getString(R.string.internalerr), Toast.LENGTH_LONG);
                }
                @Override
                public void networkError() {
                    showToast(activity.getString(R.string.errorconn), Toast.LENGTH_LONG);
                }
                @Override
                public void handledError(String errorMessage) {
                    // A handled error means the server rejected the session; passing true keeps
                    // the saved login fields so the login screen can offer them again.
                    clearPreferences(true);
                    deleteFirebaseInstanceId();
                    redirectToLoginActivity();
                }
                @Override
                public void successful(BaseResponse response) {

                }
                @Override
                public void finallyRequest() {

                }
            }, BaseResponse.class);
        }
        else {
            redirectToLoginActivity();
        }
    }

    private void redirectToLoginActivity() {
        // The invalidSession flag tells the login screen why it was opened; finish removes this
        // activity so Back does not return to it.
        activity.startActivity(LoginActivity_.intent(activity).invalidSession(true).get());
        activity.finish();
    }

    @UiThread
    protected void showToast(final String text, final int length) {
        Toast.makeText(activity, text, length).show();
    }

    /**
     * Runs off the main thread because deleteInstanceId blocks; an IOException is only logged.
     */
    @Background
    protected void deleteFirebaseInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            Log.w(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * With saveLogin true, the email, password, first-run value and taximeter flag are read before
     * clear and written back afterwards, and everything else, including the session, is removed.
     * An empty email or password is not written back and stays absent.
     */
    public void clearPreferences(boolean saveLogin) {
        if (saveLogin) {
            String email = myPrefs.loginEmail().get();
            String password = myPrefs.loginPassword().get();
            int firstRun = myPrefs.firstRun().get();
            boolean taximeterUserEnabled = myPrefs.taxameterUserEnabled().get();
            myPrefs.clear();
            if (!"".equals(email)) {
                myPrefs.loginEmail().put(email);
            }
            if (!"".equals(password)) {
                myPrefs.loginPassword().put(password);
            }
            myPrefs.firstRun().put(firstRun);
            myPrefs.taxameterUserEnabled().put(taximeterUserEnabled);
        }
        else {
            myPrefs.clear();
        }
    }
}
