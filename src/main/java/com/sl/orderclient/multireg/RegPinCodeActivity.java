/*
 * Runs the SMS PIN confirmation step of the multi-step registration: it shows the registration id
 * from lastResponse, reads the code from smsConfirmationView and posts it with
 * postMultiStepRequest. While the activity is resumed, a background thread wakes once per second
 * and refreshes the resend countdown from lastSendDate and resendAfterTime. The countdown text and
 * the resend button replace each other when the wait runs out. Resend first asks for confirmation,
 * then posts the resend step together with the phone number.
 */
package com.sl.orderclient.multireg;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fraggjkee.smsconfirmationview.SmsConfirmationView;
import com.sl.orderclient.R;
import com.sl.orderclient.models.exchanges.MultiStepRegisterRequest;
import com.sl.orderclient.utils.BasicParamsBean;

import java.util.concurrent.TimeUnit;

public class RegPinCodeActivity extends AbstractRegActivity {

    private static final String LOG_TAG = RegPinCodeActivity.class.getSimpleName();
    protected Toolbar toolbar;
    protected TextView phoneNumberTextView;
    protected SmsConfirmationView smsConfirmationView;
    protected TextView resendCounter;
    protected Button resendButton;
    /**
     * Resend wait in milliseconds, counted from lastSendDate. It stays null until it is set,
     * restored or fetched, and the timer skips updates while it is null.
     */
    protected Long resendAfterTime;
    /**
     * Epoch milliseconds of the last SMS send, which is the start of the countdown.
     */
    protected Long lastSendDate;
    protected BasicParamsBean basicParamsBean;
    /**
     * A new thread is stored here on every onResume. The run loop checks this field, so it always
     * refers to the most recent thread.
     */
    private Thread timerThread;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the timeout is unknown, basicParamsBean.downloadResendTimeout() is called and the
        // countdown stays hidden until resendAfterTime gets a value.
        if (resendAfterTime == null) {
            basicParamsBean.downloadResendTimeout();
        }
        // With no restored or set send time, the moment of resume counts as the send time, so the
        // countdown starts at the full timeout.
        if (lastSendDate == null) {
            lastSendDate = System.currentTimeMillis();
        }
        startThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interrupt wakes the thread from sleep, and the InterruptedException ends run, so no
        // ticks arrive while the activity is paused.
        timerThread.interrupt();
    }

    protected void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.pin_code_title);
        phoneNumberTextView.setText(lastResponse.getRegistrationId());
        // The code is submitted as soon as the view reports it complete, with no need to press
        // next.
        smsConfirmationView.setOnChangeListener((code, complete) -> {
            if (complete) {
                Log.d(LOG_TAG, code);
                next();
            }
        });
    }

    private void startThread() {
        timerThread = new Thread() {

            @Override
            public void run() {
                try {
                    while (!timerThread.isInterrupted()) {
                        // Until the timeout is known there is nothing to count down, so the loop
                        // only sleeps.
                        if (resendAfterTime != null) {
                            updateResendTimer();
                        }

                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        timerThread.start();
    }

    protected void updateResendTimer() {
        // Remaining wait in milliseconds. Example: lastSendDate 10000, resendAfterTime 60000, now
        // 25500 gives 44500, and toSeconds truncates that to "44".
        long tout = lastSendDate + resendAfterTime - System.currentTimeMillis();
        // Zero or a negative value means the wait is over, so the button replaces the counter.
        if (tout <= 0) {
            resendCounter.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
        } else {
            resendCounter.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.GONE);
            resendCounter.setText(getString(R.string.pin_sms_resend) + " " + TimeUnit.MILLISECONDS.toSeconds(tout));
        }
    }

    protected void next() {
        // Exactly four characters are required. A shorter or longer code only sets the message
        // text and sends nothing.
        if (smsConfirmationView.getEnteredCode().length() != 4) {
            message.setText(R.string.pin_code_required);
            return;
        }

        MultiStepRegisterRequest request = createRequest();
        request.setPhoneNumberConfirmationCode(smsConfirmationView.getEnteredCode());
        postMultiStepRequest(request);
    }

    protected void resend() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.reg_resend_sms_confirm)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // Resend uses its own step constant instead of getCurrentStep, and carries the
                    // registration id as the phone number.
                    MultiStepRegisterRequest request = createRequest(AbstractRegActivity.STEP_PHONE_NUMBER_CONFIRMATION_RESEND);
                    request.setPhoneNumber(lastResponse.getRegistrationId());
                    postMultiStepRequest(request);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 asks for no special hide behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setLastSendDate(Long lastSendDate) {
        this.lastSendDate = lastSendDate;
    }

    public void setResendAfterTime(Long resendAfterTime) {
        this.resendAfterTime = resendAfterTime;
    }

    @Override
    protected String getCurrentStep() {
        return AbstractRegActivity.STEP_PHONE_NUMBER_CONFIRMATION;
    }

}
