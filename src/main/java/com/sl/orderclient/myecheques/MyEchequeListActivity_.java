/*
 * Connects MyEchequeListActivity to the AndroidAnnotations runtime. It supplies the preferences,
 * request helper and checkers, binds the layout's views and listeners once content is set, and
 * then calls onAfterViews. It also moves work between threads: loadEchequesList runs its body on a
 * background executor, while updateListItems, showToast and showProgressBar each run theirs on the
 * UI thread. This lets the request callbacks reach the views from whatever thread they run on.
 * IntentBuilder_ builds the intent that opens this screen.
 */
package com.sl.orderclient.myecheques;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyEchequeListActivity_
        extends MyEchequeListActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ attaches to the current notifier. This activity's own
        // notifier is swapped in for that call and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the superclass's onCreate, which creates the adapter, and before the layout
        // exists.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the adapter already exists when onViewChanged
        // reaches onAfterViews.
        setContentView(R.layout.myecheque_list_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences object is created for each activity instead of being taken from the
        // bean registry.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        sessionChecker = SessionChecker_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after inflation, so onViewChanged sees the new views.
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

    public static MyEchequeListActivity_.IntentBuilder_ intent(Context context) {
        return new MyEchequeListActivity_.IntentBuilder_(context);
    }

    public static MyEchequeListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MyEchequeListActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onlyValidRadioButton = hasViews.internalFindViewById(R.id.myecheque_list_only_valid_radio_button);
        listView = hasViews.internalFindViewById(android.R.id.list);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        {
            View view = hasViews.internalFindViewById(R.id.myecheque_list_refresh_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickRefreshButton();
                    }
                });
            }
        }
        {
            // The only-valid button gets a checked-change listener that reloads with the new
            // state. It is attached before onAfterViews, and onResume later loads using the
            // button's state at that time.
            View view = hasViews.internalFindViewById(R.id.myecheque_list_only_valid_radio_button);
            if (view != null) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        onChangeOnlyValidRadioButton(buttonView, isChecked);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(android.R.id.list);
            if (view != null) {
                ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each tap casts the adapter's item at that position to Echeque, so the
                        // adapter must hold Echeque items.
                        onItemClickListView(((Echeque) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
        // Called after every field and listener is set.
        onAfterViews();
    }

    @Override
    protected void updateListItems(final List<Echeque> echeques) {
        // The empty id and zero delay hand the task to the UI thread without waiting. All three
        // view-touching methods are wrapped this way because loadEchequesList, and the calls its
        // callbacks make, may run off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The base implementation is named explicitly, because calling updateListItems
                // here would re-enter this override.
                MyEchequeListActivity_.super.updateListItems(echeques);
            }
        }, 0L);
    }

    @Override
    protected void showToast(final String msg, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyEchequeListActivity_.super.showToast(msg, duration);
            }
        }, 0L);
    }

    @Override
    protected void showProgressBar(final boolean isVisible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyEchequeListActivity_.super.showProgressBar(isVisible);
            }
        }, 0L);
    }

    @Override
    protected void loadEchequesList(final boolean onlyValids) {
        // The base method's whole body, including the request it sends, runs on a background
        // thread, so the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MyEchequeListActivity_.super.loadEchequesList(onlyValids);
                } catch (Throwable e) {
                    // Any throwable is handed to the process's default uncaught-exception handler,
                    // as if it had been thrown on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<MyEchequeListActivity_.IntentBuilder_> {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, MyEchequeListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so a result
            // launch returns to it.
            super(fragment.getActivity(), MyEchequeListActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch delivers the result to that fragment. An Activity context goes
            // through ActivityCompat with the builder's options. Any other context just starts the
            // activity, and requestCode is ignored.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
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
