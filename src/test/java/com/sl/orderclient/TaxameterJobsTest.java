/*
 * Drives the passenger taxameter end to end against the backend state object. Each ride test logs
 * in, places an order and tracks it to pickup through the steps shared from TrackingJobsTest. It
 * then feeds simulated GPS fixes, stops the measurement and reads the result the server received.
 * The ride tests cover the amount check, the complaint mail with route attachments, the route map,
 * the driver ending the ride and a lost signal. The last two tests call the fare helper and the
 * GPS filter directly with hand-built fixes, so their numbers do not depend on timing. tearDown
 * stops the service and unregisters every opened screen after each test.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.taxameter.BackgroundService;
import com.sl.orderclient.taxameter.ShowRouteActivity_;
import com.sl.orderclient.taxameter.TaxameterActivity_;
import com.sylevik.taxameterlibrary.GPSFilter;
import com.sylevik.taxameterlibrary.GPSFilter_;
import com.sylevik.taxameterlibrary.TaxameterHelper;
import com.sylevik.taxameterlibrary.TaxameterHelper_;
import com.sylevik.taxameterlibrary.models.GPSFilterParams;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.sylevik.taxameterlibrary.models.TaxameterParams;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.BackendState;

import static com.sl.orderclient.TrackingJobsTest.button;
import static com.sl.orderclient.TrackingJobsTest.message;
import static com.sl.orderclient.TrackingJobsTest.open;
import static com.sl.orderclient.TrackingJobsTest.poll;
import static com.sl.orderclient.TrackingJobsTest.text;
import static com.sl.orderclient.TrackingJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the passenger taxameter of a tracked ride and its route on a map; then the fare and filter rules. */
@RunWith(RobolectricTestRunner.class)
public class TaxameterJobsTest {

    private static final double STEP = 25 / 111_195.0;   // 25 m northwards, in degrees of latitude
    /**
     * Backend state the tests drive and inspect: orders move on only by setOrderState, and
     * uploaded taxameter results land in its taxameterResults list.
     */
    private BackendState server;
    /**
     * The tracking screen covered by the taxameter, set by startTaxameter.
     */
    private Activity tracking;

