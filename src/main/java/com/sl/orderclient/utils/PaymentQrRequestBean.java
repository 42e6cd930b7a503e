/*
 * Uploads the text of a scanned payment QR code to the server and reports the outcome to the user.
 * A caller passes the scan result to onScanResult, which serializes the text as a
 * PaymentQrDataRequest and posts it through RequestHelper. The answer comes back through callbacks
 * that show toasts and hide the progress bar. The progress bar is optional and is attached with
 * setProgressBar before a scan result arrives.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.TaskPaymentClientAnswer;
import com.sl.orderclient.models.exchanges.PaymentQrDataRequest;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class PaymentQrRequestBean {
    private final String LOG_TAG = getClass().getSimpleName();

    @RootContext
    protected Activity ctx;

    @Bean
    protected RequestHelper requestHelper;

    /**
     * Optional; while it is null, showProgressBar does nothing, so uploads still run without a
     * visible indicator.
     */
    private ProgressBar progressBar;

    /**
     * Only a resultCode equal to Activity.RESULT_OK starts the upload; every other value falls
     * through and nothing is sent. The scanned text arrives in resultData.
     */
    public void onScanResult(final int resultCode, final Intent data, String resultData) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The indicator is shown before the request starts and is hidden only in
                // finallyRequest.
                showProgressBar(true);
                PaymentQrDataRequest paymentQrDataRequest = new PaymentQrDataRequest();
                paymentQrDataRequest.setQrData(resultData);
                Gson gson = new Gson();
                String json = gson.toJson(paymentQrDataRequest);
                // The QR text travels as the JSON of a PaymentQrDataRequest, and the reply is
                // parsed into a TaskPaymentClientAnswer.
                requestHelper.sendHTTPPost(BeanLocator.getOrderClientSendPaymentUrl(), json, true, new RequestHelper.RequestCallback<TaskPaymentClientAnswer>() {

                    @Override
                    public void successful(TaskPaymentClientAnswer taskPaymentClientAnswer) {
                        // Once the activity is finishing, the result is dropped so no toast is
                        // raised for a screen that is closing.
                        if (ctx.isFinishing()) {
                            return;
                        }
                        // Comparing against Boolean.TRUE treats a null flag the same as false, so
                        // both lead to the error toast.
                        if (Boolean.TRUE.equals(taskPaymentClientAnswer.getReceivePaymentDataSuccess())) {
                            showToast(ctx.getString(R.string.success_posting_qrcode), Toast.LENGTH_LONG);
                        } else {
                            showToast(ctx.getString(R.string.error_posting_qrcode), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void finallyRequest() {
                        if (ctx.isFinishing()) {
                            return;
                        }
                        // Skipped while the activity is finishing; otherwise this hides the
                        // indicator after every outcome.
                        showProgressBar(false);
                    }

                    @Override
                    public void communicationError() {
                        // Unlike the success path, the error callbacks show their toast without
                        // checking whether the activity is finishing.
                        showToast(ctx.getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void handledError(final String msg) {
                        // The server message in msg is not shown; the user gets the same generic
                        // internal-error text as for a communication error.
                        showToast(ctx.getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void networkError() {
                        showToast(ctx.getString(R.string.errorconn), Toast.LENGTH_LONG);
                    }
                }, TaskPaymentClientAnswer.class);
                break;
            default:
                break;
        }
    }

    public void showToast(String message, int duration) {
        Toast.makeText(ctx, message, duration).show();
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar gives up its layout space.
     */
    public void showProgressBar(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
