/*
 * Robolectric tests of how a taxi order's departure and destination are chosen. The paths covered
 * are the places search screen, the geocoder-backed adjust-address screen, and the clarification
 * the app asks for when an address holds a house-number range. Each test resets the shared fake
 * backend, sets up a user and a GPS fix through MapJobsTest, and logs in to the map. The helpers
 * open a search screen from a map button, drive it, and pass its result back to the map by hand.
 * Android's Geocoder is replaced by the nested shadow, which answers from a fixed list of
 * addresses.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sl.orderclient.adjustaddress.AdjustAddressActivity_;
import com.sl.orderclient.models.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.BackendState;

import static com.sl.orderclient.MapJobsTest.ANDRASSY_50;
import static com.sl.orderclient.MapJobsTest.findFirst;
import static com.sl.orderclient.MapJobsTest.gps;
import static com.sl.orderclient.MapJobsTest.logIn;
import static com.sl.orderclient.MapJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressSearchTest.GeocodingService.class)
public class AddressSearchTest {

    private BackendState server;

    @Before
    public void setUp() {
        server = BackendServer.state();
        server.reset();
        MapJobsTest.setUpUserAndGps(server);
    }

    @After
    public void tearDown() {
        MapJobsTest.leaveTheApp();
    }

    @Test
    public void placesSearchSetsTheDepartureAndTheDestination() {
        NewOrderMapActivity map = logIn();

        Activity search = open(map, R.id.neworder_map_departure_button);
        // The search field starts with the current GPS departure in the app's format, with the
        // Roman district added.
        assertEquals("1061 Budapest, VI. district Andrássy út 43.", findFirst(search, EditText.class).getText().toString());
        pick(map, search, "Váci utca", "1052 Budapest, Váci utca 10");
        assertEquals("1052 Budapest, V. district Váci utca 10.", text(map, R.id.neworder_map_departure_button));
        // A searched departure no longer follows the GPS.
        gps(ANDRASSY_50);
        // Lets the GPS update run through; the departure text must still be the searched address.
        App.settle();
        assertEquals("1052 Budapest, V. district Váci utca 10.", text(map, R.id.neworder_map_departure_button));

        pick(map, open(map, R.id.neworder_map_destination_button), "Thököly", "1146 Budapest, Thököly út 40");
        assertEquals("1146 Budapest, XIV. district Thököly út 40.", text(map, R.id.neworder_map_destination_button));
        // Choosing a destination shows the remove button; tapping it restores the placeholder text
        // and hides the button again.
        assertTrue(map.findViewById(R.id.neworder_map_remove_destination_button).isShown());

        map.findViewById(R.id.neworder_map_remove_destination_button).performClick();
        assertEquals(map.getString(R.string.showcase_text_add_arrival_button_without_precalculation), text(map, R.id.neworder_map_destination_button));
        assertFalse(map.findViewById(R.id.neworder_map_remove_destination_button).isShown());
    }

    @Test
    public void geocoderSearchThroughTheAdjustAddressScreen() {
        // Switches the search to the geocoder, so the departure button opens the adjust-address
        // screen instead of the places search.
        server.params.addProperty("taxiorderclient.autocomplete.type", "GEOCODER");
        NewOrderMapActivity map = logIn();

        Activity adjust = open(map, R.id.neworder_map_departure_button);
        assertEquals(AdjustAddressActivity_.class, adjust.getClass());
        ListView rows = type(adjust, "Váci");
        // Each row splits the address into a settlement line (postcode, city and district) and a
        // street line.
        assertEquals("1052 Budapest V. district", ((TextView) row(rows, 0).findViewById(R.id.adjust_address_list_row_settlement)).getText().toString());
        assertEquals("Váci utca 10", ((TextView) row(rows, 0).findViewById(R.id.adjust_address_list_row_address)).getText().toString());
        tapRow(rows, 0);
        accept(map, adjust);
        assertEquals("1052 Budapest, V. district Váci utca 10.", text(map, R.id.neworder_map_departure_button));

        adjust = open(map, R.id.neworder_map_destination_button);
        tapRow(type(adjust, "Thököly"), 0);
        accept(map, adjust);
        assertEquals("1146 Budapest, XIV. district Thököly út 40.", text(map, R.id.neworder_map_destination_button));

        // Leaving the destination search with back removes the destination.
        adjust = open(map, R.id.neworder_map_destination_button);
        adjust.onBackPressed();
        // deliver also asserts that back finished the screen, and passes on whatever result it
        // set.
        deliver(map, adjust);
        assertEquals(map.getString(R.string.showcase_text_add_arrival_button_without_precalculation), text(map, R.id.neworder_map_destination_button));
        assertEquals("1052 Budapest, V. district Váci utca 10.", text(map, R.id.neworder_map_departure_button));
    }

    @Test
    public void aHouseNumberRangeMustBeClarifiedBeforeOrdering() {
        server.params.addProperty("taxiorderclient.autocomplete.type", "GEOCODER");
        // A favourite whose house number is the range 12-20, stored in the account's registry.
        server.account("anna@example.com").registry.put("user.favourite.addresses", "[{\"uid\":\"f1\",\"name\":\"Office\",\"geoLocation\":"
                + "{\"city\":\"Budapest\",\"postcode\":\"1061\",\"road\":\"Andrássy út\",\"number\":\"12-20\",\"lat\":47.5010,\"lon\":19.0583}}]");
        NewOrderMapActivity map = logIn();

        Activity adjust = open(map, R.id.neworder_map_departure_button);
        tapRow(type(adjust, "Andrássy út 12-20"), 0);
        // Accepting a range is refused with the clarification toast, and the screen stays open.
        acceptTap(adjust);
        assertEquals(adjust.getString(R.string.adjust_address_clarification_hint), ShadowToast.getTextOfLatestToast());
        ListView rows = adjust.findViewById(R.id.adjust_address_list_view);
        ((SearchView) adjust.findViewById(R.id.adjust_address_search_view)).setQuery("Kossuth", false);
        // "Kossuth" matches no known address, so the list empties, and accepting then warns that
        // there is no address.
        App.waitFor("no rows", () -> rows.getAdapter().getCount() == 0);
        acceptTap(adjust);
        assertEquals(adjust.getString(R.string.adjust_address_no_address_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(adjust.isFinishing());
        adjust.onBackPressed();
        deliver(map, adjust);
        // Backing out leaves the GPS departure in place, so the refused range was never applied.
        assertEquals("1061 Budapest, VI. district Andrássy út 43.", text(map, R.id.neworder_map_departure_button));

        // A range saved among the favourites is asked again when ordering.
        MapJobsTest.useFavourite(map, "Office");
        assertEquals("1061 Budapest, VI. district Andrássy út 12-20.", text(map, R.id.neworder_map_departure_button));
        // Ordering with a range departure opens the adjust-address screen with its clarification
        // warning, not the order screen.
        tapOrder(map);
        adjust = App.next(map);
        assertEquals(AdjustAddressActivity_.class, adjust.getClass());
        assertTrue(adjust.findViewById(R.id.clarification_warning_text_view).isShown());
        tapRow(type(adjust, "Andrássy út 16"), 0);
        accept(map, adjust);

        // The clarified address goes on to the order at once.
        Intent order = shadowOf(map).getNextStartedActivity();
        // The clarified number reaches the order screen's Task without another tap on order.
        assertEquals(EditOrderActivity_.class.getName(), order.getComponent().getClassName());
        Task task = (Task) order.getSerializableExtra("task");
        assertEquals("Andrássy út", task.getAddressStreet());
        assertEquals("16", task.getAddressNumber());
    }

    @Test
    public void placesClarificationWhenOrderingARange() {
        NewOrderMapActivity map = logIn();
        // In the places flow the range is accepted as the departure; only ordering asks for a
        // clarification.
        pick(map, open(map, R.id.neworder_map_departure_button), "Andrássy út 12-20", "1061 Budapest, Andrássy út 12-20");
        tapOrder(map);
        assertEquals(map.getString(R.string.adjust_address_clarification_hint), ShadowToast.getTextOfLatestToast());
        Activity search = App.next(map);
        // The search screen reopens pre-filled with the range address that needs narrowing.
        assertEquals("1061 Budapest, VI. district Andrássy út 12-20.", findFirst(search, EditText.class).getText().toString());
        pick(map, search, "Andrássy út 16", "1061 Budapest, Andrássy út 16");
        assertEquals("1061 Budapest, VI. district Andrássy út 16.", text(map, R.id.neworder_map_departure_button));
        tapOrder(map);
        Intent order = shadowOf(map).getNextStartedActivity();
        assertEquals(EditOrderActivity_.class.getName(), order.getComponent().getClassName());
        assertEquals("16", ((Task) order.getSerializableExtra("task")).getAddressNumber());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a departure/destination button and opens the search screen it starts. */
    static Activity open(Activity map, int button) {
        Button b = map.findViewById(button);
        assertTrue(b.isEnabled());
        b.performClick();
        return App.next(map);
    }

    /** In the Places search screen: types, searches, picks the row with the given text and hands the result back to the map. */
    static void pick(Activity map, Activity search, String typed, String row) {
        EditText field = findFirst(search, EditText.class);
        field.setText(typed);
        // The search runs on the keyboard's search action, so that action is sent after the text
        // is set.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = findFirst(search, ListView.class);
        // Hits arrive asynchronously, so the helper waits for the first hit before scanning.
        App.waitFor("search hits", () -> hits.getAdapter().getCount() > 0);
        for (int i = 0; i < hits.getAdapter().getCount(); i++) {
            // A row matches only if its item text equals the whole expected line.
            if (row.equals(hits.getAdapter().getItem(i))) {
                tapRow(hits, i);
                deliver(map, search);
                return;
            }
        }
        throw new AssertionError("no hit " + row);
    }

    /** Hands the finished screen's result back to the map, as Android does. */
    static void deliver(Activity map, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's request intent, result code and result data to the map, then runs the
        // main queue so the map can update its buttons.
        shadowOf(map).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        App.idle();
    }

    static void tapOrder(Activity map) {
        // The bottom container acts as the order button and must be enabled before the click.
        assertTrue(map.findViewById(R.id.neworder_map_bottom_container).isEnabled());
        map.findViewById(R.id.neworder_map_bottom_container).performClick();
        App.idle();
    }

    /** Types into the adjust-address search field; the list once the search has answered. */
    private static ListView type(Activity adjust, String typed) {
        ((SearchView) adjust.findViewById(R.id.adjust_address_search_view)).setQuery(typed, false);
        ListView rows = adjust.findViewById(R.id.adjust_address_list_view);
        // Waits until the first row contains what was typed, so rows left from an earlier query
        // are not taken for the answer.
        App.waitFor("rows for " + typed, () -> rows.getAdapter().getCount() > 0
                && ((Address) rows.getAdapter().getItem(0)).getAddressLine(0).toLowerCase().contains(typed.toLowerCase()));
        return rows;
    }

    private static android.view.View row(ListView rows, int position) {
        // Builds a fresh row view from the adapter, which is enough for reading its text views and
        // for performItemClick.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static void tapRow(ListView rows, int position) {
        rows.performItemClick(row(rows, position), position, position);
        App.idle();
    }

    /** Taps the accept action of the adjust-address screen and hands its result to the map. */
    private static void accept(Activity map, Activity adjust) {
        acceptTap(adjust);
        deliver(map, adjust);
    }

    private static void acceptTap(Activity adjust) {
        androidx.appcompat.widget.Toolbar toolbar = adjust.findViewById(R.id.general_toolbar);
        // The accept action is the toolbar menu's first item, invoked by its id as a tap would do.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        App.idle();
    }

    /** The geocoding service behind Android's Geocoder in these tests: finds known addresses by name (and box) or position. */
    @Implements(Geocoder.class)
    public static class GeocodingService {

        static final List<Address> KNOWN = Arrays.asList(
                address(47.4930, 19.0538, "Váci utca", "10", "1052", "Budapest"),
                address(47.5060, 19.0970, "Thököly út", "40", "1146", "Budapest"),
                address(47.5010, 19.0583, "Andrássy út", "12-20", "1061", "Budapest"),
                address(47.5012, 19.0586, "Andrássy út", "16", "1061", "Budapest"),
                address(47.5036, 19.0620, "Andrássy út", "45", "1061", "Budapest"),
                address(47.6849, 17.6351, "Baross Gábor út", "1", "9021", "Győr"));

        @Implementation
        protected void getFromLocationName(String name, int max, double lowLat, double lowLon, double highLat, double highLon, Geocoder.GeocodeListener listener) {
            String query = name.trim().toLowerCase(Locale.ROOT);
            List<Address> found = new ArrayList<>();
            for (Address a : KNOWN) {
                // An all-zero box means no bounds were given, so every address passes; otherwise
                // the point must lie inside the box.
                boolean inBox = lowLat == 0 && highLat == 0 || a.getLatitude() >= lowLat && a.getLatitude() <= highLat && a.getLongitude() >= lowLon && a.getLongitude() <= highLon;
                // Matches when the address line contains the query or the query contains the road,
                // so "Andrássy út 16" finds every Andrássy út entry.
                boolean named = !query.isEmpty() && (a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(query) || query.contains(a.getThoroughfare().toLowerCase(Locale.ROOT)));
                // Splitting "andrássy út 16" on spaces and commas yields the token "16", so the
                // number-16 entry goes to index 0, while the other entries keep list order.
                if (inBox && named) {
                    // The house number asked for comes first.
                    found.add(Arrays.asList(query.replace(".", "").split("[\\s,]+")).contains(a.getSubThoroughfare()) ? 0 : found.size(), a);
                }
            }
            // As Android's geocoders do, no match is answered with null.
            listener.onGeocode(found.isEmpty() ? null : found.subList(0, Math.min(max, found.size())));
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
            Address nearest = null;
            for (Address a : KNOWN) {
                // Compares plain distances in degrees; only a strictly smaller distance replaces
                // the current pick, so in a tie the earlier entry wins.
                if (nearest == null || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon) < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lon)) {
                    nearest = a;
                }
            }
            // Answers with exactly one address, the nearest known one, however far away the
            // position is.
            listener.onGeocode(Arrays.asList(nearest));
        }

        private static Address address(double lat, double lon, String road, String number, String postcode, String city) {
            Address a = new Address(new Locale("hu", "HU"));
            a.setLatitude(lat);
            a.setLongitude(lon);
            a.setCountryCode("HU");
            a.setCountryName("Magyarország");
            a.setLocality(city);
            a.setThoroughfare(road);
            a.setSubThoroughfare(number);
            a.setPostalCode(postcode);
            // Builds a line such as "1052 Budapest, Váci utca 10", the row text that pick compares
            // against and that type searches in.
            a.setAddressLine(0, postcode + " " + city + ", " + road + " " + number);
            return a;
        }
    }
}
