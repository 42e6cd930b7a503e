package com.sl.orderclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.exchanges.NewTaskRequest;
import com.sl.orderclient.utils.MyPrefs_;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way Android does: from the launcher, following each screen it starts. */
public final class App {

    private App() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // As on Android, an activity that finishes in onCreate goes no further.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the activity started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    /** Runs what the main thread has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new app process: forgets the singletons an earlier test's application left behind. */
    public static void freshProcess() {
        com.sl.orderclient.taxameter.BackgroundService.stopService();   // no tracking service either
        try {
            for (Class<?> type : new Class<?>[]{com.sl.orderclient.rest.RestClient_.class, com.sl.orderclient.utils.ParamsDownloader_.class,
                    com.sl.orderclient.utils.AttributesDownloader_.class, com.sl.orderclient.utils.SoundUtils_.class,
                    com.sylevik.taxameterlibrary.TaxameterHelper_.class, com.sylevik.places.PlacesClient.class,
                    org.greenrobot.eventbus.EventBus.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField(type == com.sylevik.places.PlacesClient.class ? "instance"
                        : type == org.greenrobot.eventbus.EventBus.class ? "defaultInstance" : "instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            java.lang.reflect.Field sending = MyFirebaseMessagingService.class.getDeclaredField("sendingProcess");
            sending.setAccessible(true);
            sending.set(null, false);   // a token upload an earlier test left unanswered
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the backend off the network (no connection) until the next BackendServer.state() call. */
    public static void stopServer() {
        try {
            java.net.HttpURLConnection stop = (java.net.HttpURLConnection) new java.net.URL("http://localhost/backend/stop").openConnection();
            stop.setRequestMethod("POST");
            stop.getResponseCode();
        } catch (java.io.IOException stoppedBeforeAnswering) {
            // the wait below tells
        }
        waitFor("the server to stop", () -> {
            try (java.net.Socket ignored = new java.net.Socket("localhost", 80)) {
                return false;
            } catch (java.io.IOException refused) {
                return true;
            }
        });
    }

    /** Lets background work and the main thread run until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work that changes nothing finish. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A ride from the given departure to Váci utca 10, Budapest, as the order screen fills it in. */
    public static Task ride(String street, String number, double lat, double lon, int payMethodId) {
        Task t = new Task();
        t.setAddressCity("Budapest");
        t.setAddressStreet(street);
        t.setAddressNumber(number);
        t.setLatitude(lat);
        t.setLongitude(lon);
        t.setAltCity("Budapest");
        t.setAltAddress("Váci utca");
        t.setAltAddressNumber("10");
        t.setAltLatitude(47.4920);
        t.setAltLongitude(19.0540);
        t.setPayMethodId(payMethodId);
        return t;
    }

    /** The order request for the ride, with the logged-in user's id. */
    public static NewTaskRequest orderRequest(Task task) {
        NewTaskRequest request = new NewTaskRequest();
        request.setTask(task);
        request.setUserId(new MyPrefs_(context()).userId().get());
        return request;
    }

    /** Places the order with the logged-in user's session, as the order screen sends it; returns the server's task. */
    public static Task placeOrder(Task task) {
        JsonObject answer = post("/orderclient/newTask", new Gson().toJson(orderRequest(task)));
        assertEquals(answer.toString(), true, answer.get("success").getAsBoolean());
        return new Gson().fromJson(answer.get("task"), Task.class);
    }

    /** Logs in through the login screen, as LoginTest does, and returns the map. */
    public static Activity logInToMap(String email, String password) {
        Activity login = App.next(App.launch());
        ((android.widget.EditText) login.findViewById(R.id.loginemailTF)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.loginpassTF)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        App.waitFor("the map", () -> shadowOf(login).peekNextStartedActivity() != null);
        return App.next(login);
    }

    /** Taps the drawer row with the given title and opens the screen it starts. */
    public static Activity openFromDrawer(Activity map, int title) {
        android.widget.ListView drawer = map.findViewById(R.id.listview_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).equals(title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return App.next(map);
            }
        }
        throw new AssertionError("no drawer item " + map.getString(title));
    }

    public static JsonObject post(String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BuildConfig.SERVER_URL + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("session", new MyPrefs_(App.context()).session().get());
            try (java.io.OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new Gson().fromJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
