/*
 * Tracks one task as a started service. onStartCommand takes the task from the intent, publishes
 * itself as the static instance, requests GPS fixes and runs the first poll. Each poll reply
 * refreshes the task, taxameter parameters and taxi device id, then decides whether to start the
 * taxameter or post the stop alert, the rating dialog or the keep-calm dialog. The taxameter moves
 * from NOT_STARTED to RUNNING (count-down), ON_THE_WAY (measuring fixes) and STOPPED. Screens
 * drive the route through the public methods. shutdown sets destroyed, which ends the poll chain
 * and blocks any restart of this instance.
 */
package com.sl.orderclient.taxameter;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.BuildConfig;
import com.sl.orderclient.NewOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.functions.RequestHelper_;
import com.sl.orderclient.models.PassengerLocation;
import com.sl.orderclient.models.ServiceParams;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaxiPosition;
import com.sl.orderclient.models.exchanges.GetTaxiPositionRequest;
import com.sl.orderclient.models.exchanges.GetTaxiPositionResponse;
import com.sl.orderclient.taxameter.events.OnLocationChangedEvent;
import com.sl.orderclient.taxameter.events.OnNetworkProgressBarEvent;
import com.sl.orderclient.taxameter.events.OnNewTaxiPositionEvent;
import com.sl.orderclient.taxameter.events.OnShowKeepCalmDialogEvent;
import com.sl.orderclient.taxameter.events.OnShowRankDialogEvent;
import com.sl.orderclient.taxameter.events.OnShowTaxameterAlertDialogEvent;
import com.sl.orderclient.taxameter.events.OnStartTaxameterActivityEvent;
import com.sl.orderclient.taxameter.events.OnStartTaxameterServiceEvent;
import com.sl.orderclient.taxameter.events.OnTaxameterCountDownTimerEvent;
import com.sl.orderclient.taxameter.events.OnTaxameterHeartbeatEvent;
import com.sl.orderclient.utils.MyPrefs_;
import com.sylevik.taxameterlibrary.TaxameterHelper;
import com.sylevik.taxameterlibrary.TaxameterHelper_;
import com.sylevik.taxameterlibrary.models.GPSFilterParams;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.sylevik.taxameterlibrary.models.TaxameterParams;
import com.sylevik.taxameterlibrary.models.TaxameterResult;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Tracks one task: polls the taxi position every REFRESH_RATE ms, follows the device location,
 * runs the passenger taxameter and posts what it learns on the EventBus. The screens read its
 * state through Service() and replay the kept events when they come back.
 */
public class BackgroundService extends Service {

    private static final String LOG_TAG = BackgroundService.class.getSimpleName();
    private static final String EXTRA_TASK = "task";
    private static final int NOTIFICATION_ID = 1;
    /**
     * GPS request interval in ms. It is also given to the taxameter helper as its update interval,
     * so both expect one fix per second.
     */
    private static final long LOCATION_INTERVAL = 1000;
    /**
     * Minimum gap of 60 000 ms between two keep-calm dialogs.
     */
    private static final long KEEP_CALM_INTERVAL = 60 * 1000;
    // Ride states in their order; the taxameter starts once the task reaches the configured one.
    private static final List<TaskState> RIDE_STATES = Arrays.asList(TaskState.found, TaskState.departured, TaskState.arrived, TaskState.pickedup);

    /** Poll period in ms; taken from the serviceParams preference when the service starts. */
    public static long REFRESH_RATE = new ServiceParams().getRefreshRate();

    /**
     * Set in onStartCommand once a task is accepted and cleared in shutdown. A non-null value
     * means a live service is tracking a task.
     */
    private static BackgroundService instance;

    /**
     * Assignments only move forward: 879 sets RUNNING, 905 sets ON_THE_WAY and 940 sets STOPPED,
     * and nothing sets NOT_STARTED again. startNewRoute can still go from STOPPED back to
     * ON_THE_WAY.
     */
    public enum TaxameterStatus {
        NOT_STARTED, RUNNING, ON_THE_WAY, STOPPED
    }

