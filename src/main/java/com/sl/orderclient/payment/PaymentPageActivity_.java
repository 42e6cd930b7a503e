/*
 * Completes PaymentPageActivity. onCreate builds myPrefs and requestHelper and reads url and task
 * from the intent extras, then sets the payment layout. Setting that layout triggers
 * onViewChanged, which binds webView, toolbar and progressBar before calling onAfterViews.
 * IntentBuilder_ writes the extras under the same keys that injectExtras_ reads.
 */
package com.sl.orderclient.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentPageActivity_
    extends PaymentPageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String URL_EXTRA = "url";
    public final static String TASK_EXTRA = "task";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(
        final Bundle savedInstanceState) {
        // init_ must run while this activity's notifier is current so that its listener
        // registration lands on onViewChangedNotifier_. setContentView comes after the restore,
        // but it notifies that same field directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.payment_page_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(
        int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        this.myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.requestHelper = RequestHelper_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(
        int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant rebinds the views and calls onAfterViews again, which loads
        // url into the newly found WebView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PaymentPageActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentPageActivity_.IntentBuilder_(context);
    }

    public static PaymentPageActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PaymentPageActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null when nothing of that class was stored.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the three views the base class uses, then hands over to onAfterViews, which
        // dereferences each of them.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.general_toolbar_progress_bar));
        onAfterViews();
    }

    private void injectExtras_() {
        // Fields keep their previous values for any extra that is absent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(TASK_EXTRA)) {
                task = ((Task) extras_.getSerializable(TASK_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so that a new intent can replace url and task. The page itself is not
        // reloaded here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PaymentPageActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentPageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentPageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starter routes the result to that fragment, and an Activity context uses
            // ActivityCompat with the builder's options. Any other context starts the activity
            // plainly, so requestCode is dropped and no result comes back.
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

        public PaymentPageActivity_.IntentBuilder_ url(String url) {
            // Stored under URL_EXTRA and read back by injectExtras_ when the activity starts.
            return super.extra(URL_EXTRA, url);
        }

        public PaymentPageActivity_.IntentBuilder_ task(Task task) {
            return super.extra(TASK_EXTRA, task);
        }

    }

}
