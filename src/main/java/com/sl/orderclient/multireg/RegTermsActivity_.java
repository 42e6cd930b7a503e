/*
 * Concrete activity built on RegTermsActivity with AndroidAnnotations. onCreate injects the helper
 * beans, reads the lastResponse and dataRequest extras and restores saved state before inflating
 * reg_terms_layout. Inflating the layout fires the OnViewChangedNotifier, and onViewChanged binds
 * the switches and text views, attaches the next button and calls afterViews. Only lastResponse
 * and dataRequest survive recreation; the switch states are not stored here. Dialog calls are sent
 * to the UI thread. IntentBuilder_ builds start intents that carry the two extras.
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

public final class RegTermsActivity_
        extends RegTermsActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String LAST_RESPONSE_EXTRA = "lastResponse";
    public static final String DATA_REQUEST_EXTRA = "dataRequest";
    /**
     * Collects the listeners registered while it is the current static notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that init_ registers this activity with it.
        // The previous notifier comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans and extras are ready before the superclass code
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The overridden setContentView notifies listeners, which runs onViewChanged and then
        // afterViews.
        setContentView(R.layout.reg_terms_layout);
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
        // Extras are read before saved state, so restored values win on recreation.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the view fields stay bound to the current content.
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

    public static RegTermsActivity_.IntentBuilder_ intent(Context context) {
        return new RegTermsActivity_.IntentBuilder_(context);
    }

    public static RegTermsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegTermsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast. A class that was never put gives null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null. The next listener is attached only when its view
        // exists.
        message = hasViews.internalFindViewById(R.id.message);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        tv_terms = hasViews.internalFindViewById(R.id.tv_terms);
        cbTerms = hasViews.internalFindViewById(R.id.cb_acceptterms);
        privacyStatementTV = hasViews.internalFindViewById(R.id.tv_privacy_statement);
        cbGdpr = hasViews.internalFindViewById(R.id.cb_acceptgdpr);
        cbNewsletter = hasViews.internalFindViewById(R.id.cb_newsletter);
        View nextView = hasViews.internalFindViewById(R.id.terms_next);
        if (nextView != null) {
            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    next();
                }
            });
        }
        // Called after every field is bound, because afterViews uses toolbar and tv_terms.
        afterViews();
    }

    private void injectExtras_() {
        // No extras means the fields keep their current values.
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
        // A new intent re-reads its extras, replacing only the fields whose keys it contains.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Uses the same strings as the extra keys. restoreSavedInstanceState_ reads them back.
        bundle.putSerializable("lastResponse", lastResponse);
        bundle.putSerializable("dataRequest", dataRequest);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first start the values from the extras are kept.
        if (savedInstanceState == null) {
            return;
        }
        lastResponse = (MultiStepRegisterResponse) savedInstanceState.getSerializable("lastResponse");
        dataRequest = (MultiStepRegisterRequest) savedInstanceState.getSerializable("dataRequest");
    }

    @Override
    protected void showAlertDialog(final int message) {
        // On the main thread the dialog is shown directly. Otherwise it is posted through
        // UiThreadExecutor with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    RegTermsActivity_.super.showAlertDialog(message);
                }
            }, 0L);
        }
    }

    @Override
    protected void showProgressDialog(final boolean show) {
        // Always posted, even from the main thread, so it runs after the current UI message.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegTermsActivity_.super.showProgressDialog(show);
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RegTermsActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegTermsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegTermsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start routes the result back to the fragment. A non-Activity context uses
            // plain startActivity, with no request code.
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
         * The key matches LAST_RESPONSE_EXTRA, which injectExtras_ reads.
         */
        public RegTermsActivity_.IntentBuilder_ lastResponse(MultiStepRegisterResponse lastResponse) {
            return super.extra("lastResponse", lastResponse);
        }

        public RegTermsActivity_.IntentBuilder_ dataRequest(MultiStepRegisterRequest dataRequest) {
            return super.extra("dataRequest", dataRequest);
        }

    }

}
