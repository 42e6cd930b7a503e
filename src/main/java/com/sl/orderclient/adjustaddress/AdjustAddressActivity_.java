/*
 * Subclass that carries out the parent activity's annotations: bean and extra injection, view
 * binding, UI-thread posting and background execution. onCreate runs init_ before the parent's
 * onCreate, because the parent reads locationHelper there. It then sets the layout, which makes
 * the notifier call onViewChanged; that binds views and runs onAfterViews. Methods marked for the
 * UI thread are posted to it, and the geocoder search is queued on a background executor.
 * IntentBuilder_ builds the launch intent with the three typed extras.
 */
package com.sl.orderclient.adjustaddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.R;
import com.sl.orderclient.models.enums.AddressType;
import com.sl.orderclient.utils.AddressHelper_;
import com.sl.orderclient.utils.LocationHelper_;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.PermissionHelper_;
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

public final class AdjustAddressActivity_ extends AdjustAddressActivity implements BeanHolder, HasViews, OnViewChangedListener {

    public static final String ADDRESS_TYPE_EXTRA = "addressType";
    public static final String INIT_ADDRESS_EXTRA = "initAddress";
    public static final String CLARIFICATION_EXTRA = "clarification";

    /**
     * Per-instance notifier; it calls onViewChanged whenever a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Holds per-class bean instances for getBean/putBean; a missing class yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in while init_ registers listeners, then the
        // previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans and extras must be set before super.onCreate, because the parent uses
        // locationHelper there and would otherwise get null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent created the adapter, because onViewChanged runs
        // onAfterViews, which attaches that adapter.
        setContentView(R.layout.adjust_address_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        sessionChecker = SessionChecker_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        addressHelper = AddressHelper_.getInstance_(this, null);
        permissionHelper = PermissionHelper_.getInstance_(this, null);
        locationHelper = LocationHelper_.getInstance_(this, null);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies, so views are rebound and onAfterViews runs again
        // whenever the content changes.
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

    public static AdjustAddressActivity_.IntentBuilder_ intent(Context context) {
        return new AdjustAddressActivity_.IntentBuilder_(context);
    }

    public static AdjustAddressActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AdjustAddressActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T)(beans_.get(beanClass));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds each annotated view by id, then runs onAfterViews once all fields are set.
        clarificationWarningTextView = ((TextView) hasViews.internalFindViewById(R.id.clarification_warning_text_view));
        searchView = ((SearchView) hasViews.internalFindViewById(R.id.adjust_address_search_view));
        listView = ((ListView) hasViews.internalFindViewById(R.id.adjust_address_list_view));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.general_toolbar));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.general_toolbar_progress_bar));
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Only keys that are present overwrite fields; absent ones keep their defaults of null or
        // false.
        if (extras_!= null) {
            if (extras_.containsKey(ADDRESS_TYPE_EXTRA)) {
                addressType = ((AddressType) extras_.getSerializable(ADDRESS_TYPE_EXTRA));
            }
            if (extras_.containsKey(INIT_ADDRESS_EXTRA)) {
                initAddress = ((GeoLocation) extras_.getSerializable(INIT_ADDRESS_EXTRA));
            }
            if (extras_.containsKey(CLARIFICATION_EXTRA)) {
                clarification = extras_.getBoolean(CLARIFICATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent re-injects its extras into the same fields.
        injectExtras_();
    }

    @Override
    protected void setQueryOnSearchView(final String locality) {
        // Posts the parent call to the main thread with no delay, so it is safe to call from
        // geocoder callbacks.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AdjustAddressActivity_.super.setQueryOnSearchView(locality);
            }
        }, 0L);
    }

    @Override
    protected void handleAddress(final List<Address> addressList) {
        // Callers such as the background search can run off the main thread, so the adapter update
        // is posted to it here.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AdjustAddressActivity_.super.handleAddress(addressList);
            }
        }, 0L);
    }

    @Override
    protected void notifyDataSetChanged() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AdjustAddressActivity_.super.notifyDataSetChanged();
            }
        }, 0L);
    }

    @Override
    protected void showProgressBar(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AdjustAddressActivity_.super.showProgressBar(show);
            }
        }, 0L);
    }

    @Override
    protected void getFromLocationName(final String locName) {
        // The task id and queue name match those in the parent, so cancelAll with that id cancels
        // these tasks and the queue keeps them serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("getFromLocationNameTask", 0L, "getFromLocationNameQueue") {
            @Override
            public void execute() {
                try {
                    AdjustAddressActivity_.super.getFromLocationName(locName);
                } catch (Throwable e) {
                    // Errors in the background search go to the default uncaught handler instead
                    // of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AdjustAddressActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AdjustAddressActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AdjustAddressActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Launching from a fragment sends the result to the fragment, and launching from an
         * activity uses ActivityCompat with any options set. Any other context uses a plain
         * startActivity, which delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public AdjustAddressActivity_.IntentBuilder_ addressType(AddressType addressType) {
            // The keys written here are the ones injectExtras_ reads back.
            return super.extra(ADDRESS_TYPE_EXTRA, addressType);
        }

        public AdjustAddressActivity_.IntentBuilder_ initAddress(GeoLocation initAddress) {
            return super.extra(INIT_ADDRESS_EXTRA, initAddress);
        }

        public AdjustAddressActivity_.IntentBuilder_ clarification(boolean clarification) {
            return super.extra(CLARIFICATION_EXTRA, clarification);
        }

    }

}
