/*
 * Robolectric tests that hand hand-built push bundles to the app's Firebase messaging service and
 * check what reaches the backend state and the screen: token submission and re-submission, the
 * notification channel, text pushes, payment pushes and task updates for a pre-order, including
 * pushes that arrive while the map is paused or after a simulated process restart. Every test
 * starts from setUp, which resets the shared backend state, adds one account and simulates a fresh
 * process. Tests then log in and place orders through the App helpers and build pushes with
 * BackendServer.push. The deliver step runs all started messaging intents through one service
 * instance in order. Because the app works asynchronously, results are read by polling with
 * App.waitFor on prefs, account fields, dialogs and started activities.
 */
package com.sl.orderclient;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.payment.FareSummaryDialog;
import com.sl.orderclient.utils.MyPrefs_;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (job 28): the token on the server, text, payment and task-update pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Shared backend state object returned by BackendServer.state(); the tests change its flags
     * (offline, stepMillis) and read back what the app sent it.
     */
    private BackendState server;
    /**
     * Account the app logs in with; its fcmToken field holds the token the server last accepted,
     * and assertions read it directly.
     */
    private BackendState.Account anna;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.state();
        // Reset comes before addAccount so that the account added next is not cleared by it.
        server.reset();
        server.stepMillis = 50;
        anna = server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        App.freshProcess();
    }

    @Test
    public void tokenIsSentToTheServerAndRemembered() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        MyPrefs_ prefs = new MyPrefs_(map);
        // Token submission is asynchronous, so the test polls until the submitted-token pref
        // exists; the assertion then ties the stored value to the one the server recorded.
        App.waitFor("the token remembered", () -> prefs.submittedFcmToken().exists());
        assertEquals(prefs.submittedFcmToken().get(), anna.fcmToken);
    }

    @Test
    public void tokenIsSentAgainOnlyWhenItChangedOrWasNotAccepted() throws Exception {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        MyPrefs_ prefs = new MyPrefs_(map);
        App.waitFor("the token remembered", () -> prefs.submittedFcmToken().exists());
        // Keeps the token the server accepted first, to compare with after the token rotates.
        String first = anna.fcmToken;

        // Clearing the server's copy lets the test see whether the resume sends again: a send
        // would fill the field back in.
        anna.fcmToken = null;
        pauseAndResume(map);
        // Right after the resume and idle, no send process is running, so the unchanged token was
        // not offered to the server.
        assertFalse("an unchanged token is not sent again", MyFirebaseMessagingService.isSendingProcess());
        assertNull(anna.fcmToken);

        // A new token while the server can't be reached is not remembered as submitted ...
        Thread rotate = new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        rotate.start();
        rotate.join();
        // With the server offline, the send of the new token fails.
        server.offline = true;
        pauseAndResume(map);
        // Checked at once: a send has started because the token differs from the remembered one.
        assertTrue(MyFirebaseMessagingService.isSendingProcess());
        App.waitFor("the failed send", () -> !MyFirebaseMessagingService.isSendingProcess());
        // After the failed send the pref still holds the first token, because only an accepted
        // token is stored.
        assertEquals(first, prefs.submittedFcmToken().get());

        // ... so the next resume sends it.
        server.offline = false;
        pauseAndResume(map);
        // Polls until the stored token differs from the first, which happens only once the server
        // has accepted the new one.
        App.waitFor("the new token remembered", () -> !first.equals(prefs.submittedFcmToken().get()));
        assertEquals(prefs.submittedFcmToken().get(), anna.fcmToken);
    }

    @Test
    public void loudNotificationsSoundAndVibrate() {
        // The company's loud setting, stored by an earlier session, when the app first makes its channel.
        new MyPrefs_(App.context()).isLoudNotification().put(true);
        // The pref is written before login, so it is already present when the channel is created
        // during login.
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // The channel is looked up with the package name as its id.
        NotificationChannel channel = map.getSystemService(NotificationManager.class).getNotificationChannel(map.getPackageName());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void textPushShowsItsDialog() {
        App.logInToMap("anna@example.com", "secret1");
        // textPush puts the title and body under the gcm.notification keys, so the bundle is a
        // notification message rather than a data message.
        deliver(textPush("Good news", "Rides are 10% cheaper tonight."));
        // texts returns an empty list while no dialog is showing, so this condition stays false
        // until the push dialog is up.
        App.waitFor("the text push", () -> texts(ShadowDialog.getLatestDialog()).contains("Rides are 10% cheaper tonight."));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog).contains("Good news"));
        // The text dialog cannot be dismissed with back or an outside tap.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void paymentPushOpensTheFareSummary() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // A null exposition time gives an immediate order, not a pre-order.
        int order = placeOrder(null);
        server.setOrderState(order, TaskState.gotout);
        // push returns null while the account has no token, and data then fails with "the server
        // has no token to push to", so the test waits for the token first.
        App.waitFor("the token on the server", () -> anna.fcmToken != null);

        // The pairs for the order's payment push are built under the key paymentData, whose value
        // is JSON that includes travelCost.
        Map<String, String> push = BackendServer.push(order, "paymentData");
        deliver(data(push));
        App.waitFor("the fare summary", () -> fareSummary(map) != null);
        assertTrue(fareSummary(map).getDialog().isShowing());
        // Expected text is built from the same JSON: a travelCost of 1500 must appear as "1500.0
        // HUF".
        long cost = new Gson().fromJson(push.get("paymentData"), JsonObject.class).get("travelCost").getAsLong();
        assertTrue(texts(fareSummary(map).getDialog()).contains(cost + ".0 HUF"));
    }

    @Test
    public void preOrderThatGotATaxiOpensTracking() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // Exposition three hours ahead: 3 * 3600_000 = 10,800,000 ms added to the current time.
        int preOrder = placeOrder(System.currentTimeMillis() + 3 * 3600_000L);
        App.waitFor("the token on the server", () -> anna.fcmToken != null);

        // An update that is not "taxi found" (sent first) leaves the map as it is.
        Bundle waiting = data(BackendServer.push(preOrder, "task"));
        server.setOrderState(preOrder, TaskState.found);
        deliver(waiting, data(BackendServer.push(preOrder, "task")));
        // peekNextStartedActivity leaves the intent in the queue; getNextStartedActivity below
        // takes it out.
        App.waitFor("tracking", () -> shadowOf(map).peekNextStartedActivity() != null);
        Intent tracking = shadowOf(map).getNextStartedActivity();
        assertEquals(ProgressOrderMapActivity_.class.getName(), tracking.getComponent().getClassName());
        Task task = (Task) tracking.getSerializableExtra("initTask");
        assertEquals(preOrder, (int) task.getId());
        assertEquals(TaskState.found, task.getState());
        assertTrue(tracking.getBooleanExtra("preorder", false));
        // The map finishes after it starts tracking.
        assertTrue(map.isFinishing());
        // Nothing else was started, so the earlier update opened no screen.
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void pushesReachTheUserWhenTheMapIsNotInFront() throws Exception {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int order = placeOrder(null);
        server.setOrderState(order, TaskState.gotout);
        App.waitFor("the token on the server", () -> anna.fcmToken != null);

        // The user is on another screen: the payment push opens the map with the fare summary.
        shadowOf((Application) App.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing the map takes it out of the front, so the push must start a new map screen
        // instead of showing its dialog on this one.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
        deliver(data(BackendServer.push(order, "paymentData")));
        App.waitFor("the map opened for the push", () -> shadowOf((Application) App.context()).peekNextStartedActivity() != null);
        // The intent the app started is launched as a real activity so that its fare summary can
        // be found.
        Activity opened = App.start(shadowOf((Application) App.context()).getNextStartedActivity());
        assertEquals(NewOrderMapActivity_.class, opened.getClass());
        App.waitFor("the fare summary", () -> fareSummary(opened) != null);

        // The app was closed (its process ended): the text push opens the map with its dialog.
        App.freshProcess();
        deliver(textPush("Notice", "Our office is closed on Monday."));
        App.waitFor("the map opened for the push", () -> shadowOf((Application) App.context()).peekNextStartedActivity() != null);
        Intent reopen = shadowOf((Application) App.context()).getNextStartedActivity();
        assertEquals(NewOrderMapActivity_.class.getName(), reopen.getComponent().getClassName());
        App.start(reopen);
        App.waitFor("the text push", () -> texts(ShadowDialog.getLatestDialog()).contains("Our office is closed on Monday."));
    }

    // ------------------------------------------------------------------ steps

    /** Sends the pushes to the app; its messaging service handles them in turn, as Android runs a started service. */
    private static void deliver(Bundle... pushes) {
        // Each bundle is handed to FirebaseMessagingService.deliverMessage, which results in
        // started-service intents that are collected below.
        for (Bundle push : pushes) {
            FirebaseMessagingService.deliverMessage(App.context(), push);
        }
        // One service instance is created for the first messaging intent and reused for all later
        // ones, with start ids counting up from 1, as Android does for a started service.
        ServiceController<MyFirebaseMessagingService> service = null;
        int startId = 0;
        // Drains every started service; intents with other actions are taken off the queue and
        // ignored.
        for (Intent started; (started = shadowOf((Application) App.context()).getNextStartedService()) != null; ) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) {
                ResolveInfo handler = App.context().getPackageManager().resolveService(started, 0);
                // Checks that the app's manifest resolves the messaging action to
                // MyFirebaseMessagingService and not to the library's default.
                assertEquals(MyFirebaseMessagingService.class.getName(), handler.serviceInfo.name);
                if (service == null) {
                    service = Robolectric.buildService(MyFirebaseMessagingService.class, started).create();
                }
                service.withIntent(started).startCommand(0, ++startId);
            }
        }
        // At least one messaging intent must have been started, otherwise service is still null
        // here.
        service.destroy();
    }

    private static Bundle textPush(String title, String body) {
        Bundle b = new Bundle();
        // Every push carries a from value, as a push from the messaging server would.
        b.putString("from", "dispatch");
        b.putString("gcm.notification.title", title);
        b.putString("gcm.notification.body", body);
        return b;
    }

    private static Bundle data(Map<String, String> pairs) {
        // A null map means the backend had no token for the account when the push was built.
        assertNotNull("the server has no token to push to", pairs);
        Bundle b = new Bundle();
        b.putString("from", "dispatch");
        // Each pair becomes a string extra under its own key, as data-message fields arrive.
        pairs.forEach(b::putString);
        return b;
    }

    /**
     * Pause then resume runs the map's resume work, where the token check happens; idle lets the
     * posted tasks run before the caller checks the result.
     */
    private static void pauseAndResume(Activity a) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        App.idle();
    }

    private static DialogFragment fareSummary(Activity map) {
        // Returns null until the fare summary fragment has been added under FareSummaryDialog.TAG.
        return (DialogFragment) ((AppCompatActivity) map).getSupportFragmentManager().findFragmentByTag(FareSummaryDialog.TAG);
    }

    /** Every text the dialog shows. */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Empty when there is no dialog or it is hidden, so callers can poll without a null check.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Depth-first walk over the view tree; Button is a TextView, so button labels are collected
     * too.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Places an order (a pre-order with an exposition time) as the order screen sends it; returns its id. */
    private static int placeOrder(Long exposition) {
        // Fixed pickup used by every order; the last argument is passed to App.ride as given.
        Task t = App.ride("Andrássy út", "12", 47.5010, 19.0580, 1);
        t.setExposition(exposition);
        return App.placeOrder(t).getId();
    }
}