    private MyPrefs_ myPrefs;
    private RequestHelper requestHelper;
    private TaxameterHelper taxameterHelper;
    private ServiceParams serviceParams;
    private LocationManager locationManager;
    /**
     * Main-looper handler through which polls are chained. The next poll waits for the previous
     * reply plus REFRESH_RATE, not for a fixed-rate tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownTimer countDownTimer;
    /**
     * Set once by shutdown and never cleared, so a stopped instance neither polls nor accepts a
     * new start.
     */
    private boolean destroyed;

    private Task task;
    /**
     * Replaced on every reply, even with null. A null position while the task is searching is the
     * keep-calm condition.
     */
    private TaxiPosition taxiPosition;
    /**
     * Starts as defaults and is replaced only by a non-null value from a reply, so the start state
     * and delay come from the last parameters the server sent.
     */
    private TaxameterParams taxameterParams = new TaxameterParams();
    /**
     * Null until a reply carries a device id; after that it is echoed back in every poll.
     */
    private Integer taxiDeviceId;
    /**
     * Latest fix. It is the source of the passenger location sent with each poll.
     */
    private Location lastLocation;
    private TaxameterStatus taxameterStatus = TaxameterStatus.NOT_STARTED;
    /**
     * True once a fix has been measured or a route loaded. getTaxameterResult returns an empty
     * result until then.
     */
    private boolean measured;
    /**
     * While true, a gotout reply does not post the rating dialog.
     */
    private boolean paymentInProgress;
    private boolean allowShareLocation;
    /**
     * These two flags are never reset, so each dialog is posted at most once per service.
     */
    private boolean alertPosted;
    private boolean rankPosted;
    /**
     * elapsedRealtime of the last keep-calm dialog. It is first set at start, so the first dialog
     * waits a full interval.
     */
    private long lastKeepCalmTime;

    /**
     * The latest events are kept so a screen that comes back can replay them.
     */
    private OnNewTaxiPositionEvent lastNewTaxiPositionEvent;
    private OnShowRankDialogEvent lastOnShowRankDialogEvent;
    private OnShowTaxameterAlertDialogEvent lastOnShowTaxameterAlertDialogEvent;
    private OnTaxameterCountDownTimerEvent lastTaxameterCountDownTimerEvent;

    /**
     * Null when no service is tracking a task, so callers must check.
     */
    public static BackgroundService Service() {
        return instance;
    }

    /**
     * Returns the same field as Service().
     */
    public static BackgroundService getInstance() {
        return instance;
    }

    /**
     * The task travels as a Serializable extra. A start while an instance exists is ignored by
     * onStartCommand.
     */
    public static void startService(Context context, Task task) {
        context.startService(new Intent(context, BackgroundService.class).putExtra(EXTRA_TASK, task));
    }

    /** Stops the running service; Service() is null as soon as this returns. */
    public static void stopService() {
        // Reads the field once because shutdown clears instance, and stopSelf must still reach the
        // same service.
        BackgroundService service = instance;
        if (service != null) {
            service.shutdown();
            service.stopSelf();
        }
    }

