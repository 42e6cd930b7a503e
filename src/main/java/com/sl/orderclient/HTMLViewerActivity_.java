/*
 * Shows the HTMLViewerActivity screen and fills in its fields, using the AndroidAnnotations
 * runtime. onCreate first makes this instance's OnViewChangedNotifier the current one, so that
 * init_ registers this activity on it and copies the "title" and "url" extras into the inherited
 * fields. It then runs the base onCreate, restores the previous notifier and sets the layout. Each
 * setContentView call notifies onViewChanged, which looks up webView, toolbar and progressBar and
 * then calls onAfterViews. showProgressBar and showToast are moved onto the main thread, and
 * IntentBuilder_ builds the launch intent with the same two extra keys.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HTMLViewerActivity_ extends HTMLViewerActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key names; they match the literals that injectExtras_ reads and that IntentBuilder_
     * writes.
     */
    public final static String TITLE_EXTRA = "title";
    public final static String URL_EXTRA = "url";
    /**
     * Listeners that register while this notifier is current (during init_) are notified on every
     * setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store: getBean returns null for a class never put, and putBean replaces any
     * earlier bean for the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // the base onCreate has run. Anything else created later then does not register on this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so onAfterViews sees every field the base onCreate set.
        setContentView(R.layout.activity_htmlviewer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's assignment target fixes T, and a view of the wrong type
        // fails with a ClassCastException at the assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three overloads re-binds the view fields and calls onAfterViews again, so
        // setting the content view twice runs onAfterViews twice.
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

    public static HTMLViewerActivity_.IntentBuilder_ intent(Context context) {
        return new HTMLViewerActivity_.IntentBuilder_(context);
    }

    public static HTMLViewerActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new HTMLViewerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks the ids up in the layout just set; an id that is not in that layout leaves its
        // field null.
        webView = hasViews.internalFindViewById(R.id.webview);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        onAfterViews();
    }

    private void injectExtras_() {
        // With no extras bundle, or with a key missing, title and url keep the values they already
        // had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("title")) {
                this.title = extras_.getString("title");
            }
            if (extras_.containsKey("url")) {
                this.url = extras_.getString("url");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras, so title and url follow the newly set intent; only keys present in
        // the new intent overwrite the fields.
        injectExtras_();
    }

    @Override
    protected void showProgressBar(final boolean showProgressBar) {
        // Always queued to the main thread with no delay, even when called on it, so the progress
        // bar changes after this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HTMLViewerActivity_.super.showProgressBar(showProgressBar);
            }


        }
        , 0L);

    }

    @Override
    protected void showToast(final int resid) {
        // Already on the main thread: shows the toast at once. From any other thread the call is
        // posted instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(resid);
            return ;
        }
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HTMLViewerActivity_.super.showToast(resid);
            }


        }
        , 0L);

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HTMLViewerActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; it stays null when the builder is made from a
         * Context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HTMLViewerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment needs to be
            // attached when the builder is created.
            super(fragment.getActivity(), HTMLViewerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its own onActivityResult. Otherwise an Activity
            // context starts with the last options. Any other context uses plain startActivity,
            // where requestCode is dropped because there is no activity to receive a result.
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

        /**
         * Stored under "title", the key injectExtras_ reads when the activity starts.
         */
        public HTMLViewerActivity_.IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        public HTMLViewerActivity_.IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

    }

}
