/*
 * Shows a one-time welcome dialog that invites users without a payment card to register one.
 * showRegisterPaymentCardsDialogIfNeeded runs off the main thread. It returns at once when the
 * preference flag is off; otherwise it fetches the card list from the server. An empty list leads
 * to showRegisterCardDialog on the UI thread. That method clears the flag, so later calls return
 * early.
 */
package com.sl.orderclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.NewOrderMapActivity;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.BaseRequest;
import com.sl.orderclient.models.exchanges.PaymentCardResponse;
import com.sl.orderclient.payment.card.PaymentCardListActivity_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class RegisterNewPaymentCardBean {

    private static final String LOG_TAG = "TAG_REGISTER_CARD";

    @Pref
    protected MyPrefs_ myPrefs;

    @Bean
    protected RequestHelper requestHelper;

    @RootContext
    protected Activity context;

    @Background
    public void showRegisterPaymentCardsDialogIfNeeded() {
        // The flag gate comes before the network call, so users who have already seen the dialog
        // cause no request.
        if (!myPrefs.showRegisterPaymentCards().get()) {
            return;
        }

        // The request body is the JSON of a plain BaseRequest with no extra fields.
        String url = BeanLocator.getAuthGetPaymentCardListServletUrl();

        BaseRequest request = new BaseRequest();
        Gson gson = new GsonBuilder().create();

        String requestMessage = gson.toJson(request);

        requestHelper.sendHTTPPost(url, requestMessage, true, new RequestHelper.RequestCallback<PaymentCardResponse>() {

            @Override
            public void successful(PaymentCardResponse paymentCardResponse) {
                // Only an empty card list triggers the dialog; any existing card means nothing is
                // shown.
                if (paymentCardResponse.getCards().isEmpty()) {
                    showRegisterCardDialog();
                }
            }

            // The cast requires the root activity to be a NewOrderMapActivity whenever an error
            // toast is shown here.
            @Override
            public void networkError() {
                ((NewOrderMapActivity) context).showToast(context.getString(R.string.errorconn), Toast.LENGTH_LONG);
            }

            @Override
            public void communicationError() {
                Log.d(LOG_TAG, "Error fetching payment cards");
            }

            @Override
            public void handledError(String msg) {
                ((NewOrderMapActivity) context).showToast(msg, Toast.LENGTH_LONG);
            }

            @Override
            public void finallyRequest() {
            }
        }, PaymentCardResponse.class);

    }

    /**
     * The dialog is built with the activity as its context, so this method must run on the UI
     * thread.
     */
    @UiThread
    protected void showRegisterCardDialog() {
        TextView msg = new TextView(context);
        // The top padding of 30 is in raw pixels, not dp.
        msg.setPadding(0, 30, 0, 0);
        msg.setText(R.string.register_payment_card_message);
        msg.setGravity(Gravity.CENTER_HORIZONTAL);

        new AlertDialog.Builder(context)
            .setTitle(R.string.welcome)
            .setView(msg)
            .setPositiveButton(R.string.register_card, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The showRegister extra set to true asks the card list screen to open in
                // registration mode.
                context.startActivity(PaymentCardListActivity_.intent(context).extra("showRegister", true).get());
            }
            }).setNegativeButton(R.string.register_not_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
            }).create().show();

        // The flag is cleared as soon as the dialog is shown, whichever button is pressed later,
        // so the invitation does not come back.
        myPrefs.showRegisterPaymentCards().put(false);
    }
}