    /**
     * Stops tracking before opening the new-order screen on a cleared task stack, then finishes
     * the calling activity.
     */
    public static void goBackToNewOrder(Activity activity) {
        stopService();
        activity.startActivity(NewOrderMapActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
        activity.finish();
    }

    /**
     * One shared Runnable, so removeCallbacks in shutdown can find and drop the pending poll.
     */
    private final Runnable pollRunnable = this::pollTaxiPosition;

    /**
     * Only fixes are used; provider state changes are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myPrefs = new MyPrefs_(this);
        requestHelper = RequestHelper_.getInstance_(this, null);
        taxameterHelper = TaxameterHelper_.getInstance_(this);
        // parsePref gives null for an empty preference, so defaults are used then.
        serviceParams = parsePref(myPrefs.serviceParams().get(), ServiceParams.class);
        if (serviceParams == null) {
            serviceParams = new ServiceParams();
        }
        // Overwrites the static poll period, so the stored parameters govern every later poll.
        REFRESH_RATE = serviceParams.getRefreshRate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves startTask null.
        Task startTask = intent == null ? null : (Task) intent.getSerializableExtra(EXTRA_TASK);
        // Only the first start of a fresh service does any work. Repeated start commands, and
        // starts after shutdown, just return.
        if (instance == null && !destroyed) {
            // Without a task there is nothing to track, so the service ends itself.
            if (startTask == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            task = startTask;
            // Published before the start event is posted and the first poll runs, so screens
            // reacting to them find the service.
            instance = this;
            // Without fine location the service still polls but never goes foreground and gets no
            // fixes. lastLocation then stays null, no passenger location is sent and the taxameter
            // measures nothing.
            if (hasLocationPermission()) {
                startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, getPackageName())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setOngoing(true)
                        .build());
                // Fixes come every LOCATION_INTERVAL ms with no minimum distance and are delivered
                // on the main looper.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0, locationListener, Looper.getMainLooper());
            }
            lastKeepCalmTime = SystemClock.elapsedRealtime();
            EventBus.getDefault().post(new OnStartTaxameterServiceEvent());
            // The first poll runs at once; later polls are scheduled from finallyRequest.
            pollTaxiPosition();
        }
        // Not sticky, so a killed process does not bring the service back with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown may already have run from stopService. Running it twice only repeats clearing
        // and cancelling.
        shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Clears the static instance and stops polling, location updates and the count-down. */
    private void shutdown() {
        // Clears the static field only while it points to this instance, so another instance is
        // left in place.
        if (instance == this) {
            instance = null;
        }
        destroyed = true;
        handler.removeCallbacks(pollRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null or empty string gives null; otherwise Gson parses it, and malformed JSON makes
     * fromJson throw.
     */
    private <T> T parsePref(String json, Class<T> type) {
        return StringUtils.isEmpty(json) ? null : new Gson().fromJson(json, type);
    }

    //-------------------
    // Taxi position
    //-------------------

    private void pollTaxiPosition() {
        // Stops a poll that runs after shutdown.
        if (destroyed) {
            return;
        }
        GetTaxiPositionRequest request = new GetTaxiPositionRequest();
        request.setUserId(myPrefs.userId().get());
        request.setTaskId(task.getId());
        // Null until the first reply supplies a device id.
        request.setTaxiDeviceId(taxiDeviceId);
        // Null when sharing is off or the fix is stale or inaccurate.
        request.setPassengerLocation(buildPassengerLocation());

        // finallyRequest posts the matching false to hide the progress bar.
        EventBus.getDefault().post(new OnNetworkProgressBarEvent(true));
        requestHelper.sendHTTPPost(
                BeanLocator.getTaxiPositionUrl(),
                new Gson().toJson(request),
                true,
                new RequestHelper.RequestCallback<GetTaxiPositionResponse>() {
                    @Override
                    public void successful(GetTaxiPositionResponse response) {
                        if (!destroyed) {
                            onTaxiPositionResponse(response);
                        }
                    }

                    @Override
                    public void handledError(String errorReason) {
                        // The error is only logged and there is no retry here; rescheduling is
                        // left to finallyRequest.
                        Log.w(LOG_TAG, "taxi position: " + errorReason);
                    }

                    @Override
                    public void finallyRequest() {
                        EventBus.getDefault().post(new OnNetworkProgressBarEvent(false));
                        // Rescheduling only while alive keeps a reply that arrives after shutdown
                        // from restarting the chain.
                        if (!destroyed) {
                            handler.postDelayed(pollRunnable, REFRESH_RATE);
                        }
                    }
                },
                GetTaxiPositionResponse.class);
    }

    /** The passenger's last fix, sent only when sharing is allowed and the fix is fresh and accurate enough. */
    private PassengerLocation buildPassengerLocation() {
        // Example: with passengerAccuracy 50, a fix with accuracy 80 m is dropped; with
        // passengerGpsTime 30000, a fix taken 45 000 ms ago is dropped.
        if (!allowShareLocation || lastLocation == null
                || lastLocation.getAccuracy() > myPrefs.passengerAccuracy().get()
                || System.currentTimeMillis() - lastLocation.getTime() > myPrefs.passengerGpsTime().get()) {
            return null;
        }
        PassengerLocation passengerLocation = new PassengerLocation();
        passengerLocation.setLatitude(lastLocation.getLatitude());
        passengerLocation.setLongitude(lastLocation.getLongitude());
        passengerLocation.setAccuracy(lastLocation.getAccuracy());
        passengerLocation.setMeasureDate(lastLocation.getTime());
        return passengerLocation;
    }

    private void onTaxiPositionResponse(GetTaxiPositionResponse response) {
        // Task, parameters and device id change only when the reply carries them, so a partial
        // reply keeps the earlier values.
        if (response.getTask() != null) {
            task = response.getTask();
        }
        if (response.getTaxameterParams() != null) {
            taxameterParams = response.getTaxameterParams();
        }
        if (response.getTaxiDeviceId() != null) {
            taxiDeviceId = response.getTaxiDeviceId();
        }
        taxiPosition = response.getTaxiPosition();

        // Kept as well as posted, so a returning screen can replay the latest position.
        lastNewTaxiPositionEvent = new OnNewTaxiPositionEvent(response);
        EventBus.getDefault().post(lastNewTaxiPositionEvent);

        // Read from the possibly refreshed task, so the decisions below follow the server's latest
        // state.
        TaskState state = task.getState();
        // NOT_STARTED is never set again, so this starts the taxameter at most once per service.
        if (taxameterStatus == TaxameterStatus.NOT_STARTED && isTaxameterStartState(state)) {
            startTaxameter();
        }
        // RUNNING and ON_THE_WAY count as running; NOT_STARTED and STOPPED do not.
        boolean taxameterRunning = taxameterStatus == TaxameterStatus.RUNNING || taxameterStatus == TaxameterStatus.ON_THE_WAY;
        if (state == TaskState.gotout) {
            // The driver closed the ride: a running taxameter must be stopped first, then comes the rating.
            if (taxameterRunning && !alertPosted) {
                alertPosted = true;
                lastOnShowTaxameterAlertDialogEvent = new OnShowTaxameterAlertDialogEvent();
                EventBus.getDefault().post(lastOnShowTaxameterAlertDialogEvent);
            } else if (!taxameterRunning && !rankPosted && !paymentInProgress) {
                rankPosted = true;
                lastOnShowRankDialogEvent = new OnShowRankDialogEvent();
                EventBus.getDefault().post(lastOnShowRankDialogEvent);
            }
        } else if (state == TaskState.searching && taxiPosition == null
                && SystemClock.elapsedRealtime() - lastKeepCalmTime >= KEEP_CALM_INTERVAL) {
            lastKeepCalmTime = SystemClock.elapsedRealtime();
            EventBus.getDefault().post(new OnShowKeepCalmDialogEvent());
        }
    }

    /**
     * True when both preferences enable the taxameter and the task has reached or passed the
     * configured start state in RIDE_STATES order. Example: with start state departured (index 1),
     * a task that is arrived (index 2) gives true and a task that is found (index 0) gives false.
     * A start state outside the list, including null, never matches.
     */
    private boolean isTaxameterStartState(TaskState state) {
        TaskState startState = taxameterParams.getCountStartAfterStatus();
        return myPrefs.taxameterCompanyEnabled().get() && myPrefs.taxameterUserEnabled().get()
                && RIDE_STATES.contains(startState) && RIDE_STATES.contains(state)
                && RIDE_STATES.indexOf(state) >= RIDE_STATES.indexOf(startState);
    }

    //-------------------
    // Taxameter
    //-------------------

    /** Opens the taxameter screen and counts down the start delay (seconds) before measuring. */
    private void startTaxameter() {
        // Set before the count-down, so polls and fixes treat the taxameter as running at once.
        taxameterStatus = TaxameterStatus.RUNNING;
        EventBus.getDefault().post(new OnStartTaxameterActivityEvent());
        // getDelay is in seconds: a delay of 5 gives a 5000 ms timer that ticks each second with
        // the whole seconds left, rounded down. A delay of 0 goes straight to onFinish.
        countDownTimer = new CountDownTimer(taxameterParams.getDelay() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                postCountDown((int) (millisUntilFinished / 1000), false);
            }

            @Override
            public void onFinish() {
                startMeasurement();
            }
        }.start();
    }

    private void postCountDown(int timer, boolean finish) {
        // Kept so a recreated taxameter screen can show the current count.
        lastTaxameterCountDownTimerEvent = new OnTaxameterCountDownTimerEvent(timer, finish);
        EventBus.getDefault().post(lastTaxameterCountDownTimerEvent);
    }

    /** Resets the helper and starts feeding it the device fixes. */
    private void startMeasurement() {
        // Applies the latest server parameters, which may have changed during the count-down.
        configureTaxameterHelper();
        taxameterHelper.resetValues();
        taxameterHelper.setStartTime(System.currentTimeMillis());
        // Cleared so getTaxameterResult stays empty until the first new fix arrives.
        measured = false;
        taxameterStatus = TaxameterStatus.ON_THE_WAY;
        // The finish flag tells screens the count-down is over. stopRoute posts the same when it
        // cancels a running count-down.
        postCountDown(0, true);
    }

    private void configureTaxameterHelper() {
        taxameterHelper.setTaxameterParams(taxameterParams);
        taxameterHelper.setUpdateIntervalInMilliseconds(LOCATION_INTERVAL);
        taxameterHelper.setDistanceCorrection(serviceParams.getDistanceCorrection());
        taxameterHelper.setTraceMode(BuildConfig.showSingletonTaxameterMenu);
        // initGPSFilter is called only when the preference holds parameters.
        GPSFilterParams gpsFilterParams = parsePref(myPrefs.gpsFilterParams().get(), GPSFilterParams.class);
        if (gpsFilterParams != null) {
            taxameterHelper.getGpsFilter().initGPSFilter(gpsFilterParams);
        }
    }

    /**
     * Every fix is stored for the passenger location, but it reaches the taxameter only in
     * ON_THE_WAY, so fixes during the count-down are not measured.
     */
    private void onNewLocation(Location location) {
        lastLocation = location;
        if (taxameterStatus == TaxameterStatus.ON_THE_WAY) {
            taxameterHelper.onLocationChanged(location);
            measured = true;
        }
        // A heartbeat is posted on each fix both during the count-down and while measuring.
        if (taxameterStatus == TaxameterStatus.RUNNING || taxameterStatus == TaxameterStatus.ON_THE_WAY) {
            EventBus.getDefault().post(new OnTaxameterHeartbeatEvent());
        }
        EventBus.getDefault().post(new OnLocationChangedEvent(location));
    }

    /**
     * Cancels any pending count-down and, if stopped during one, posts the finished count. It then
     * records the finish time and sets STOPPED, which lets a later gotout poll post the rating
     * dialog.
     */
    public void stopRoute() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (taxameterStatus == TaxameterStatus.RUNNING) {
            postCountDown(0, true);
        }
        taxameterHelper.setFinisTime(System.currentTimeMillis());
        taxameterStatus = TaxameterStatus.STOPPED;
    }

    /**
     * Configures the helper before loading a stored route into it. measured becomes true so the
     * loaded route is reported, and a location event without a fix is posted; the status is left
     * unchanged.
     */
    public void loadRoute() {
        configureTaxameterHelper();
        taxameterHelper.loadRoute();
        measured = true;
        EventBus.getDefault().post(new OnLocationChangedEvent());
    }

    public void saveRoute() {
        taxameterHelper.saveRoute();
    }

    /**
     * Restarts measuring from scratch, dropping any running count-down. It works from any status,
     * STOPPED included.
     */
    public void startNewRoute() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startMeasurement();
    }

