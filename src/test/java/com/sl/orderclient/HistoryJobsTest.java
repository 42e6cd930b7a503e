/*
 * Robolectric tests for the ride-history screens: the list, a ride's detail preferences, rating,
 * ordering again, saving a favourite address, showing the route and filtering by payment type.
 * Each test resets the backend, seeds one account, logs in through the real screens and then
 * creates rides with pastRide, which posts an order with the user's session and moves it on the
 * server to the got-out state before history is opened from the drawer. The shared steps at the
 * end open a row's detail fragment, open the rating dialog, read preference summaries and flatten
 * list rows to text. They wait on the main looper because loading runs in the background.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.Gson;
import com.sl.orderclient.address.AddressHandlingDialog_;
import com.sl.orderclient.history.HistoryListActivity_;
import com.sl.orderclient.history.HistoryOrderFragment_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.enums.PaymentAnswer;
import com.sl.orderclient.models.enums.PaymentProvider;
import com.sl.orderclient.models.exchanges.OrderClientPaymentRequest;
import com.sl.orderclient.models.exchanges.RateTaskRequest;
import com.sl.orderclient.taxameter.ShowRouteActivity_;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.BackendState;

import static com.sl.orderclient.App.ride;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private BackendState server;

    @Before
    public void setUp() throws Exception {
        App.freshProcess();
        server = BackendServer.state();
        server.reset();
        // The only account; every test logs in with these credentials.
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @Test
    public void historyListsPastRides() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // The ride is placed after login because placeOrder sends the session and user id that
        // login stored in the preferences.
        pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));

        Activity history = App.openFromDrawer(map, R.string.menu_item_history);
        assertEquals(HistoryListActivity_.class, history.getClass());
        ListView list = history.findViewById(android.R.id.list);
        App.waitFor("the past ride", () -> list.getAdapter().getCount() == 1);
        String row = rows(list).get(0);
        // The row shows "Andrássy 12", not the full street name the order carried.
        assertTrue(row, row.contains("Andrássy 12"));
        // The fee is formatted with one decimal in the default locale, from the cost the server
        // recorded.
        assertTrue(row, row.contains(String.format(Locale.getDefault(), "%.1f Ft", server.lastOrder().cost)));
    }

    @Test
    public void rideDetailsShowTheRideAndBackReturnsToTheList() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));
        // The server's record supplies the taxi fields the detail screen must show.
        BackendState.Order o = server.orders.get(id);

        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        PreferenceFragmentCompat detail = openRide(history, 0);
        // The detail names the street without "út" or "utca" and ends the number with a dot; trim
        // drops surrounding whitespace.
        assertEquals("Budapest, Andrássy 12.", summary(detail, "address").trim());
        assertEquals("Budapest, Váci 10.", summary(detail, "destination_address").trim());
        assertEquals(String.format(Locale.getDefault(), "%.1f Ft", o.cost), summary(detail, "fee"));
        assertEquals(history.getString(R.string.payment_method_cash), summary(detail, "payment"));
        // A cash ride has no payment reference preference at all; the e-cheque test below expects
        // one.
        assertNull("cash: no payment reference", detail.findPreference("paymentRef"));
        assertEquals(o.taxi.urh + " - " + o.taxi.driverName, summary(detail, "driver"));
        assertEquals(o.taxi.make, summary(detail, "constructor"));
        assertEquals(o.taxi.regNumber, summary(detail, "regNumber"));
        assertEquals(o.taxi.driverPhone, summary(detail, "telephone"));
        assertNotNull("not rated yet: rating offered", detail.findPreference("postrating"));

        // Back pops the detail fragment within the same activity, so the list is looked up again
        // afterwards.
        history.onBackPressed();
        App.idle();
        ListView list = history.findViewById(android.R.id.list);
        assertNotNull("back on the list", list);
        App.waitFor("the list again", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void rateAPastRide() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));

        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        PreferenceFragmentCompat detail = openRide(history, 0);
        Dialog dialog = openRatingDialog(detail);
        ((RatingBar) dialog.findViewById(R.id.rb_driver)).setRating(4);
        ((RatingBar) dialog.findViewById(R.id.rb_vehicle)).setRating(5);
        ((EditText) dialog.findViewById(R.id.text_rating)).setText("Kind driver");
        dialog.findViewById(R.id.btn_rate_submit).performClick();

        // The thanks toast appears only after the server has answered the rating request.
        App.waitFor("the thanks", () -> history.getString(R.string.thanksrate).equals(ShadowToast.getTextOfLatestToast()));
        BackendState.Order o = server.orders.get(id);
        assertEquals(Integer.valueOf(4), o.driverRating);
        assertEquals(Integer.valueOf(5), o.vehicleRating);
        assertEquals("Kind driver", o.textRating);
        assertFalse(dialog.isShowing());
        // Once rated, the detail shows the stars and text it sent and drops the offer to rate.
        assertEquals(history.getString(R.string.stars, 4), summary(detail, "driverrating"));
        assertEquals(history.getString(R.string.stars, 5), summary(detail, "vehiclerating"));
        assertEquals("Kind driver", summary(detail, "textrating"));
        assertNull(detail.findPreference("postrating"));
    }

    @Test
    public void aRatingAnsweredAfterTheUserLeftTheRideIsSaved() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));
        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        Dialog dialog = openRatingDialog(openRide(history, 0));
        ((RatingBar) dialog.findViewById(R.id.rb_driver)).setRating(4);
        ((RatingBar) dialog.findViewById(R.id.rb_vehicle)).setRating(5);
        // Inside the block, executePendingTransactions pops the detail fragment before the lock is
        // released, so the answer arrives with the list already shown.
        synchronized (server) {   // the server answers once the user is back on the list
            dialog.findViewById(R.id.btn_rate_submit).performClick();
            history.onBackPressed();
            history.getSupportFragmentManager().executePendingTransactions();
        }
        // The rating must still be stored, and settle lets any late callbacks run before the list
        // is checked again.
        App.waitFor("the rating on the server", () -> server.orders.get(id).driverRating != null);
        App.settle();
        assertEquals(Integer.valueOf(4), server.orders.get(id).driverRating);
        // The late answer leaves the history list in place.
        assertNotNull(history.findViewById(android.R.id.list));
    }

    @Test
    public void orderAgainStartsANewOrderFromTheSameAddress() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));

        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        openRide(history, 0);
        // The update-order item finishes history and starts the order map with the ride's
        // departure.
        tapMenu(history, R.id.menu_item_update_order);

        assertTrue(history.isFinishing());
        Activity again = App.next(history);
        assertEquals(NewOrderMapActivity_.class, again.getClass());
        Button departure = again.findViewById(R.id.neworder_map_departure_button);
        // The map places the departure at the ride's spot and names it by reverse geocoding.
        App.waitFor("the departure", () -> departure.getText().toString().contains("Andrássy út"));
    }

    @Test
    public void addTheRideAddressToTheFavourites() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));

        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        openRide(history, 0);
        tapMenu(history, R.id.menu_item_handling_address);
        // The favourites dialog is found by the tag its class declares.
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag(AddressHandlingDialog_.TAG);
        assertNotNull("favourites dialog", dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.new_address_input)).setText("Office");
        dialog.getDialog().findViewById(R.id.add_new_address).performClick();

        App.waitFor("the saved favourite", () -> history.getString(R.string.address_handling_dialog_address_successfully_added).equals(ShadowToast.getTextOfLatestToast()));
        // Favourites are stored in the account's registry; the check looks for the name and
        // "47.501", which matches the departure latitude 47.5010 whether or not its trailing zero
        // is written.
        String saved = server.account("anna@example.com").registry.get("user.favourite.addresses");
        assertTrue(saved, saved.contains("Office") && saved.contains("47.501"));
    }

    @Test
    public void showTheRouteOfARide() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int id = pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));

        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        PreferenceFragmentCompat detail = openRide(history, 0);
        // Tapping show_route starts the route screen, which App.next then opens.
        click(detail, "show_route");

        Activity route = App.next(history);
        assertEquals(ShowRouteActivity_.class, route.getClass());
        // The route reaches the screen as a serializable list extra.
        List<?> points = (List<?>) route.getIntent().getSerializableExtra("route");
        assertEquals(11, points.size());
        TextView distance = route.findViewById(R.id.distance_text_view);
        // The distance is shown in kilometres with one decimal: the server's distance divided by
        // 1000, so 3456 m appears as 3.5 in a locale that uses a dot.
        assertTrue(distance.getText().toString(), distance.getText().toString().contains(String.format(Locale.getDefault(), "%.1f", server.orders.get(id).distance / 1000)));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void filterNarrowsByPaymentTypeAndShowsNothingWhileNoneIsChecked() {
        // An e-cheque for the account, worth 50 000 with 5 rides and valid for one more day, so
        // that e-cheque rides can be placed.
        server.addEcheque(server.account("anna@example.com"), 50_000, 5, System.currentTimeMillis() + 86_400_000L);
        Activity map = App.logInToMap("anna@example.com", "secret1");
        pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));
        pastRide(ride("Rákóczi út", "20", 47.4960, 19.0660, ECHEQUE));
        // The two online rides are paid through different providers, and both count as online.
        paidOnline(pastRide(ride("Üllői út", "30", 47.4860, 19.0680, ONLINE)), PaymentProvider.SIMPLE);
        paidOnline(pastRide(ride("Bartók Béla út", "40", 47.4800, 19.0460, ONLINE)), PaymentProvider.PAYPAL);

        Activity history = App.openFromDrawer(map, R.string.menu_item_history);
        ListView list = history.findViewById(android.R.id.list);
        RadioGroup filter = history.findViewById(R.id.filter_radio_group);
        // All four rides are listed and all three filter buttons are shown.
        App.waitFor("all rides", () -> list.getAdapter().getCount() == 4);
        for (int button : new int[]{R.id.all_radio_button, R.id.echeque_radio_button, R.id.online_radio_button}) {
            assertEquals(View.VISIBLE, history.findViewById(button).getVisibility());
        }

        history.findViewById(R.id.echeque_radio_button).performClick();
        App.idle();
        // The count is checked right after idle, without waiting on the server.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(list).get(0).contains("Rákóczi"));

        history.findViewById(R.id.online_radio_button).performClick();
        App.idle();
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: Bartók Béla, placed last, comes before Üllői.
        assertTrue(rows(list).toString(), rows(list).get(0).contains("Bartók Béla") && rows(list).get(1).contains("Üllői"));

        // With no button checked, the list is empty rather than full.
        filter.clearCheck();
        App.idle();
        assertEquals(0, list.getAdapter().getCount());

        history.findViewById(R.id.all_radio_button).performClick();
        App.idle();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void withoutEchequesAndOnlinePaymentNoFilterIsOfferedAndEveryRideIsListed() {
        // Online payment is switched off in the server's parameters, and no e-cheque is seeded, so
        // no filter button shows.
        server.params.addProperty("taxiorderclient.onlinePayment.enabled", false);
        Activity map = App.logInToMap("anna@example.com", "secret1");
        pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));

        Activity history = App.openFromDrawer(map, R.string.menu_item_history);
        ListView list = history.findViewById(android.R.id.list);
        App.waitFor("the ride", () -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, history.findViewById(R.id.all_radio_button).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.echeque_radio_button).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.online_radio_button).getVisibility());
    }

    @Test
    public void emptyHistorySaysThereAreNoOrdersUntilRefreshedAfterARide() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        Activity history = App.openFromDrawer(map, R.string.menu_item_history);
        ListView list = history.findViewById(android.R.id.list);
        // An empty history shows the no-orders toast and no rows.
        App.waitFor("the notice", () -> history.getString(R.string.noorders).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());

        pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));
        // The refresh button reloads the list without reopening the screen.
        history.findViewById(R.id.history_list_refresh_button).performClick();
        App.waitFor("the ride", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aRidePaidByEchequeShowsTheChequeAsItsPayment() {
        BackendState.Echeque cheque = server.addEcheque(server.account("anna@example.com"), 50_000, 5, System.currentTimeMillis() + 86_400_000L);
        Activity map = App.logInToMap("anna@example.com", "secret1");
        pastRide(ride("Rákóczi út", "20", 47.4960, 19.0660, ECHEQUE));

        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        PreferenceFragmentCompat detail = openRide(history, 0);
        assertEquals(history.getString(R.string.payment_type_echeque), summary(detail, "payment"));
        // For an e-cheque ride, the payment reference is the cheque's code.
        assertEquals(cheque.code, summary(detail, "paymentRef"));
    }

    @Test
    public void ratingNeedsBothStarsAndIsOfferedOnlyForUnratedFinishedRides() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        int unrated = pastRide(ride("Andrássy út", "12", 47.5010, 19.0580, CASH));
        int rated = pastRide(ride("Üllői út", "30", 47.4860, 19.0680, CASH));
        RateTaskRequest rating = new RateTaskRequest();   // rated when the ride ended, from the tracking screen
        rating.setTaskId(rated);
        rating.setDriverRating(2);
        rating.setVehicleRating(3);
        // The rating is posted straight to the server before history opens.
        App.post("/orderclient/rateTask", new Gson().toJson(rating));
        int cancelled = App.placeOrder(ride("Rákóczi út", "20", 47.4960, 19.0660, CASH)).getId();
        // The third ride is revoked, so it never reaches got out.
        server.setOrderState(cancelled, TaskState.revoked);

        // Newest first: the cancelled ride, the rated one, the unrated one.
        FragmentActivity history = (FragmentActivity) App.openFromDrawer(map, R.string.menu_item_history);
        // Row 2 is the oldest ride, the unrated one.
        PreferenceFragmentCompat detail = openRide(history, 2);
        Dialog dialog = openRatingDialog(detail);
        ((RatingBar) dialog.findViewById(R.id.rb_driver)).setRating(3);
        // Only the driver's stars are set, so submitting shows the rating-needed alert instead of
        // sending anything.
        dialog.findViewById(R.id.btn_rate_submit).performClick();
        App.idle();
        assertEquals(history.getString(R.string.ratingneeded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Rate later closes the dialog with a toast saying the ride can be rated from history.
        dialog.findViewById(R.id.btn_rate_later).performClick();
        App.idle();
        assertEquals(history.getString(R.string.ratelaterinhistory), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", server.orders.get(unrated).driverRating);

        shadowOf(history).clickMenuItem(android.R.id.home);   // Up goes back to the list as well
        // Row 1 is the ride rated earlier: 2 and 3 stars, and no offer to rate again.
        detail = openRide(history, 1);
        assertEquals(history.getString(R.string.stars, 2), summary(detail, "driverrating"));
        assertEquals(history.getString(R.string.stars, 3), summary(detail, "vehiclerating"));
        assertNull(detail.findPreference("postrating"));

        history.onBackPressed();
        detail = openRide(history, 0);
        // A revoked ride has neither ratings nor a route.
        assertNull("no rating for a cancelled ride", detail.findPreference("ratings"));
        assertNull("no route for a cancelled ride", detail.findPreference("show_route"));
    }

    // ------------------------------------------------------------------ shared steps

    static final int CASH = 1, ECHEQUE = 3, ONLINE = 4;

    /** Places the ride and lets the server run it to its end (got out). */
    int pastRide(Task task) {
        // placeOrder asserts success and returns the server's task, whose id keys server.orders.
        int id = App.placeOrder(task).getId();
        // Jumps straight to got out, the state that counts the ride as finished.
        server.setOrderState(id, TaskState.gotout);
        return id;
    }

    /** Pays a finished online ride on the server's payment page, as the fare summary leads the user to. */
    void paidOnline(int id, PaymentProvider provider) {
        OrderClientPaymentRequest request = new OrderClientPaymentRequest();
        request.setTaskId(id);
        request.setAnswer(PaymentAnswer.PAY);
        request.setPaymentProvider(provider);
        // The payment request must name the order's taxi by its urh.
        request.setUrh(server.orders.get(id).taxi.urh);
        // The part after "id=" in the payment URL is passed to completePayment, for example "abc"
        // from "…?id=abc".
        String url = App.post("/orderclient/payment", new Gson().toJson(request)).getAsJsonObject("depositResponse").get("paymentUrl").getAsString();
        server.completePayment(url.substring(url.indexOf("id=") + 3), true);
    }

    /** Waits for the list, taps its row and returns the details shown. */
    static PreferenceFragmentCompat openRide(FragmentActivity history, int row) {
        // The list can be missing while a detail fragment is shown, hence the null check; the wait
        // also needs more rows than the index.
        App.waitFor("the list", () -> {
            ListView list = history.findViewById(android.R.id.list);
            return list != null && list.getAdapter().getCount() > row;
        });
        ListView list = history.findViewById(android.R.id.list);
        // A real row view is passed so the click handler gets the row it expects.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        App.idle();
        // The detail replaces the list in the frame layout, so the fragment there must be the
        // history order fragment.
        Fragment shown = history.getSupportFragmentManager().findFragmentById(R.id.history_list_frame_layout);
        assertTrue(String.valueOf(shown), shown instanceof HistoryOrderFragment_);
        return (PreferenceFragmentCompat) shown;
    }

    static Dialog openRatingDialog(PreferenceFragmentCompat detail) {
        click(detail, "postrating");
        // The rating dialog is the latest dialog shown after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String summary(PreferenceFragmentCompat detail, String key) {
        Preference p = detail.findPreference(key);
        assertNotNull(key, p);
        // String.valueOf turns a missing summary into "null" instead of throwing.
        return String.valueOf(p.getSummary());
    }

    static void click(PreferenceFragmentCompat detail, String key) {
        Preference p = detail.findPreference(key);
        assertNotNull(key, p);
        p.performClick();
        App.idle();
    }

    /** Taps an item of the screen's toolbar menu. */
    static void tapMenu(Activity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.general_toolbar);
        // The assertion fails when the toolbar menu did not perform the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        App.idle();
    }

    /** The text of each row of the list, as shown. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's text comes from flattening its view tree with text(View).
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Depth-first over the view tree: a TextView gives its text, a group joins its children's
     * non-empty texts with " | ", and other views give "". For example, children "Andrássy 12" and
     * "1500.0 Ft" give "Andrássy 12 | 1500.0 Ft".
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String s = text(g.getChildAt(i));
                // The separator goes only between texts, never before the first one.
                if (!s.isEmpty()) sb.append(sb.length() > 0 ? " | " : "").append(s);
            }
        }
        return sb.toString();
    }
}
