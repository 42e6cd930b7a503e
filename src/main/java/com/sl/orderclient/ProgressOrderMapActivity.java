/*
 * Shows a taxi order in progress on a Google map and keeps the screen in step with the order held
 * by BackgroundService. It reads the task, taxi position and taximeter status from the service on
 * each redraw. Updates arrive as EventBus events, which this activity receives only between
 * onStart and onStop. On resume, initUIFromService re-posts the service's last cached events so
 * anything missed while stopped is replayed. The boolean shown*Dialog fields stop the same dialog
 * from stacking when events repeat. Every way out of the order goes through
 * BackgroundService.goBackToNewOrder, except the pre-order list path.
 */
package com.sl.orderclient;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.util.Strings;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.sl.orderclient.barcode.ScanActivity_;
import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.PayMethod;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.TaxiData;
import com.sl.orderclient.models.TaxiPosition;
import com.sl.orderclient.models.enums.PaymentMethod;
import com.sl.orderclient.models.exchanges.RateTaskRequest;
import com.sl.orderclient.models.exchanges.RateTaskResponse;
import com.sl.orderclient.models.exchanges.RevokeTaskRequest;
import com.sl.orderclient.models.exchanges.RevokeTaskResponse;
import com.sl.orderclient.myecheques.MyEchequeListActivity_;
import com.sl.orderclient.payment.FareSummaryDialog;
import com.sl.orderclient.payment.FareSummaryDialog_;
import com.sl.orderclient.payment.PaymentProcessListener;
import com.sl.orderclient.preorder.PreOrderListActivity_;
import com.sl.orderclient.taxameter.BackgroundService;
import com.sl.orderclient.taxameter.TaxameterActivity_;
import com.sl.orderclient.taxameter.events.OnLocationChangedEvent;
import com.sl.orderclient.taxameter.events.OnNetworkProgressBarEvent;
import com.sl.orderclient.taxameter.events.OnNewTaxiPositionEvent;
import com.sl.orderclient.taxameter.events.OnShowKeepCalmDialogEvent;
import com.sl.orderclient.taxameter.events.OnShowRankDialogEvent;
import com.sl.orderclient.taxameter.events.OnShowTaxameterAlertDialogEvent;
import com.sl.orderclient.taxameter.events.OnStartTaxameterActivityEvent;
import com.sl.orderclient.taxameter.events.OnStartTaxameterServiceEvent;
import com.sl.orderclient.utils.DrawableHelper;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.PaymentQrRequestBean;
import com.sl.orderclient.utils.PermissionHelper;
import com.sl.orderclient.utils.SessionChecker;
import com.sl.orderclient.utils.TextPushHandler;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgressOrderMapActivity extends AppCompatActivity
        implements TouchableWrapper.TouchMapListener,
        GoogleMap.OnCameraIdleListener,
        OnMapReadyCallback,
        LocationSource,
        PaymentProcessListener {
    private static final String LOG_TAG = ProgressOrderMapActivity.class.getSimpleName();
    /**
     * Request code passed to requestBackgroundLocationPermission in onAfterViews and matched again
     * in onRequestPermissionsResult to set or hide the share-location checkbox.
     */
    private static final int BACKGROUND_LOCATION_PERMISSIONS_REQUEST = 1250;
    /**
     * Order status that counts as paid for two-step payment orders; onClickRevokeOrderButton shows
     * the two-step warning only while the task's order status differs from this value.
     */
    private static final String FINISHED = "FINISHED";
    /**
     * Set while the no-device abort dialog is on screen; onNewTaxiPositionEvent checks it so
     * repeated abort responses do not open a second copy, and the keep-calm dialog is held back
     * while it is set.
     */
    protected boolean shownAbortTaskTrackingNoDeviceDialog = false;
    //-------------------
    // Layout fields
    //-------------------
    protected ProgressBar progressBar;
    protected Toolbar toolbar;
    protected CheckBox allowShareLocationCheckBox;
    protected TextView taxiDataTextView;
    protected RatingBar taxiRating;
    protected ImageButton revokeBtn;
    protected TextView revokeTextView;
    protected TextView taxiSearchInfoTextView;
    protected View separatorView;
    protected View ratingLayout;
    protected View searchingFrame;
    //-------------------
    // Bean-Locator fields
    //-------------------
    protected RequestHelper requestHelper;
    protected TextPushHandler textPushHandler;
    protected PermissionHelper permissionHelper;
    protected MaintenanceChecker maintenanceChecker;
    protected SessionChecker sessionChecker;
    protected PaymentQrRequestBean paymentQrRequestBean;
    //-------------------
    // Preference fields
    //-------------------
    protected MyPrefs_ myPrefs;
    //-------------------
    // Extra fields
    //-------------------
    protected Task initTask;
    //-------------------
    // Other fields
    //-------------------
    protected LayoutInflater inflater;
    /**
     * While true, automatic camera moves after taxi updates are skipped so the user's own view is
     * kept. onCameraIdle sets it after a touch-driven move, and the map pin menu item toggles it.
     */
    protected boolean mapDragged = false;
    protected NotificationManager notificationManager;
    /**
     * Last task state written to the toolbar, so the title and revoke button are only rebuilt when
     * the state changes, not on every position update.
     */
    protected TaskState lastState;
    /**
     * True while the dispatcher-revoke dialog is showing; both revoke branches in
     * onNewTaxiPositionEvent check it, and it suppresses the keep-calm dialog.
     */
    protected boolean shownRevokedTaskByDispatcherDialog = false;
    /**
     * True while the user's revoke confirmation is showing; it is cleared by either button and
     * suppresses the keep-calm dialog.
     */
    protected boolean shownRevokeByUserTaskDialog = false;
    protected boolean shownCloseOrderDialog = false;
    /**
     * Guards showTwoStepPaymentDialog so only one two-step payment warning is open at a time;
     * reset by its OK button.
     */
    protected boolean shownTwoStepPaymentDialog = false;
    /**
     * Guards showTaxameterAlertDialog against duplicates; reset by either of its buttons.
     */
    protected boolean shownTaxameterAlertDialog = false;
    /**
     * Payment data from the latest position response that opened the fare summary dialog.
     */
    protected TaskPaymentData taskPaymentData;
    /**
     * Created lazily by onShowKeepCalmDialogEvent and set back to null when the delayed dismissal
     * runs, so the next event builds a fresh fragment.
     */
    private DialogFragment keepCalmDialogFragment;
    /**
     * Chooses the pre-order or normal "searching" text in onAfterViews.
     */
    protected boolean preorder;
    private GoogleMap mMap;
    /**
     * Set on touch-down on the map and consumed by onCameraIdle to tell a user move from a camera
     * move made by code.
     */
    private boolean hasTouch = false;
    /**
     * Taxi marker; null until the first position with a loadable icon, and removed again when the
     * service has no taxi position.
     */
    private Marker taxiMarker;
    /**
     * Accuracy circle around the taxi, created on first draw and then moved or resized in place.
     */
    private Circle circle;
    private MenuItem taxameterMenuItem;
    private MenuItem mapPinMenuItem;
    private MenuItem echequeMenuItem;
    private MenuItem payWithQrMenuItem;
    private MenuItem preOrderMenuItem;
    /**
     * Latest device location from OnLocationChangedEvent; centerMap adds it to the camera bounds
     * so the user stays in view.
     */
    private Location currentLocation;
    /**
     * Listener the map hands over through activate; while set, onLocationChanged forwards device
     * locations to it for the my-location layer.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    /**
     * Both handlers are created with the activity, so their runnables run on the thread that built
     * it.
     */
    private Handler animateTaxiMarkerHandler = new Handler();
    private Handler keepCalmDismissHandler = new Handler();
    /**
     * Current marker animation, kept so a newer position can cancel the frames of an animation
     * that is still running.
     */
    private Runnable animateTaxiMarkerRunnable;


    /**
     * Runs before the service check so the activity is fully created even when it finishes right
     * away.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no running service there is nothing to show unless a task was handed in. With no
        // task the activity closes; with a task the service is started for it and later sends
        // events here.
        if (BackgroundService.Service() == null) {
            if (initTask == null) {
                finish();
            } else {
                BackgroundService.startService(this, initTask);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Lets the push handler release its resources before the activity itself is torn down.
        textPushHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing in onStart and unsubscribing in onStop means events posted while the screen
        // is hidden are missed. onResume makes up for this by replaying the service's cached
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Maintenance and session checks run on every resume, before the UI is rebuilt from the
        // service.
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
        initUIFromService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Delay zero still goes through the handler, so the keep-calm dialog is closed on the next
        // loop pass rather than inside onPause.
        dismissKeepCalmDialogFragment(0);
    }

    /**
     * Sets up the views after layout binding: toolbar with an up arrow, progress bar for QR
     * payments, search text, async map loading, and the share-location checkbox. The checkbox
     * stays visible only when checkLocationPermissions returns true; in that case a disclosure
     * dialog comes first and its OK button decides the checkbox state.
     */
    protected void onAfterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The QR payment helper shows its network activity on this screen's progress bar.
        paymentQrRequestBean.setProgressBar(progressBar);

        taxiSearchInfoTextView.setText(preorder ? R.string.searchingdet_preorder : R.string.searchingdet);

        // If the map fragment is missing or of another type, the error is only logged and mMap
        // stays null; every drawing method returns early in that case.
        try {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        if (permissionHelper.checkLocationPermissions()) {
            permissionHelper.showProminentDisclosureDialog(
                    true, true,
                    new PermissionHelper.ProminentDisclosureDialogCallback() {
                        @Override
                        public void onClickOkButton() {
                            // From Android Q on, background location is a separate permission. If
                            // it is not yet granted it is requested, and the checkbox is ticked
                            // later in onRequestPermissionsResult. If it is already granted, or
                            // the device is older, the checkbox is ticked at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (!permissionHelper.checkBackgroundLocationPermissions()) {
                                    permissionHelper.requestBackgroundLocationPermission(
                                            ProgressOrderMapActivity.this,
                                            BACKGROUND_LOCATION_PERMISSIONS_REQUEST);
                                } else {
                                    allowShareLocationCheckBox.setChecked(true);
                                }
                            } else {
                                allowShareLocationCheckBox.setChecked(true);
                            }
                        }
                    });
        } else {
            // Without location permission, sharing cannot work, so the option is hidden rather
            // than left unchecked.
            allowShareLocationCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the map once it is loaded and stores it in the field; until then drawTaxiMarker,
     * drawCircle and the other map users do nothing. When the task has valid coordinates, the
     * destination gets a house marker centred on the point.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.setOnCameraIdleListener(this);
        // Makes this activity the map's location source, so the blue dot follows
        // OnLocationChangedEvent locations rather than the map's own provider.
        mMap.setLocationSource(this);
        mMap.setMyLocationEnabled(permissionHelper.checkLocationPermissions());

        // if global "night" mode
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
        }

        // The parameter shadows the field; this assignment is what lets the other map methods stop
        // returning early.
        this.mMap = mMap;

        if (BackgroundService.Service() != null &&
                BackgroundService.Service().getTask().isValidLatLng()) {

            LatLng position = new LatLng(
                    BackgroundService.Service().getTask().getLatitude(),
                    BackgroundService.Service().getTask().getLongitude());

            Bitmap bitmap = createBitmapFromVector(R.drawable.ic_house);

            // If the house icon cannot be drawn, no destination marker is added; the map itself
            // stays usable.
            if (bitmap == null) {
                return;
            }

            this.mMap.addMarker(
                    new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(0.5f, 0.5f)
                            .title(getString(R.string.targetaddress)));
        }
    }

    /**
     * Called by the map after setLocationSource; the listener is stored until deactivate clears
     * it, and onLocationChanged only forwards while it is set.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        this.onLocationChangedListener = null;
    }

    /**
     * Draws a drawable into a new ARGB_8888 bitmap at its intrinsic size, because the marker
     * factory takes bitmaps, not vector drawables. Returns null when the resource cannot be
     * loaded.
     */
    private Bitmap createBitmapFromVector(int drawableId) {
        Drawable vector = ContextCompat.getDrawable(this, drawableId);

        if (vector == null) {
            return null;
        }

        // Bounds must be set before draw, or the drawable renders with empty bounds into the
        // bitmap.
        vector.setBounds(0, 0, vector.getIntrinsicWidth(), vector.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vector.getIntrinsicWidth(), vector.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vector.draw(canvas);
        return bitmap;
    }

    /**
     * Sends the revoke request for the current task and shows the progress bar until the request
     * ends. A success does nothing here because the caller leaves the screen whatever the outcome;
     * failures only show a toast. If the service is not running, the getTask call throws, and the
     * caller catches that.
     */
    private void postRevoke() throws Exception {
        showProgressBar(true);
        RevokeTaskRequest request = new RevokeTaskRequest();
        request.setUserId(myPrefs.userId().get());
        request.setTaskId(BackgroundService.Service().getTask().getId());
        requestHelper.sendHTTPPost(
                BeanLocator.getRevokeTaskUrl(),
                new GsonBuilder().create().toJson(request),
                true,
                new RequestHelper.RequestCallback<RevokeTaskResponse>() {
                    @Override
                    public void communicationError() {
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void networkError() {
                        showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void handledError(String errorMessage) {
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void successful(RevokeTaskResponse response) {
                    }

                    @Override
                    public void finallyRequest() {
                        showProgressBar(false);
                    }
                },
                RevokeTaskResponse.class);
    }

    /**
     * Rebuilds the taxi part of the screen from the service: marker or no marker, vehicle text and
     * rating, then the title and revoke button when the task state changed. Returns early without
     * a service, so it is safe to call from any event.
     */
    protected void showTaxiPositionAndData() {
        if (BackgroundService.Service() == null) {
            return;
        }

        Task task = BackgroundService.Service().getTask();
        TaxiData taxiData = BackgroundService.Service().getTask().getTaxiData();
        TaxiPosition taxiPosition = BackgroundService.Service().getTaxiPosition();
        // A known taxi position means a taxi was assigned, so the searching frame and any
        // keep-calm dialog go away. Without a position the old marker is removed so no stale taxi
        // stays on the map.
        if (taxiPosition != null) {
            drawTaxiMarker(BackgroundService.Service().getTaxiPosition());
            searchingFrame.setVisibility(View.GONE);
            dismissKeepCalmDialogFragment(0);
        } else {
            if (taxiMarker != null) {
                taxiMarker.remove();
                taxiMarker = null;
            }
        }

        if (taxiData != null) {
            ratingLayout.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);

            // A missing maker still leaves a leading space. For example, a null maker with model M
            // and plate P gives " M, P".
            String taxiInfo = (taxiData.getConstructeur() != null ? taxiData.getConstructeur() + " " : " ") + taxiData.getModel();
            taxiInfo += ", " + taxiData.getRegNumber();
            taxiDataTextView.setText(taxiInfo);

            // The combined rating treats a zero or missing value as absent. Driver 4 and vehicle 5
            // gives (4+5)/2 = 4.5. Driver 4 with no vehicle rating gives 4 with no halving. Driver
            // 0 with vehicle 5 gives 5.
            if ((taxiData.getDriverRating() != null) ||
                    (taxiData.getVehicleRating() != null)) {
                double driverRating = 0;
                if (taxiData.getDriverRating() != null) {
                    driverRating = taxiData.getDriverRating();
                }
                double vehicleRating = 0;
                if (taxiData.getVehicleRating() != null) {
                    vehicleRating = taxiData.getVehicleRating();
                }

                double fullRating = driverRating + vehicleRating;
                if ((driverRating != 0) && (vehicleRating != 0)) {
                    fullRating = fullRating / 2;
                }
                taxiRating.setRating((float) fullRating);
            }

        }

        TaskState state = task.getState();
        if (state != null) {
            if (lastState == null || lastState != state) {
                lastState = state;

                // Any state not listed below, such as searching, keeps the "searching" title.
                int taskStatusTextResId = R.string.searching;

                switch (state) {
                    case revoked:
                        taskStatusTextResId = R.string.revoked;
                        break;
                    case found:
                        taskStatusTextResId = R.string.found;
                        break;
                    case departured:
                        taskStatusTextResId = R.string.departured;
                        break;
                    case arrived:
                        taskStatusTextResId = R.string.arrived;
                        break;
                    case pickedup:
                        taskStatusTextResId = R.string.pickedup;
                        break;
                    case gotout:
                        taskStatusTextResId = R.string.gotout;
                        break;
                    case rated:
                        taskStatusTextResId = R.string.rated;
                        break;
                }

                toolbar.setTitle(taskStatusTextResId);

                // The order can be revoked only before or during the ride: searching, found,
                // departured, arrived or pickedup. In revoked, gotout, rated or any other state
                // the button is greyed out.
                revokeBtn.setEnabled(
                        state == TaskState.found ||
                                state == TaskState.departured ||
                                state == TaskState.arrived ||
                                state == TaskState.pickedup ||
                                state == TaskState.searching);
                revokeBtn.setImageResource(revokeBtn.isEnabled() ? R.drawable.revoke : R.drawable.revoke_inactive);
                revokeTextView.setTextColor(ContextCompat.getColor(this, revokeBtn.isEnabled() ? R.color.orange : android.R.color.darker_gray));
            }
        }

    }

    /**
     * Places or updates the taxi marker for a new position. An existing marker gets a fresh
     * snippet and either animates, for a move of more than 10 m, or jumps, for a smaller one. A
     * first position creates the marker with its bottom edge on the coordinate. Does nothing until
     * the map is ready.
     */
    private void drawTaxiMarker(TaxiPosition taxiPosition) {
        if (mMap == null) {
            return;
        }

        TaxiData taxiData = BackgroundService.Service().getTask().getTaxiData();

        // a measure date in the future is shown as now
        Date measureDate = new Date(taxiPosition.getMeasureDate());
        // Guards against a measure time ahead of the device clock, which would otherwise read as a
        // time in the future.
        if (measureDate.after(new Date())) {
            measureDate.setTime(System.currentTimeMillis());
        }

        // The snippet shows the measure time relative to now, at one-second resolution, for times
        // within a day, and as a date with time beyond that.
        String snippet = new StringBuilder()
                .append(getString(R.string.measure_date))
                .append(": ")
                .append(
                        DateUtils.getRelativeDateTimeString(
                                this,
                                measureDate.getTime(),
                                DateUtils.SECOND_IN_MILLIS,
                                DateUtils.DAY_IN_MILLIS,
                                DateUtils.FORMAT_SHOW_TIME
                        )
                )
                .toString();

        LatLng position = new LatLng(taxiPosition.getLatitude(), taxiPosition.getLongitude());
        if (taxiMarker != null) {
            taxiMarker.setSnippet(snippet);

            float[] results = new float[1];
            Location.distanceBetween(
                    taxiMarker.getPosition().latitude, taxiMarker.getPosition().longitude,
                    taxiPosition.getLatitude(), taxiPosition.getLongitude(),
                    results
            );
            // Small jitter of 10 m or less is applied directly; it would not be worth animating.
            if (results[0] > 10) { // more than 10 meters
                animateMarker(taxiMarker, circle, taxiPosition);
            } else {
                taxiMarker.setPosition(position);
                drawCircle(taxiPosition);
                // Recentering follows the camera rule shared with the other paths: only when the
                // user has not moved the map.
                if (!mapDragged) {
                    centerMap(true);
                }
            }

        } else {
            Drawable drawable = ResourcesCompat.getDrawable(
                    getResources(),
                    R.drawable.ic_taxi_marker,
                    null);

            Bitmap bitmap = DrawableHelper.drawableToBitmap(drawable);

            // If the icon cannot be turned into a bitmap, no marker is created and the next
            // position tries again. Centering and the circle still run.
            if (bitmap != null) {
                BitmapDescriptor taxiMarkerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);

                // The marker title falls back to a generic "taxi" label when vehicle data has not
                // arrived yet.
                String title = taxiData == null ?
                        getString(R.string.taxi) :
                        taxiData.getRegNumber();

                taxiMarker = mMap.addMarker(
                        new MarkerOptions()
                                .position(position)
                                .icon(taxiMarkerIcon)
                                .anchor(0.5f, 1f)
                                .title(title)
                                .snippet(snippet));
            }
            if (!mapDragged) {
                centerMap(true);
            }
            drawCircle(taxiPosition);
        }
    }

    /**
     * Keeps one circle whose radius is the reported accuracy in metres. It is created on first use
     * and then moved in place, so updates never add extra circles.
     */
    private void drawCircle(TaxiPosition taxiPosition) {
        if (mMap == null) {
            return;
        }

        LatLng position = new LatLng(taxiPosition.getLatitude(), taxiPosition.getLongitude());
        if (circle != null) {
            circle.setCenter(position);
            circle.setRadius(taxiPosition.getAccuracy());
        } else {
            circle = mMap.addCircle(
                    new CircleOptions()
                            .center(position)
                            .radius(taxiPosition.getAccuracy())
                            .fillColor(Color.argb(50, 100, 149, 237))
                            .strokeColor(Color.BLUE)
                            .strokeWidth(1));
        }
    }

    /**
     * Builds the non-cancelable rating dialog, which can only be left through its submit or later
     * buttons. It is prefilled with any driver, vehicle and text ratings already on the task. Any
     * failure while building it, such as a missing service, is logged and no dialog appears.
     */
    protected void showRankDialog() {
        if (isFinishing()) return;

        try {
            final Dialog rankDialog = new Dialog(this);

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            View view = inflater.inflate(R.layout.rate_dialog, null);
            // The dialog is made at least 90% as wide as the visible window. For example, a 1080
            // px wide frame gives a minimum width of 972 px.
            view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

            rankDialog.setContentView(view);
            rankDialog.setTitle(R.string.rate_service);
            rankDialog.setCancelable(false);

            int driverRating = 0;
            if (BackgroundService.Service().getTask().getDriverRating() != null) {
                driverRating = BackgroundService.Service().getTask().getDriverRating();
            }

            int vehicleRating = 0;
            if (BackgroundService.Service().getTask().getVehicleRating() != null) {
                vehicleRating = BackgroundService.Service().getTask().getVehicleRating();
            }

            Button btnSubmit = rankDialog.findViewById(R.id.btn_rate_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickRateSubmitButton(rankDialog);
                }
            });

            Button btnCancel = rankDialog.findViewById(R.id.btn_rate_later);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickRateLaterButton(rankDialog);
                }
            });

            RatingBar driverRatingBar = rankDialog.findViewById(R.id.rb_driver);
            RatingBar vehicleRatingBar = rankDialog.findViewById(R.id.rb_vehicle);
            EditText textRating = rankDialog.findViewById(R.id.text_rating);

            driverRatingBar.setRating(driverRating);
            vehicleRatingBar.setRating(vehicleRating);
            textRating.setText(BackgroundService.Service().getTask().getTextRating());

            rankDialog.show();
        } catch (Throwable e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * The payment flow has ended without paying; clearing the service flag lets later position
     * events show a fare summary or abort tracking again.
     */
    @Override
    public void onDismissPayment() {
        BackgroundService backgroundService = BackgroundService.getInstance();
        if (backgroundService != null) {
            backgroundService.setPaymentInProgress(false);
        }
    }

    /**
     * Same reset as onDismissPayment, whether or not the payment went through; the outcome itself
     * is not used here.
     */
    @Override
    public void onEndPaymentEvent(boolean paid) {
        BackgroundService backgroundService = BackgroundService.getInstance();
        if (backgroundService != null) {
            backgroundService.setPaymentInProgress(false);
        }
    }

    /**
     * Third route out of the fare dialog, with the same flag reset.
     */
    @Override
    public void onDialogDismiss() {
        BackgroundService serviceInstance = BackgroundService.Service();
        if (serviceInstance != null) {
            serviceInstance.setPaymentInProgress(false);
        }
    }

    /**
     * Stores the menu item so initUIFromService can refresh it later. It is shown only while a
     * service runs with the taximeter RUNNING or ON_THE_WAY.
     */
    protected void initTaxameterMenuItem(MenuItem menuItem) {
        taxameterMenuItem = menuItem;
        taxameterMenuItem.setVisible(BackgroundService.Service() != null &&
                (BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.RUNNING ||
                        BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY));
    }

    /**
     * Stored for onClickMapPinMenuItem and onCameraIdle, which change its icon and expect it to be
     * set by then.
     */
    protected void initMapPinMenuItem(MenuItem menuItem) {
        mapPinMenuItem = menuItem;
    }

    /**
     * The three items below are shown or hidden from saved preferences and do not change while the
     * screen is open.
     */
    protected void initEchequeMenuItem(MenuItem menuItem) {
        echequeMenuItem = menuItem;
        echequeMenuItem.setVisible(myPrefs.isEchequeUser().get());
    }

    protected void initPayWithQrMenuItem(MenuItem menuItem) {
        payWithQrMenuItem = menuItem;
        payWithQrMenuItem.setVisible(myPrefs.onlinePaymentEnabled().get());
    }

    protected void initPreOrderListMenuItem(MenuItem menuItem) {
        preOrderMenuItem = menuItem;
        preOrderMenuItem.setVisible(myPrefs.preOrderListEnabled().get());
    }


    /**
     * Flips between following the taxi and keeping the user's view, with the icon showing the
     * current mode.
     */
    protected void onClickMapPinMenuItem() {
        mapDragged = !mapDragged;
        mapPinMenuItem.setIcon(mapDragged ? R.drawable.map_pin_on : R.drawable.map_pin_off);
    }

    /**
     * Warns that the taximeter is still running. The text depends on whether the driver stopped
     * the order or the user tried to close it. OK opens the taximeter screen and Exit goes back to
     * a new order. The flag is set after show and cleared by either button.
     */
    protected void showTaxameterAlertDialog(TaxameterAlertDialogIntentType taxameterAlertDialogIntentType) {
        if (shownTaxameterAlertDialog) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage((taxameterAlertDialogIntentType == TaxameterAlertDialogIntentType.TAXI_DRIVER) ?
                        R.string.taxameter_stop_warning_dialog_message :
                        R.string.taxameter_stop_by_user_warning_dialog_message)
                .setPositiveButton(
                        R.string.general_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onStartTaxameterActivityEvent(null);
                                shownTaxameterAlertDialog = false;
                            }
                        })
                .setNegativeButton(
                        R.string.general_exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BackgroundService.goBackToNewOrder(ProgressOrderMapActivity.this);
                                shownTaxameterAlertDialog = false;
                            }
                        })
                .show();

        shownTaxameterAlertDialog = true;
    }

    protected void onClickShowEchequeMenuItem() {
        Intent intent = MyEchequeListActivity_.intent(this).get();
        startActivity(intent);
    }

    /**
     * Sends the user's rating and leaves the screen. Without a service or task it just goes back
     * to a new order. Both star ratings must be above zero, or a warning is shown and the dialog
     * stays open.
     */
    protected void onClickRateSubmitButton(final Dialog rankDialog) {
        final BackgroundService backgroundService = BackgroundService.getInstance();
        if (backgroundService == null || backgroundService.getTask() == null) {
            BackgroundService.goBackToNewOrder(this);
            return;
        }

        RatingBar driverRatingBar = rankDialog.findViewById(R.id.rb_driver);
        RatingBar vehicleRatingBar = rankDialog.findViewById(R.id.rb_vehicle);
        EditText textRating = rankDialog.findViewById(R.id.text_rating);

        if (driverRatingBar.getRating() == 0 || vehicleRatingBar.getRating() == 0) {
            // both the driver and the vehicle rating are required
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.general_attention)
                    .setMessage(R.string.ratingneeded)
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
            return;
        }

        showProgressBar(true);
        RateTaskRequest request = new RateTaskRequest();
        request.setUserId(myPrefs.userId().get());

        if (driverRatingBar.getRating() > 0) {
            // The cast drops any fraction, so 3.5 stars is sent as 3.
            request.setDriverRating((int) driverRatingBar.getRating());
        }

        if (vehicleRatingBar.getRating() > 0) {
            request.setVehicleRating((int) vehicleRatingBar.getRating());
        }

        request.setTextRating(textRating.getText().toString());
        request.setTaskId(backgroundService.getTask().getId());
        requestHelper.sendHTTPPost(
                BeanLocator.getRateTaskUrl(),
                new GsonBuilder().create().toJson(request),
                true,
                new RequestHelper.RequestCallback<RateTaskResponse>() {
                    @Override
                    public void communicationError() {
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void networkError() {
                        showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void handledError(String errorMessage) {
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void successful(RateTaskResponse response) {

                        // The reply can arrive after goBackToNewOrder below has closed the
                        // activity, so dialogs and toasts are only touched while it is still
                        // alive.
                        if (isFinishing()) return;

                        try {
                            rankDialog.dismiss();
                            showToast(getString(R.string.thanksrate), Toast.LENGTH_LONG);
                        } catch (Throwable e) {
                            Log.e(LOG_TAG, e.toString(), e);
                        }
                    }

                    @Override
                    public void finallyRequest() {
                        showProgressBar(false);
                    }

                }, RateTaskResponse.class);

        // This runs right after the request is handed off, not after the reply. The rate counter
        // grows and the screen closes even if the request later fails.
        myPrefs.taxiRateCounter().put(myPrefs.taxiRateCounter().get() + 1);
        BackgroundService.goBackToNewOrder(this);
    }

    /**
     * Skips rating for now; the toast tells the user it can still be done from history.
     */
    protected void onClickRateLaterButton(final Dialog rankDialog) {
        rankDialog.dismiss();
        Toast.makeText(
                this,
                R.string.ratelaterinhistory, Toast.LENGTH_LONG).show();
        BackgroundService.goBackToNewOrder(this);
    }

    /**
     * Chooses what "close" means for the current state. Before pickup it is a revoke. After pickup
     * with the taximeter running it is a taximeter warning. For a two-step payment that is not
     * FINISHED it is a payment warning. Otherwise it is a close-or-rate choice. For example,
     * pickedup with the taximeter stopped, two-step payment and status PENDING shows the two-step
     * warning.
     */
    protected void onClickRevokeOrderButton() {
        if (BackgroundService.Service() != null) {
            Task task = BackgroundService.Service().getTask();
            if ((task.getState() == TaskState.pickedup)) {
                if (BackgroundService.Service().getTaxameterStatus() ==
                        BackgroundService.TaxameterStatus.RUNNING ||
                        BackgroundService.Service().getTaxameterStatus() ==
                                BackgroundService.TaxameterStatus.ON_THE_WAY) {
                    showTaxameterAlertDialog(TaxameterAlertDialogIntentType.USER);
                } else {
                    if (task.isTwoStepPayment() && !task.getTaskOrderStatus().equals(FINISHED)) {
                        showTwoStepPaymentDialog();
                    } else {
                        showCloseOrderConfirmDialog();
                    }
                }
            } else {
                showRevokeOrderConfirmDialog();
            }
        }
    }

    /**
     * One OK-only warning that a two-step payment is still open; the flag keeps repeated clicks
     * from stacking copies.
     */
    private void showTwoStepPaymentDialog() {
        if (!shownTwoStepPaymentDialog) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.two_step_payment_warning_message)
                    .setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shownTwoStepPaymentDialog = false;
                                }
                            })
                    .show();

            shownTwoStepPaymentDialog = true;
        }
    }

    /**
     * After the ride, Yes leaves for a new order, Cancel stays, and the neutral button opens the
     * rating dialog instead.
     */
    private void showCloseOrderConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.closeorderconfirm)
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BackgroundService.goBackToNewOrder(ProgressOrderMapActivity.this);
                                shownCloseOrderDialog = false;
                            }
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                shownCloseOrderDialog = false;
                            }
                        })
                .setNeutralButton(R.string.ratings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showRankDialog();
                        shownCloseOrderDialog = false;
                    }
                })
                .show();

        shownCloseOrderDialog = true;
    }

    /**
     * Asks before revoking. Two-step payment orders get a text about the payment. On Yes the
     * revoke request is sent and the screen leaves for a new order in the finally block, even if
     * building the request threw.
     */
    private void showRevokeOrderConfirmDialog() {
        boolean twoStepPayment = BackgroundService.Service().getTask().isTwoStepPayment();

        int revokeOrderDescription =
                twoStepPayment ? R.string.revokepaymentorderconfirm :
                        R.string.revokeorderconfirm;
        String description = getString(revokeOrderDescription);

        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(description)
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    postRevoke();
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, e.getMessage(), e);
                                } finally {
                                    BackgroundService.goBackToNewOrder(ProgressOrderMapActivity.this);
                                }
                                dialog.dismiss();
                                shownRevokeByUserTaskDialog = false;
                            }
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                shownRevokeByUserTaskDialog = false;
                            }
                        })
                .show();
        shownRevokeByUserTaskDialog = true;
    }

    /**
     * Builds the revoke text for responses without their own revoked text. It starts from the
     * saved preference or the default string. A refund replaces it: with revoked not 1, or null,
     * it uses the revoked-and-refunded text; with revoked equal to 1 it uses the general refund
     * text.
     */
    @SuppressWarnings("deprecation")
    private void legacyShowRevokedTaskByDispatcherDialog(Boolean refunded, Integer revoked) {
        String revokeText = myPrefs.revokeText().getOr(getString(R.string.revoked));
        boolean refundedNotNull = ((refunded != null) && (refunded));
        if (refundedNotNull) {
            if (revoked == null || revoked != 1) {
                revokeText = getString(R.string.editorderactivity_revoked_and_refunded);
            } else {
                revokeText = getString(R.string.editorderactivity_revoked_and_refunded_general);
            }
        }

        showRevokedTaskByDispatcherDialog(revokeText);
    }

    /**
     * Non-cancelable, so the user must press OK, which clears the flag and leaves for a new order.
     */
    private void showRevokedTaskByDispatcherDialog(String revokedText) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(revokedText)
                .setPositiveButton(
                        R.string.general_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                shownRevokedTaskByDispatcherDialog = false;
                                BackgroundService.goBackToNewOrder(ProgressOrderMapActivity.this);
                            }
                        })
                .setCancelable(false)
                .show();

        shownRevokedTaskByDispatcherDialog = true;

    }

    /**
     * Tells the user tracking stopped because there is no driver device, naming the taxi if known.
     * The info is built as "plate-label: P " and, only when both maker and model are set,
     * "model-label: MAKER MODEL ". It is then passed as the format argument of the message string,
     * and stays empty with no taxi data.
     */
    private void showAbortTaskTrackingNoDeviceDialog(OnNewTaxiPositionEvent event) {
        Task task = event.getTaxiPositionResponse().getTask();
        TaxiData taxiData = null;
        if (task != null) {
            taxiData = task.getTaxiData();
        }

        String taxiInfo = "";
        if (taxiData != null) {
            if (StringUtils.isNotEmpty(taxiData.getRegNumber())) {
                taxiInfo += String.format("%s: %s ", getString(R.string.regNumber), taxiData.getRegNumber());
            }
            if (StringUtils.isNotEmpty(taxiData.getConstructeur()) && StringUtils.isNotEmpty(taxiData.getModel())) {
                taxiInfo += String.format("%s: %s %s ", getString(R.string.model), taxiData.getConstructeur(), taxiData.getModel());
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(getString(R.string.progress_order_map_abort_task_tracking_no_device_message, taxiInfo))
                .setPositiveButton(
                        R.string.general_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                shownAbortTaskTrackingNoDeviceDialog = false;
                                BackgroundService.goBackToNewOrder(ProgressOrderMapActivity.this);
                            }
                        })
                .setCancelable(false)
                .show();

        shownAbortTaskTrackingNoDeviceDialog = true;
    }

    /**
     * Opens the fare summary with this activity as its listener and marks payment as in progress.
     * That flag blocks further summaries and abort handling until a listener callback clears it.
     * Does nothing while finishing or without a service.
     */
    private void showFareSummaryDialog(TaskPaymentData taskPaymentData) {
        BackgroundService backgroundService = BackgroundService.Service();

        if (isFinishing() || backgroundService == null) {
            return;
        }

        FareSummaryDialog dialog = FareSummaryDialog_
                .builder()
                .paymentData(taskPaymentData)
                .build();
        dialog.setPaymentProcessListener(this);
        dialog.show(getSupportFragmentManager(), FareSummaryDialog.TAG);

        backgroundService.setPaymentInProgress(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back sends the whole task to the background instead of finishing, so the order screen and
     * its service keep running. The toolbar up arrow comes here too.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is also caught at key level, with the same move to the background, and is reported
        // as consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the checkbox state to the running service; without a service the change is ignored.
     */
    protected void onChackedChangeAllowShareLocation(CompoundButton buttonView, boolean isChecked) {
        if (BackgroundService.Service() == null) {
            return;
        }
        BackgroundService.Service().setAllowShareLocation(isChecked);
    }

    /**
     * Also called directly with a null event from dialogs and the menu, so the event is never
     * read. It uses the default posting thread mode.
     */
    @Subscribe
    public void onStartTaxameterActivityEvent(final OnStartTaxameterActivityEvent event) {
        if (isFinishing()) {
            return;
        }

        Intent intent = TaxameterActivity_
                .intent(this)
                .get();
        startActivity(intent);
    }

    /**
     * A taximeter start changes menu and title state, so the whole UI is rebuilt from the service.
     */
    @Subscribe
    public void onStartTaxameterServiceEvent(final OnStartTaxameterServiceEvent event) {
        if (isFinishing()) {
            return;
        }

        initUIFromService();
    }

    /**
     * Handles each position update in priority order: dispatcher revoke text first, then revoked
     * state, then plain abort, then abort for no device. Once one of these handles the update,
     * payment and map updates are skipped, since the screen is leaving or a blocking dialog is up.
     * Both abort branches wait while a payment is in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTaxiPositionEvent(final OnNewTaxiPositionEvent newTaxiPositionEvent) {
        BackgroundService backgroundService = BackgroundService.Service();

        if (isFinishing() || backgroundService == null) {
            return;
        }

        Task task = backgroundService.getTask();
        boolean handled = false;

        if (task != null && !Strings.isEmptyOrWhitespace(task.getRevokedText()) &&
                !shownRevokedTaskByDispatcherDialog) {
            showRevokedTaskByDispatcherDialog(task.getRevokedText());
            handled = true;
        } else
        if (task != null && task.getState() == TaskState.revoked &&
                !shownRevokedTaskByDispatcherDialog) {
            legacyShowRevokedTaskByDispatcherDialog(task.getRefunded(), task.getRevoked());
            handled = true;
        } else if (newTaxiPositionEvent.getTaxiPositionResponse().isAbortTaskTracking()
                && !backgroundService.isPaymentInProgress()) {
            handled = true;
            BackgroundService.goBackToNewOrder(ProgressOrderMapActivity.this);
        } else if (newTaxiPositionEvent.getTaxiPositionResponse().isAbortTaskTrackingNoDevice() &&
                !backgroundService.isPaymentInProgress() &&
                !shownAbortTaskTrackingNoDeviceDialog) {
            handled = true;
            showAbortTaskTrackingNoDeviceDialog(newTaxiPositionEvent);
        }

        // Payment data opens the fare summary only once. After that, the in-progress flag keeps
        // later updates carrying the same data from opening it again.
        if (!handled) {
            // payment
            TaskPaymentData paymentData = newTaxiPositionEvent.getTaxiPositionResponse().getPaymentData();
            if (paymentData != null && !backgroundService.isPaymentInProgress()) {
                taskPaymentData = newTaxiPositionEvent.getTaxiPositionResponse().getPaymentData();
                showFareSummaryDialog(taskPaymentData);
            }
        }

        if (!handled) {
            showTaxiPositionAndData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkProgressBarEvent(final OnNetworkProgressBarEvent onNetworkProgressBarEvent) {
        if (isFinishing()) {
            return;
        }

        showProgressBar(onNetworkProgressBarEvent.isShow());
    }

    /**
     * Clearing the cached event afterwards stops initUIFromService from replaying the same alert
     * on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTaxameterAlertDialog(final OnShowTaxameterAlertDialogEvent onShowTaxameterAlertDialogEvent) {
        if (isFinishing()) {
            return;
        }

        showTaxameterAlertDialog(TaxameterAlertDialogIntentType.TAXI_DRIVER);
        BackgroundService.Service().setLastOnShowTaxameterAlertDialogEvent(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRankDialogEvent(final OnShowRankDialogEvent onShowRankDialogEvent) {
        if (isFinishing()) return;

        showRankDialog();
    }

    /**
     * Shows a reassuring dialog while the taxi search takes long. It is held back while any revoke
     * or no-device dialog is up. Each event re-arms the dismissal timer, so the dialog stays
     * keep_calm_hold_time seconds after the last event. A known taxi position closes it early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowKeepCalmDialogEvent(final OnShowKeepCalmDialogEvent event) {
        if (isFinishing()) {
            return;
        }

        if (!shownRevokedTaskByDispatcherDialog &&
                !shownRevokeByUserTaskDialog &&
                !shownAbortTaskTrackingNoDeviceDialog) {
            if (keepCalmDialogFragment == null) {
                keepCalmDialogFragment = KeepCalmDialogFragment_
                        .builder()
                        .build();
            }
            // The fragment is reused across events, so it is only shown when not already visible
            // to avoid adding it twice.
            if (!keepCalmDialogFragment.isVisible()) {
                keepCalmDialogFragment.show(getSupportFragmentManager(), KeepCalmDialogFragment.TAG);
            }

            dismissKeepCalmDialogFragment(getResources().getInteger(R.integer.keep_calm_hold_time));
        }
    }

    /**
     * Feeds device locations to the map's my-location layer. The location is stored for centerMap
     * only while the map has an active listener.
     */
    @Subscribe
    public void onLocationChanged(final OnLocationChangedEvent event) {
        if (onLocationChangedListener == null || event.getLocation() == null) {
            return;
        }
        onLocationChangedListener.onLocationChanged(event.getLocation());
        currentLocation = event.getLocation();
    }

    /**
     * Schedules closing of the keep-calm dialog after timeoutSeconds, turned into milliseconds; 0
     * still runs on a later loop pass. Exceptions from dismissing in a bad lifecycle state are
     * logged instead of crashing.
     */
    private void dismissKeepCalmDialogFragment(int timeoutSeconds) {
        // A later call replaces a dismissal still waiting, so the hold time restarts.
        keepCalmDismissHandler.removeCallbacksAndMessages(null);
        keepCalmDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (keepCalmDialogFragment != null) {
                        keepCalmDialogFragment.dismiss();
                        keepCalmDialogFragment = null;
                    }
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage(), ex);
                }
            }
        }, timeoutSeconds * 1000);
    }

    /**
     * Rebuilds the screen from the service after resume or a taximeter start. A finished,
     * unpaid-flag-free ride, with the taximeter STOPPED and state gotout, goes straight to the
     * rating dialog. Otherwise the taximeter item is refreshed, the last cached events are posted
     * again through EventBus to this already-registered activity, and the taxi data is redrawn.
     */
    private void initUIFromService() {
        BackgroundService service = BackgroundService.Service();

        if (service == null) {
            return;
        }

        // The payment check makes rating wait until any open fare summary has been settled.
        if (service.getTaxameterStatus() == BackgroundService.TaxameterStatus.STOPPED &&
                service.getTask().getState() == TaskState.gotout &&
                !service.isPaymentInProgress()) {
            showRankDialog();
            return;
        }

        if (taxameterMenuItem != null) {
            taxameterMenuItem.setVisible(service.getTaxameterStatus() == BackgroundService.TaxameterStatus.RUNNING ||
                    service.getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY);
        }

        if (BackgroundService.Service().getLastNewTaxiPositionEvent() != null) {
            EventBus.getDefault().post(BackgroundService.Service().getLastNewTaxiPositionEvent());
        }

        if (BackgroundService.Service().getLastOnShowRankDialogEvent() != null) {
            EventBus.getDefault().post(BackgroundService.Service().getLastOnShowRankDialogEvent());
        }

        if (BackgroundService.Service().getLastOnShowTaxameterAlertDialogEvent() != null) {
            EventBus.getDefault().post(BackgroundService.Service().getLastOnShowTaxameterAlertDialogEvent());
        }

        showTaxiPositionAndData();
    }

    protected void onClickTaxameterMenuItem() {
        onStartTaxameterActivityEvent(null);
    }

    @Override
    public void onTouchDownMap() {
        hasTouch = true;
    }

    @Override
    public void onTouchUpMap() {
    }

    /**
     * Moves the camera. Without a taxi coordinate it centres on the pickup point at zoom 17. With
     * one, it fits the pickup point, the taxi and the user's location if known into the view with
     * 50 dp padding. Any error, such as a map not yet laid out or a missing service, is logged and
     * leaves the camera where it is.
     */
    protected void centerMap(boolean animate) {
        try {
            Task task = BackgroundService.Service().getTask();
            TaxiPosition taxiPosition = BackgroundService.Service().getTaxiPosition();

            if (taxiPosition == null || taxiPosition.getLatitude() == null || taxiPosition.getLongitude() == null || mMap == null) {
                if (BackgroundService.Service().getTask() != null) {
                    CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(new LatLng(task.getLatitude(), task.getLongitude()))
                            .zoom(17)
                            .build();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

                    if (animate) {
                        mMap.animateCamera(cameraUpdate);
                    } else {
                        mMap.moveCamera(cameraUpdate);
                    }
                }
            } else {
                LatLngBounds.Builder bc = new LatLngBounds.Builder();
                bc.include(new LatLng(task.getLatitude(), task.getLongitude()));
                bc.include(new LatLng(taxiPosition.getLatitude(), taxiPosition.getLongitude()));

                if (currentLocation != null) {
                    bc.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                }

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bc.build(), CommonFunctions.getInDIP(50, this));
                if (animate) {
                    mMap.animateCamera(cu);
                } else {
                    mMap.moveCamera(cu);
                }
            }
        } catch (Exception e) {
            Log.w("Error", e.getMessage(), e);
        }
    }


    /**
     * Runs after every camera stop, including moves started by centerMap; only a stop that
     * followed a touch switches following off.
     */
    @Override
    public void onCameraIdle() {

        if (hasTouch) { //move was from user and not from code
            mapDragged = true;
            mapPinMenuItem.setIcon(R.drawable.map_pin_on);
            hasTouch = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 130 is the camera request sent by payWithQrCode. When it is granted, the scanner starts
        // with the same result code 129 that payWithQrCode uses.
        if (requestCode == 130) { // camera permission request
            if(permissionHelper.checkCameraPermissions()) {
                ScanActivity_.intent(this).startForResult(129);
            }
        } else if (requestCode == BACKGROUND_LOCATION_PERMISSIONS_REQUEST) {
            // A denied background permission unticks the option and hides it, as when location
            // permission is missing.
            if (permissionHelper.checkBackgroundLocationPermissions()) {
                allowShareLocationCheckBox.setChecked(true);
            } else {
                allowShareLocationCheckBox.setChecked(false);
                allowShareLocationCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can be called from network callbacks after the screen started closing, so it is skipped
     * while finishing.
     */
    public void showProgressBar(final boolean visible) {
        if (isFinishing()) {
            return;
        }

        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides the marker from its current spot to the new position in 16 ms steps over
     * BackgroundService.REFRESH_RATE milliseconds, so the move lasts about as long as the time
     * between updates. A new call cancels the running animation, and the new one starts from
     * wherever the marker is now.
     */
    private void animateMarker(final Marker marker, final Circle circle, final TaxiPosition taxiPosition) {
        final LatLng toPosition = new LatLng(taxiPosition.getLatitude(), taxiPosition.getLongitude());
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start point goes through the map projection, and the animation is skipped if that
        // yields no coordinate.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        if (startLatLng == null) {
            return;
        }
        final Interpolator interpolator = new LinearInterpolator();

        if (animateTaxiMarkerRunnable != null) {
            animateTaxiMarkerHandler.removeCallbacks(animateTaxiMarkerRunnable);
        }

        // moves the marker and its circle to the new position over one refresh period
        animateTaxiMarkerRunnable = new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed share of the refresh period. Each coordinate is mixed as t
                // times the target plus (1 - t) times the start; at t = 0.5 the marker sits
                // halfway.
                float t = interpolator.getInterpolation((float) elapsed / BackgroundService.REFRESH_RATE);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                LatLng position = new LatLng(lat, lng);

                marker.setPosition(position);

                if (circle != null) {
                    circle.setCenter(position);
                }

                // While t is below 1, another frame is scheduled about 16 ms later, close to 60
                // frames a second. The final frame recenters if the user has not moved the map and
                // applies the new accuracy radius.
                if (t < 1.0) {
                    animateTaxiMarkerHandler.postDelayed(this, 16);
                } else {
                    if (!mapDragged) {
                        centerMap(true);
                    }

                    if (circle != null) {
                        circle.setRadius(taxiPosition.getAccuracy());
                    }
                }

            }
        };

        animateTaxiMarkerHandler.post(animateTaxiMarkerRunnable);
    }

    public void showToast(String message, int duration) {
        if (isFinishing()) return;

        Toast.makeText(this, message, duration).show();
    }

    /**
     * Tells showTaxameterAlertDialog who triggered it: the driver, through an event, or the user,
     * through the close button.
     */
    enum TaxameterAlertDialogIntentType {
        TAXI_DRIVER,
        USER
    }

    /**
     * Reads the saved pay methods JSON array and returns the id of the first method whose tag
     * matches ONLINE_PAYMENT, ignoring case. Returns null when none matches.
     */
    private Integer getOnlinePaymentMethodId() {
        String jsonPayMethods = myPrefs.payMethods().get();

        for (PayMethod payMethod : new Gson().fromJson(jsonPayMethods, PayMethod[].class)) {
            if (payMethod.getTag().toLowerCase().equalsIgnoreCase(PaymentMethod.ONLINE_PAYMENT.name().toLowerCase())) {
                return payMethod.getId();
            }
        }

        return null;
    }

    protected void payWithQrCode(MenuItem menuItem) {
        // Below Android M, permissions are granted at install time, so the scanner opens at once.
        // Otherwise it needs the camera permission, and a denied check asks for it with request
        // code 130.
        if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || permissionHelper.checkCameraPermissions()) {
            ScanActivity_.intent(this).startForResult(129);
        } else {
            permissionHelper.requestCameraPermission(this, 130);
        }
    }

    /**
     * Scan results are handled entirely by the QR payment helper.
     */
    protected void onScanResult(int resultCode, Intent data, String result) {
        paymentQrRequestBean.onScanResult(resultCode, data, result);
    }

    /**
     * Leaves the order for the pre-order list. A running or on-the-way taximeter blocks this with
     * a warning whose OK opens the taximeter screen. Otherwise the background service is stopped
     * before the list opens and this screen closes, so no order tracking is left behind.
     */
    protected void preOrderListMenu() {
        if (isFinishing()) {
            return;
        }
        if(BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.RUNNING ||
                BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY){
            // the taxameter is still running
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.taxameter_leave_warning)
                    .setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onStartTaxameterActivityEvent(null);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }else{
            BackgroundService.Service().stopSelf();
            PreOrderListActivity_.intent(this).start();
            this.finish();
        }
    }
}