    public void printRoute() {
        for (LatLng latLng : taxameterHelper.getRouteByLatLng()) {
            Log.d(LOG_TAG, String.format("latitude: %f, longitude: %f", latLng.latitude, latLng.longitude));
        }
        taxameterHelper.getGpsFilter().printRejectLocations();
    }

    public void switchTextToSpeechEnabled() {
        taxameterHelper.switchTextToSpeechEnabled();
    }

    /** The measured result of this ride; empty until its first fix is measured. */
    public TaxameterResult getTaxameterResult() {
        // Example: during the count-down, or after startMeasurement but before a fix, measured is
        // false and a new empty result is returned. A null helper result is likewise replaced by
        // an empty one.
        return measured && taxameterHelper.getTaxameterResult() != null ? taxameterHelper.getTaxameterResult() : new TaxameterResult();
    }

    public List<Location> getRouteByLocation() {
        return taxameterHelper.getRouteByLoaction();
    }

    public List<LatLng> getFilteredRouteByLatLng() {
        return taxameterHelper.getFilteredRoute();
    }

    public long getStartTime() {
        return taxameterHelper.getStartTime();
    }

    public long getFinisTime() {
        return taxameterHelper.getFinisTime();
    }

    public String getGpsFilterStats() {
        return taxameterHelper.getGpsFilter().getStatisticsByString();
    }

