/*
 * Shows a fare summary dialog that cannot be cancelled, for a finished trip, lets the passenger
 * choose a payment provider or a saved card, and sends a pay or cancel answer to the server. The
 * fragment inflates its own layout in onCreateDialog and keeps it in the view field, which the
 * overridden getView and onCreateView both return, so the injected views belong to that same
 * layout. onAfterViews fills in addresses, distance and amounts, picks a default provider and
 * wires the listeners. onShow replaces the button handlers so that a tap sends a request instead
 * of closing the dialog. Approval of each provider's privacy statement is stored in shared
 * preferences and gates the positive button, and server replies are passed on to the
 * PaymentProcessListener.
 */
package com.sl.orderclient.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norbelor.payment.v2.request.option.OneClickPaymentOption;
import com.norbelor.payment.v2.response.PaymentCard;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.PaymentCardItem;
import com.sl.orderclient.models.PaymentOption;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.enums.PaymentAnswer;
import com.sl.orderclient.models.enums.PaymentProvider;
import com.sl.orderclient.models.exchanges.BaseRequest;
import com.sl.orderclient.models.exchanges.OrderClientPaymentRequest;
import com.sl.orderclient.models.exchanges.OrderClientPaymentResponse;
import com.sl.orderclient.models.exchanges.PaymentCardResponse;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SystemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

/**
 * AndroidAnnotations generates the subclass that injects the views, beans, preferences and
 * argument below. The class is its own listener for the privacy switch and for the dialog being
 * shown.
 */
@EFragment
public class FareSummaryDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnShowListener {

    public static final String TAG = FareSummaryDialog.class.getName();
    /**
     * Layout inflated in onCreateDialog. It is null until then, and getView returns it, so nothing
     * may read views before the dialog is created.
     */
    private View view;
    private PaymentProcessListener paymentProcessListener;
    /**
     * Saved card chosen through the spinner listener, together with its password. It is null when
     * no card is chosen, and sendPaymentAnswer requires it when paying with a saved card.
     */
    private OneClickPaymentOption oneClickPaymentOption;

    @ViewById
    protected TextView departureAddressTextView;

    @ViewById
    protected TextView arrivalAddressTextView;

    @ViewById
    protected TextView distanceTextView;

    @ViewById
    protected TextView summaryInfo;

    @ViewById
    protected TextView amountTextView;

    @ViewById
    protected LinearLayout savedCardsPaymentLayout;

    @ViewById
    protected LinearLayout simpleOption;

    @ViewById
    protected LinearLayout paypalOption;

    @ViewById
    protected LinearLayout providerDataLayout;

    @ViewById
    protected LinearLayout twoStepDataLayout;

    @ViewById
    protected RadioGroupPlus providerOption;

    @ViewById
    protected TextView privacyStatementText;

    @ViewById
    protected SwitchCompat privacyStatementSwitch;

    @ViewById
    protected RadioGroup onlinePaymentOption;

    @ViewById
    protected RadioButton payWithSavedCards;

    @ViewById
    protected RadioButton enterCardData;

    @ViewById
    protected Spinner cardsSpinner;

    @ViewById
    protected AppCompatTextView fare;

    @ViewById
    protected AppCompatTextView depositAmount;

    @Bean
    protected AddressHelper addressHelper;

    @Bean
    protected RequestHelper requestHelper;

    @Bean
    protected PaymentRequestService paymentRequestService;

    @Pref
    protected MyPrefs_ prefs;

    /**
     * Trip data passed as a fragment argument. Its provider set, amounts and currency drive the
     * whole layout, and onAfterViews reads it without a null check.
     */
    @FragmentArg
    protected TaskPaymentData paymentData;

