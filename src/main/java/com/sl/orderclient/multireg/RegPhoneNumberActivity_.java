/*
 * Adds the Android wiring to the phone number step. It gets the helpers, takes the request and
 * last response from the intent and then from any saved state, and only then inflates the layout.
 * Inflation fires onViewChanged, which finds the views, keeps the next button in phoneNextButton,
 * binds its click to onNext and calls afterViews to set up validation. Dialogs run on the main
 * thread, and the nested builder starts this screen with both extras.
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegPhoneNumberActivity_ extends RegPhoneNumberActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Used by the builder to write the extras and by injectExtras_ to read them. Keep the two
     * sides on these same constants.
     */
    public static final String DATA_REQUEST_EXTRA = "dataRequest";
    public static final String LAST_RESPONSE_EXTRA = "lastResponse";
    /**
     * Made the current notifier during init_ so this activity registers on it; setContentView then
     * notifies through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class for BeanHolder. A second put of the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in so init_ registers on it, and swaps the earlier one
        // back right after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate so the helpers and the request data are present when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Last step. Layout inflation leads to afterViews, which then sees the restored
        // phoneNumber and can prefill the input.
        setContentView(R.layout.reg_phone_number_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras first, saved state second. A recreated screen therefore uses its saved request and
     * response over the intent's.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        loginHelper = LoginHelper_.getInstance_(this, null);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static RegPhoneNumberActivity_.IntentBuilder_ intent(Context context) {
        return new RegPhoneNumberActivity_.IntentBuilder_(context);
    }

    public static RegPhoneNumberActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegPhoneNumberActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null if the class was never put; the cast is unchecked.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        message = hasViews.internalFindViewById(R.id.message);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        phoneInput = hasViews.internalFindViewById(R.id.phone_input);
        // Stored as a field because afterViews toggles its enabled state on every validity change.
        phoneNextButton = hasViews.internalFindViewById(R.id.phone_number_next);
        if (phoneNextButton != null) {
            phoneNextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegPhoneNumberActivity_.this.onNext();
                }
            });
        }
        // Reruns whenever a setContentView overload triggers a notification, re-registering the
        // validity listener each time.
        afterViews();
    }

    private void injectExtras_() {
        // No extras means both fields stay as they are.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Absent keys do not clear the matching field.
            if (extras_.containsKey(LAST_RESPONSE_EXTRA)) {
                lastResponse = ((MultiStepRegisterResponse) extras_.getSerializable(LAST_RESPONSE_EXTRA));
            }
            if (extras_.containsKey(DATA_REQUEST_EXTRA)) {
                dataRequest = ((MultiStepRegisterRequest) extras_.getSerializable(DATA_REQUEST_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is read again, keeping values whose keys are missing.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastResponse", lastResponse);
        outState.putSerializable("dataRequest", dataRequest);
        // Written even when null; restoring then sets the field back to null.
        outState.putString("phoneNumber", phoneNumber);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh start has no bundle, so the intent's values remain.
            return;
        }
        lastResponse = ((MultiStepRegisterResponse) savedInstanceState.getSerializable("lastResponse"));
        dataRequest = ((MultiStepRegisterRequest) savedInstanceState.getSerializable("dataRequest"));
        phoneNumber = savedInstanceState.getString("phoneNumber");
    }

    @Override
    protected void showAlertDialog(final int resource) {
        // Immediate on the main thread; otherwise posted there with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(resource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    RegPhoneNumberActivity_.super.showAlertDialog(resource);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressDialog(final boolean show) {
        // Always posted to the main thread, so even a call from that thread runs after the current
        // message.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RegPhoneNumberActivity_.super.showProgressDialog(show);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RegPhoneNumberActivity_.IntentBuilder_> {

        /**
         * Present only for fragment-built intents, which send the result back to that fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegPhoneNumberActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Context comes from the fragment's host activity when the builder is created.
            super(fragment.getActivity(), RegPhoneNumberActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment start, then activity start with lastOptions, then a plain start for other
            // contexts, where requestCode is unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public RegPhoneNumberActivity_.IntentBuilder_ lastResponse(MultiStepRegisterResponse lastResponse) {
            return super.extra(LAST_RESPONSE_EXTRA, lastResponse);
        }

        /**
         * Stores the request under DATA_REQUEST_EXTRA and returns this builder for chaining.
         */
        public RegPhoneNumberActivity_.IntentBuilder_ dataRequest(MultiStepRegisterRequest dataRequest) {
            return super.extra(DATA_REQUEST_EXTRA, dataRequest);
        }
    }
}