    public Map<String, Object> getGpsFilterStatsByRawData() {
        return taxameterHelper.getGpsFilter().getStatisticsByRawData();
    }

    //-------------------
    // State for the screens
    //-------------------

    public Task getTask() {
        return task;
    }

    public TaxiPosition getTaxiPosition() {
        return taxiPosition;
    }

    public TaxameterParams getTaxameterParams() {
        return taxameterParams;
    }

    public TaxameterStatus getTaxameterStatus() {
        return taxameterStatus;
    }

    public boolean isPaymentInProgress() {
        return paymentInProgress;
    }

    /**
     * While true, a gotout reply does not post the rating dialog.
     */
    public void setPaymentInProgress(boolean paymentInProgress) {
        this.paymentInProgress = paymentInProgress;
    }

    /**
     * Turning this on lets the next poll carry the passenger location, subject to the accuracy and
     * age checks.
     */
    public void setAllowShareLocation(boolean allowShareLocation) {
        this.allowShareLocation = allowShareLocation;
    }

    public OnNewTaxiPositionEvent getLastNewTaxiPositionEvent() {
        return lastNewTaxiPositionEvent;
    }

    public OnShowRankDialogEvent getLastOnShowRankDialogEvent() {
        return lastOnShowRankDialogEvent;
    }

    public OnShowTaxameterAlertDialogEvent getLastOnShowTaxameterAlertDialogEvent() {
        return lastOnShowTaxameterAlertDialogEvent;
    }

    /**
     * Lets a screen replace the kept alert, for example with null, so it is not replayed.
     * alertPosted still blocks a second alert.
     */
    public void setLastOnShowTaxameterAlertDialogEvent(OnShowTaxameterAlertDialogEvent lastOnShowTaxameterAlertDialogEvent) {
        this.lastOnShowTaxameterAlertDialogEvent = lastOnShowTaxameterAlertDialogEvent;
    }

    public OnTaxameterCountDownTimerEvent getLastTaxameterCountDownTimerEvent() {
        return lastTaxameterCountDownTimerEvent;
    }
}
