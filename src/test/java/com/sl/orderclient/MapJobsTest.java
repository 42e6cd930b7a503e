/*
 * Robolectric tests of the new-order map and the order-tracking map. They cover the departure
 * address taken from GPS fixes, map drags and the my-location button, and the route and fare
 * pre-calculation for a destination. They also cover favourite addresses stored in the account's
 * server registry, the free-taxi markers with the no-taxi state, and one distance formula. Before
 * each test the backend is reset, singletons kept from earlier tests are cleared, the account is
 * added and location is granted with a known last fix. After each test, the map activities are
 * unregistered from EventBus. Helpers read the GoogleMap's internals by reflection, send GPS fixes
 * 15 s apart on the main looper's clock, and drag the map with synthetic touch events.
 */
package com.sl.orderclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sl.orderclient.address.AddressHandlingDialog_;
import com.sl.orderclient.functions.DistanceCalculator;
import com.sl.orderclient.models.FreeTaxi;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.rest.RestClient_;
import com.sl.orderclient.utils.AttributesDownloader_;
import com.sl.orderclient.utils.ParamsDownloader_;
import com.sl.orderclient.utils.SoundUtils_;
import com.sylevik.places.PlacesClient;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

import static com.sl.orderclient.AddressSearchTest.open;
import static com.sl.orderclient.AddressSearchTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressSearchTest.GeocodingService.class)
public class MapJobsTest {

    // On Andrássy út (house numbers 43 and 50) and on Váci utca, as the places service knows them.
    static final double[] ANDRASSY_43 = {47.5034, 19.0617}, ANDRASSY_50 = {47.50415, 19.06272}, VACI_UTCA = {47.49165, 19.05435};
    /**
     * The departure text shown for the initial last-known fix (ANDRASSY_43); logIn waits for it
     * before most tests start.
     */
    private static final String DEPARTURE_43 = "1061 Budapest, VI. district Andrássy út 43.";

    /**
     * Every map activity opened through logIn during the current test. It is static so that the
     * static helpers and other test classes can add to it, and leaveTheApp empties it.
     */
    private static final List<Activity> MAPS = new ArrayList<>();

    private BackendState server;

    @Before
    public void setUp() {
        server = BackendServer.state();
        server.reset();
        // Also used by other test classes, which is why it takes the backend state as a parameter.
        setUpUserAndGps(server);
    }

    @After
    public void tearDown() {
        // Without this, map activities from this test would stay registered on the default
        // EventBus and keep receiving events posted in later tests.
        leaveTheApp();
    }

    // ------------------------------------------------------------------ departure

    @Test
    public void departureFollowsGpsUntilTheMapIsDragged() {
        NewOrderMapActivity map = logIn();
        assertEquals(DEPARTURE_43, text(map, R.id.neworder_map_departure_button));

        // gps first advances the clock by 15 s, so the fix arrives as the next regular location
        // update.
        gps(ANDRASSY_50);
        App.waitFor("the next GPS address", () -> text(map, R.id.neworder_map_departure_button).equals("1061 Budapest, VI. district Andrássy út 50."));

        dragTo(map, VACI_UTCA);
        // Only the prefix is compared, because the house number under the pin depends on how
        // exactly the drag lands.
        App.waitFor("the address under the pin", () -> text(map, R.id.neworder_map_departure_button).startsWith("1052 Budapest, V. district Váci utca "));
        String dragged = text(map, R.id.neworder_map_departure_button);

        gps(ANDRASSY_43);
        // After a drag, the departure no longer follows GPS, so this fix must leave the text
        // unchanged once every pending task has run.
        App.settle();
        assertEquals(dragged, text(map, R.id.neworder_map_departure_button));
    }

