/*
 * Wires PrivacyStatementActivity to its layout, request helper and launch extras, and moves some
 * base-class methods onto the right thread. In onCreate the helper and the title and url extras
 * are set before the base onCreate runs. Setting the content view then binds the web view, toolbar
 * and progress bar and calls onAfterViews. The download step runs on a background executor, while
 * progress and result handling run on the UI thread. IntentBuilder_ builds the launching intent
 * with the same extra keys.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.functions.RequestHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyStatementActivity_ extends PrivacyStatementActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_ and written by IntentBuilder_; both repeat these strings as
     * literals, so all three places must agree.
     */
    public final static String TITLE_EXTRA = "title";
    public final static String URL_EXTRA = "url";
    /**
     * Holds the listeners for this instance; it is the current notifier only while init_ and the
     * base onCreate run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class; getBean returns null for any class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier so the registration in init_ lands here, then put the
        // previous one back once the base onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees the helper and the extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate; the override below notifies listeners, which binds the
        // views and runs onAfterViews.
        setContentView(R.layout.activity_htmlviewer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is used.
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so any later call binds the view fields again and
        // runs onAfterViews again.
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

    public static PrivacyStatementActivity_.IntentBuilder_ intent(Context context) {
        return new PrivacyStatementActivity_.IntentBuilder_(context);
    }

    public static PrivacyStatementActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PrivacyStatementActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public< T >T getBean(Class< T > clazz) {
        return(T) beans_.get(clazz);
    }

    @Override
    public< T >void putBean(Class< T > clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the current layout leaves its field null, and onAfterViews still
        // runs.
        webView = hasViews.internalFindViewById(R.id.webview);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        onAfterViews();
    }

    private void injectExtras_() {
        // Absent keys leave title and url unchanged; a key present with a non-string value yields
        // null.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Only the fields are refreshed from the new intent; nothing here runs onAfterViews again.
        injectExtras_();
    }

    @Override
    protected void showProgressBar(final boolean activate) {
        // Always posted, even from the main thread, so the base call runs after the current UI
        // work finishes.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PrivacyStatementActivity_.super.showProgressBar(activate);
            }

        }, 0L);
    }

    @Override
    protected void showToast(final int messageResource) {
        // On the main thread the base method runs at once; from any other thread it is posted to
        // the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(messageResource);
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    PrivacyStatementActivity_.super.showToast(messageResource);
                }

            }, 0L);
        }
    }

    @Override
    protected void handlePrivacyStatementUrl(final String result) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.handlePrivacyStatementUrl(result);
        }  else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    PrivacyStatementActivity_.super.handlePrivacyStatementUrl(result);
                }

            }, 0L);
        }
    }

    @Override
    protected void downloadPrivacyStatementUrl() {
        // Runs the base download off the UI thread, with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PrivacyStatementActivity_.super.downloadPrivacyStatementUrl();
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler instead of
                    // ending silently with the background task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder< PrivacyStatementActivity_.IntentBuilder_ >
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, PrivacyStatementActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PrivacyStatementActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built intent starts from the fragment so the result returns to that
            // fragment; lastOptions is not passed on this path.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an activity cannot receive a result, so the request
                    // code is dropped and the activity is only started.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value that injectExtras_ later reads into title.
         */
        public PrivacyStatementActivity_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public PrivacyStatementActivity_.IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

    }

}