    /**
     * Wraps the freshly inflated layout in an AlertDialog. Both buttons get null listeners here
     * because onShow attaches the real ones. Cancelling is turned off on both the fragment and the
     * builder, so back presses and outside taps leave it open. Throws when no live activity is
     * attached.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.rounded_corner_alert_dialog);
            LayoutInflater inflater = activity.getLayoutInflater();
            // Must run before builder.setView(getView()), since getView only returns the field set
            // here.
            setView(inflater.inflate(R.layout.fare_summary_fragment, null));
            setCancelable(false);

            builder.setView(getView())
                    .setCancelable(false)
                    .setTitle(R.string.fare_summary_dialog_title)
                    .setView(getView())
                    .setPositiveButton(R.string.fare_summary_pay, null)
                    .setNegativeButton(R.string.fare_summary_dismiss, null);

            AlertDialog dialog = builder.create();
            // Button handlers are attached in onShow, because the buttons can be fetched from the
            // dialog once it is shown.
            dialog.setOnShowListener(this);

            return dialog;
        }

        throw new IllegalArgumentException("Fragment activity must not be null..");
    }

    /**
     * Returns the stored layout instead of inflating a second one, so the fragment view and the
     * dialog content are the same instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getView();
    }

    /**
     * Reloads the saved card list on every resume, for example after returning from an external
     * browser opened by a logo click.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPaymentCardList();
    }

    @AfterViews
    protected void onAfterViews() {
        // Only rows for SIMPLE and PAYPAL are made visible. Any other provider in the set has no
        // row and is ignored.
        for(PaymentProvider provider : paymentData.getAvailableProviders()) {
            switch (provider) {
                case SIMPLE:
                    simpleOption.setVisibility(View.VISIBLE);
                    break;
                case PAYPAL:
                    paypalOption.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Has to run before getSelectedPaymentProvider, which reads the checked radio id. With
        // several providers and no SIMPLE among them nothing is checked, and the whole setup below
        // is skipped with a warning.
        updateDefaultOption(paymentData.getAvailableProviders());

        PaymentProvider selectedPaymentProvider = getSelectedPaymentProvider();
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && selectedPaymentProvider != null) {
            // The regulation string is found by a name built from the provider, so PAYPAL looks up
            // "fare_summary_paypal_regulation". Each provider therefore needs a string resource of
            // that form.
            int regulationLinkId = getResources().getIdentifier("fare_summary_"
                            + selectedPaymentProvider.name().toLowerCase() + "_regulation",
                    "string", getActivity().getPackageName());
            String regulationLink = getString(regulationLinkId);
            // A fixed anchor is appended to the stored privacy link before both links are placed
            // into the HTML template.
            String privacyStatementLink = prefs.privacyStatementLink().get() + "#otpmobildtd";
            privacyStatementText.setText(Html.fromHtml(getResources().getString(R.string.fare_summary_privacy_statement,
                    privacyStatementLink, regulationLink)));
            // LinkMovementMethod makes the anchors in the rendered HTML clickable.
            privacyStatementText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyStatementSwitch.setMovementMethod(LinkMovementMethod.getInstance());
            privacyStatementSwitch.setOnCheckedChangeListener(this);
            // The listener is attached first, so this sync can fire onCheckedChanged. That writes
            // the same value back and refreshes the positive button.
            updatePrivacyStatementSwitchState();

            GeoLocation departureGeoLocation = addressHelper.getGeoLocationFromAddress(paymentData.getDeparture());
            departureAddressTextView.setText(addressHelper.formattedAddress(departureGeoLocation));

            GeoLocation arrivalGeoLocation = addressHelper.getGeoLocationFromAddress(paymentData.getArrival());
            arrivalAddressTextView.setText(addressHelper.formattedAddress(arrivalGeoLocation));

            // Formats with one decimal in the default locale, so 12.34 with unit km gives "12.3
            // km", or "12,3 km" in a locale that uses a decimal comma.
            distanceTextView.setText(String.format(Locale.getDefault(), "%.1f %s", paymentData.getDistanceTraveledLength(),
                    paymentData.getDistanceTraveledUnit()));

            // With no deposit (null or zero) this is a one-step payment: the fare and deposit
            // breakdown is hidden and the full travel cost is shown.
            if (paymentData.getAlreadyPaidAmount() == null ||
                paymentData.getAlreadyPaidAmount().compareTo(BigDecimal.ZERO) == 0) {
                twoStepDataLayout.setVisibility(View.GONE);
                amountTextView.setText(String.format(Locale.getDefault(), "%.1f %s", paymentData.getTravelCost(),
                        paymentData.getCurrency()));
            } else {
                fare.setText(String.format(Locale.getDefault(), "%.1f %s", paymentData.getTravelCost(),
                        paymentData.getCurrency()));
                depositAmount.setText(String.format(Locale.getDefault(), "%.1f %s",
                        paymentData.getAlreadyPaidAmount(),
                                                        paymentData.getCurrency()));

                // Remaining amount is the cost minus the deposit. ZERO.compareTo gives -1 when
                // something is still owed. A cost of 3000 with a deposit of 2000 leaves 1000: the
                // red notice shows and the providers stay visible. With a deposit of 3500 the
                // result is -500, which takes case 1: the provider section is hidden and "-500.0"
                // is shown with the green captured message.
                BigDecimal amount = paymentData.getTravelCost().subtract(paymentData.getAlreadyPaidAmount());
                switch (BigDecimal.ZERO.compareTo(amount)) {
                    case -1:
                        amountTextView.setText(String.format(Locale.getDefault(), "%.1f %s", amount,
                                paymentData.getCurrency()));
                        summaryInfo.setText(getString(R.string.fare_summary_deposited_amount_not_enough));
                        summaryInfo.setTextColor(getResources().getColor(R.color.primary_red));
                        break;
                    case 0:
                    case 1:
                        providerDataLayout.setVisibility(View.GONE);
                        summaryInfo.setText(getString(R.string.fare_summary_fare_has_been_captured));
                        amountTextView.setText(String.format(Locale.getDefault(), "%.1f %s", amount, paymentData.getCurrency()));
                        summaryInfo.setTextColor(getResources().getColor(R.color.primary_green));
                        break;
                }
            }

            // Changing the provider loads that provider's own stored approval into the switch.
            providerOption.setOnCheckedChangeListener(new RadioGroupPlus.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroupPlus radioGroupPlus, @IdRes int checkedId) {
                    updatePrivacyStatementSwitchState();
                }
            });

            // Swaps between the saved-card spinner and the provider radio group. Any other id
            // leaves both as they are.
            onlinePaymentOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    switch (checkedId) {
                        case R.id.enter_card_data:
                            savedCardsPaymentLayout.setVisibility(View.GONE);
                            providerOption.setVisibility(View.VISIBLE);
                            break;
                        case R.id.pay_with_saved_cards:
                            providerOption.setVisibility(View.GONE);
                            savedCardsPaymentLayout.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            // The listener passes back a one-click option through enterPassword, which is kept for
            // sendPaymentAnswer. deselect clears it and moves the spinner back to the placeholder
            // at index 0.
            CardItemSelectedListener listener = new CardItemSelectedListener(getContext()) {
                @Override
                public void enterPassword(OneClickPaymentOption oneClickPaymentOption) {
                    FareSummaryDialog.this.oneClickPaymentOption = oneClickPaymentOption;
                }

                @Override
                public void deselect() {
                    oneClickPaymentOption = null;
                    cardsSpinner.setSelection(0);
                }
            };
            cardsSpinner.setOnItemSelectedListener(listener);
        } else {
            Log.w(TAG, "FragmentActivity or selected provider object must be not null!");
        }
    }

    /**
     * With one provider, its radio is checked. With several, SIMPLE is preferred when present, and
     * otherwise nothing is checked. An empty set also leaves nothing checked.
     */
    private void updateDefaultOption(Set<PaymentProvider> availableProviders) {
        if (availableProviders.size() == 1) {
            PaymentProvider provider = availableProviders.iterator().next();
            switch(provider) {
                case SIMPLE:
                    providerOption.check(R.id.simple_option);
                    break;
                case PAYPAL:
                    providerOption.check(R.id.paypal_option);
                    break;
                default:
                    break;
            }
        } else if (availableProviders.size() > 1 && availableProviders.contains(PaymentProvider.SIMPLE)) {
            providerOption.check(R.id.simple_option);
        }
    }

