/*
 * Subclass of PreOrderListActivity that fills in its two checkers, toolbar and progress bar, adds
 * the options menu and posts showProgressBar to the UI thread, using AndroidAnnotations helpers.
 * onCreate installs this activity's view notifier, builds the checkers in init_, lets the parent
 * create itself, and then sets the layout. Setting the layout triggers onViewChanged, which binds
 * the toolbar and progress bar and calls the parent's onAfterViews. IntentBuilder_ builds the
 * intent that starts the activity, from a context or a fragment.
 */
package com.sl.orderclient.preorder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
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

public final class PreOrderListActivity_
    extends PreOrderListActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so this activity registers on its own notifier.
        // The previous one is restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so the toolbar is bound and configured only after
        // super.onCreate has run.
        setContentView(R.layout.history_list_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The checkers are filled before super.onCreate, and onResume later uses both.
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

    public static PreOrderListActivity_.IntentBuilder_ intent(Context context) {
        return new PreOrderListActivity_.IntentBuilder_(context);
    }

    public static PreOrderListActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PreOrderListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup can give null if the layout lacks the id. onAfterViews uses toolbar
        // directly, so the history_list_activity layout must contain general_toolbar.
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        onAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.pre_order_menu, menu);
        // Inflates pre_order_menu into the menu, then returns whatever super decides about showing
        // it.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void showProgressBar(final boolean show) {
        // Posted to the UI thread with zero delay, so callers on any thread can toggle the bar. It
        // returns before the change is made.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PreOrderListActivity_.super.showProgressBar(show);
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PreOrderListActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PreOrderListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PreOrderListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes precedence so it receives the result. Otherwise an Activity context
            // starts for a result, and a plain context just starts the activity and ignores
            // requestCode.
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

    }

}
