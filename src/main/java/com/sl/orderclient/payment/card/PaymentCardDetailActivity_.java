/*
 * Adds view binding, extra injection, service setup and main-thread hand-offs to
 * PaymentCardDetailActivity. onCreate creates the session, maintenance and payment services, reads
 * the card and user extras, and then sets the paymentcard_detail_activity layout. setContentView
 * fires the notifier, and onViewChanged then binds every view and both buttons before calling
 * onAfterViews. The toast and the two success steps are queued on the main thread, so the request
 * callbacks can call them from any thread. IntentBuilder_ writes the extras that this class reads
 * back.
 */
package com.sl.orderclient.payment.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.R;
import com.sl.orderclient.models.TaxiUser;
import com.sl.orderclient.payment.PaymentRequestService_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.SessionChecker_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentCardDetailActivity_ extends PaymentCardDetailActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Intent extra keys written by IntentBuilder_ and read back by injectExtras_.
     */
    public static final String CARD_EXTRA = "card";
    public static final String USER_EXTRA = "user";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier becomes current so that init_ registers on it, and the previous
        // one is restored afterwards. setContentView comes after that, so the layout and
        // onAfterViews run only once the extras are injected and the services exist.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.paymentcard_detail_activity);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's current content, returning null for ids not in that layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each service gets this activity as its context and no root fragment.
        sessionChecker = SessionChecker_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        paymentRequestService = PaymentRequestService_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload rebinds the views and reruns onAfterViews, so replacing the
        // content view repeats the whole setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.general_toolbar);
        cardCountryTextView = (TextView) hasViews.internalFindViewById(R.id.card_country_tv);
        cardStateTextView = (TextView) hasViews.internalFindViewById(R.id.card_state_tv);
        cardZipTextView = (TextView) hasViews.internalFindViewById(R.id.card_zip_tv);
        cardCityTextView = (TextView) hasViews.internalFindViewById(R.id.card_city_tv);
        cardAddressTextView = (TextView) hasViews.internalFindViewById(R.id.card_address_tv);
        cardNumberLabel = (TextView) hasViews.internalFindViewById(R.id.creditcard_card_number_label);
        cardExpirationYearLabel = (TextView) hasViews.internalFindViewById(R.id.creditcard_expiration_y_label);
        cardExpirationMonthLabel = (TextView) hasViews.internalFindViewById(R.id.creditcard_expirationMLabel);
        View view_btn_delete_card = hasViews.internalFindViewById(R.id.btn_delete_card);
        View view_btn_edit_card = hasViews.internalFindViewById(R.id.btn_edit_card);

        // Both buttons are optional; a missing one gets no listener while the other views are
        // still bound.
        if (view_btn_delete_card != null) {
            view_btn_delete_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    onDeleteClick();
                }
            });
        }
        if (view_btn_edit_card != null) {
            view_btn_edit_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    onEditClick();
                }
            });
        }
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Only keys that are present are read, so a missing card extra leaves card unset and
            // onAfterViews then skips the card details.
            if (extras_.containsKey(CARD_EXTRA)) {
                card = (PaymentCard) extras_.getSerializable(CARD_EXTRA);
            }
            if (extras_.containsKey(USER_EXTRA)) {
                user = (TaxiUser) extras_.getSerializable(USER_EXTRA);
            }
        }
    }

    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // A new intent replaces card and user from its extras; the displayed values change only
        // when onAfterViews runs again.
        injectExtras_();
    }

    @Override
    protected void onCardUpdateSuccess() {
        // The base step is queued on the main thread, so dismissing the dialog and leaving through
        // onBackPressed happen there whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        PaymentCardDetailActivity_.super.onCardUpdateSuccess();
            }
        }, 0L);
    }

    @Override
    protected void onCardDeleteSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        PaymentCardDetailActivity_.super.onCardDeleteSuccess();
            }
        }, 0L);
    }

    @Override
    protected void showToast(final int stringId) {
        // Queued on the main thread like the success steps, so the request callbacks may call it
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        PaymentCardDetailActivity_.super.showToast(stringId);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when present, the result goes back to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentCardDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentCardDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three routes: through the fragment so that it receives the result, through
            // ActivityCompat with lastOptions when the context is an Activity, and otherwise a
            // plain startActivity, where the request code is dropped and no result comes back.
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

        /**
         * Stored under CARD_EXTRA and read back with getSerializable by injectExtras_.
         */
        public IntentBuilder_ card(PaymentCard card) {
            return super.extra(CARD_EXTRA, card);
        }

        public IntentBuilder_ user(TaxiUser user) {
            return super.extra(USER_EXTRA, user);
        }
    }
}