    /**
     * Binds a fixed answer to a click handler. onShow uses it for PAY on the positive button and
     * CANCEL on the negative one.
     */
    private View.OnClickListener buildOnClickListener(final PaymentAnswer paymentAnswer) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPaymentAnswer(paymentAnswer);
            }
        };
    }

    /**
     * Builds the request from the task id, the answer, the selected provider (null when none is
     * checked) and urh. Card data is added only when paying with the provider section visible and
     * the saved-card radio checked. A missing card, id or password shows a toast and returns
     * before any request is sent, leaving the buttons enabled.
     */
    private void sendPaymentAnswer(PaymentAnswer paymentAnswer) {
        PaymentProvider selectedPaymentProvider = getSelectedPaymentProvider();
        final OrderClientPaymentRequest request = new OrderClientPaymentRequest();
        request.setTaskId(paymentData.getTaskId());
        request.setAnswer(paymentAnswer);
        request.setPaymentProvider(selectedPaymentProvider);
        request.setUrh(paymentData.getUrh());
        if (PaymentAnswer.PAY.equals(paymentAnswer)
                && providerDataLayout.getVisibility() == View.VISIBLE
                && onlinePaymentOption.getCheckedRadioButtonId() == R.id.pay_with_saved_cards) {
            if (oneClickPaymentOption == null ||
                    !StringUtils.isNotEmpty(oneClickPaymentOption.getCardId()) ||
                    !StringUtils.isNotEmpty(oneClickPaymentOption.getCardPassword())) {
                showToast(R.string.editorderactivity_required_card_selection);
                return;
            }

            // Browser details are set on the option before it is wrapped and serialized to a JSON
            // string field of the request.
            oneClickPaymentOption.setBrowser(SystemUtil.buildBrowser(getContext()));
            PaymentOption paymentOption = new PaymentOption(oneClickPaymentOption);

            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(paymentOption);
            request.setPaymentOptions(json);
        }

        // Disables both buttons so a second tap cannot send another request while this one runs.
        // The callback enables them again on a handled error, or when the activity is gone.
        updateDialogButtonsStatus(false);

        paymentRequestService.sendPaymentRequest(buildPaymentRequestCallback(request), request);
    }

    /**
     * On success, a PAY that the server marks as failed shows a toast and reports a dismissal. A
     * successful PAY with a payment URL opens PaymentPageDialog with that URL and the original
     * request; without a URL, the payment is reported as ended successfully. The PAY branch calls
     * the listener directly, so one must be set before paying. CANCEL reports a dismissal only
     * when a listener exists.
     */
    private RequestHelper.RequestCallback<OrderClientPaymentResponse> buildPaymentRequestCallback(final OrderClientPaymentRequest orderClientPaymentRequest) {
        return new RequestHelper.RequestCallback<OrderClientPaymentResponse>() {
            @Override
            public void successful(OrderClientPaymentResponse response) {
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (activity.isFinishing()) {
                        return;
                    }

                    if (PaymentAnswer.PAY.equals(orderClientPaymentRequest.getAnswer())) {
                        if (Boolean.FALSE.equals(response.getSuccess())) {
                            showToast(R.string.fare_summary_cannot_execute_function);
                            getPaymentProcessListener().onDismissPayment();
                        } else {
                            if (response.getDepositResponse() != null && response.getDepositResponse().getPaymentUrl() != null) {
                                PaymentPageDialog paymentPageDialog = PaymentPageDialog_.builder()
                                        .initialUrl(response.getDepositResponse().getPaymentUrl())
                                        .paymentRequest(orderClientPaymentRequest)
                                        .build();
                                paymentPageDialog.setPaymentProcessListener(getPaymentProcessListener());
                                paymentPageDialog.show(activity.getSupportFragmentManager(), PaymentPageDialog.TAG);
                            } else {
                                getPaymentProcessListener().onEndPaymentEvent(true);
                                showToast(R.string.fare_summary_successfully_paid);
                            }
                        }
                    } else if (PaymentAnswer.CANCEL.equals(orderClientPaymentRequest.getAnswer())) {
                        if (getPaymentProcessListener() != null) {
                            getPaymentProcessListener().onDismissPayment();
                        }
                    }

                    // Runs after any payment page has been shown, so that page replaces this
                    // dialog. It runs for every answer once an activity is attached.
                    FareSummaryDialog.this.dismiss();
                } else {
                    updateDialogButtonsStatus(true);
                    Log.w(TAG, "FragmentActivity object must be not null!");
                }
            }

            // The "payment_failed" message also clears the chosen card, so the card and password
            // must be entered again. Any other message only shows a generic error.
            @Override
            public void handledError(String errorMessage) {
                updateDialogButtonsStatus(true);
                if ("payment_failed".equals(errorMessage)) {
                    showToast(R.string.payment_failed);
                    resetSelectedCard();
                } else {
                    showToast(R.string.fare_summary_cannot_execute_function);
                }
            }
        };
    }

    /**
     * Uses the current activity as the toast context.
     */
    protected void showToast(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the switch value as the approval of the currently selected provider, then enables or
     * disables the positive button to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        setApprovedPrivacyStatement(value);
        updateApproveButtonState();
    }

    /**
     * Opens the payment information link from a string resource with an ACTION_VIEW intent.
     */
    @Click
    protected void onSimplePayLogoClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.online_payment_simple_information)));
        startActivity(intent);
    }

    /**
     * Same target as the other SIMPLE logo, used for the logo in the saved-card section.
     */
    @Click
    protected void onSavedCardSimplePayLogoClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.online_payment_simple_information)));
        startActivity(intent);
    }

    /**
     * Opens the PAYPAL regulation link, the same resource that onAfterViews builds by name for
     * that provider.
     */
    @Click
    protected void onPayPalLogoClick() {
        Intent paypalIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.fare_summary_paypal_regulation)));
        startActivity(paypalIntent);
    }

    /**
     * The switch mirrors the stored approval of whichever provider is checked, and is forced on
     * when none is.
     */
    private void updatePrivacyStatementSwitchState() {
        privacyStatementSwitch.setChecked(isApprovedPrivacyStatement());
    }

    /**
     * Both the dialog and its button are checked for null, since they may not exist yet. The
     * button is enabled exactly when the current provider's statement is approved.
     */
    private void updateApproveButtonState() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Button approveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            if (approveButton != null) {
                approveButton.setEnabled(isApprovedPrivacyStatement());
            }
        }
    }

    /**
     * When the remaining amount is zero or negative, the positive label changes to confirm because
     * nothing more is charged. Real handlers replace the defaults so the dialog stays open after a
     * tap.
     */
    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // A missing deposit counts as nothing paid yet
        BigDecimal alreadyPaidAmount = paymentData.getAlreadyPaidAmount() != null
                ? paymentData.getAlreadyPaidAmount() : BigDecimal.ZERO;
        BigDecimal amount = paymentData.getTravelCost().subtract(alreadyPaidAmount);
        switch (BigDecimal.ZERO.compareTo(amount)) {
            case 0:
            case 1:
                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.fare_summary_dialog_confirm);
                break;
        }
        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(buildOnClickListener(PaymentAnswer.PAY));
        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(buildOnClickListener(PaymentAnswer.CANCEL));

        // Approval gates the button only when nothing has been paid yet. With a deposit of 2000,
        // the positive button starts enabled whatever the stored approval is, until the switch is
        // toggled.
        if (BigDecimal.ZERO.compareTo(alreadyPaidAmount) == 0) {
            updateApproveButtonState();
        }
    }

    /**
     * Sets both buttons together. Without a dialog it only logs a warning.
     */
    protected void updateDialogButtonsStatus(boolean active) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(active);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(active);
        } else {
            Log.w(TAG, "Cannot update dialog buttons state!");
        }
    }

    /**
     * Maps the checked radio id to a provider. No selection (-1) or any other id gives null.
     */
    private PaymentProvider getSelectedPaymentProvider() {
        int id = providerOption.getCheckedRadioButtonId();

        PaymentProvider paymentProvider = null;
        switch (id) {
            case R.id.simple_option:
                paymentProvider = PaymentProvider.SIMPLE;
                break;
            case R.id.paypal_option:
                paymentProvider = PaymentProvider.PAYPAL;
                break;
        }

        return paymentProvider;
    }

    /**
     * A null provider counts as approved, so the positive button is never blocked when no provider
     * is selected.
     */
    private boolean isApprovedPrivacyStatement() {
        boolean result = false;
        PaymentProvider selectedPaymentProvider = getSelectedPaymentProvider();
        if (selectedPaymentProvider != null) {
            switch (selectedPaymentProvider) {
                case SIMPLE:
                    result = prefs.approvedSimplePayPrivacyStatement().get();
                    break;
                case PAYPAL:
                    result = prefs.approvedPayPalPrivacyStatement().get();
                    break;
                default:
                    break;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Saves the approval per provider. With no provider selected the value is dropped.
     */
    private void setApprovedPrivacyStatement(boolean state) {
        PaymentProvider selectedPaymentProvider = getSelectedPaymentProvider();
        if (selectedPaymentProvider != null) {
            switch (selectedPaymentProvider) {
                case SIMPLE:
                    prefs.approvedSimplePayPrivacyStatement().put(state);
                    break;
                case PAYPAL:
                    prefs.approvedPayPalPrivacyStatement().put(state);
                    break;
            }
        }
    }

    /**
     * Returns the layout built in onCreateDialog instead of the framework-managed view. Injection
     * and onCreateView rely on this.
     */
    @Override
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public PaymentProcessListener getPaymentProcessListener() {
        return paymentProcessListener;
    }

    public void setPaymentProcessListener(PaymentProcessListener paymentProcessListener) {
        this.paymentProcessListener = paymentProcessListener;
    }

    /**
     * Does nothing while online payment is disabled in preferences. Otherwise it posts an empty
     * base request as JSON to the card list URL. Every failure shows a toast, and success fills
     * the spinner.
     */
    protected void loadPaymentCardList() {
        if (!prefs.onlinePaymentEnabled().get()) {
            return;
        }
        requestHelper.sendHTTPPost(BeanLocator.getAuthGetPaymentCardListServletUrl(),
                new GsonBuilder().create().toJson(new BaseRequest()), true, new RequestHelper.RequestCallback<PaymentCardResponse>() {
                    @Override
                    public void communicationError() {
                        showToast(R.string.internalerr);
                    }

                    @Override
                    public void handledError(String message) {
                        showToast(R.string.internalerr);
                    }

                    @Override
                    public void networkError() {
                        showToast(R.string.errorconn);
                    }

                    @Override
                    public void successful(PaymentCardResponse response) {
                        updateCardsSpinnerItems(response.getCards());
                    }
                }, PaymentCardResponse.class);
    }

    /**
     * Each card is wrapped and a placeholder is inserted at index 0, so position 0 always means no
     * card; deselect and resetSelectedCard rely on this. An empty list disables the saved-card
     * option and checks card entry instead, which also shows the provider options through the
     * group listener.
     */
    protected void updateCardsSpinnerItems(List<PaymentCard> paymentCardItems) {
        if (!paymentCardItems.isEmpty()) {
            List<PaymentCardItem> spinnerItems = new ArrayList<>();
            for (PaymentCard item : paymentCardItems) {
                spinnerItems.add(new PaymentCardItem(item));
            }
            spinnerItems.add(0, new PaymentCardItem(getString(R.string.please_select)));
            ArrayAdapter<PaymentCardItem> dataAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, spinnerItems);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            cardsSpinner.setAdapter(dataAdapter);
            payWithSavedCards.setEnabled(true);
        } else {
            payWithSavedCards.setEnabled(false);
            enterCardData.toggle();
        }
    }

    /**
     * Moves the spinner back to the placeholder and replaces the stored option with a fresh
     * instance, dropping the card and password that failed.
     */
    protected void resetSelectedCard() {
        cardsSpinner.setSelection(0);
        oneClickPaymentOption = new OneClickPaymentOption();
    }
}
