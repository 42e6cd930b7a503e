/*
 * Tracks a placed order through its states against the backend state object, changing the order
 * only by setOrderState or a dispatcher revoke and checking the tracking screen's title, views and
 * dialogs and the server's record. Its static helpers are shared with TaxameterJobsTest:
 * logInToMap, placeOrder and track set up a test in that order. poll, pollOnce and until advance
 * the main looper so the service's timers fire, and fix feeds simulated GPS positions. Every
 * activity opened through the helpers is collected in the static opened list, which closeAll
 * empties after each test, after stopping the service and unregistering those screens from the
 * event bus.
 */
package com.sl.orderclient;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.Marker;
import com.sl.orderclient.barcode.ScanActivity_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.myecheques.MyEchequeListActivity_;
import com.sl.orderclient.payment.FareSummaryDialog;
import com.sl.orderclient.taxameter.BackgroundService;
import com.sl.orderclient.utils.MyPrefs_;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: tracking a placed order through its states, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

    /**
     * Static, so screens opened by either test class are closed together; closeAll clears it so
     * each test starts with an empty list.
     */
    static final List<Activity> opened = new ArrayList<>();
    private BackendState server;

    @Before
    public void setUp() {
        server = BackendServer.state();
        App.freshProcess();
        server.reset();
        // Backend state must be fetched before the reset and the account added after it; the
        // account is the one logInToMap types in.
        server.stepMillis = 3_600_000;   // the order moves on only by setOrderState
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void trackOrderFromSearchToRating() {
        Activity map = logInToMap();
        new MyPrefs_(map).taxameterUserEnabled().put(false);   // as the settings switch stores it
        Task task = placeOrder();
        Activity tracking = track(map, task);
        poll(tracking, R.string.searching);
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.search_frame).getVisibility());

        server.setOrderState(task.getId(), TaskState.found);
        poll(tracking, R.string.found);
        // The taxi data line joins make, model and plate as the server holds them.
        BackendState.Taxi taxi = server.lastOrder().taxi;
        assertEquals(taxi.make + " " + taxi.model + ", " + taxi.regNumber, text(tracking, R.id.tv_taxidata));
        assertEquals(View.GONE, tracking.findViewById(R.id.search_frame).getVisibility());
        // The marker is read by reflection from the screen's taxiMarker field; it stands at the
        // order's departure latitude.
        Marker marker = field(tracking, "taxiMarker");
        assertEquals(server.lastOrder().fromLat, marker.getPosition().latitude, 1e-6);

        // The three states are set back to back with no poll between, so the screen can go
        // straight to pickedup.
        for (TaskState state : new TaskState[]{TaskState.departured, TaskState.arrived, TaskState.pickedup}) {
            server.setOrderState(task.getId(), state);
        }
        poll(tracking, R.string.pickedup);
        assertNull(shadowOf(tracking).getNextStartedActivity());   // the user switched the taxameter off
        server.setOrderState(task.getId(), TaskState.gotout);
        poll(tracking, R.string.gotout);
        // After gotout the revoke button is disabled.
        assertFalse(tracking.findViewById(R.id.btn_revokeorder).isEnabled());

        // The latest dialog must hold the driver rating bar.
        Dialog rank = dialogWith(R.id.rb_driver);
        ((RatingBar) rank.findViewById(R.id.rb_driver)).setRating(4);
        ((RatingBar) rank.findViewById(R.id.rb_vehicle)).setRating(5);
        ((EditText) rank.findViewById(R.id.text_rating)).setText("Kind driver");
        rank.findViewById(R.id.btn_rate_submit).performClick();
        App.waitFor("the rating", () -> server.lastOrder().rated);
        assertEquals(Integer.valueOf(4), server.lastOrder().driverRating);
        assertEquals(Integer.valueOf(5), server.lastOrder().vehicleRating);
        assertEquals("Kind driver", server.lastOrder().textRating);
        // Once the rating is sent the service is gone.
        assertNull(BackgroundService.Service());
        Activity newOrder = open(shadowOf(tracking).getNextStartedActivity());
        assertEquals(NewOrderMapActivity_.class, newOrder.getClass());
        // The map stays: it does not send the user back to the finished ride.
        for (Intent next; (next = shadowOf(newOrder).getNextStartedActivity()) != null; ) {
            // Every started intent is drained, those without a component included, and none may
            // lead back to tracking.
            assertTrue(next.getComponent() == null || !ProgressOrderMapActivity_.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void aTaxiFoundAgainAfterANewSearchIsShownAgain() {
        Activity map = logInToMap();
        Task task = placeOrder();
        Activity tracking = track(map, task);
        server.setOrderState(task.getId(), TaskState.found);
        poll(tracking, R.string.found);
        // Found, then searching, then found again: the taxi must reappear after a second find.
        server.setOrderState(task.getId(), TaskState.searching);   // the dispatcher looks for another taxi
        poll(tracking, R.string.searching);
        server.setOrderState(task.getId(), TaskState.found);
        poll(tracking, R.string.found);
        Marker marker = field(tracking, "taxiMarker");
        // The marker's own map field is read as a collection, and the marker must be in it after
        // the second find.
        assertTrue("the taxi is on the map", ((java.util.Collection<?>) field(marker, "map")).contains(marker));
    }

    @Test
    public void keepCalmWhileSearchingUntilTheTaxiIsFound() {
        Activity map = logInToMap();
        Task task = placeOrder();
        AppCompatActivity tracking = (AppCompatActivity) track(map, task);
        poll(tracking, R.string.searching);
        // No keep-calm dialog right after searching starts.
        assertNull(tracking.getSupportFragmentManager().findFragmentByTag(KeepCalmDialogFragment.TAG));

        // After a minute of searching the service reassures the user; the dialog goes after its hold time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        App.waitFor("the keep-calm dialog", () -> tracking.getSupportFragmentManager().findFragmentByTag(KeepCalmDialogFragment.TAG) != null);
        // Idling for the hold time, read from resources in seconds, lets the dialog go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(tracking.getResources().getInteger(R.integer.keep_calm_hold_time)));
        assertNull(tracking.getSupportFragmentManager().findFragmentByTag(KeepCalmDialogFragment.TAG));

        server.setOrderState(task.getId(), TaskState.found);
        poll(tracking, R.string.found);
        // Once a taxi is found, another 61 s brings no keep-calm dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        poll(tracking, R.string.found);
        assertNull(tracking.getSupportFragmentManager().findFragmentByTag(KeepCalmDialogFragment.TAG));
    }

    @Test
    public void revokeByTheUserAsksFirst() {
        Activity map = logInToMap();
        Task task = placeOrder();
        Activity tracking = track(map, task);
        poll(tracking, R.string.searching);

        tracking.findViewById(R.id.btn_revokeorder).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(tracking.getString(R.string.revokeorderconfirm), message(confirm));
        // Declining leaves the order searching and the service running.
        button(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(TaskState.searching, server.stateOf(server.lastOrder()));
        assertNotNull(BackgroundService.Service());

        tracking.findViewById(R.id.btn_revokeorder).performClick();
        // Confirming revokes; the service stops and the new-order map opens.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitFor("the revoke", () -> server.lastOrder().revoked);
        assertNull(BackgroundService.Service());
        assertEquals(NewOrderMapActivity_.class, open(shadowOf(tracking).getNextStartedActivity()).getClass());
    }

    @Test
    public void dispatcherRevokeShowsItsTextOrTheDefault() {
        Activity map = logInToMap();
        Task task = placeOrder();
        Activity tracking = track(map, task);
        server.setOrderState(task.getId(), TaskState.found);
        poll(tracking, R.string.found);
        server.revokeByDispatcher(task.getId(), "No taxi can reach your street.");
        // The condition checks the message on the latest dialog, so no earlier dialog is taken for
        // the notice.
        until("the revoke notice", () -> ShadowDialog.getLatestDialog() != null && "No taxi can reach your street.".equals(message(ShadowDialog.getLatestDialog())));
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(BackgroundService.Service());
        // The map opened after the revoke is where the second order starts.
        map = open(shadowOf(tracking).getNextStartedActivity());

        // Without a text of its own the revoke shows the company's revoke text from the params.
        Task second = placeOrder();
        Activity again = track(map, second);
        server.revokeByDispatcher(second.getId(), null);
        String companyText = server.params.get("taxiorderclient.revoke_text").getAsString();
        until("the default revoke notice", () -> ShadowDialog.getLatestDialog() != null && companyText.equals(message(ShadowDialog.getLatestDialog())));
        // The screen's title also turns to the revoked state.
        poll(again, R.string.revoked);
    }

    @Test
    public void closeAfterPickupAndRatingNeedsBothBars() {
        Activity map = logInToMap();
        new MyPrefs_(map).taxameterUserEnabled().put(false);
        Task task = placeOrder();
        Activity tracking = track(map, task);
        server.setOrderState(task.getId(), TaskState.pickedup);
        poll(tracking, R.string.pickedup);

        // After pickup the revoke button closes the order; "Ratings" opens the rating dialog.
        tracking.findViewById(R.id.btn_revokeorder).performClick();
        Dialog close = ShadowDialog.getLatestDialog();
        assertEquals(tracking.getString(R.string.closeorderconfirm), message(close));
        // The neutral button of the close confirmation leads to the rating dialog.
        button(close, DialogInterface.BUTTON_NEUTRAL);
        Dialog rank = dialogWith(R.id.rb_driver);
        ((RatingBar) rank.findViewById(R.id.rb_driver)).setRating(3);
        // With only the driver bar set, submitting shows the rating-needed message and the dialog
        // stays open.
        rank.findViewById(R.id.btn_rate_submit).performClick();
        assertEquals(tracking.getString(R.string.ratingneeded), message(ShadowDialog.getLatestDialog()));
        assertTrue(rank.isShowing());

        ((RatingBar) rank.findViewById(R.id.rb_vehicle)).setRating(2);
        rank.findViewById(R.id.btn_rate_submit).performClick();
        App.waitFor("the rating", () -> server.lastOrder().rated);
        assertEquals(Integer.valueOf(3), server.lastOrder().driverRating);
        assertEquals(Integer.valueOf(2), server.lastOrder().vehicleRating);
        assertNull(BackgroundService.Service());
    }

    @Test
    public void shareMyLocationSendsFreshAccurateFixes() {
        // Background location is granted besides fine and coarse.
        grantLocation(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity map = logInToMap();
        new MyPrefs_(map).taxameterUserEnabled().put(false);
        Task task = placeOrder();
        Activity tracking = track(map, task);
        poll(tracking, R.string.searching);

        CheckBox share = tracking.findViewById(R.id.allow_share_location_check_box);
        assertFalse(share.isChecked());
        // The latest dialog is the disclosure; accepting it checks the box.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);   // the disclosure
        assertTrue(share.isChecked());

        // A fix less accurate than the passenger accuracy limit is not shared.
        fix(47.5011, 19.0581, 80, 0, 1);
        // Waits for one full poll after the inaccurate fix, so the null check follows a poll that
        // could have shared it.
        pollOnce();
        assertNull(server.lastOrder().passengerLocation);

        fix(47.5012, 19.0582, 8, 0, 2);
        // A fix with accuracy 8 is shared, and its coordinates reach the server as sent.
        until("the shared location", () -> server.lastOrder().passengerLocation != null);
        assertEquals(47.5012, server.lastOrder().passengerLocation.get("latitude").getAsDouble(), 1e-9);
        assertEquals(19.0582, server.lastOrder().passengerLocation.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void menuOpensEchequesAndPaysWithQrCode() {
        // An echeque for the account, valid for one more day: 86,400,000 ms.
        server.addEcheque(server.account("anna@example.com"), 20000, 5, System.currentTimeMillis() + 86_400_000L);
        // Camera permission is granted before the QR menu item is used.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity map = logInToMap();
        new MyPrefs_(map).taxameterUserEnabled().put(false);
        Task task = placeOrder();
        Activity tracking = track(map, task);
        server.setOrderState(task.getId(), TaskState.pickedup);
        poll(tracking, R.string.pickedup);

        Toolbar toolbar = tracking.findViewById(R.id.general_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_show_echeques).isVisible());
        shadowOf(tracking).clickMenuItem(R.id.action_show_echeques);
        // The echeque list intent is only read, not opened.
        assertEquals(MyEchequeListActivity_.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());

        // Scanning the taxi's payment QR code brings the fare summary with the next position.
        shadowOf(tracking).clickMenuItem(R.id.action_pay_with_qr_code);
        Intent scan = shadowOf(tracking).getNextStartedActivity();
        assertEquals(ScanActivity_.class.getName(), scan.getComponent().getClassName());
        // receiveResult hands the scan screen's result back to the tracking screen with the QR
        // data the server makes for this order.
        shadowOf(tracking).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanActivity_.QR_DATA_EXTRA, server.qrDataFor(task.getId())));
        App.waitFor("the QR answer", () -> tracking.getString(R.string.success_posting_qrcode).equals(ShadowToast.getTextOfLatestToast()));
        until("the fare summary", () -> ((AppCompatActivity) tracking).getSupportFragmentManager().findFragmentByTag(FareSummaryDialog.TAG) != null);
    }

    // ------------------------------------------------------------------ steps, shared with TaxameterJobsTest

    static Activity open(Intent intent) {
        // Every activity started through open is kept for closeAll.
        Activity activity = App.start(intent);
        opened.add(activity);
        return activity;
    }

    static Activity logInToMap() {
        Activity launcher = App.launch();
        // The launcher and the login screen are both recorded for closeAll, though only the map is
        // returned.
        opened.add(launcher);
        Activity login = App.next(launcher);
        opened.add(login);
        ((EditText) login.findViewById(R.id.loginemailTF)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.loginpassTF)).setText("secret1");
        login.findViewById(R.id.loginBtn).performClick();
        // peek waits without taking the intent; getNextStartedActivity then takes it to open the
        // map.
        App.waitFor("the map", () -> shadowOf(login).peekNextStartedActivity() != null);
        return open(shadowOf(login).getNextStartedActivity());
    }

    /** Sends the order as the order screen does (departure Andrássy út 12, destination Váci utca 10). */
    static Task placeOrder() {
        return App.placeOrder(App.ride("Andrássy út", "12", 47.5010, 19.0580, 1));
    }

    /** Opens tracking with the placed task as the order screen does, and runs the service it starts. */
    static Activity track(Activity from, Task task) {
        // The intent carries the task with preorder false.
        Activity tracking = open(ProgressOrderMapActivity_.intent(from).initTask(task).preorder(false).get());
        Intent service;
        do {
            // Started services are taken in order, skipping any other service, until the tracking
            // service; if the queue runs out first, the assertion fails.
            service = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the tracking service was not started", service);
        } while (service.getComponent() == null || !BackgroundService.class.getName().equals(service.getComponent().getClassName()));
        // The service is created and given one start command (flags 0, start id 1) by hand, with
        // the intent the screen sent.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        App.idle();
        return tracking;
    }

    /** Lets the service poll (the clock runs on) until the tracking screen's title is the state's. */
    static void poll(Activity tracking, int title) {
        Toolbar toolbar = tracking.findViewById(R.id.general_toolbar);
        // The title is compared as a string; a null title becomes "null" and never matches.
        until(tracking.getString(title), () -> tracking.getString(title).equals(String.valueOf(toolbar.getTitle())));
    }

    /** Lets exactly the next poll of the service go out and come back. */
    static void pollOnce() {
        Object before = BackgroundService.Service().getLastNewTaxiPositionEvent();
        // Compares by reference, so a new event object is needed even if it equals the old one.
        until("a poll", () -> BackgroundService.Service().getLastNewTaxiPositionEvent() != before);
    }

    /** Like App.waitFor, but the main clock runs on meanwhile, so the service's timers fire. */
    static void until(String what, BooleanSupplier condition) {
        App.waitFor(what, () -> {
            // Each check first advances the main looper by 250 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    static void grantLocation(String... more) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With no extra permissions this grants nothing more.
        shadowOf(app).grantPermissions(more);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        // Location and the GPS provider are both switched on; the test fixes are GPS fixes.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix as the device reports it; second = its place in the one-per-second sequence. */
    static void fix(double lat, double lon, float accuracy, float speed, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // The time is wall-clock, but the elapsed realtime comes from second, so fix intervals are
        // whole seconds whatever the real pace.
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        Application app = RuntimeEnvironment.getApplication();
        // simulateLocation delivers the fix to the location manager's listeners; App.idle lets
        // them run.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        App.idle();
    }

    static Dialog dialogWith(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Fails unless the latest dialog exists and holds the view.
        assertNotNull(dialog.findViewById(viewId));
        return dialog;
    }

    static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Null when the dialog has no platform message view.
        return message == null ? null : message.getText().toString();
    }

    static void button(Dialog dialog, int which) {
        // Both the AndroidX and the platform alert dialog are accepted; any other dialog type
        // fails the cast.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling after the click lets the dialog's handler and what it posts run.
        App.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // Searches the runtime class, then each superclass; the first class declaring the name
            // wins, so a subclass field hides a superclass one.
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(owner);
                    }
                }
            }
            // No field of that name anywhere in the chain fails the test.
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the service and takes this test's screens off the bus, as leaving the app would. */
    static void closeAll() {
        // The service is stopped first, then each opened screen still on the bus is unregistered.
        BackgroundService.stopService();
        for (Activity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        opened.clear();
    }

}