    @Test
    public void departureLookupWithoutThePlacesService() {
        NewOrderMapActivity map = logIn();
        server.offline = true;

        // A fix within 10 m of the last one is not looked up.
        gps(new double[]{ANDRASSY_43[0] + 0.00004, ANDRASSY_43[1]});
        // The offset of 0.00004° latitude is about 4.4 m (one degree is about 111 km), which is
        // under the 10 m threshold. So no lookup is made, and the offline server is never asked.
        App.settle();
        assertEquals(DEPARTURE_43, text(map, R.id.neworder_map_departure_button));

        // ANDRASSY_50 is about 110 m from ANDRASSY_43 (0.00075° north ≈ 83 m, 0.00102° east ≈ 76 m
        // at this latitude), so it is looked up, and the lookup fails while offline.
        gps(ANDRASSY_50);
        App.waitFor("the failure", () -> text(map, R.id.neworder_map_departure_button).equals(map.getString(R.string.geocode_fail_short_message)));
        assertEquals(map.getString(R.string.geocode_fail_long_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a failed lookup, the bottom container is disabled, so no order can be started from
        // an unknown departure.
        assertFalse(map.findViewById(R.id.neworder_map_bottom_container).isEnabled());

        // Back online, the my-location button looks the position up again.
        server.offline = false;
        // The my-location button repeats the lookup for the current fix; no new GPS fix is needed.
        map.findViewById(R.id.neworder_map_mylocation_button).performClick();
        App.waitFor("the address", () -> text(map, R.id.neworder_map_departure_button).equals("1061 Budapest, VI. district Andrássy út 50."));
        // A successful lookup enables the bottom container again.
        assertTrue(map.findViewById(R.id.neworder_map_bottom_container).isEnabled());
    }

    @Test
    public void myLocationButtonAndADestinationDecideWhatADragDoes() {
        NewOrderMapActivity map = logIn();
        dragTo(map, VACI_UTCA);
        App.waitFor("the dragged address", () -> text(map, R.id.neworder_map_departure_button).contains("Váci utca"));

        // My location takes the departure back to the GPS position and follows it again.
        map.findViewById(R.id.neworder_map_mylocation_button).performClick();
        // The departure returns to the fix from setUp, not to the last fix the test sent.
        App.waitFor("the GPS address", () -> text(map, R.id.neworder_map_departure_button).equals(DEPARTURE_43));
        gps(ANDRASSY_50);
        App.waitFor("the next GPS address", () -> text(map, R.id.neworder_map_departure_button).equals("1061 Budapest, VI. district Andrássy út 50."));

        // With a destination, a drag leaves the departure where it is.
        pick(map, open(map, R.id.neworder_map_destination_button), "Thököly", "1146 Budapest, Thököly út 40");
        dragTo(map, VACI_UTCA);
        // Settling lets any camera-idle handling finish before the check that the departure did
        // not move.
        App.settle();
        assertEquals("1061 Budapest, VI. district Andrássy út 50.", text(map, R.id.neworder_map_departure_button));
    }

    @Test
    public void withoutLocationPermissionADragOnlyWarns() {
        // Permissions are denied before logging in, so the map starts without location access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // There is no GPS departure to wait for without location access.
        NewOrderMapActivity map = logIn(false);
        // Without location permission, the my-location button is not shown at all.
        assertFalse(map.findViewById(R.id.neworder_map_mylocation_button).isShown());
        String before = text(map, R.id.neworder_map_departure_button);
        advance(2);

        dragTo(map, VACI_UTCA);
        App.settle();
        // The drag produces only the permission warning toast; no address is looked up for the
        // pin.
        assertEquals(map.getString(R.string.on_camera_idle_permissoin_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(map, R.id.neworder_map_departure_button));
    }

    @Test
    public void onTheTrackingMapADragStopsTheAutoCentering() {
        server.stepMillis = 3_600_000;   // the order moves on only by setOrderState
        Activity map = TrackingJobsTest.logInToMap();
        Task task = TrackingJobsTest.placeOrder();
        Activity tracking = TrackingJobsTest.track(map, task);
        try {
            // The order state is moved by hand, and poll waits until the tracking screen shows the
            // matching status text.
            server.setOrderState(task.getId(), TaskState.departured);
            TrackingJobsTest.poll(tracking, R.string.departured);

            dragTo(tracking, VACI_UTCA);
            // The camera target right after the drag; auto-centering must not move it from now on.
            LatLng dragged = googleMap(tracking).getCameraPosition().target;
            server.setOrderState(task.getId(), TaskState.arrived);
            TrackingJobsTest.poll(tracking, R.string.arrived);
            // One more position poll after the state change, which must still leave the camera
            // where the drag put it.
            TrackingJobsTest.pollOnce();
            assertEquals(dragged, googleMap(tracking).getCameraPosition().target);

            // The map pin turns the auto-centering back on: the next position centres the taxi again.
            tapMenu(tracking, R.id.action_map_pin);
            TrackingJobsTest.pollOnce();
            TrackingJobsTest.pollOnce();
            // Once the map pin is tapped, later polls move the camera away from the dragged spot.
            assertNotEquals(dragged, googleMap(tracking).getCameraPosition().target);
        } finally {
            // Tracking screens are always closed, even when an assertion fails, so they do not
            // outlive the test.
            TrackingJobsTest.closeAll();
        }
    }

    // ------------------------------------------------------------------ price pre-calculation

    @Test
    public void aDestinationBringsTheRouteAndTheExpectedFare() {
        NewOrderMapActivity map = logIn();
        pick(map, open(map, R.id.neworder_map_destination_button), "Thököly", "1146 Budapest, Thököly út 40");

        // Matches text such as "Expected fare: 2300–2900 Ft": two whole numbers joined by an en
        // dash.
        App.waitFor("the expected fare", () -> text(map, R.id.neworder_map_additional_order_info_text_view).matches("Expected fare: \\d+–\\d+ Ft"));
        // The route is the points list of the first polyline on the map, read by reflection.
        List<LatLng> route = field(onMap(map, Polyline.class).get(0), "points");
        // The route starts at the departure fix and ends at the destination's longitude, 19.0970.
        assertEquals(ANDRASSY_43[0], route.get(0).latitude, 1e-4);
        assertEquals(19.0970, route.get(route.size() - 1).longitude, 1e-4);
        // The tariff (base fee plus price per km) appears as the message of the latest alert
        // dialog.
        assertEquals("700 Ft + 400 Ft/km", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Departure and destination markers are counted together by their icon resources, so
        // exactly two must exist between them.
        assertEquals(2, markers(map, R.drawable.ic_my_position_marker).size() + markers(map, R.drawable.ic_fin_position_marker).size());
    }

    @Test
    public void preCalculationFromTheMenuAndItsInfoDialog() {
        // With autostart off, choosing a destination must not start the fare calculation by
        // itself.
        server.params.addProperty("taxiorderclient.precalculationautostart", false);
        NewOrderMapActivity map = logIn();
        pick(map, open(map, R.id.neworder_map_destination_button), "Thököly", "1146 Budapest, Thököly út 40");
        App.settle();
        assertEquals(map.getString(R.string.neworder_additional_order_info_default_text), text(map, R.id.neworder_map_additional_order_info_text_view));
        // The tariff info action stays hidden until a fare has been calculated.
        assertFalse(menuItem(map, R.id.action_precalculation_info).isVisible());

        tapMenu(map, R.id.action_precalculation);
        App.waitFor("the expected fare", () -> text(map, R.id.neworder_map_additional_order_info_text_view).startsWith("Expected fare:"));
        // After a manual calculation, the calculate action disappears and the info action takes
        // its place.
        assertFalse(menuItem(map, R.id.action_precalculation).isVisible());
        tapMenu(map, R.id.action_precalculation_info);

        // The info dialog is found by its fragment tag and must be the generated subclass.
        DialogFragment info = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("TaxiTariffPreCalculationDialogFragment");
        assertTrue(info instanceof TaxiTariffPreCalculationDialogFragment_);
        // The expected distance is the backend's own distance rounded to whole kilometres: for
        // example, 2600 m becomes 2.6 and rounds to 3, shown as "3 km".
        long km = Math.round(BackendState.distance(ANDRASSY_43[0], ANDRASSY_43[1], 47.5060, 19.0970) / 1000);
        assertEquals(km + " km", ((TextView) info.getDialog().findViewById(R.id.taxi_tariff_pre_calculation_distance_value)).getText().toString());
        String cost = ((TextView) info.getDialog().findViewById(R.id.taxi_tariff_pre_calculation_cost_value)).getText().toString();
        // The dialog writes the range as "a - b" and the info line as "a–b", so the dash is
        // swapped before the two are compared.
        assertEquals("Expected fare: " + cost.replace(" - ", "–"), text(map, R.id.neworder_map_additional_order_info_text_view));
    }

    @Test
    public void preCalculationErrorsAreShown() {
        NewOrderMapActivity map = logIn();
        // A destination right next to the departure is refused with the nearby-points error.
        pick(map, open(map, R.id.neworder_map_destination_button), "Andrássy út 45", "1061 Budapest, Andrássy út 45");
        App.waitFor("the error", () -> map.getString(R.string.neworder_nearby_points_error).equals(ShadowToast.getTextOfLatestToast()));
        // Without two-step payment the destination stays.
        assertEquals("1061 Budapest, VI. district Andrássy út 45.", text(map, R.id.neworder_map_destination_button));

        // A destination in another city is outside the served area and gets the invalid-area
        // error.
        pick(map, open(map, R.id.neworder_map_destination_button), "Győr", "9021 Győr, Baross Gábor út 1");
        App.waitFor("the error", () -> map.getString(R.string.neworder_invalid_area_error).equals(ShadowToast.getTextOfLatestToast()));

        // With the server offline, the calculation fails with the general connection error.
        server.offline = true;
        pick(map, open(map, R.id.neworder_map_destination_button), "Thököly", "1146 Budapest, Thököly út 40");
        App.waitFor("the error", () -> map.getString(R.string.errorconn).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withTwoStepPaymentAFailedPreCalculationRemovesTheDestination() {
        // With two-step payment enabled, a refused calculation also clears the destination.
        server.params.addProperty("taxiorderclient.onlinePayment.twostep.enabled", true);
        NewOrderMapActivity map = logIn();
        pick(map, open(map, R.id.neworder_map_destination_button), "Andrássy út 45", "1061 Budapest, Andrássy út 45");
        App.waitFor("the error", () -> map.getString(R.string.neworder_nearby_points_error).equals(ShadowToast.getTextOfLatestToast()));
        // The destination button goes back to its hint text, and the destination marker is
        // removed.
        assertEquals(map.getString(R.string.showcase_text_add_arrival_button_without_precalculation), text(map, R.id.neworder_map_destination_button));
        assertTrue(markers(map, R.drawable.ic_fin_position_marker).isEmpty());
    }

    // ------------------------------------------------------------------ favourite addresses

    @Test
    public void favouriteAddressesAddUseAndDelete() {
        NewOrderMapActivity map = logIn();
        View dialog = openFavourites(map);
        // A new account starts with an empty favourites list.
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.address_view)).getAdapter().getItemCount());

        ((EditText) dialog.findViewById(R.id.new_address_input)).setText("Home");
        // Adding saves the current departure under the typed name.
        dialog.findViewById(R.id.add_new_address).performClick();
        App.waitFor("the saved favourite", () -> row(dialog, "Home") != null);
        assertEquals(map.getString(R.string.address_handling_dialog_address_successfully_added), ShadowToast.getTextOfLatestToast());
        assertEquals(DEPARTURE_43, ((TextView) row(dialog, "Home").findViewById(R.id.address)).getText().toString());
        // The server-side registry entry holds the name and a geoLocation with the house number as
        // a string.
        JsonObject saved = favourites().get(0).getAsJsonObject();
        assertEquals("Home", saved.get("name").getAsString());
        assertEquals("43", saved.getAsJsonObject("geoLocation").get("number").getAsString());
        // The favourites dialog is closed through its negative button.
        closeDialog();

        // As departure (tap) and as destination (long press).
        dragTo(map, VACI_UTCA);
        App.waitFor("the dragged address", () -> text(map, R.id.neworder_map_departure_button).contains("Váci utca"));
        // Tapping the favourite overrides the dragged departure.
        useFavourite(map, "Home");
        assertEquals(DEPARTURE_43, text(map, R.id.neworder_map_departure_button));
        View list = openFavourites(map);
        App.waitFor("the favourite", () -> row(list, "Home") != null);
        // A long press opens a choice list whose second entry (index 1) sets the destination.
        assertTrue(row(list, "Home").findViewById(R.id.cv_address_item).performLongClick());
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.address_item_destination), choice.getListView().getAdapter().getItem(1).toString());
        // Clicks the second entry of the choice list, which is the destination option.
        choice.getListView().performItemClick(choice.getListView().getAdapter().getView(1, null, choice.getListView()), 1, 1);
        App.idle();
        // The destination now holds the favourite's address, so its text equals the departure
        // text.
        assertEquals(DEPARTURE_43, text(map, R.id.neworder_map_destination_button));

        // Delete after confirming.
        View again = openFavourites(map);
        App.waitFor("the favourite", () -> row(again, "Home") != null);
        row(again, "Home").findViewById(R.id.delete_btn).performClick();
        // Deleting only happens after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server registry empties first, and the list view updates after that.
        App.waitFor("the deletion", () -> favourites().size() == 0);
        App.waitFor("the empty list", () -> row(again, "Home") == null);
    }

    @Test
    public void favouriteNeedsANameAKnownDepartureAndTheServer() {
        NewOrderMapActivity map = logIn();
        View dialog = openFavourites(map);
        // An empty name is rejected at once with a field error, before anything is sent.
        dialog.findViewById(R.id.add_new_address).performClick();
        assertEquals(map.getString(R.string.address_handling_dialog_required_field),
                ((TextInputLayout) dialog.findViewById(R.id.new_address_layout)).getError().toString());

        // Offline, saving a named favourite fails with the cannot-update toast.
        server.offline = true;
        ((EditText) dialog.findViewById(R.id.new_address_input)).setText("Home");
        dialog.findViewById(R.id.add_new_address).performClick();
        App.waitFor("the failure", () -> map.getString(R.string.address_handling_dialog_cannot_update_addresses).equals(ShadowToast.getTextOfLatestToast()));
        closeDialog();

        // A departure whose address could not be looked up can't be saved.
        gps(ANDRASSY_50);
        App.waitFor("the failed lookup", () -> text(map, R.id.neworder_map_departure_button).equals(map.getString(R.string.geocode_fail_short_message)));
        // The server is still offline, so the list may never become visible. The view is taken
        // straight from the fragment instead of through openFavourites, which would wait for the
        // list.
        tapMenu(map, R.id.action_handling_address);
        View again = ((AddressHandlingDialog_) map.getSupportFragmentManager().findFragmentByTag(AddressHandlingDialog_.TAG)).getView();
        ((EditText) again.findViewById(R.id.new_address_input)).setText("Home");
        again.findViewById(R.id.add_new_address).performClick();
        // The position check happens before any request, so the toast is already there without a
        // wait.
        assertEquals(map.getString(R.string.address_handling_dialog_gps_position_issue), ShadowToast.getTextOfLatestToast());
        // Nothing reached the account's registry after either of the failed saves.
        assertTrue(server.account("anna@example.com").registry.isEmpty());
    }

    @Test
    public void aFavouriteAddedBeforeTheSavedOnesLoadedReplacesNone() {
        // The account starts with one saved favourite, so the dialog has a list to load from the
        // server.
        server.account("anna@example.com").registry.put("user.favourite.addresses", "[{\"uid\":\"f1\",\"name\":\"Office\",\"geoLocation\":"
                + "{\"city\":\"Budapest\",\"postcode\":\"1061\",\"road\":\"Andrássy út\",\"number\":\"12\",\"lat\":47.5010,\"lon\":19.0583}}]");
        NewOrderMapActivity map = logIn();
        View dialog;
        // Holding the lock on the backend state keeps its answers waiting, so Add is tapped before
        // the saved list has arrived.
        synchronized (server) {   // the saved favourites are still on their way
            tapMenu(map, R.id.action_handling_address);
            dialog = ((AddressHandlingDialog_) map.getSupportFragmentManager().findFragmentByTag(AddressHandlingDialog_.TAG)).getView();
            ((EditText) dialog.findViewById(R.id.new_address_input)).setText("Home");
            dialog.findViewById(R.id.add_new_address).performClick();
        }
        // Once the lock is released, the saved favourite loads into the list.
        App.waitFor("the favourites", () -> row(dialog, "Office") != null);
        App.settle();
        // Only the saved favourite remains: the early add neither replaced it nor was stored
        // itself.
        assertEquals(1, favourites().size());
        assertEquals("Office", favourites().get(0).getAsJsonObject().get("name").getAsString());
    }

    // ------------------------------------------------------------------ free taxis

    @Test
    public void freeTaxisAroundTheDepartureRefreshAtTheServersFrequency() {
        // A frequency of 2 means free taxis are polled every 2 seconds.
        server.params.addProperty("taxiorderclient.showtaxies.frequency", 2);
        NewOrderMapActivity map = logIn();
        advance(1);
        // The backend's free taxis appear as six markers.
        App.waitFor("the taxis", () -> taxiMarkers(map).size() == 6);
        int plainIcon = map.getResources().getDrawable(R.drawable.ic_taxi_marker, null).getIntrinsicHeight();
        for (Marker taxi : taxiMarkers(map)) {
            // Each taxi carries its "N min" label under the icon.
            assertTrue(((Bitmap) field(field(taxi, "icon"), "bitmap")).getHeight() > plainIcon);
        }
        assertTrue(map.findViewById(R.id.neworder_map_bottom_container).isEnabled());

        // The taxi list is changed under the same lock the test uses for every other read or write
        // of backend data.
        synchronized (server) {
            server.taxis.remove(0);
        }
        // The next poll comes a period (2 s on the main thread's clock) after the last one.
        advance(1);
        // Only one second has passed since the last poll, so the map still shows six taxis.
        App.settle();
        assertEquals(6, taxiMarkers(map).size());
        // Advances one more second on each check until a poll shows the removed taxi gone.
        App.waitFor("the refreshed taxis", () -> {
            advance(1);
            return taxiMarkers(map).size() == 5;
        });
    }

    @Test
    public void withNoFreeTaxiTheDispatcherCanBeCalled() {
        synchronized (server) {
            // With no free taxis at all, the first poll must switch the map into the no-taxi
            // state.
            server.taxis.clear();
        }
        NewOrderMapActivity map = logIn();
        advance(1);
        App.waitFor("the no-taxi dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && map.getString(R.string.neworder_additional_order_info_no_taxi_text).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.neworder_notaxi_call_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(map.getString(R.string.neworder_additional_order_info_no_taxi_text), text(map, R.id.neworder_map_additional_order_info_text_view));
        // In the no-taxi state the bottom container is disabled, so no order can be placed.
        assertFalse(map.findViewById(R.id.neworder_map_bottom_container).isEnabled());

        // The dialog's positive button opens the dialer with the dispatcher's number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+3612222222", call.getDataString());

        // The toolbar action dials the same number without going through the dialog.
        tapMenu(map, R.id.action_call_for_dispatcher);
        assertEquals("tel:+3612222222", shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDepartureTheServerRefusesCountsAsNoTaxi() {
        NewOrderMapActivity map = logIn();
        advance(1);
        App.waitFor("the taxis", () -> taxiMarkers(map).size() == 6);

        // A departure outside the served area is refused by the server and treated as if no taxi
        // were free.
        pick(map, open(map, R.id.neworder_map_departure_button), "Győr", "9021 Győr, Baross Gábor út 1");
        advance(1);
        App.waitFor("the no-taxi state", () -> text(map, R.id.neworder_map_additional_order_info_text_view).equals(map.getString(R.string.neworder_additional_order_info_no_taxi_text)));
        assertEquals(map.getString(R.string.neworder_additional_order_info_no_taxi_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(menuItem(map, R.id.action_call_for_dispatcher).isVisible());
    }

    @Test
    public void distanceFromARoadIsMeasuredToItsNearestPoint() {
        double[] start = {19.00, 47.50}, end = {19.04, 47.50}, point = {19.01, 47.51};   // longitude, latitude
        // The point lies 0.01° north of the segment's interior, so its nearest point on the road
        // is the foot (19.01, 47.50). The distance to the line must equal geoDistance to that
        // foot.
        assertEquals(DistanceCalculator.geoDistance(new double[]{19.01, 47.50}, point), DistanceCalculator.linePointDist(start, end, point), 1e-6);
    }

    // ------------------------------------------------------------------ helpers

    static void setUpUserAndGps(BackendState server) {
        // Each test is a fresh app process: no singleton kept from an earlier test's application.
        for (Class<?> type : new Class<?>[]{RestClient_.class, ParamsDownloader_.class, AttributesDownloader_.class, SoundUtils_.class, PlacesClient.class}) {
            try {
                // PlacesClient keeps its singleton in a field named instance; the other classes
                // keep theirs in instance_.
                Field instance = type.getDeclaredField(type == PlacesClient.class ? "instance" : "instance_");
                instance.setAccessible(true);
                // Setting the static field to null forces a new singleton, bound to this test's
                // application.
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing field fails the test at once instead of leaving an old singleton in
                // place.
                throw new AssertionError(e);
            }
        }
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        // Location is granted and enabled, and the last known fix is ANDRASSY_43, which the map
        // looks up as DEPARTURE_43.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(ANDRASSY_43));
    }

    /** Takes the test's map screens off the event bus, as leaving the app would. */
    static void leaveTheApp() {
        for (Activity map : MAPS) {
            // Only maps still on the bus are unregistered; a map may already have unregistered
            // itself.
            if (EventBus.getDefault().isRegistered(map)) {
                EventBus.getDefault().unregister(map);
            }
        }
        MAPS.clear();
    }

    /** Logs in through the login screen; the map once the GPS departure is shown. */
    static NewOrderMapActivity logIn() {
        return logIn(true);
    }

    private static NewOrderMapActivity logIn(boolean withAddress) {
        NewOrderMapActivity map = (NewOrderMapActivity) App.logInToMap("anna@example.com", "secret1");
        // Recorded so that leaveTheApp can take the map off the event bus after the test.
        MAPS.add(map);
        if (withAddress) {
            // Waiting for DEPARTURE_43 proves the first fix was looked up before the test goes on.
            App.waitFor("the departure address", () -> text(map, R.id.neworder_map_departure_button).equals(DEPARTURE_43));
        }
        return map;
    }

    private static LocationManager locationManager() {
        return (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double[] point) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(point[0]);
        fix.setLongitude(point[1]);
        // Accuracy 10 m; both timestamps are set to now, so the fix counts as fresh on the wall
        // clock and the elapsed-realtime clock alike.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** A new GPS fix, an update interval (15 s) after the last one. */
    static void gps(double[] point) {
        // The 15 s advance makes each simulated fix arrive one update interval after the previous
        // one.
        advance(15);
        shadowOf(locationManager()).simulateLocation(fix(point));
        App.idle();
    }

    /** Lets the given seconds pass on the main thread's clock. */
    static void advance(int seconds) {
        // idleFor runs every main-looper task scheduled within the given time, including delayed
        // polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }


    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T> T findFirst(Activity activity, Class<T> type) {
        T found = findFirst(activity.getWindow().getDecorView(), type);
        // Fails the test when no view of the type is on screen, so callers never get null.
        assertNotNull(found);
        return found;
    }

    /**
     * Depth-first search in child order; the first match is returned, starting with the view
     * itself.
     */
    private static <T> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        try {
            // Walks up the class chain, so fields declared in superclasses are found too.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            // Reached only when no class in the chain declares the field.
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static GoogleMap googleMap(Activity map) {
        // The one-element array lets the callback lambda hand back the map, since it cannot assign
        // a local variable.
        GoogleMap[] result = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> result[0] = m);
        // Idling runs the getMapAsync callback; without it the result would still be null.
        App.idle();
        return result[0];
    }

    /** What the map shows of the given kind (markers, lines). */
    private static <T> List<T> onMap(Activity map, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Reads the map object's private shapes collection and keeps the entries of the asked
        // type, such as markers or polylines.
        for (Object shape : (Collection<?>) field(googleMap(map), "shapes")) {
            if (type.isInstance(shape)) {
                found.add(type.cast(shape));
            }
        }
        return found;
    }

    private static List<Marker> taxiMarkers(Activity map) {
        List<Marker> taxis = new ArrayList<>();
        for (Marker marker : onMap(map, Marker.class)) {
            // Taxi markers are the ones tagged with a FreeTaxi; other markers carry other tags or
            // none.
            if (field(marker, "tag") instanceof FreeTaxi) {
                taxis.add(marker);
            }
        }
        return taxis;
    }

    private static List<Marker> markers(Activity map, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : onMap(map, Marker.class)) {
            // Markers are matched by the resource id stored in their icon descriptor.
            if ((int) field(field(marker, "icon"), "resourceId") == icon) {
                found.add(marker);
            }
        }
        return found;
    }

    /** Drags the map with a finger so that the given point comes under the departure pin. */
    static void dragTo(Activity map, double[] point) {
        Projection projection = googleMap(map).getProjection();
        // The pin sits at the camera target, so this is its screen position.
        Point pin = projection.toScreenLocation(googleMap(map).getCameraPosition().target);
        Point target = projection.toScreenLocation(new LatLng(point[0], point[1]));
        View view = map.getFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Moving the finger by pin − target brings the target under the pin. For example, a target
        // 100 px right of the pin gives dx = −100, so the finger moves 100 px left and the map
        // content follows.
        int dx = pin.x - target.x, dy = pin.y - target.y;
        // Down, two moves and up, 50 ms apart, starting from the view's centre, so the map sees
        // one continuous drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        App.idle();
    }

    private static MenuItem menuItem(Activity map, int id) {
        // Idles first so pending menu updates are applied before the item is read.
        App.idle();
        return ((Toolbar) map.findViewById(R.id.general_toolbar)).getMenu().findItem(id);
    }

    /** Taps a toolbar action, which must be shown. */
    private static void tapMenu(Activity map, int id) {
        // Hidden items are refused, so a test can't tap an action the user could not see.
        assertTrue(menuItem(map, id).isVisible());
        ((Toolbar) map.findViewById(R.id.general_toolbar)).getMenu().performIdentifierAction(id, 0);
        App.idle();
    }

    /** Opens the favourite addresses from the menu; its view once the list has loaded. */
    private static View openFavourites(Activity map) {
        tapMenu(map, R.id.action_handling_address);
        // The favourites dialog is found by the tag the dialog class defines.
        AddressHandlingDialog_ dialog = (AddressHandlingDialog_) ((androidx.fragment.app.FragmentActivity) map).getSupportFragmentManager().findFragmentByTag(AddressHandlingDialog_.TAG);
        View view = dialog.getView();
        // The list view becomes visible only once the saved favourites have loaded.
        App.waitFor("the favourites", () -> view.findViewById(R.id.address_view).getVisibility() == View.VISIBLE);
        return view;
    }

    private static void closeDialog() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so that the dismissal has run before the test goes on.
        App.idle();
    }

    /** The list row of the favourite with the given name, or null. */
    private static View row(View dialog, String name) {
        RecyclerView list = dialog.findViewById(R.id.address_view);
        // Only rows currently laid out as children are searched, so a row outside the visible list
        // counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.address_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps a favourite in the favourites dialog: it becomes the departure. */
    static void useFavourite(Activity map, String name) {
        View dialog = openFavourites(map);
        App.waitFor("the favourite", () -> row(dialog, name) != null);
        // Tapping the card sets the favourite as the departure.
        row(dialog, name).findViewById(R.id.cv_address_item).performClick();
        App.idle();
        // The success toast confirms that the favourite was applied as the departure.
        assertEquals(map.getString(R.string.address_handling_dialog_address_successfully_updated), ShadowToast.getTextOfLatestToast());
    }

    private JsonArray favourites() {
        // The registry is read under the backend lock, like every other access to its data.
        synchronized (server) {
            String saved = server.account("anna@example.com").registry.get("user.favourite.addresses");
            // No registry entry yet means no favourites, so an empty array is returned.
            return saved == null ? new JsonArray() : JsonParser.parseString(saved).getAsJsonArray();
        }
    }
}
