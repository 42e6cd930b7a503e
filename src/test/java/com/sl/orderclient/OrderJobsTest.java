package com.sl.orderclient;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.JsonObject;
import com.sl.orderclient.models.PayMethod;
import com.sl.orderclient.payment.PaymentPageActivity_;
import com.sl.orderclient.payment.card.PaymentCardListActivity_;
import com.sl.orderclient.preorder.PreOrderListActivity_;
import com.sl.orderclient.taxameter.events.OnCardRegisterCompleteEvent;
import com.sl.orderclient.utils.AppRatingDialog;
import com.sl.orderclient.utils.MeasurementUtil;
import com.sl.orderclient.utils.MyPrefs_;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private static final double LAT = 47.5019, LON = 19.0595;   // on Andrássy út

    private BackendState server;
    private BackendState.Account anna;

    @Before
    public void setUp() throws ReflectiveOperationException {
        App.freshProcess();
        server = BackendServer.state();
        server.reset();
        anna = server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @Test
    public void placeAnOrderWithDestinationWishesAndComment() {
        EditOrderActivity edit = orderToVaciUtca();
        assertTrue(text(edit, R.id.startAddress).contains("Andrássy út"));
        assertTrue(text(edit, R.id.endAddress).contains("Váci utca 10"));
        assertTrue(text(edit, R.id.distance).matches("\\d+\\.\\d\\d km"));
        assertTrue(text(edit, R.id.expectedCost).endsWith(" Ft"));
        assertEquals("[Please select, Cash, Bank card in the taxi, Online payment]", items((Spinner) edit.findViewById(R.id.payment_method_spinner)));
        assertEquals("Cash", ((Spinner) edit.findViewById(R.id.payment_method_spinner)).getSelectedItem().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.legacyPassangers).getVisibility());   // the PASSANGERS attribute replaces it

        ((Spinner) edit.table.findViewWithTag("PASSANGERS")).setSelection(1);
        ((CompoundButton) edit.table.findViewWithTag("ANIMAL")).setChecked(true);
        ((EditText) edit.findViewById(R.id.commentTF)).setText("Two suitcases");
        send(edit);
        confirm();

        App.waitFor("the tracking screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(ProgressOrderMapActivity_.class.getName(), next.getComponent().getClassName());
        BackendState.Order order = server.lastOrder();
        assertEquals(order.id, ((com.sl.orderclient.models.Task) next.getSerializableExtra("initTask")).getId().intValue());
        JsonObject task = order.task;
        assertEquals("Váci utca", task.get("altAddress").getAsString());
        assertEquals("Two suitcases", task.get("statement").getAsString());
        assertEquals("cash", order.payMethodTag);
        assertEquals("[{\"tag\":\"PASSANGERS\",\"value\":\"2\"},{\"tag\":\"ANIMAL\",\"value\":1}]", task.get("wishes").toString());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void preOrderWithinTheTimeLimitsGoesToThePreOrderList() {
        // The earliest time falls tomorrow between 11 and 12 o'clock, the latest a day later (Budapest time, as the
        // login stores it); whole hours, so the picker opens on a time that breaks no limit.
        Calendar tomorrow = budapestDay(1), dayAfter = budapestDay(2);
        int min = 60 * (int) ((tomorrow.getTimeInMillis() + 12 * 3600_000L - System.currentTimeMillis()) / 3600_000L);
        server.params.addProperty("taxiorderclient.preorder.minimum.time.minutes", min);
        server.params.addProperty("taxiorderclient.preordertimelimit", min + 1440);
        NewOrderMapActivity map = loggedInMap(10);
        EditOrderActivity edit = openEditOrder(map);

        edit.findViewById(R.id.expositenable).performClick();
        send(edit);
        assertEquals(edit.getString(R.string.select_date_warning_message), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.expositionbutton).performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = picker.getButton(DialogInterface.BUTTON_POSITIVE);
        String hint = ((TextView) picker.findViewById(R.id.hint)).getText().toString();
        pick(picker, dayAfter, 14);   // after the latest time: such orders go to the dispatcher
        assertFalse(ok.isEnabled());
        Dialog callDispatcher = ShadowDialog.getLatestDialog();
        assertTrue(shownText(callDispatcher).contains(textBefore(edit, R.string.preorder_call_to_dispatcher)));
        callDispatcher.dismiss();

        pick(picker, tomorrow, 9);   // before the earliest time
        assertFalse(ok.isEnabled());
        assertEquals(hint, ShadowToast.getTextOfLatestToast());

        pick(picker, tomorrow, 18);
        assertTrue(ok.isEnabled());
        ok.performClick();
        send(edit);
        confirm();

        App.waitFor("the pre-order list", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(PreOrderListActivity_.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        tomorrow.set(Calendar.HOUR_OF_DAY, 18);
        long exposition = server.lastOrder().exposition;
        assertTrue(exposition >= tomorrow.getTimeInMillis() && exposition < tomorrow.getTimeInMillis() + 60_000);
        assertEquals(0L, (long) edit.myPrefs.lastOrderTime().get());   // pre-orders start no reorder cool-down
    }

    @Test
    public void twoStepOnlinePaymentWithASavedCardAndItsPassword() {
        server.params.addProperty("taxiorderclient.onlinePayment.twostep.enabled", true);
        addCard("4321");
        EditOrderActivity edit = orderToVaciUtca();

        payWith(edit, "online_payment");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.depositpayment).getVisibility());
        edit.findViewById(R.id.pay_with_saved_cards).performClick();
        App.idle();
        chooseCard(edit, "4321");
        edit.findViewById(R.id.privacy_statement_switch).performClick();
        send(edit);
        confirm();

        App.waitFor("the tracking screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(ProgressOrderMapActivity_.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        BackendState.Order order = server.lastOrder();
        assertTrue(order.twoStep);
        assertEquals("DEP-" + order.id, order.paymentRef);
        assertEquals(TaskState.searching, server.stateOf(order));
    }

    @Test
    public void twoStepOnlinePaymentChecks() {
        server.params.addProperty("taxiorderclient.onlinePayment.twostep.enabled", true);
        addCard("4321");
        EditOrderActivity edit = orderToVaciUtca();
        payWith(edit, "online_payment");

        send(edit);
        confirm();
        assertEquals(edit.getString(R.string.editorderactivity_privacy_statement_acceptance), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.privacy_statement_switch).performClick();
        edit.findViewById(R.id.pay_with_saved_cards).performClick();
        App.idle();
        send(edit);
        confirm();
        assertEquals(edit.getString(R.string.editorderactivity_required_card_selection), ShadowToast.getTextOfLatestToast());

        chooseCard(edit, "0000");   // a wrong card password
        send(edit);
        confirm();
        App.waitFor("the payment error", () -> edit.getString(R.string.payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((Spinner) edit.findViewById(R.id.cards_spinner)).getSelectedItemPosition());
        assertTrue(server.orders.isEmpty());
        assertNull(shadowOf(edit).peekNextStartedActivity());
    }

    @Test
    public void depositPageOfATwoStepOrderAndBackToTheOrderWhenCancelled() {
        server.params.addProperty("taxiorderclient.onlinePayment.twostep.enabled", true);
        EditOrderActivity edit = orderToVaciUtca();
        ((CompoundButton) edit.table.findViewWithTag("ANIMAL")).setChecked(true);
        payWith(edit, "online_payment");
        edit.findViewById(R.id.privacy_statement_switch).performClick();
        send(edit);
        confirm();

        App.waitFor("the deposit page", () -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent pageIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(PaymentPageActivity_.class.getName(), pageIntent.getComponent().getClassName());
        BackendState.Order order = server.lastOrder();
        assertEquals(TaskState.pending, server.stateOf(order));
        assertTrue(pageIntent.getStringExtra("url").contains("/payment/page?id="));

        // The user leaves the page without paying: the order is revoked and the order screen comes back as it was.
        Activity page = App.start(pageIntent);
        findFirst(page.findViewById(R.id.toolbar), ImageButton.class).performClick();
        confirm();
        App.waitFor("the order screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(TaskState.revoked, server.stateOf(order));
        EditOrderActivity again = (EditOrderActivity) App.next(page);
        assertTrue(((CompoundButton) again.table.findViewWithTag("ANIMAL")).isChecked());
        assertTrue(text(again, R.id.endAddress).contains("Váci utca 10"));
    }

    @Test
    public void newTaskErrorCodesAreShown() {
        NewOrderMapActivity map = loggedInMap(10);
        chooseDestination(map, "Debrecen Piac utca 1", address(47.5316, 21.6273, "Piac utca", "1", "4025"));
        App.waitFor("the area error", () -> map.getString(R.string.neworder_invalid_area_error).equals(ShadowToast.getTextOfLatestToast()));
        EditOrderActivity edit = openEditOrder(map);
        assertEquals(View.GONE, edit.findViewById(R.id.task_detail_layout).getVisibility());

        anna.banned = true;
        assertOrderRefused(edit, R.string.banned_user_error_message);
        anna.banned = false;
        assertOrderRefused(edit, R.string.invalid_area_error_message);
        server.sessions.clear();
        assertOrderRefused(edit, R.string.internalerr);
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void editScreenChecksBeforeSending() {
        server.params.addProperty("taxiorderclient.paymethod.default", 0);
        server.params.addProperty("taxiorderclient.onlinePayment.twostep.enabled", true);
        NewOrderMapActivity map = loggedInMap(10);
        EditOrderActivity edit = openEditOrder(map);   // no destination
        Spinner methods = edit.findViewById(R.id.payment_method_spinner);
        assertEquals(0, methods.getSelectedItemPosition());
        send(edit);
        assertEquals(edit.getString(R.string.select_warning_message), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.expositenable).performClick();
        payWith(edit, "online_payment");
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains(edit.getString(R.string.pre_order_vs_online_payment_warning)));
        ShadowDialog.getLatestDialog().dismiss();
        send(edit);
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains(edit.getString(R.string.pre_order_vs_online_payment_warning)));
        ShadowDialog.getLatestDialog().dismiss();

        edit.findViewById(R.id.expositenable).performClick();
        payWith(edit, "cash");
        payWith(edit, "online_payment");   // a two-step online payment needs a destination
        Dialog noDestination = ShadowDialog.getLatestDialog();
        assertTrue(shownText(noDestination).contains(edit.getString(R.string.editorderactivity_empty_destination_address)));
        ((androidx.appcompat.app.AlertDialog) noDestination).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertEquals(0, methods.getSelectedItemPosition());

        payWith(edit, "cash");
        edit.myPrefs.lastOrderTime().put(System.currentTimeMillis() - 20_000);   // an order 20 s ago, limit 60 s
        send(edit);
        Dialog coolDown = ShadowDialog.getLatestDialog();
        assertTrue(shownText(coolDown).contains(edit.getString(R.string.postorder_reorder_time_limit_warning, edit.dateTimeUtils.getTimePart(40_000))));
        assertTrue(server.orders.isEmpty());
        ((android.app.AlertDialog) coolDown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Call"
        App.idle();
        Intent dial = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+3612222222", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void cardRegisteredFromTheOrderScreenIsOfferedThere() {
        server.params.addProperty("taxiorderclient.onlinePayment.twostep.enabled", true);
        EditOrderActivity edit = orderToVaciUtca();
        Spinner saved = edit.findViewById(R.id.cards_spinner);
        App.waitFor("the saved cards", () -> saved.getAdapter() != null);
        payWith(edit, "online_payment");
        edit.findViewById(R.id.pay_with_saved_cards).performClick();
        App.idle();

        Dialog prompt = ShadowDialog.getLatestDialog();   // no saved card yet
        assertTrue(shownText(prompt).contains(edit.getString(R.string.register_payment_card_message)));
        confirm();
        Intent cards = shadowOf(edit).getNextStartedActivity();
        assertEquals(PaymentCardListActivity_.class.getName(), cards.getComponent().getClassName());
        assertTrue(cards.getBooleanExtra("showRegister", false));

        // The card list screen stores the card and announces it; the order screen offers it.
        addCard("4321");
        EventBus.getDefault().post(new OnCardRegisterCompleteEvent(true));
        App.waitFor("the new card", () -> saved.getAdapter().getCount() == 2);
        assertTrue(saved.getAdapter().getItem(1).toString().startsWith("**** **** **** 1111"));
    }

    @Test
    public void inactiveUserCannotOrderUntilActivated() {
        anna.active = false;
        NewOrderMapActivity map = loggedInMap(10);
        map.findViewById(R.id.neworder_map_bottom_container).performClick();
        App.waitFor("the inactive notice", () -> ShadowDialog.getLatestDialog() != null
                && shownText(ShadowDialog.getLatestDialog()).contains(map.getString(R.string.neworder_inactive)));
        assertNull(shadowOf(map).peekNextStartedActivity());

        anna.active = true;
        map.findViewById(R.id.neworder_map_bottom_container).performClick();
        App.waitFor("the order screen", () -> shadowOf(map).peekNextStartedActivity() != null);
        assertEquals(EditOrderActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inaccurateGpsWarnsAndAMissingDepartureStopsTheOrder() {
        NewOrderMapActivity map = loggedInMap(200);
        map.findViewById(R.id.neworder_map_bottom_container).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(shownText(warning).contains(map.getString(R.string.order_gps_warning)));
        ((android.app.AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(EditOrderActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // The user moves to a place whose address can't be found (outside the service area).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(locationManager()).simulateLocation(fix(48.2082, 16.3738, 10));
        App.waitFor("the departure to fail", () -> map.getString(R.string.geocode_fail_short_message).equals(text(map, R.id.neworder_map_departure_button)));
        Dialog geocodeFailure = ShadowDialog.getLatestDialog();
        map.findViewById(R.id.neworder_map_bottom_container).performClick();
        assertNotSame(geocodeFailure, ShadowDialog.getLatestDialog());
        assertTrue(shownText(ShadowDialog.getLatestDialog()).contains(map.getString(R.string.geocode_fail_long_message)));
        assertNull(shadowOf(map).peekNextStartedActivity());
    }

    @Test
    public void distanceKeepsTwoDecimalsForWholeMetres() {
        assertEquals("1.23", MeasurementUtil.convertMeterToKilometer(1234f).toString());
        assertEquals("1.24", MeasurementUtil.convertMeterToKilometer(1235f).toString());
        assertEquals("1.50", MeasurementUtil.convertMeterToKilometer(1500f).toString());
        assertEquals("0.01", MeasurementUtil.convertMeterToKilometer(5f).toString());
        assertEquals("12.35", MeasurementUtil.convertMeterToKilometer(12345.6f).toString());
    }

    @Test
    public void helpTourOnFirstStartThenTheRegisterCardPrompt() {
        NewOrderMapActivity map = loggedInMap(10);
        ShowcaseView tour = tour(map);
        assertNotNull("the tour is shown after the first log-in", tour);
        Button next = tour.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        assertEquals(map.getString(R.string.showcase_button_text_next), next.getText().toString());
        for (int stop = 2; stop <= 5; stop++) {
            next.performClick();
            App.idle();
        }
        assertEquals(map.getString(R.string.general_close), next.getText().toString());
        next.performClick();
        App.idle();
        assertNull(tour(map));

        // After the tour, a user without a saved card is offered to register one.
        App.waitFor("the register-card prompt", () -> shownText(ShadowDialog.getLatestDialog()).contains(map.getString(R.string.welcome)));
        confirm();
        Intent cards = shadowOf(map).getNextStartedActivity();
        assertEquals(PaymentCardListActivity_.class.getName(), cards.getComponent().getClassName());
        assertTrue(cards.getBooleanExtra("showRegister", false));

        // "Help" in the drawer shows the tour again.
        ListView drawer = map.findViewById(R.id.listview_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            StringBuilder rowText = new StringBuilder();
            collectText(row, rowText);
            if (rowText.toString().contains(map.getString(R.string.menu_item_help))) {
                drawer.performItemClick(row, i, i);
            }
        }
        App.idle();
        assertNotNull(tour(map));
    }

    @Test
    public void registerCardPromptComesOnceAndOnlyWithoutCards() {
        BackendState.Card card = addCard("4321");
        NewOrderMapActivity first = loggedInMap(10);
        Button tourButton = tour(first).findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        for (int stop = 1; stop <= 5; stop++) {
            tourButton.performClick();
        }
        App.settle();
        assertFalse(shownText(ShadowDialog.getLatestDialog()).contains(first.getString(R.string.welcome)));
        assertTrue(first.myPrefs.showRegisterPaymentCards().get());

        anna.cards.remove(card);
        Activity second = App.launch();   // a later start: the prompt comes from onStart
        App.waitFor("the register-card prompt", () -> shownText(ShadowDialog.getLatestDialog()).contains(second.getString(R.string.welcome)));
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(first.myPrefs.showRegisterPaymentCards().get());

        App.launch();
        App.settle();
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void appRatingPromptAfterFourRatedRides() {
        NewOrderMapActivity map = loggedInMap(10);
        assertNull(map.getFragmentManager().findFragmentByTag("AppRatingDialog"));
        map.myPrefs.taxiRateCounter().put(4);   // four rides rated on the tracking screen

        Activity later = App.launch();
        android.app.DialogFragment rating = (android.app.DialogFragment) later.getFragmentManager().findFragmentByTag("AppRatingDialog");
        assertNotNull(rating);
        assertTrue(shownText(rating.getDialog()).contains(later.getString(R.string.app_rate_dialog_message)));
        ((android.app.AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent store = shadowOf(later).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + later.getPackageName(), store.getDataString());

        assertNull(App.launch().getFragmentManager().findFragmentByTag("AppRatingDialog"));
    }

    @Test
    public void appRatingPromptCounterRules() {
        MyPrefs_ prefs = new MyPrefs_(App.context());
        AppRatingDialog dialog = new AppRatingDialog();
        long day = 24 * 3600_000L;
        prefs.appRateIntervalDays().put(7);
        prefs.taxiRateCounter().put(3);
        assertFalse("fewer than four rated rides", dialog.doYouHaveToAppear(prefs));
        prefs.taxiRateCounter().put(4);
        assertTrue(dialog.doYouHaveToAppear(prefs));

        prefs.appRateLaterTime().put(System.currentTimeMillis() - 7 * day + 3600_000L);
        assertFalse("\"later\" less than the interval ago", dialog.doYouHaveToAppear(prefs));
        prefs.appRateLaterTime().put(System.currentTimeMillis() - 7 * day);
        assertTrue(dialog.doYouHaveToAppear(prefs));

        prefs.appRateIntervalDays().put(0);
        assertFalse("an interval of 0 turns the prompt off", dialog.doYouHaveToAppear(prefs));
        prefs.appRateIntervalDays().put(7);
        prefs.appRateNeverTime().put(System.currentTimeMillis());
        assertFalse("\"never\"", dialog.doYouHaveToAppear(prefs));
        prefs.appRateNeverTime().put(-1L);
        prefs.appRateTime().put(System.currentTimeMillis());
        assertFalse("already rated", dialog.doYouHaveToAppear(prefs));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen with location allowed and a GPS fix; the map once its departure is geocoded. */
    private NewOrderMapActivity loggedInMap(float accuracy) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).simulateLocation(fix(LAT, LON, accuracy));

        Activity login = App.next(App.launch());
        ((EditText) login.findViewById(R.id.loginemailTF)).setText(anna.email);
        ((EditText) login.findViewById(R.id.loginpassTF)).setText(anna.password);
        login.findViewById(R.id.loginBtn).performClick();
        App.waitFor("the map", () -> shadowOf(login).peekNextStartedActivity() != null);
        NewOrderMapActivity map = (NewOrderMapActivity) App.next(login);
        App.waitFor("the departure address", () -> map.departureAddress != null);
        return map;
    }

    private static LocationManager locationManager() {
        return (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A card the user registered earlier, with its password. */
    private BackendState.Card addCard(String password) {
        BackendState.Card card = new BackendState.Card();
        card.id = "CARD-1";
        card.number = "4111111111111111";
        card.password = password;
        card.expiration = System.currentTimeMillis() + 365 * 24 * 3600_000L;
        card.address = "Fő utca 1";
        card.city = "Budapest";
        card.zip = "1011";
        card.country = "HU";
        anna.cards.add(card);
        return card;
    }

    /** Logs in, chooses Váci utca 10 as the destination and opens the order screen from the map. */
    private EditOrderActivity orderToVaciUtca() {
        NewOrderMapActivity map = loggedInMap(10);
        chooseDestination(map, "Váci utca 10", address(47.4930, 19.0537, "Váci utca", "10", "1052"));
        App.waitFor("the pre-calculation", () -> map.task.getTaxiTariffCalculation() != null);
        return openEditOrder(map);
    }

    private static EditOrderActivity openEditOrder(Activity map) {
        map.findViewById(R.id.neworder_map_bottom_container).performClick();
        return (EditOrderActivity) App.next(map);
    }

    private static void payWith(EditOrderActivity edit, String tag) {
        Spinner methods = edit.findViewById(R.id.payment_method_spinner);
        for (int i = 0; i < methods.getAdapter().getCount(); i++) {
            if (tag.equals(((PayMethod) methods.getAdapter().getItem(i)).getTag())) {
                methods.setSelection(i);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no pay method " + tag);
    }

    /** Picks the saved card and types its password in the dialog that asks for it. */
    private static void chooseCard(EditOrderActivity edit, String password) {
        Spinner cards = edit.findViewById(R.id.cards_spinner);
        App.waitFor("the saved cards", () -> cards.getAdapter() != null && cards.getAdapter().getCount() > 1);
        cards.setSelection(1);
        App.idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    /** Sets the date and hour (minute 0) in the pre-order time dialog. */
    private static void pick(Dialog picker, Calendar day, int hour) {
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(0);
        App.idle();
    }

    private static Calendar budapestDay(int daysFromToday) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Budapest"));
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private void assertOrderRefused(Activity edit, int message) {
        send(edit);
        confirm();
        App.waitFor(edit.getString(message), () -> edit.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(edit).peekNextStartedActivity());
    }

    /** The texts a dialog shows (title, message, buttons). */
    private static String shownText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        if (dialog != null && dialog.getWindow() != null) {
            collectText(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The help tour on show, or null. */
    private static ShowcaseView tour(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.showcase_button_text_next), View.FIND_VIEWS_WITH_TEXT);
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.general_close), View.FIND_VIEWS_WITH_TEXT);
        for (View button : found) {
            if (button.getParent() instanceof ShowcaseView && ((ShowcaseView) button.getParent()).isShowing()) {
                return (ShowcaseView) button.getParent();
            }
        }
        return null;
    }

    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items.toString();
    }

    /** The fixed start of a message with one argument. */
    private static String textBefore(Activity activity, int message) {
        return activity.getString(message, "\u0001").split("\u0001")[0];
    }


    private static Address address(double lat, double lon, String road, String number, String postcode) {
        Address a = new Address(new Locale("hu", "HU"));
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setCountryCode("HU");
        a.setCountryName("Magyarország");
        a.setLocality("Budapest");
        a.setThoroughfare(road);
        a.setSubThoroughfare(number);
        a.setPostalCode(postcode);
        a.setAddressLine(0, postcode + " Budapest, " + road + " " + number);
        return a;
    }

    /** Taps the destination button, searches in the address search screen (its geocoder knows the address) and picks the first hit. */
    private void chooseDestination(Activity map, String query, Address found) {
        map.findViewById(R.id.neworder_map_destination_button).performClick();
        Intent searchIntent = shadowOf(map).getNextStartedActivity();
        Activity search = App.start(searchIntent);
        shadowOf((Geocoder) field(search, "geocoder")).setFromLocation(Collections.singletonList(found));
        EditText searchField = findFirst(search.getWindow().getDecorView(), EditText.class);
        searchField.setText(query);
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView hits = findFirst(search.getWindow().getDecorView(), ListView.class);
        App.waitFor("search hits", () -> hits.getAdapter().getCount() > 0);
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        App.idle();
    }

    /** Taps the "send order" action of the edit screen's toolbar. */
    private static void send(Activity edit) {
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        MenuBuilder menu = (MenuBuilder) toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (edit.getString(R.string.postorder).contentEquals(item.getTitle())) {
                menu.performItemAction(item, 0);
                App.idle();
                return;
            }
        }
        throw new AssertionError("no send action");
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        App.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
