/*
 * Adds the Android wiring to the name step of the registration flow. On creation it gets the
 * request and login helpers, reads the request and the last response from the launching intent,
 * and then lets any saved state replace them. Only after that does it inflate the layout.
 * Inflating fires onViewChanged, which finds the message, toolbar and name inputs, binds the next
 * button to next() and then calls afterViews. Dialog calls are routed onto the main thread, and
 * the nested builder creates the intent that opens this screen with both extras.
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

public final class RegNameActivity_ extends RegNameActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Keys under which the builder stores the request and the last response and injectExtras_
     * reads them back, so both sides must keep using these constants.
     */
    public static final String DATA_REQUEST_EXTRA = "dataRequest";
    public static final String LAST_RESPONSE_EXTRA = "lastResponse";
    /**
     * Notifier owned by this instance. onCreate installs it while init_ registers this activity,
     * so that its notifyViewChanged calls from setContentView reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance registry behind getBean and putBean, keyed by class. Putting a second bean of
     * the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier and keeps the old one, so the registration inside
        // init_ lands on onViewChangedNotifier_. The previous notifier is put back right after the
        // base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helpers, extras and restored fields are already set
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last, after state is restored. Setting the layout triggers onViewChanged and then
        // afterViews, which therefore sees the values from the extras and the saved state.
        setContentView(R.layout.reg_name_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Extras are read first and saved state second, so after recreation the saved lastResponse and
     * dataRequest replace the copies from the intent.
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

    public static RegNameActivity_.IntentBuilder_ intent(Context context) {
        return new RegNameActivity_.IntentBuilder_(context);
    }

    public static RegNameActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegNameActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast of the map value; returns null when no bean of that class was put.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can return null if the layout lacks that id. Only the next button is checked
        // before use.
        message = hasViews.internalFindViewById(R.id.message);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        firstNameInput = hasViews.internalFindViewById(R.id.first_name_input);
        lastNameInput = hasViews.internalFindViewById(R.id.last_name_input);
        View view_next = hasViews.internalFindViewById(R.id.name_next);
        if (view_next != null) {
            view_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegNameActivity_.this.next();
                }
            });
        }
        // afterViews runs on every notification, that is after each call to any setContentView
        // overload, not only the first.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent has no extras; both fields then keep their
        // current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // An absent key leaves the field untouched, so a new intent without lastResponse keeps
            // the earlier response.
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
        // Reads the extras again whenever the intent is replaced, with the same rule that absent
        // keys keep the old value.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fields are written even when null. On restore that null is read back and overrides
        // whatever the intent supplied.
        outState.putSerializable("lastResponse", lastResponse);
        outState.putSerializable("dataRequest", dataRequest);
        outState.putString("firstName", firstName);
        outState.putString("lastName", lastName);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the values from injectExtras_ stand.
        if (savedInstanceState == null) {
            return;
        }
        lastResponse = ((MultiStepRegisterResponse) savedInstanceState.getSerializable("lastResponse"));
        dataRequest = ((MultiStepRegisterRequest) savedInstanceState.getSerializable("dataRequest"));
        firstName = savedInstanceState.getString("firstName");
        lastName = savedInstanceState.getString("lastName");
    }

    @Override
    protected void showAlertDialog(final int resource) {
        // On the main thread the dialog is shown immediately; from any other thread it is queued
        // to the main thread with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(resource);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    RegNameActivity_.super.showAlertDialog(resource);
                }
            }
                    , 0L);
        }
    }

    @Override
    protected void showProgressDialog(final boolean show) {
        // Always queued on the main thread, even when called from it. The show or hide therefore
        // happens after the current message finishes, not inline.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RegNameActivity_.super.showProgressDialog(show);
            }
        }
                , 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RegNameActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor. When set, the result is delivered to the fragment
         * rather than the activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegNameActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's host activity as it is when the builder is created.
            super(fragment.getActivity(), RegNameActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three paths: start for result through the fragment, start for result
            // through the activity with the stored options, or a plain start for a non-activity
            // context. The plain start drops requestCode because no activity is there to receive a
            // result.
            if (fragmentSupport_!= null) {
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

        /**
         * Stores the response under LAST_RESPONSE_EXTRA and returns this builder so calls can be
         * chained.
         */
        public RegNameActivity_.IntentBuilder_ lastResponse(MultiStepRegisterResponse lastResponse) {
            return super.extra(LAST_RESPONSE_EXTRA, lastResponse);
        }

        public RegNameActivity_.IntentBuilder_ dataRequest(MultiStepRegisterRequest dataRequest) {
            return super.extra(DATA_REQUEST_EXTRA, dataRequest);
        }
    }
}
