/*
 * Concrete activity built on RegPinCodeActivity with AndroidAnnotations. onCreate injects the
 * helper beans, reads the lastResponse and dataRequest extras, restores saved state and then sets
 * reg_pin_code_layout. Setting the layout fires the OnViewChangedNotifier, and onViewChanged binds
 * the views and click listeners and finally calls afterViews. Saved state also keeps lastSendDate
 * and resendAfterTime, so the resend countdown continues after the activity is recreated. Dialog
 * calls and timer updates are posted to the UI thread, which lets the background timer thread call
 * updateResendTimer. IntentBuilder_ builds start intents that carry the two extras.
 */
package com.sl.orderclient.multireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.LoginHelper_;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.exchanges.MultiStepRegisterRequest;
import com.sl.orderclient.models.exchanges.MultiStepRegisterResponse;
import com.sl.orderclient.utils.BasicParamsBean_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegPinCodeActivity_
        extends RegPinCodeActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key read by injectExtras_ and written by the builder. The same string is also used as
     * the saved-state key.
     */
    public static final String LAST_RESPONSE_EXTRA = "lastResponse";
    public static final String DATA_REQUEST_EXTRA = "dataRequest";
    /**
     * Holds the listeners registered while it is the current static notifier, which is only during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder. getBean gives null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so that registerOnViewChangedListener in init_
        // adds this activity to it. The old notifier comes back after super.onCreate, so other
        // components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans, extras and restored fields are already set
        // when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone. The overridden setContentView still notifies
        // onViewChangedNotifier_, and that runs onViewChanged.
        setContentView(R.layout.reg_pin_code_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        loginHelper = LoginHelper_.getInstance_(this, null);
        basicParamsBean = BasicParamsBean_.getInstance_(this, null);
        // Extras are read first and saved state second. On recreation the restored values
        // therefore replace the intent values, nulls included.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so the view fields are bound again whenever the
        // content changes.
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

    public static RegPinCodeActivity_.IntentBuilder_ intent(Context context) {
        return new RegPinCodeActivity_.IntentBuilder_(context);
    }

    public static RegPinCodeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegPinCodeActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup is null when the layout lacks that id. Click listeners are attached only to
        // views that were found.
        message = hasViews.internalFindViewById(R.id.message);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        phoneNumberTextView = hasViews.internalFindViewById(R.id.tv_pin_code_phone);
        smsConfirmationView = hasViews.internalFindViewById(R.id.sms_code_view);
        resendCounter = hasViews.internalFindViewById(R.id.resend_counter);
        resendButton = hasViews.internalFindViewById(R.id.pin_code_resend);
        View nextView = hasViews.internalFindViewById(R.id.pin_code_next);
        if (nextView != null) {
            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
                }
            });
        }
        if (resendButton != null) {
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resend();
                }
            });
        }
        // Called last, because afterViews uses toolbar, phoneNumberTextView and
        // smsConfirmationView, which must already be bound.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras is null when the intent has no extras. In that case the fields keep their
        // current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(LAST_RESPONSE_EXTRA)) {
                lastResponse = (MultiStepRegisterResponse) extras_.getSerializable(LAST_RESPONSE_EXTRA);
            }
            if (extras_.containsKey(DATA_REQUEST_EXTRA)) {
                dataRequest = (MultiStepRegisterRequest) extras_.getSerializable(DATA_REQUEST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent injects its extras again, overwriting lastResponse and dataRequest
        // only for the keys it contains.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("lastResponse", lastResponse);
        bundle.putSerializable("dataRequest", dataRequest);
        // The boxed Long values may be null. They are restored as null, and onResume then fetches
        // the timeout again or stamps a new send time.
        bundle.putSerializable("lastSendDate", lastSendDate);
        bundle.putSerializable("resendAfterTime", resendAfterTime);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first start there is nothing to restore, so the values taken from the extras stay.
        if (savedInstanceState == null) {
            return;
        }
        lastResponse = (MultiStepRegisterResponse) savedInstanceState.getSerializable("lastResponse");
        dataRequest = (MultiStepRegisterRequest) savedInstanceState.getSerializable("dataRequest");
        lastSendDate = (Long) savedInstanceState.getSerializable("lastSendDate");
        resendAfterTime = (Long) savedInstanceState.getSerializable("resendAfterTime");
    }

    @Override
    protected void showAlertDialog(final int message) {
        // On the main thread the dialog is shown at once. From any other thread it is posted
        // through UiThreadExecutor with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegPinCodeActivity_.super.showAlertDialog(message);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressDialog(final boolean show) {
        // The call is always posted, even from the main thread, so it runs after the current UI
        // message finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegPinCodeActivity_.super.showProgressDialog(show);
            }
        }, 0L);
    }

    @Override
    protected void updateResendTimer() {
        // The timer thread calls this every second. Posting it keeps the view changes on the main
        // thread, as Android views require.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegPinCodeActivity_.super.updateResendTimer();
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RegPinCodeActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegPinCodeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegPinCodeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start sends the result back to the fragment. A context that is not an
            // Activity falls back to startActivity, with no request code or options.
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
         * The key matches LAST_RESPONSE_EXTRA, so injectExtras_ reads the value back in the
         * started activity.
         */
        public RegPinCodeActivity_.IntentBuilder_ lastResponse(MultiStepRegisterResponse lastResponse) {
            return super.extra("lastResponse", lastResponse);
        }

        public RegPinCodeActivity_.IntentBuilder_ dataRequest(MultiStepRegisterRequest dataRequest) {
            return super.extra("dataRequest", dataRequest);
        }

    }

}
