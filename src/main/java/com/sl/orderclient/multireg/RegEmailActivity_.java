/*
 * Concrete RegEmailActivity that supplies the behaviour its annotations declare. Helpers and
 * intent extras are filled in before the base onCreate, views and the click handler are bound once
 * the layout is set, fields are saved and restored with the instance state, and the dialog methods
 * are moved onto the main thread. Setting the layout calls onViewChanged, which binds the views
 * and then runs afterViews, so afterViews already sees the extras and the restored email. The
 * nested builder creates the intents that start this screen with its lastResponse and dataRequest
 * extras.
 */
package com.sl.orderclient.multireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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

public final class RegEmailActivity_
    extends RegEmailActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The same keys serve intent extras and saved state, and they match the field names.
     */
    public final static String LAST_RESPONSE_EXTRA = "lastResponse";
    public final static String DATA_REQUEST_EXTRA = "dataRequest";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that the listener registered in init_ attaches to
        // this activity's notifier; the previous one is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the helpers and extras are in place before any base-class
        // startup code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.reg_email_layout);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException where the result is
        // used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        loginHelper = LoginHelper_.getInstance_(this, null);
        // Extras are injected first and saved state second, so after recreation the saved values
        // replace those from the intent.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so the views are rebound however the layout is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegEmailActivity_.IntentBuilder_ intent(Context context) {
        return new RegEmailActivity_.IntentBuilder_(context);
    }

    public static RegEmailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegEmailActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored; putBean for the same class replaces the
        // earlier bean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the matching field null.
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.general_toolbar));
        emailInput = ((EditText) hasViews.internalFindViewById(R.id.reg_email_text));
        View view_email_next = hasViews.internalFindViewById(R.id.email_next);
        // The click handler is attached only when the button exists in the layout.
        if (view_email_next!= null) {
            view_email_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegEmailActivity_.this.next();
                }

            }
            );
        }
        // Called last, after every view field is assigned, so the toolbar and the input are ready.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Keys absent from the intent leave the field unchanged.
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
        // A replaced intent re-runs injection, so the fields follow the newest extras.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(LAST_RESPONSE_EXTRA, lastResponse);
        outState.putSerializable(DATA_REQUEST_EXTRA, dataRequest);
        outState.putString("email", email);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // Unlike the extras, these reads are unconditional: a missing key yields null and clears
        // the field.
        lastResponse = ((MultiStepRegisterResponse) savedInstanceState.getSerializable(LAST_RESPONSE_EXTRA));
        dataRequest = ((MultiStepRegisterRequest) savedInstanceState.getSerializable(DATA_REQUEST_EXTRA));
        RegEmailActivity_.this.email = savedInstanceState.getString("email");
    }

    @Override
    protected void showAlertDialog(final int messageId) {
        // On the main thread the dialog is shown at once; from any other thread it is posted with
        // no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            RegEmailActivity_.super.showAlertDialog(messageId);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RegEmailActivity_.super.showAlertDialog(messageId);
            }

        }
        , 0L);
    }

    @Override
    protected void showProgressDialog(final boolean show) {
        // Always posted, even from the main thread, so the dialog appears or closes only after the
        // current main-thread work finishes.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RegEmailActivity_.super.showProgressDialog(show);
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegEmailActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegEmailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // A fragment builder uses the fragment's activity as context and keeps the fragment,
            // so results go back to it.
            super(fragment.getActivity(), RegEmailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Routing order: the fragment first, then an activity context with the last options,
            // otherwise a plain start where no result is delivered.
            if (fragmentSupport_!= null) {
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

        public RegEmailActivity_.IntentBuilder_ lastResponse(MultiStepRegisterResponse lastResponse) {
            // Stored under the key that injectExtras_ reads.
            return super.extra(LAST_RESPONSE_EXTRA, lastResponse);
        }

        public RegEmailActivity_.IntentBuilder_ dataRequest(MultiStepRegisterRequest dataRequest) {
            return super.extra(DATA_REQUEST_EXTRA, dataRequest);
        }

    }

}
