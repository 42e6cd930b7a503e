/*
 * Fills the fields of HistoryListActivity. init_ creates the two checkers before the superclass
 * onCreate, so they exist by the time onResume uses them. Every setContentView overload fires this
 * activity's notifier, and onViewChanged then looks up the toolbar and progress bar and calls
 * onAfterViews. The class also keeps a bean map for BeanHolder and overrides showProgressBar to
 * run on the main thread. Its IntentBuilder_ starts this class from a Context or from a support
 * fragment.
 */
package com.sl.orderclient.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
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

/**
 * Subclass that injects the checkers and views into HistoryListActivity. Start it through
 * intent(...) so this class is the one launched.
 */
public final class HistoryListActivity_
    extends HistoryListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. The setContentView overloads fire it, and this activity
     * receives the event because init_ registers it as a listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class. A class that was never put returns null from getBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier while init_ and the superclass onCreate run, so the
        // registration in init_ reaches it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass adds the list fragment here. commit only schedules the transaction, so
        // the container created by setContentView below exists when it runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout fires the notifier, which runs onViewChanged and, through it,
        // onAfterViews.
        setContentView(R.layout.history_list_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        sessionChecker = SessionChecker_.getInstance_(this, null);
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

    public static HistoryListActivity_.IntentBuilder_ intent(Context context) {
        return new HistoryListActivity_.IntentBuilder_(context);
    }

    public static HistoryListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new HistoryListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // The unchecked cast holds because putBean stores each bean under its own class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must be assigned before onAfterViews, which reads toolbar. If the layout has
        // no such id, the field is left null.
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        onAfterViews();
    }

    @Override
    public void showProgressBar(final boolean show) {
        // Called from request callbacks; always posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HistoryListActivity_.super.showProgressBar(show);
            }

        }
        , 0);
    }

    /**
     * Remembers the fragment it was built from, so that a result goes back to that fragment and
     * not only to its activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<HistoryListActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HistoryListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), HistoryListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start wins. Otherwise an Activity context starts for a result with the
            // last options. Any other context gets a plain start, so no result can come back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain calls that act after the start, such as
            // transitions.
            return new PostActivityStarter(context);
        }

    }

}
