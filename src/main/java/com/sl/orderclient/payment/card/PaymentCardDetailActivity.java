/*
 * Shows one saved payment card and lets the user edit its billing address or delete it.
 * onAfterViews sets up the toolbar and, when a card is present, fills in the masked number, the
 * two-digit expiry month and year and any non-blank address fields. Delete asks for confirmation
 * and then sends a CardDeleteRequest; edit opens a PaymentCardDialog whose result comes back
 * through onUpdateDialogComplete and is sent as a CardUpdateRequest. Each success shows a toast
 * and leaves the screen through onBackPressed. The views, services and card are assigned outside
 * this class, by PaymentCardDetailActivity_, before onAfterViews runs.
 */
package com.sl.orderclient.payment.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.util.Strings;
import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.TaxiUser;
import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.models.exchanges.CardDeleteRequest;
import com.sl.orderclient.models.exchanges.CardUpdateRequest;
import com.sl.orderclient.payment.PaymentRequestService;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.SessionChecker;

import java.util.Calendar;

public class PaymentCardDetailActivity extends AppCompatActivity {

    private static final String LOG_TAG = PaymentCardDetailActivity.class.getSimpleName();

    protected PaymentCard card;
    protected TaxiUser user;

    protected TextView cardCountryTextView;
    protected TextView cardStateTextView;
    protected TextView cardZipTextView;
    protected TextView cardCityTextView;
    protected TextView cardAddressTextView;

    protected TextView cardNumberLabel;
    protected TextView cardExpirationYearLabel;
    protected TextView cardExpirationMonthLabel;
    protected Toolbar toolbar;

    protected PaymentRequestService paymentRequestService;
    protected SessionChecker sessionChecker;
    protected MaintenanceChecker maintenanceChecker;

    /**
     * Last edit dialog opened by onEditClick; onCardUpdateSuccess dismisses it if it is still
     * visible.
     */
    private PaymentCardDialog dialog;

    /**
     * The toolbar's up arrow behaves like Back; other items get the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Maintenance and session checks run on every resume, not only on first start.
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
    }

    protected void onAfterViews() {
        toolbar.setTitle(R.string.payment_card_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a card only the toolbar is set up, and all card views keep their layout text.
        if (card == null) {
            return;
        }

        cardNumberLabel.setText(card.getConcealedCardNumber());

        final Calendar expDate = Calendar.getInstance();
        expDate.setTime(card.getExpirationDate());
        // Calendar months start at 0, so a March expiry gives 2, shown as "03"; a year of 2027
        // becomes "27" once its first two digits are dropped.
        cardExpirationMonthLabel.setText(String.format("%02d", expDate.get(Calendar.MONTH) + 1));
        cardExpirationYearLabel.setText(String.valueOf(expDate.get(Calendar.YEAR)).substring(2));

        // Blank or whitespace-only values are skipped, leaving the text the layout gave that view.
        if (!Strings.isEmptyOrWhitespace(card.getAddress())) {
            cardAddressTextView.setText(card.getAddress());
        }
        if (!Strings.isEmptyOrWhitespace(card.getCity())) {
            cardCityTextView.setText(card.getCity());
        }
        if (!Strings.isEmptyOrWhitespace(card.getCountryCode())) {
            cardCountryTextView.setText(card.getCountryCode());
        }
        if (!Strings.isEmptyOrWhitespace(card.getState())) {
            cardStateTextView.setText(card.getState());
        }
        if (!Strings.isEmptyOrWhitespace(card.getZip())) {
            cardZipTextView.setText(card.getZip());
        }
    }

    protected void onDeleteClick() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.delete_card_question)
                .setNegativeButton(R.string.general_cancel, null)
                .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        CardDeleteRequest deleteRequest = new CardDeleteRequest();
                        // Only the card id is sent with the delete request.
                        deleteRequest.setCardId(card.getCardId());

                        paymentRequestService.sendCardDeleteRequest(new RequestHelper.RequestCallback<BaseResponse>() {

                            @Override
                            public void handledError(String errorMessage) {
                                showToast(R.string.errorconn);
                            }

                            @Override
                            public void successful(BaseResponse result) {
                                showToast(R.string.card_deleted);
                                onCardDeleteSuccess();
                            }

                            @Override
                            public void finallyRequest() {
                                // Here dialog is the confirmation DialogInterface passed to
                                // onClick, not the dialog field; it is dismissed after either
                                // outcome.
                                dialog.dismiss();
                            }
                        }, deleteRequest);
                    }
                }).show();
    }

    protected void onEditClick() {
        // A new dialog is built on each click and replaces the stored reference.
        dialog = PaymentCardDialog_.builder().paymentCard(card).build();
        dialog.show(getSupportFragmentManager(), PaymentCardDialog.TAG);
    }

    /**
     * Receives the address changes entered in the edit dialog; on error only the connection toast
     * is shown.
     */
    public void onUpdateDialogComplete(CardUpdateRequest updateRequest) {
        paymentRequestService.sendCardUpdateRequest(new RequestHelper.RequestCallback<BaseResponse>() {

            @Override
            public void handledError(String errorMessage) {
                showToast(R.string.errorconn);
            }

            @Override
            public void successful(BaseResponse result) {
                showToast(R.string.card_updated);
                onCardUpdateSuccess();
            }

        }, updateRequest);
    }

    protected void onCardUpdateSuccess() {
        // The isVisible check skips a dialog that was never shown or is already gone.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }
        onBackPressed();
    }

    protected void onCardDeleteSuccess() {
        onBackPressed();
    }

    protected void showToast(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
    }
}
