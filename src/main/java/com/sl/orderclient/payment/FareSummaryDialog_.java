/*
 * Extends FareSummaryDialog with the wiring its fields need. On creation it builds the preferences
 * and helper beans and reads the TaskPaymentData argument. Once the base view exists, it looks up
 * each view field, attaches the three logo click listeners and then calls onAfterViews. The
 * fragment's own OnViewChangedNotifier links these two phases: init_ registers this fragment with
 * it, and onViewCreated fires it. Four base methods are rerouted onto the UI thread and
 * loadPaymentCardList onto a background thread, each still calling the base version.
 */
package com.sl.orderclient.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public final class FareSummaryDialog_
    extends FareSummaryDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by FragmentBuilder_.paymentData, which writes it, and
     * injectFragmentArguments_, which reads it back.
     */
    public final static String PAYMENT_DATA_ARG = "paymentData";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout. It is null before onCreateView and after onDestroyView, and
     * internalFindViewById then returns null.
     */
    private View contentView_;
    /**
     * Bean registry keyed by class, so each class holds at most one bean and a second putBean for
     * the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(
        final Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own so that the registration
        // in init_ lands on onViewChangedNotifier_. init_ runs before super.onCreate, so prefs,
        // the helpers and paymentData are already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(
        int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps whatever root the base class inflated, so the lookups in onViewChanged search
        // inside it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the view hierarchy is gone. onViewChanged fills them
        // again for the next view.
        contentView_ = null;
        departureAddressTextView = null;
        arrivalAddressTextView = null;
        distanceTextView = null;
        amountTextView = null;
        providerOption = null;
        simpleOption = null;
        paypalOption = null;
        privacyStatementSwitch = null;
        privacyStatementText = null;
        twoStepDataLayout = null;
        depositAmount = null;
        fare = null;
        providerDataLayout = null;
        summaryInfo = null;
        onlinePaymentOption = null;
        enterCardData = null;
        payWithSavedCards = null;
        savedCardsPaymentLayout = null;
        cardsSpinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        this.prefs = new MyPrefs_(getActivity());
        // This registration must happen while onCreate has swapped in onViewChangedNotifier_, or
        // onViewCreated would notify nobody.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        this.addressHelper = AddressHelper_.getInstance_(getActivity(), this);
        this.paymentRequestService = PaymentRequestService_.getInstance_(getActivity(), this);
        this.requestHelper = RequestHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(
        View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base onViewCreated has finished, so the base class's
        // own view setup is done before the fields are bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FareSummaryDialog_.FragmentBuilder_ builder() {
        return new FareSummaryDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class was stored. The cast is unchecked, but putBean
        // is the only writer and it pairs each class with an instance of that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the field's type, so a layout view of another type under the same
        // id throws ClassCastException, while a missing id leaves the field null.
        departureAddressTextView = ((TextView) hasViews.internalFindViewById(R.id.departure_address_text_view));
        arrivalAddressTextView = ((TextView) hasViews.internalFindViewById(R.id.arrival_address_text_view));
        distanceTextView = ((TextView) hasViews.internalFindViewById(R.id.distance_address_text_view));
        amountTextView = ((TextView) hasViews.internalFindViewById(R.id.amount_address_text_view));
        providerOption = ((RadioGroupPlus) hasViews.internalFindViewById(R.id.provider_option));
        simpleOption = ((LinearLayout) hasViews.internalFindViewById(R.id.simplepay_layout));
        paypalOption = ((LinearLayout) hasViews.internalFindViewById(R.id.paypal_layout));
        privacyStatementSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.privacy_statement_switch));
        privacyStatementText = ((TextView) hasViews.internalFindViewById(R.id.privacy_statement_text));
        twoStepDataLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.two_step_data_layout));
        depositAmount = ((AppCompatTextView) hasViews.internalFindViewById(R.id.deposit_amount));
        fare = ((AppCompatTextView) hasViews.internalFindViewById(R.id.fare));
        providerDataLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.provider_data_layout));
        summaryInfo = ((TextView) hasViews.internalFindViewById(R.id.summary_info));
        onlinePaymentOption = ((RadioGroup) hasViews.internalFindViewById(R.id.online_payment_option));
        enterCardData = ((RadioButton) hasViews.internalFindViewById(R.id.enter_card_data));
        payWithSavedCards = ((RadioButton) hasViews.internalFindViewById(R.id.pay_with_saved_cards));
        savedCardsPaymentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.saved_cards_payment_layout));
        cardsSpinner = ((Spinner) hasViews.internalFindViewById(R.id.cards));
        // The logos are optional. A click listener is attached only when the view exists in the
        // layout.
        View view_simplepay_logo = hasViews.internalFindViewById(R.id.simplepay_logo);
        View view_paypal_logo = hasViews.internalFindViewById(R.id.paypal_logo);
        View view_saved_card_simplepay_logo = hasViews.internalFindViewById(R.id.saved_card_simplepay_logo);
        if (view_simplepay_logo!= null) {
            view_simplepay_logo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FareSummaryDialog_.this.onSimplePayLogoClick();
                }

            }
            );
        }
        if (view_paypal_logo!= null) {
            view_paypal_logo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FareSummaryDialog_.this.onPayPalLogoClick();
                }

            }
            );
        }
        if (view_saved_card_simplepay_logo!= null) {
            view_saved_card_simplepay_logo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FareSummaryDialog_.this.onSavedCardSimplePayLogoClick();
                }

            }
            );
        }
        // Runs last so that onAfterViews sees all view fields bound and the listeners attached.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // Without arguments or without the key, paymentData keeps its current value, so the dialog
        // receives its data only when built through FragmentBuilder_.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(PAYMENT_DATA_ARG)) {
                paymentData = ((TaskPaymentData) args.getSerializable(PAYMENT_DATA_ARG));
            }
        }
    }

    protected void showToast(final int resourcedId) {
        // Posts to the UI thread with no delay. Calling the base method through super avoids
        // re-entering this override, and the next three methods follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FareSummaryDialog_.super.showToast(resourcedId);
            }

        }
        , 0L);
    }

    protected void updateDialogButtonsStatus(final boolean enable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FareSummaryDialog_.super.updateDialogButtonsStatus(enable);
            }

        }
        , 0L);
    }

    protected void updateCardsSpinnerItems(final List<PaymentCard> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FareSummaryDialog_.super.updateCardsSpinnerItems(items);
            }

        }
        , 0L);
    }

    protected void resetSelectedCard() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FareSummaryDialog_.super.resetSelectedCard();
            }

        }
        , 0L);
    }

    protected void loadPaymentCardList() {
        // Runs the base load off the UI thread. Any Throwable is handed to the default
        // uncaught-exception handler rather than ending silently in the worker task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FareSummaryDialog_.super.loadPaymentCardList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FareSummaryDialog_.FragmentBuilder_, FareSummaryDialog>
    {


        @Override
        public FareSummaryDialog build() {
            // Builds the subclass even though the declared type is FareSummaryDialog, so the
            // created fragment gets all of this wiring.
            FareSummaryDialog_ fragment_ = new FareSummaryDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FareSummaryDialog_.FragmentBuilder_ paymentData(TaskPaymentData paymentData) {
            // Returns the builder so calls can be chained before build.
            args.putSerializable(PAYMENT_DATA_ARG, paymentData);
            return this;
        }

    }

}
