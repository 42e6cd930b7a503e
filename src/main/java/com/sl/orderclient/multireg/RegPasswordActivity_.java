/*
 * Adds the Android wiring to the password step. Before the base onCreate it gets the helpers,
 * reads the request and last response from the intent, and restores the saved request, response
 * and both password strings. It then inflates the password layout, which triggers onViewChanged.
 * That method binds both inputs and the message and toolbar views, hooks the next button to next()
 * and calls afterViews, which refills the inputs. Dialogs are moved to the main thread, and the
 * nested builder opens this screen with the two extras attached.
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

public final class RegPasswordActivity_ extends RegPasswordActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Shared by the builder, which writes these extras, and by injectExtras_, which reads them, so
     * the two must not change separately.
     */
    public static final String DATA_REQUEST_EXTRA = "dataRequest";
    public static final String LAST_RESPONSE_EXTRA = "lastResponse";
    /**
     * This activity's own notifier, made current only while init_ registers the listener. Later
     * setContentView calls notify through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store for BeanHolder. A repeated class key overwrites the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap ensures that registerOnViewChangedListener in init_ attaches to
        // onViewChangedNotifier_. The previous notifier is restored just after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Done before super.onCreate so the base class already finds the helpers, the request and
        // the response set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after restore means afterViews finds password and repPassword already restored
        // and can write them into the inputs.
        setContentView(R.layout.reg_password_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helpers are obtained with this activity as context before any view or extra is
        // touched.
        requestHelper = RequestHelper_.getInstance_(this, null);
        loginHelper = LoginHelper_.getInstance_(this, null);
        injectExtras_();
        // Runs after injectExtras_, so a saved bundle overrides the intent's values, nulls
        // included.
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

    public static RegPasswordActivity_.IntentBuilder_ intent(Context context) {
        return new RegPasswordActivity_.IntentBuilder_(context);
    }

    public static RegPasswordActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegPasswordActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put; the cast is unchecked.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids missing from the layout. Only the next button is guarded.
        message = hasViews.internalFindViewById(R.id.message);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        passwordInput = hasViews.internalFindViewById(R.id.regpasswordTF);
        passwordRepeatInput = hasViews.internalFindViewById(R.id.regreppasswordTF);
        View view_password_next = hasViews.internalFindViewById(R.id.password_next);
        if (view_password_next != null) {
            view_password_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegPasswordActivity_.this.next();
                }
            });
        }
        // Called after every view notification, so any further setContentView call reruns the
        // prefill.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras on the intent, the fields keep their values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing key keeps the earlier value rather than clearing it.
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
        // A replaced intent is read again under the same keep-if-absent rule.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastResponse", lastResponse);
        outState.putSerializable("dataRequest", dataRequest);
        // Holds only what next() last accepted and trimmed. These fields are not updated as the
        // user types.
        outState.putString("password", password);
        outState.putString("repPassword", repPassword);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // No bundle on a first start, so the values from the intent are kept.
        if (savedInstanceState == null) {
            return;
        }
        lastResponse = ((MultiStepRegisterResponse) savedInstanceState.getSerializable("lastResponse"));
        dataRequest = ((MultiStepRegisterRequest) savedInstanceState.getSerializable("dataRequest"));
        password = savedInstanceState.getString("password");
        repPassword = savedInstanceState.getString("repPassword");
    }

    @Override
    protected void showAlertDialog(final int resource) {
        // Direct call on the main thread; otherwise the dialog is posted there without delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(resource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    RegPasswordActivity_.super.showAlertDialog(resource);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressDialog(final boolean show) {
        // Posted to the main thread unconditionally, which defers it even when the caller is
        // already on that thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RegPasswordActivity_.super.showProgressDialog(show);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RegPasswordActivity_.IntentBuilder_> {

        /**
         * Non-null only when built from a fragment, which then receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegPasswordActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes its context from the fragment's current host activity.
            super(fragment.getActivity(), RegPasswordActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: fragment, then activity with lastOptions, then an ordinary start
            // for other contexts, which ignores requestCode.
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

        public RegPasswordActivity_.IntentBuilder_ lastResponse(MultiStepRegisterResponse lastResponse) {
            return super.extra(LAST_RESPONSE_EXTRA, lastResponse);
        }

        /**
         * Stores the request under DATA_REQUEST_EXTRA and returns this builder for chaining.
         */
        public RegPasswordActivity_.IntentBuilder_ dataRequest(MultiStepRegisterRequest dataRequest) {
            return super.extra(DATA_REQUEST_EXTRA, dataRequest);
        }
    }
}