    @Before
    public void setUp() {
        // A fresh process comes first, then the backend is reset and the account is added whose
        // email and password logInToMap types in.
        App.freshProcess();
        server = BackendServer.state();
        server.reset();
        server.stepMillis = 3_600_000;   // the order moves on only by setOrderState
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @After
    public void tearDown() {
        TrackingJobsTest.closeAll();
    }

    @Test
    public void taxameterMeasuresTheRideAndUploadsTheResult() {
        Activity taxameter = startTaxameter();
        // The progress bar container shows the start delay; waiting with until lets the main clock
        // run, so the delay timer can end.
        assertEquals(View.VISIBLE, taxameter.findViewById(R.id.taxameter_delay_progressbar_container).getVisibility());
        until("the end of the start delay", () -> taxameter.findViewById(R.id.taxameter_delay_progressbar_container).getVisibility() == View.GONE);

        // 40 segments of 25 m at 25 m/s: 41 fixes in all and about 1000 m.
        double meters = drive(taxameter, 40, 25f);
        MenuItem gps = ((Toolbar) taxameter.findViewById(R.id.general_toolbar)).getMenu().findItem(R.id.action_satelit);
        // The satellite icon switches to its connected drawable once fixes arrive; the shadow
        // reports which drawable resource the icon was created from.
        App.waitFor("the GPS signal icon", () -> shadowOf(gps.getIcon()).getCreatedFromResId() == R.drawable.ic_satelit_connected);
        // For 1000 m: 1000 x 1.0125 = 1012.5 m, x 400 Ft/km = 405 Ft, so the total shown would be
        // 700 + 405 = 1,105 Ft; the "###,###" format rounds to whole forints and groups thousands.
        double kmFee = meters * 1.0125 / 1000 * 400;   // service distance correction, tariff 400 Ft/km
        DecimalFormat grouped = new DecimalFormat("###,###");
        assertEquals("700 Ft", text(taxameter, R.id.taxameter_base_fee));
        assertEquals(grouped.format(kmFee) + " Ft", text(taxameter, R.id.taxameter_km_fee));
        assertEquals(grouped.format(700 + kmFee) + " Ft", text(taxameter, R.id.taxameter_total_fee));

        // The fee breakdown
        taxameter.findViewById(R.id.taxameter_fee_calculation_layout).performClick();
        App.idle();
        // The breakdown is a dialog fragment found by its tag; its km line repeats the corrected
        // distance to one decimal.
        DialogFragment fees = (DialogFragment) ((AppCompatActivity) taxameter).getSupportFragmentManager().findFragmentByTag("TaxameterDialogFragment");
        assertEquals(String.format("%.1f km x 400 Ft = %s Ft", meters * 1.0125 / 1000, grouped.format(kmFee)),
                ((TextView) fees.getDialog().findViewById(R.id.taxameter_km_fee)).getText().toString());
        fees.dismiss();

        // Stopping confirms the stop and then shows the amount check dialog.
        stop(taxameter);
        Dialog amount = ShadowDialog.getLatestDialog();
        assertEquals(taxameter.getString(R.string.taxameter_check_amount_dialog_title), title(amount));
        // Entering the shown total, truncated to whole forints, counts as a matching payment: the
        // positive toast, no send button, only the done button.
        find(amount.getWindow().getDecorView(), EditText.class).setText(String.valueOf((int) (700 + kmFee)));
        button(amount, DialogInterface.BUTTON_POSITIVE);
        assertEquals(taxameter.getString(R.string.taxameter_check_amount_dialog_positive_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, taxameter.findViewById(R.id.taxameter_send_button).getVisibility());
        assertEquals(View.VISIBLE, taxameter.findViewById(R.id.taxameter_done_button).getVisibility());

        // The upload carries the paid amount, the price calculation tied to the tracked order and
        // the filter statistics.
        JsonObject upload = uploaded();
        JsonObject calculation = upload.getAsJsonObject("taskPriceCalculation");
        assertEquals((int) (700 + kmFee), upload.get("amountPaid").getAsInt());
        assertEquals(server.lastOrder().id, calculation.get("task_id").getAsInt());
        // The distance is compared with the corrected metres within half a metre.
        assertEquals(meters * 1.0125, calculation.get("distance").getAsDouble(), 0.5);
        // 41 attempts, because drive sends a fix for each i from 0 to 40.
        assertEquals(41, upload.getAsJsonObject("gpsfilterStats").get("attempt").getAsInt());

        // Done goes back to the tracking of the ride.
        taxameter.findViewById(R.id.taxameter_done_button).performClick();
        assertEquals(ProgressOrderMapActivity_.class.getName(), shadowOf(taxameter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooMuchPaidOffersTheComplaintMailWithTheRoute() throws Exception {
        Activity taxameter = startTaxameter();
        // Here the delay's end is read from the service status, not from the progress bar.
        until("the end of the start delay", () -> BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY);
        // Ten segments give about 250 m, so a fare near 700 + 101 = 801 Ft; 5000 is far above it.
        drive(taxameter, 10, 25f);

        stop(taxameter);
        Dialog amount = ShadowDialog.getLatestDialog();
        find(amount.getWindow().getDecorView(), EditText.class).setText("5000");
        button(amount, DialogInterface.BUTTON_POSITIVE);
        // The negative toast still leaves the amount uploaded as entered.
        assertEquals(taxameter.getString(R.string.taxameter_check_amount_dialog_negative_message), ShadowToast.getTextOfLatestToast());
        assertEquals(5000, uploaded().get("amountPaid").getAsInt());

        // After an overpayment the send button builds a chooser around a mail with several
        // attachments.
        taxameter.findViewById(R.id.taxameter_send_button).performClick();
        Intent chooser = shadowOf(taxameter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("complaints@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // From API 24 a file:// URI may not leave the app: the mail app gets readable content:// URIs.
        assertEquals("content", files.get(0).getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Display names come from the content provider, not from the URI path.
        assertEquals("route.kml", attachmentName(taxameter, files.get(0)));
        assertEquals("content.txt", attachmentName(taxameter, files.get(1)));
        String kml = FileUtils.readFileToString(new File(taxameter.getExternalCacheDir(), "route.kml"), StandardCharsets.UTF_8);
        // KML writes coordinates as longitude,latitude,altitude, so a point at latitude 47.5010,
        // longitude 19.0580 appears as 19.058000,47.501000,0.
        assertTrue(kml, kml.contains("<LineString>") && kml.contains("19.058000,47.501000,0"));
        // The text attachment names the amount paid.
        assertTrue(FileUtils.readFileToString(new File(taxameter.getExternalCacheDir(), "content.txt"), StandardCharsets.UTF_8).contains("5000"));
    }

    @Test
    public void stoppedRideShowsItsRouteOnAMap() {
        Activity taxameter = startTaxameter();
        until("the end of the start delay", () -> BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY);
        // 20 segments, from fix 1 to fix 20 after the departure fix 0.
        drive(taxameter, 20, 25f);
        stop(taxameter);
        // Declining the amount dialog leaves the route button usable.
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);   // amount not given

        taxameter.findViewById(R.id.taxameter_show_route_button).performClick();
        Activity route = open(shadowOf(taxameter).getNextStartedActivity());
        assertEquals(ShowRouteActivity_.class, route.getClass());
        // The details part stays hidden on this screen.
        assertEquals(View.GONE, route.findViewById(R.id.details_part_layout).getVisibility());
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) ((AppCompatActivity) route).getSupportFragmentManager().findFragmentById(R.id.taxameter_show_route_map_fragment)).getMapAsync(map::set);
        App.idle();
        LatLng middle = map.get().getCameraPosition().target;   // the camera frames the route
        // With the route running from fix 1 to fix 20, its middle lies (1 + 20) / 2 = 10.5 steps
        // north of the departure.
        assertEquals(47.5010 + 10.5 * STEP, middle.latitude, 1e-5);   // the route's first point is the first measured segment's end
        assertEquals(19.0580, middle.longitude, 1e-4);

        // Back goes up to the taxameter screen, the parent the manifest names.
        assertEquals(TaxameterActivity_.class.getName(), NavUtils.getParentActivityIntent(route).getComponent().getClassName());
        // The press only has to complete without an error.
        route.onBackPressed();
    }

    @Test
    public void driverEndingTheRideWarnsAndRatingFollowsTheStop() {
        Activity taxameter = startTaxameter();
        // gotout from the server while the taxameter still measures brings a warning; the
        // condition checks the message, so no earlier dialog is taken for it.
        server.setOrderState(server.lastOrder().id, TaskState.gotout);
        until("the warning", () -> ShadowDialog.getLatestDialog() != null
                && taxameter.getString(R.string.taxameter_stop_warning_dialog_message).equals(message(ShadowDialog.getLatestDialog())));
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // The user still stops by hand after the warning; the negative button skips the amount.
        stop(taxameter);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        taxameter.findViewById(R.id.taxameter_done_button).performClick();
        Activity back = open(shadowOf(taxameter).getNextStartedActivity());
        // The rating dialog, known by its driver bar, shows over the tracking screen that Done
        // reopens.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rb_driver));
        assertEquals(ProgressOrderMapActivity_.class, back.getClass());
    }

    @Test
    public void lostSignalGivesALowRelevanceResultUploadedAtOnce() {
        Activity taxameter = startTaxameter();
        until("the end of the start delay", () -> BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY);
        // Marks the start of the rejected fixes, for the one-second wait below.
        long started = System.currentTimeMillis();
        // Fixes reporting impossible speeds are all rejected, and none of them counts as measured.
        for (int i = 0; i < 10; i++) {
            // 120 m/s is above the filter's maximum speed, so each of these ten is counted as too
            // fast.
            fix(47.5010 + i * STEP, 19.0580, 5, 120f, i);
        }
        // After a second, fixes wrongly counted as measured would lift the relevance above the limit.
        App.waitFor("a second of measuring", () -> System.currentTimeMillis() - started > 1100);
        // The 11th fix, again at 120 m/s, gets through after ten misses in a row.
        fix(47.5010 + 10 * STEP, 19.0580, 5, 120f, 10);

        stop(taxameter);
        // With relevance 0 the stop shows the measurement limit warning instead of the amount
        // dialog, and the result is uploaded without an amount, absent or JSON null.
        assertEquals(taxameter.getString(R.string.taxameter_measurement_limit_warning_dialog_message), message(ShadowDialog.getLatestDialog()));
        JsonObject upload = uploaded();
        assertTrue(upload.get("amountPaid") == null || upload.get("amountPaid").isJsonNull());
        assertEquals(0, upload.get("measurementRelevance").getAsInt());
        JsonObject stats = upload.getAsJsonObject("gpsfilterStats");
        assertEquals(10, stats.get("invalidMaximumSpeedCount").getAsInt());   // the 11th is taken after 10 misses in a row
        assertEquals(0, stats.get("invalidMinimumSpeedCount").getAsInt());
        // The route is stopped before this upload, so it carries the measurement's end.
        JsonObject calculation = upload.getAsJsonObject("taskPriceCalculation");
        assertTrue(calculation.get("calculation_end_time").getAsLong() >= calculation.get("calculation_start_time").getAsLong());
    }

    @Test
    public void fareIsBasePlusKilometresBeyondSlowDistancePlusWaiting() {
        // The helper is used without the service: its values are reset, and the tariff, a
        // one-second update interval and no distance correction are set by hand.
        TaxameterHelper helper = TaxameterHelper_.getInstance_(App.context());
        helper.resetValues();
        helper.setTaxameterParams(tariff());
        helper.setUpdateIntervalInMilliseconds(1000);
        helper.setDistanceCorrection(1f);
        // A start 100 s back gives the 100 expected seconds that the relevance counts against.
        helper.setStartTime(System.currentTimeMillis() - 100_000);
        // t is the fix time in ms; lat grows in whole metres at 111,195 m per degree.
        long t = 0;
        double lat = 47.5;
        // The starting fix, from which the first 100 m step is measured.
        helper.onLocationChanged(location(lat, 10f, 5, t));
        for (int i = 0; i < 10; i++) {                       // 1000 m at 36 km/h
            // Ten 100 m steps 10 s apart: 1000 m at 10 m/s.
            helper.onLocationChanged(location(lat += 100 / 111_195.0, 10f, 5, t += 10_000));
        }
        for (int i = 0; i < 3; i++) {                        // three minutes standing
            // Speed 0 at 60 s intervals adds 3 x 60,000 = 180,000 ms of down time.
            helper.onLocationChanged(location(lat, 0f, 5, t += 60_000));
        }
        for (int i = 0; i < 4; i++) {                        // 200 m crawling at 3 m/s
            // Four 50 m steps 17 s apart at 3 m/s, below slowDistanceLimit 4.2 where 10 m/s is
            // not, so these 200 m count as slow distance and are left out of the km fee.
            helper.onLocationChanged(location(lat += 50 / 111_195.0, 3f, 5, t += 17_000));
        }
        assertEquals(1200, helper.getTravelDistance(), 1);
        assertEquals(200, helper.getTaxameterResult().getSlowDistance(), 1);
        assertEquals(180_000, helper.getTaxameterResult().getDownTime());
        assertEquals(400, helper.getKmFee(), 0.5);            // (1200 - 200) m x 400 Ft/km
        assertEquals(300, helper.getWaitingFee(), 0.01);      // 3 min x 100 Ft
        // 700 base + 400 km fee + 300 waiting fee = 1400.
        assertEquals(1400, helper.getTotalFee(), 0.5);
        // 14 measured segments and 3 slow fixes in 100 expected seconds
        assertEquals(17, helper.getTaxameterResult().getMeasurementRelevance(), 0.001);
        float relevance = helper.getTaxameterResult().getMeasurementRelevance();
        helper.onLocationChanged(location(lat += 50 / 111_195.0, 95f, 5, t += 1000));   // too fast: not measured
        assertEquals(relevance, helper.getTaxameterResult().getMeasurementRelevance(), 0.001);
        assertEquals(1400, helper.getTotalFee(), 0.5);
    }

    @Test
    public void gpsFilterRejectsInaccurateTooSlowTooFastAndCountsJumps() {
        GPSFilter filter = GPSFilter_.getInstance_(App.context());
        GPSFilterParams params = new com.google.gson.Gson().fromJson(
                server.params.get("taxiorderclient.gpsfilter").toString(), GPSFilterParams.class);
        filter.initGPSFilter(params);   // accuracy 25 m, 1.39 - 83.3 m/s, jump 416.65 m, 10 misses at most

        // The first fix at 47.5 is valid and becomes the last valid location.
        assertTrue(filter.isValidLocation(location(47.5, 10f, 5, 0)));
        // Each of the next three breaks one rule: accuracy 40 above 25, speed 1 below 1.39, speed
        // 90 above 83.3; each counter ends at 1.
        assertTrue(!filter.isValidLocation(location(47.5001, 10f, 40, 1000)));
        assertTrue(!filter.isValidLocation(location(47.5001, 1f, 5, 2000)));
        assertTrue(!filter.isValidLocation(location(47.5001, 90f, 5, 3000)));
        assertEquals(1, filter.getInvalidAccuracyCount());
        assertEquals(1, filter.getInvalidMinimumSpeedCount());
        assertEquals(1, filter.getInvalidMaximumSpeedCount());

        // A jump is accepted but counted with its length.
        assertTrue(filter.isValidLocation(location(47.51, 10f, 5, 4000)));
        assertEquals(1, filter.getSplitCounter());
        assertEquals(1112, filter.getSplitDistance(), 2);

        // After maxInvalidCount misses in a row the next fix is taken as it is.
        for (int i = 0; i < 10; i++) {
            assertTrue(!filter.isValidLocation(location(47.51, 0f, 5, 5000 + i)));
        }
        // Accuracy 99 and speed 0 would both fail, yet the fix is taken after the ten misses and
        // becomes the last valid location.
        assertTrue(filter.isValidLocation(location(47.52, 0f, 99, 6000)));
        assertEquals(47.52, filter.getLastValidLocation().getLatitude(), 1e-9);
        // 16 attempts = 1 + 3 + 1 + 10 + 1; 11 too slow = the speed 1 fix plus the ten speed 0
        // fixes.
        assertEquals(16, filter.getStatisticsByRawData().get("attempt"));
        assertEquals(11, filter.getStatisticsByRawData().get("invalidMinimumSpeedCount"));
    }

    // ------------------------------------------------------------------ steps

    /** Logs in, places an order, tracks it to the pickup, where the service opens the taxameter screen. */
    private Activity startTaxameter() {
        // Location permissions and an enabled GPS provider come before login, and the test fixes
        // come from that provider.
        TrackingJobsTest.grantLocation();
        Activity map = TrackingJobsTest.logInToMap();
        Task task = TrackingJobsTest.placeOrder();
        tracking = TrackingJobsTest.track(map, task);
        // pickedup makes the tracking screen start the taxameter, because the taxameter setting is
        // not switched off here as it is in TrackingJobsTest.
        server.setOrderState(task.getId(), TaskState.pickedup);
        poll(tracking, R.string.pickedup);
        // The started intent is read, not opened; open then builds the taxameter screen from it.
        Intent next = shadowOf(tracking).getNextStartedActivity();
        assertNotNull("the taxameter screen was not opened", next);
        Activity taxameter = open(next);
        assertEquals(TaxameterActivity_.class, taxameter.getClass());
        // The tracking screen is now covered, as on a device: paused and stopped.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(tracking);
        return taxameter;
    }

    /** Drives northwards from the departure, one fix a second, for at least a second of real time; returns the metres. */
    private double drive(Activity taxameter, int fixes, float speed) {
        long started = System.currentTimeMillis();
        // distanceBetween writes its result into a float array; the one slot is reused for every
        // segment.
        float[] meters = new float[1];
        double total = 0;
        // i runs up to fixes inclusive, so fixes + 1 positions and fixes segments are sent.
        for (int i = 0; i <= fixes; i++) {
            if (i == fixes) {
                // Only the last fix waits, until more than 1.1 s of wall-clock time has passed
                // since the first.
                App.waitFor("a second of measuring", () -> System.currentTimeMillis() - started > 1100);
            }
            // The fix's elapsed time is i seconds, so consecutive fixes are one second apart
            // whatever the real pace.
            fix(47.5010 + i * STEP, 19.0580, 5, speed, i);
            if (i > 0) {
                // The metres are summed from the same coordinates the fixes carry, so the expected
                // fare follows the distances actually sent.
                Location.distanceBetween(47.5010 + (i - 1) * STEP, 19.0580, 47.5010 + i * STEP, 19.0580, meters);
                total += meters[0];
            }
        }
        return total;
    }

    private static void fix(double lat, double lon, float accuracy, float speed, int second) {
        // Delegates to the shared fix, so both test classes feed the location manager the same
        // way.
        TrackingJobsTest.fix(lat, lon, accuracy, speed, second);
    }

    private static void stop(Activity taxameter) {
        // Checks the confirmation text before pressing OK, then that the stop button is hidden;
        // any dialog that follows is left to the caller.
        taxameter.findViewById(R.id.taxameter_stop_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(taxameter.getString(R.string.taxameter_stop_measurement_warning_message), message(confirm));
        button(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, taxameter.findViewById(R.id.taxameter_stop_button).getVisibility());
    }

    /** The one taxameter result the server received. */
    private JsonObject uploaded() {
        // Fails if the count of received results never becomes exactly one.
        App.waitFor("the upload", () -> server.taxameterResults.size() == 1);
        return server.taxameterResults.get(0);
    }

    private static TaxameterParams tariff() {
        // 700 base, 400 per km and 100 per waiting minute, the figures the fare test's results are
        // built from.
        return new com.google.gson.Gson().fromJson("{baseFee:700,kmFeeUnitPrice:400,waitingFeeUnitPrice:100,downTimeLimit:1.4,slowDistanceLimit:4.2}", TaxameterParams.class);
    }

    private static Location location(double lat, float speed, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        // The longitude is fixed at 19.05, so every distance between these fixes runs purely
        // north-south.
        location.setLongitude(19.05);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private static String title(Dialog dialog) {
        TextView title = dialog.findViewById(android.R.id.title);
        if (title == null) {
            // Otherwise the title is looked up by name under the platform's alertTitle id; null if
            // neither view exists.
            title = dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        }
        return title == null ? null : title.getText().toString();
    }

    /** The name the mail app gets for an attachment, through the content resolver. */
    private static String attachmentName(Activity activity, Uri uri) {
        // try-with-resources closes the cursor; the assertion fails if the provider returns no
        // row.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: the root itself if it matches, otherwise the first match in child order, or
        // null if none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
