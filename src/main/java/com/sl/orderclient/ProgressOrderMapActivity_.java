/*
 * Prepares ProgressOrderMapActivity before and after its base onCreate: it creates the preferences
 * wrapper, system services and helper beans, reads the initTask and preorder extras and restores
 * saved flags and state. After super.onCreate the progressorder_map layout is set, which binds the
 * views, attaches the revoke-button and share-location listeners and then calls onAfterViews. Menu
 * creation and item clicks are routed to the base class's init and handler methods. A result for
 * request code 129 is turned into QR data for onScanResult, and three display methods are posted
 * to the UI thread. IntentBuilder_ supplies the launch extras.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.sylevik.taxameterlibrary.models.TaskState;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.utils.MaintenanceChecker_;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.PaymentQrRequestBean_;
import com.sl.orderclient.utils.PermissionHelper_;
import com.sl.orderclient.utils.SessionChecker_;
import com.sl.orderclient.utils.TextPushHandler_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProgressOrderMapActivity_
    extends ProgressOrderMapActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * INIT_TASK_EXTRA and PREORDER_EXTRA are read by injectExtras_ and written as literals by
     * IntentBuilder_; QR_DATA_EXTRA is read only from the result intent in onActivityResult.
     */
    public final static String INIT_TASK_EXTRA = "initTask";
    public final static String PREORDER_EXTRA = "preorder";
    public final static String QR_DATA_EXTRA = "qrData";
    /**
     * Current notifier only while init_ and the base onCreate run, so listener registration made
     * there is collected here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class; getBean returns null for any class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier for init_ and the base onCreate, then restore the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services, beans, extras and saved state are all in place before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the override below triggers view binding, listener setup and
        // onAfterViews.
        setContentView(R.layout.progressorder_map);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is used.
        return(T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // A new preferences wrapper for each activity instance.
        myPrefs = new MyPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These strings are the standard Context service names for the notification manager and
        // the layout inflater.
        notificationManager = ((NotificationManager) getSystemService("notification"));
        inflater = ((LayoutInflater) getSystemService("layout_inflater"));
        requestHelper = RequestHelper_.getInstance_(this, null);
        sessionChecker = SessionChecker_.getInstance_(this, null);
        maintenanceChecker = MaintenanceChecker_.getInstance_(this, null);
        permissionHelper = PermissionHelper_.getInstance_(this, null);
        paymentQrRequestBean = PaymentQrRequestBean_.getInstance_(this, null);
        textPushHandler = TextPushHandler_.getInstance_(this, null);
        // Extras are read first, then saved state; they set different fields, and both finish
        // before the base onCreate runs.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so any later call binds the views, attaches the
        // listeners and runs onAfterViews again.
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

    public static ProgressOrderMapActivity_.IntentBuilder_ intent(Context context) {
        return new ProgressOrderMapActivity_.IntentBuilder_(context);
    }

    public static ProgressOrderMapActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ProgressOrderMapActivity_.IntentBuilder_(supportFragment);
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
        // An id missing from the current layout leaves its field null.
        searchingFrame = hasViews.internalFindViewById(R.id.search_frame);
        taxiRating = hasViews.internalFindViewById(R.id.rb_showtaxiavg);
        taxiDataTextView = hasViews.internalFindViewById(R.id.tv_taxidata);
        revokeBtn = hasViews.internalFindViewById(R.id.btn_revokeorder);
        revokeTextView = hasViews.internalFindViewById(R.id.tv_revoketxt);
        ratingLayout = hasViews.internalFindViewById(R.id.progresorder_map_rating_layout);
        separatorView = hasViews.internalFindViewById(R.id.progresorder_map_separator_view);
        toolbar = hasViews.internalFindViewById(R.id.general_toolbar);
        progressBar = hasViews.internalFindViewById(R.id.general_toolbar_progress_bar);
        taxiSearchInfoTextView = hasViews.internalFindViewById(R.id.taxi_search_info_label);
        allowShareLocationCheckBox = hasViews.internalFindViewById(R.id.allow_share_location_check_box);
        // A listener is attached only when its view exists, so a layout without the button or
        // check box simply gets no handler.
        if (revokeBtn != null) {
            revokeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ProgressOrderMapActivity_.this.onClickRevokeOrderButton();
                }

            });
        }
        if (allowShareLocationCheckBox != null) {
            allowShareLocationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Fires for every checked change, including ones made through setChecked in
                    // code, since the listener cannot tell them apart.
                    ProgressOrderMapActivity_.this.onChackedChangeAllowShareLocation(compoundButton, b);
                }

            });
        }
        // Runs last, so every view field and both listeners are already set when onAfterViews
        // starts.
        onAfterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.progress_order_map_menu, menu);
        // findItem returns null when the id is not in the inflated menu, and that null is passed
        // on to the init method.
        initTaxameterMenuItem(menu.findItem(R.id.action_start_taxameter));
        initMapPinMenuItem(menu.findItem(R.id.action_map_pin));
        initEchequeMenuItem(menu.findItem(R.id.action_show_echeques));
        initPayWithQrMenuItem(menu.findItem(R.id.action_pay_with_qr_code));
        initPreOrderListMenuItem(menu.findItem(R.id.action_pre_order_list));
        // The base class still gets the menu after the five items are set up; its return value
        // decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids consume the event by returning true; any other id goes to the base class.
        switch(item.getItemId()) {
            case R.id.action_start_taxameter:
                onClickTaxameterMenuItem();
                return true;
            case R.id.action_map_pin:
                onClickMapPinMenuItem();
                return true;
            case R.id.action_show_echeques:
                onClickShowEchequeMenuItem();
                return true;
            case R.id.action_pay_with_qr_code:
                // Only the QR handler is given the MenuItem itself.
                payWithQrCode(item);
                return true;
            case R.id.action_pre_order_list:
                preOrderListMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // An absent key keeps the field's previous value; a present value that is not a Task
            // fails the cast with ClassCastException.
            if (extras_.containsKey(INIT_TASK_EXTRA)) {
                initTask = ((Task) extras_.getSerializable(INIT_TASK_EXTRA));
            }
            if (extras_.containsKey(PREORDER_EXTRA)) {
                // A present key with a non-boolean value reads as false.
                preorder = extras_.getBoolean(PREORDER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // Re-reads extras so a replaced intent updates initTask and preorder; nothing here runs
        // onAfterViews again.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys written here must match those read in restoreSavedInstanceState_; lastState and
        // taskPaymentData are stored as Serializable.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("lastState", lastState);
        savedInstanceState.putBoolean("mapDragged", mapDragged);
        savedInstanceState.putBoolean("shownAbortTaskTrackingNoDeviceDialog", shownAbortTaskTrackingNoDeviceDialog);
        savedInstanceState.putBoolean("shownRevokedTaskByDispatcherDialog", shownRevokedTaskByDispatcherDialog);
        savedInstanceState.putBoolean("shownRevokeByUserTaskDialog", shownRevokeByUserTaskDialog);
        savedInstanceState.putBoolean("shownCloseOrderDialog", shownCloseOrderDialog);
        savedInstanceState.putBoolean("shownTwoStepPaymentDialog", shownTwoStepPaymentDialog);
        savedInstanceState.putBoolean("shownTaxameterAlertDialog", shownTaxameterAlertDialog);
        savedInstanceState.putSerializable("taskPaymentData", taskPaymentData);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a fresh start there is no bundle and every field keeps its default.
        if (savedInstanceState == null) {
            return ;
        }
        // Runs from init_, before super.onCreate, so the base class starts with the restored state
        // and the flags for dialogs already shown.
        lastState = ((TaskState) savedInstanceState.getSerializable("lastState"));
        mapDragged = savedInstanceState.getBoolean("mapDragged");
        shownAbortTaskTrackingNoDeviceDialog = savedInstanceState.getBoolean("shownAbortTaskTrackingNoDeviceDialog");
        shownRevokedTaskByDispatcherDialog = savedInstanceState.getBoolean("shownRevokedTaskByDispatcherDialog");
        shownRevokeByUserTaskDialog = savedInstanceState.getBoolean("shownRevokeByUserTaskDialog");
        shownCloseOrderDialog = savedInstanceState.getBoolean("shownCloseOrderDialog");
        shownTwoStepPaymentDialog = savedInstanceState.getBoolean("shownTwoStepPaymentDialog");
        shownTaxameterAlertDialog = savedInstanceState.getBoolean("shownTaxameterAlertDialog");
        taskPaymentData = ((TaskPaymentData) savedInstanceState.getSerializable("taskPaymentData"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs first for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 129:
                // A null intent or one without extras becomes an empty bundle, so QrData is null
                // instead of throwing; e.g. a result with no intent reaches
                // onScanResult(resultCode, null, null).
                Bundle bundle = data!= null&&data.getExtras()!= null?data.getExtras():new Bundle();
                String QrData = bundle.getString(QR_DATA_EXTRA);
                onScanResult(resultCode, data, QrData);
                break;
        }
    }

    @Override
    protected void showTaxiPositionAndData() {
        // Always posted, even from the main thread, so the base method runs after the current UI
        // work.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ProgressOrderMapActivity_.super.showTaxiPositionAndData();
            }

        }, 0L);
    }

    @Override
    public void showProgressBar(final boolean activate) {
        // Posted the same way, so progress changes from any thread reach the views on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ProgressOrderMapActivity_.super.showProgressBar(activate);
            }

        }, 0L);
    }

    @Override
    public void showToast(final String toastText, final int toastDuration) {
        // Text and duration are captured as final values for the posted task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ProgressOrderMapActivity_.super.showToast(toastText, toastDuration);
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder< ProgressOrderMapActivity_.IntentBuilder_ >
    {

        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ProgressOrderMapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProgressOrderMapActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                // A fragment-built intent starts from the fragment so the result returns to that
                // fragment; lastOptions is not passed on this path.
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

        public ProgressOrderMapActivity_.IntentBuilder_ initTask(Task initTask) {
            // The cast narrows the builder type returned by extra; the Task goes in as a
            // Serializable extra, the form injectExtras_ reads back.
            return ((ProgressOrderMapActivity_.IntentBuilder_) super.extra("initTask", initTask));
        }

        public ProgressOrderMapActivity_.IntentBuilder_ preorder(boolean preorder) {
            // Stored as a boolean extra, read back by injectExtras_ with getBoolean.
            return ((ProgressOrderMapActivity_.IntentBuilder_) super.extra("preorder", preorder));
        }

    }

}
