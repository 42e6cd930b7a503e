/*
 * Drives the app's payment flows end to end under Robolectric against an in-process backend: card
 * registration, editing and deletion, the fare summary after a ride, the deposit page of a
 * two-step order, and paying by scanning the taxi's QR code. Each test resets the shared
 * BackendState, logs Anna in through the login screen, then works the real screens by clicking
 * views, feeding WebView and push callbacks, and waiting on the main looper through App helpers.
 * Payment pages are answered by fetching the served HTML and submitting its prefilled fields, so
 * the backend records the outcome before the WebView learns where it landed. Assertions check both
 * the UI (toasts, dialogs, started intents) and the server's recorded orders and cards.
 */
package com.sl.orderclient;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sl.orderclient.barcode.ScanActivity_;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.exchanges.NewTaskRequest;
import com.sl.orderclient.models.exchanges.PaymentQrDataRequest;
import com.sl.orderclient.models.exchanges.TaskPaymentOption;
import com.sl.orderclient.payment.FareSummaryDialog;
import com.sl.orderclient.payment.PaymentPageActivity_;
import com.sl.orderclient.payment.PaymentPageDialog;
import com.sl.orderclient.payment.card.PaymentCardDialog;
import com.sl.orderclient.utils.MyPrefs_;
import com.sylevik.taxameterlibrary.models.TaskState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so activities, dialogs, fragments and WebView clients run on the JVM,
 * while HTTP calls reach the backend the App helpers point the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * The backend's live state, shared with the app's requests; tests read orders, cards and
     * payment pages from it directly after driving the UI.
     */
    private BackendState server;
    /**
     * The one account every test logs in with; its cards list is the server-side record the card
     * tests check.
     */
    private BackendState.Account anna;

    @Before
    public void setUp() {
        // Starts from a fresh app process before touching the backend, so no session, preferences
        // or fragments carry over from an earlier test.
        App.freshProcess();
        server = BackendServer.state();
        // Clears all accounts, orders, cards and payment pages left by the previous test; the
        // account added below is then the only one.
        server.reset();
        // 3,600,000 ms is one hour, so within a test's few seconds the backend's own clock never
        // advances an order.
        server.stepMillis = 3_600_000;   // orders move only by setOrderState
        anna = server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    // ------------------------------------------------------------------ job 20: payment cards

    @Test
    public void registerACardThroughThePaymentPage() {
        // Logs in, lands on the map and opens the payment card list from the drawer; each later
        // step works on this activity.
        Activity cards = fromDrawer(logIn(anna), R.string.menu_payment_cards);
        ListView rows = cards.findViewById(android.R.id.list);
        View form = registrationForm(cards);
        pickCountry(form, "Hungary");
        assertEquals("Hungary", ((TextView) form.findViewById(R.id.country_value)).getText().toString());
        fillAddress(form, "1061", "Budapest", "Andrássy út 12");
        // With the address filled but the privacy statement not yet approved, the Register button
        // must still be off; register() flips the switch before tapping.
        assertFalse(form.findViewById(R.id.card_form_register).isEnabled());
        register(form, "1234");

        // Registering goes to the server first and only then opens the payment page as a dialog
        // fragment, so the test polls for the fragment instead of idling once.
        App.waitFor("the payment page", () -> fragment(cards, PaymentPageDialog.TAG) != null);
        waitForQuietList(cards, "the list reload under the page");   // the user fills the page in meanwhile
        View page = fragment(cards, PaymentPageDialog.TAG).getView();
        // Pays on the provider page with the card number and expiry the page prefilled; the server
        // records the card only when this submit arrives.
        submitPaymentPage(page.findViewById(R.id.webview), true);
        page.findViewById(R.id.close_button).performClick();
        // After the page closes the list reloads and must show two rows: the registered card and a
        // pending entry.
        App.waitFor("the new card", () -> rows.getAdapter().getCount() == 2);

        // Only the last four digits are shown; the helper's number from the served page ends in
        // 1111.
        assertEquals("**** **** **** 1111", rowText(rows, 0, R.id.creditcard_card_number_label));
        assertEquals(cards.getString(R.string.pending_card), rowText(rows, 1, R.id.creditcard_card_number_label));
        BackendState.Card card = anna.cards.get(0);
        assertEquals("HU", card.country);
        assertEquals("Andrássy út 12", card.address);
        // The password typed in the form travels with the registration, so the server stores it on
        // the card.
        assertEquals("1234", card.password);
    }

    @Test
    public void theChosenCountryStaysWhenTheScreenIsRecreated() {
        Activity cards = fromDrawer(logIn(anna), R.string.menu_payment_cards);
        View form = registrationForm(cards);
        pickCountry(form, "Hungary");

        Bundle saved = new Bundle();
        // Saves the activity's instance state the way the system does before a configuration
        // change; the bundle then seeds a new instance.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(cards, saved);
        // A new activity of the same class and intent is built with the saved bundle, so the card
        // dialog fragment is restored by the fragment manager rather than reopened by the test.
        Activity again = Robolectric.buildActivity(cards.getClass(), cards.getIntent()).setup(saved).get();
        App.idle();
        // The country picked before recreation must still show in the restored dialog's country
        // field.
        assertEquals("Hungary", ((TextView) fragment(again, PaymentCardDialog.TAG).getView().findViewById(R.id.country_value)).getText().toString());
    }

    @Test
    public void editTheBillingAddressThenDeleteTheCard() {
        // The card exists on the server before login, so the list loads it with its Szeged address
        // and December expiry.
        BackendState.Card card = addCard(anna);
        Activity map = logIn(anna);
        Activity detail = openCard(fromDrawer(map, R.string.menu_payment_cards));
        assertEquals("**** **** **** 1111", text(detail, R.id.creditcard_card_number_label));
        // The detail screen shows the expiry month; addCard sets the expiry to the end of
        // December, hence "12".
        assertEquals("12", text(detail, R.id.creditcard_expirationMLabel));
        assertEquals("Szeged", text(detail, R.id.card_city_tv));

        detail.findViewById(R.id.btn_edit_card).performClick();
        App.idle();
        View form = fragment(detail, PaymentCardDialog.TAG).getView();
        assertEquals("Szeged", ((EditText) form.findViewById(R.id.city_value)).getText().toString());
        // The same form is reused for editing; the password and privacy part is hidden, so only
        // address fields change.
        assertEquals(View.GONE, form.findViewById(R.id.register_layout).getVisibility());
        ((EditText) form.findViewById(R.id.city_value)).setText("Debrecen");
        form.findViewById(R.id.card_form_save).performClick();
        // Saving sends the update and finishes the detail screen once the server answers;
        // isFinishing is the signal that the round trip completed.
        App.waitFor("the update", () -> detail.isFinishing());
        assertEquals(detail.getString(R.string.card_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Debrecen", card.city);
        // Editing must keep the stored password, since the edit form does not ask for it.
        assertEquals("secret", card.password);

        // Reopens the list from the same map so the detail is loaded again from the server and
        // shows the new city.
        Activity again = openCard(fromDrawer(map, R.string.menu_payment_cards));
        assertEquals("Debrecen", text(again, R.id.card_city_tv));
        again.findViewById(R.id.btn_delete_card).performClick();
        // Deleting asks for confirmation in an AlertDialog; only the positive button sends the
        // delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the deletion", () -> again.isFinishing());
        assertEquals(again.getString(R.string.card_deleted), ShadowToast.getTextOfLatestToast());
        // The server's list for Anna is empty after the delete, proving it went through and was
        // not only removed from the screen.
        assertTrue(anna.cards.isEmpty());
    }

    @Test
    public void aCardRegisteredAfterThePageBrokeOffShowsUpOnItsOwn() {
        Activity cards = fromDrawer(logIn(anna), R.string.menu_payment_cards);
        ListView rows = cards.findViewById(android.R.id.list);
        View form = registrationForm(cards);
        fillAddress(form, "1061", "Budapest", "Andrássy út 12");
        register(form, "1234");
        App.waitFor("the payment page", () -> fragment(cards, PaymentPageDialog.TAG) != null);

        // The connection breaks after the card data went off; the user closes the page.
        View page = fragment(cards, PaymentPageDialog.TAG).getView();
        WebView web = page.findViewById(R.id.webview);
        // The page's URL carries the payment id as its "id" query parameter, which the server
        // later needs to complete the payment.
        String url = shadowOf(web).getLastLoadedUrl();
        // Reports a connection reset to the page's WebViewClient, then a finished load, as a
        // WebView does when a request fails mid-flight.
        shadowOf(web).getWebViewClient().onReceivedError(web, android.webkit.WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_RESET", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        page.findViewById(R.id.close_button).performClick();
        waitForQuietList(cards, "the reload after closing");
        // After closing the broken page the reloaded list has a single row; the card is not yet
        // known to the server.
        assertEquals(1, rows.getAdapter().getCount());

        // Completing the payment on the server side, after the app has given up on the page, must
        // be enough for the card to appear.
        server.completePayment(Uri.parse(url).getQueryParameter("id"), true);   // the provider finishes it later
        // No user action follows, so the list has to reach two rows by a reload of its own.
        App.waitFor("the new card", () -> rows.getAdapter().getCount() == 2);
        assertEquals("**** **** **** 1111", rowText(rows, 0, R.id.creditcard_card_number_label));
    }

    @Test
    public void theRegistrationFormChecksItsFieldsAndTheServerAnswer() {
        Activity cards = fromDrawer(logIn(anna), R.string.menu_payment_cards);
        View form = registrationForm(cards);
        EditText password = form.findViewById(R.id.card_password), repeat = form.findViewById(R.id.card_rep_password);
        // The privacy switch is turned on first so Register is enabled and the tap reaches field
        // validation.
        form.findViewById(R.id.privacy_statement_switch).performClick();
        form.findViewById(R.id.card_form_register).performClick();
        // With every field empty, the tap marks zip and address with errors and sends nothing.
        assertNotNull(((EditText) form.findViewById(R.id.zip_value)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.address_value)).getError());

        fillAddress(form, "1061", "Budapest", "Andrássy út 12");
        password.setText("123");
        repeat.setText("123");
        form.findViewById(R.id.card_form_register).performClick();
        // A three-digit password is refused with the card secret rule; the error is read through
        // String.valueOf because getError returns a CharSequence.
        assertEquals(cards.getString(R.string.cardSecretValidation), String.valueOf(password.getError()));
        password.setText("1234");
        repeat.setText("1243");
        form.findViewById(R.id.card_form_register).performClick();
        // Four digits that differ between the two fields are refused on the repeat field.
        assertEquals(cards.getString(R.string.passwords_not_match), String.valueOf(repeat.getError()));
        App.idle();
        // Idles first so any request the invalid taps might have queued would have arrived; the
        // server must hold no payment page.
        assertTrue(server.paymentPages.isEmpty());

        password.setText("    ");   // four spaces pass the form but are trimmed away
        repeat.setText("    ");
        form.findViewById(R.id.card_form_register).performClick();
        // The server refuses the blank password, and the app shows the registration failure toast
        // instead of opening a page.
        App.waitFor("the refusal", () -> cards.getString(R.string.payment_card_register_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.paymentPages.isEmpty());
        // No payment page dialog may open after a refusal.
        assertNull(fragment(cards, PaymentPageDialog.TAG));
    }

    @Test
    public void aPendingRegistrationBlocksAnotherForSixMinutes() {
        addCard(anna);
        Activity map = logIn(anna);
        MyPrefs_ prefs = new MyPrefs_(App.context());
        // Marks a registration as pending since 5 min 30 s ago, inside the six-minute block, so
        // the list shows a second, pending row.
        prefs.paymentCardPendingSince().put(System.currentTimeMillis() - 5 * 60_000 - 30_000);
        Activity cards = fromDrawer(map, R.string.menu_payment_cards);
        ListView rows = cards.findViewById(android.R.id.list);
        App.waitFor("the list", () -> rows.getAdapter().getCount() == 2);
        // Tapping the pending row (position 1) shows a note and must not open a detail screen.
        rows.performItemClick(null, 1, 0);
        App.waitFor("the pending note", () -> cards.getString(R.string.this_card_is_pending).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cards).getNextStartedActivity());
        // While the block is active, Register shows a progress toast instead of opening the form.
        cards.findViewById(R.id.btn_register_card).performClick();
        App.idle();
        assertEquals(cards.getString(R.string.card_register_progress), ShadowToast.getTextOfLatestToast());
        assertNull(fragment(cards, PaymentCardDialog.TAG));
        // Finishes the list so the next drawer tap opens a fresh one that reads the preference
        // anew.
        cards.finish();

        // At six minutes the block has run out: the pending row is gone (one row left) and
        // Register opens the form again.
        prefs.paymentCardPendingSince().put(System.currentTimeMillis() - 6 * 60_000);
        Activity later = fromDrawer(map, R.string.menu_payment_cards);
        ListView now = later.findViewById(android.R.id.list);
        App.waitFor("the list", () -> now.getAdapter().getCount() > 0);
        assertEquals(1, now.getAdapter().getCount());
        later.findViewById(R.id.btn_register_card).performClick();
        App.idle();
        assertNotNull(fragment(later, PaymentCardDialog.TAG));
    }

    // ------------------------------------------------------------------ job 21: fare summary

    @Test
    public void payTheFareOnTheProvidersPage() {
        Activity map = logIn(anna);
        // Places an online-paid order and moves it to gotout so the server offers payment data for
        // it.
        Task task = finishedOnlineRide();
        FareSummaryDialog fare = pushPaymentData(map, task);
        View view = fare.getView();
        assertTrue(text(view, R.id.departure_address_text_view).contains("Andrássy"));
        assertTrue(text(view, R.id.arrival_address_text_view).contains("Váci"));
        // The distance shows with one decimal and the unit, e.g. "3.4 km".
        assertTrue(text(view, R.id.distance_address_text_view).matches("\\d+\\.\\d km"));
        // The amount uses the same "%.1f HUF" pattern as the app, with the cost the server stored
        // on the order.
        assertEquals(String.format("%.1f HUF", server.orders.get(task.getId()).cost), text(view, R.id.amount_address_text_view));
        View pay = button(fare, DialogInterface.BUTTON_POSITIVE);
        // Pay stays disabled until the privacy statement is approved for the chosen provider.
        assertFalse(pay.isEnabled());
        view.findViewById(R.id.privacy_statement_switch).performClick();
        assertTrue(pay.isEnabled());

        pay.performClick();
        App.waitFor("the payment page", () -> fragment(map, PaymentPageDialog.TAG) != null);
        // Pressing Pay dismisses the fare summary before the payment page opens.
        assertFalse(fare.isAdded());
        View page = fragment(map, PaymentPageDialog.TAG).getView();
        // The close button is hidden while the payment is open, so the user cannot leave before
        // the page reports a result.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.close_button).getVisibility());
        submitPaymentPage(page.findViewById(R.id.webview), true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.close_button).getVisibility());
        page.findViewById(R.id.close_button).performClick();
        App.idle();
        assertNull(fragment(map, PaymentPageDialog.TAG));
        assertTrue(server.orders.get(task.getId()).paid);
        // The server records the provider tag the app sent with the payment.
        assertEquals("SIMPLEPAY", server.orders.get(task.getId()).paymentType);
    }

    @Test
    public void payWithASavedCardAndItsPassword() {
        addCard(anna);
        Activity map = logIn(anna);
        Task task = finishedOnlineRide();
        FareSummaryDialog fare = pushPaymentData(map, task);
        View view = fare.getView();
        view.findViewById(R.id.privacy_statement_switch).performClick();
        view.findViewById(R.id.pay_with_saved_cards).performClick();
        // Choosing saved cards reveals the card spinner; its adapter is filled by a server call,
        // hence the wait.
        assertEquals(View.VISIBLE, view.findViewById(R.id.saved_cards_payment_layout).getVisibility());
        Spinner spinner = view.findViewById(R.id.cards);
        // Two entries: position 0 and the saved card at position 1.
        App.waitFor("the saved cards", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);

        // "12" is too short, so the app refuses it with the card secret toast; the next
        // enterPassword answers the dialog that is then the latest one.
        pickCard(spinner, "12");
        assertEquals(map.getString(R.string.cardSecretValidation), ShadowToast.getTextOfLatestToast());
        enterPassword("9999");
        button(fare, DialogInterface.BUTTON_POSITIVE).performClick();
        // "9999" passes the length rule but does not match the card's password "secret", so the
        // server declines the payment.
        App.waitFor("the refusal", () -> map.getString(R.string.payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After a declined payment the spinner falls back to position 0 and Pay stays enabled.
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(button(fare, DialogInterface.BUTTON_POSITIVE).isEnabled());
        button(fare, DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // Paying again with nothing selected only shows the card-required toast; no request
        // reaches the server.
        assertEquals(map.getString(R.string.editorderactivity_required_card_selection), ShadowToast.getTextOfLatestToast());
        assertFalse(server.orders.get(task.getId()).paid);

        // Selecting the card again and giving the right password pays the order and dismisses the
        // dialog.
        pickCard(spinner, "secret");
        button(fare, DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the payment", () -> map.getString(R.string.fare_summary_successfully_paid).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.orders.get(task.getId()).paid);
        assertFalse(fare.isAdded());
    }

    @Test
    public void privacyApprovalIsKeptPerProviderAndLaterDeclines() {
        Activity map = logIn(anna);
        Task task = finishedOnlineRide();
        // The same payment data is pushed twice, so the second dialog sees the approval stored for
        // this provider.
        JsonObject paymentData = paymentData(task);
        FareSummaryDialog fare = push(map, paymentData);
        View view = fare.getView();
        CompoundButton approval = view.findViewById(R.id.privacy_statement_switch);
        approval.performClick();
        view.findViewById(R.id.paypal_option).performClick();
        // The approval belongs to the provider: switching to the other option shows it unchecked
        // and disables Pay.
        assertFalse(approval.isChecked());
        assertFalse(button(fare, DialogInterface.BUTTON_POSITIVE).isEnabled());
        view.findViewById(R.id.simple_option).performClick();
        // Switching back restores the earlier approval for the first provider.
        assertTrue(approval.isChecked());
        assertTrue(button(fare, DialogInterface.BUTTON_POSITIVE).isEnabled());

        // The negative button declines: the server marks the order declined and unpaid.
        button(fare, DialogInterface.BUTTON_NEGATIVE).performClick();
        App.waitFor("the dialog to close", () -> !fare.isAdded());
        assertTrue(server.orders.get(task.getId()).paymentDeclined);
        assertFalse(server.orders.get(task.getId()).paid);

        // The approval stays for the next fare summary.
        FareSummaryDialog next = push(map, paymentData);
        // A new fare summary for the same provider opens with the approval already set and Pay
        // enabled.
        assertTrue(((CompoundButton) next.getView().findViewById(R.id.privacy_statement_switch)).isChecked());
        assertTrue(button(next, DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void aDepositThatCoversTheFareIsOnlyConfirmed() {
        Activity map = logIn(anna);
        // Creates an order whose deposit must be paid before it is searched for; the answer holds
        // both the task and the deposit payment URL.
        JsonObject answer = twoStepOrder();
        Task task = new Gson().fromJson(answer.get("task"), Task.class);
        // Pays the deposit on the server side directly, using the payment id from the deposit URL.
        server.completePayment(Uri.parse(answer.getAsJsonObject("depositResponse").get("paymentUrl").getAsString()).getQueryParameter("id"), true);
        server.setOrderState(task.getId(), TaskState.pickedup);
        PaymentQrDataRequest qr = new PaymentQrDataRequest();
        qr.setQrData(server.qrDataFor(task.getId()));
        // Sends the taxi's QR data as a scan would, so the fare is captured against the deposit.
        post("/orderclient/sendPayment", qr);   // the passenger scanned the taxi's code

        FareSummaryDialog fare = pushPaymentData(map, task);
        View view = fare.getView();
        BackendState.Order order = server.orders.get(task.getId());
        // Recomputes the expected fare from the order's start and end with the backend's own
        // formulas, so the check does not depend on the route.
        double cost = BackendState.fare(BackendState.distance(order.startLat, order.startLon, order.endLat, order.endLon));
        assertEquals(String.format("%.1f HUF", cost), text(view, R.id.fare));
        assertEquals(String.format("%.1f HUF", order.deposit), text(view, R.id.deposit_amount));
        // The amount line shows the fare minus the deposit, e.g. 2500.0 fare and 2000.0 deposit
        // give "500.0 HUF".
        assertEquals(String.format("%.1f HUF", cost - order.deposit), text(view, R.id.amount_address_text_view));
        assertEquals(map.getString(R.string.fare_summary_fare_has_been_captured), text(view, R.id.summary_info));
        // Nothing is left to pay through a provider, so provider choice and approval are hidden.
        assertEquals(View.GONE, view.findViewById(R.id.provider_data_layout).getVisibility());
        TextView confirm = (TextView) button(fare, DialogInterface.BUTTON_POSITIVE);
        assertEquals(map.getString(R.string.fare_summary_dialog_confirm), confirm.getText().toString());
        assertTrue(confirm.isEnabled());   // no provider, no approval needed

        confirm.performClick();
        App.waitFor("the confirmation", () -> map.getString(R.string.fare_summary_successfully_paid).equals(ShadowToast.getTextOfLatestToast()));
        // Confirming marks the order paid without opening any payment page.
        assertTrue(order.paid);
        assertNull(fragment(map, PaymentPageDialog.TAG));
    }

    // ------------------------------------------------------------------ job 22: deposit page

    @Test
    public void depositPaidOnThePageStartsTracking() {
        logIn(anna);
        JsonObject answer = twoStepOrder();
        Task task = new Gson().fromJson(answer.get("task"), Task.class);
        // A two-step order stays pending until its deposit is paid.
        assertEquals(TaskState.pending, task.getState());
        Activity page = depositPage(answer, task);

        submitPaymentPage(page.findViewById(R.id.webview), true);
        // After the page reports success the toolbar progress bar shows while the app waits for
        // the order to move on.
        assertEquals(View.VISIBLE, page.findViewById(R.id.general_toolbar_progress_bar).getVisibility());
        App.waitFor("tracking", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ProgressOrderMapActivity_.class.getName(), next.getComponent().getClassName());
        // The tracking screen receives the task in its "initTask" extra, by then in the searching
        // state.
        assertEquals(TaskState.searching, ((Task) next.getSerializableExtra("initTask")).getState());
        assertTrue(page.isFinishing());
        // The deposit amount was recorded on the order by the page submit.
        assertTrue(server.orders.get(task.getId()).deposit > 0);
    }

    @Test
    public void aReturnPageOpenedWithoutARedirectStartsTrackingOnce() {
        logIn(anna);
        JsonObject answer = twoStepOrder();
        Activity page = depositPage(answer, new Gson().fromJson(answer.get("task"), Task.class));
        WebView web = page.findViewById(R.id.webview);
        // Submits without marking a redirect, so the history's original URL is the return page
        // itself.
        submitPaymentPage(web, true, false);
        // A second finished load for the same return page, as a frame inside it would report, must
        // not open tracking a second time.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());   // a frame of the return page

        App.waitFor("tracking", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ProgressOrderMapActivity_.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Lets all pending work run so a duplicate start, if any, would be queued by now.
        App.settle();
        assertNull("tracking opens once", shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aCancelledDepositOrACancelledPageReturnsToTheOrderScreen() {
        logIn(anna);
        JsonObject answer = twoStepOrder();
        Task task = new Gson().fromJson(answer.get("task"), Task.class);
        Activity page = depositPage(answer, task);
        // Back is blocked while the order is in progress: a toast is shown and the page stays
        // open.
        page.onBackPressed();
        assertEquals(page.getString(R.string.payment_page_activity_order_in_progress), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        submitPaymentPage(page.findViewById(R.id.webview), false);
        App.idle();
        // Cancelling on the page does not leave at once; nothing is started after a plain idle.
        assertNull(shadowOf(page).peekNextStartedActivity());
        // Advances the main looper three seconds, past the delay after which the app returns to
        // the order screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent edit = shadowOf(page).getNextStartedActivity();
        // Compares against the intent itself when it has no component, so a failure message shows
        // what was started.
        assertEquals(EditOrderActivity_.class.getName(), String.valueOf(edit.getComponent() == null ? edit : edit.getComponent().getClassName()));
        // The cancelled deposit revokes the order on the server.
        assertEquals(TaskState.revoked, server.stateOf(server.orders.get(task.getId())));

        JsonObject second = twoStepOrder();
        Task other = new Gson().fromJson(second.get("task"), Task.class);
        Activity again = depositPage(second, other);
        Toolbar toolbar = again.findViewById(R.id.toolbar);
        java.util.ArrayList<View> navigation = new java.util.ArrayList<>();
        // Finds the toolbar's navigation (up) button by its content description, as it has no id
        // of its own.
        toolbar.findViewsWithText(navigation, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        navigation.get(0).performClick();
        // Leaving by the toolbar asks for confirmation; accepting revokes the second order and
        // returns to the order screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the order screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(EditOrderActivity_.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TaskState.revoked, server.stateOf(server.orders.get(other.getId())));
    }

    // ------------------------------------------------------------------ job 23: QR payment

    @Test
    public void scanTheTaxisQrCodeFromTheMap() {
        Activity map = logIn(anna);
        // Places an order paid by the method with id 1 and moves it to pickedup, the state in
        // which the server hands out QR data.
        Task task = placeOrder(1);
        server.setOrderState(task.getId(), TaskState.pickedup);
        String qr = server.qrDataFor(task.getId());

        menuItemOf(map, R.string.menu_payment_qrcode);
        // The camera permission is not yet granted, so the menu item asks for it with request code
        // 130.
        assertEquals(130, shadowOf(map).getLastRequestedPermission().requestCode);
        // Drops the intent the permission request started, so the next started activity is the
        // scanner.
        shadowOf(map).getNextStartedActivity();   // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission and reports the grant back with the same request code, which makes
        // the map start the scanner.
        map.onRequestPermissionsResult(130, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        scan(map, qr);
        App.waitFor("the answer", () -> map.getString(R.string.success_posting_qrcode).equals(ShadowToast.getTextOfLatestToast()));
        // The server marks the order once the app posts the scanned code.
        assertTrue(server.orders.get(task.getId()).qrRequested);
    }

    @Test
    public void unknownCodesAreRefusedAndAClosedScannerSendsNothing() {
        Activity map = logIn(anna);
        Task task = placeOrder(1);
        server.setOrderState(task.getId(), TaskState.pickedup);
        // Granting the camera permission first makes the menu item start the scanner directly,
        // without a permission round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        menuItemOf(map, R.string.menu_payment_qrcode);
        // The code names this task but does not match the data the server issued, so posting it is
        // refused.
        scan(map, "TAXIPAY:URH99:" + task.getId());
        App.waitFor("the refusal", () -> map.getString(R.string.error_posting_qrcode).equals(ShadowToast.getTextOfLatestToast()));

        // Clears earlier toasts so the check below sees only what the cancelled scan causes.
        ShadowToast.reset();
        menuItemOf(map, R.string.menu_payment_qrcode);
        // Returns RESULT_CANCELED with no data to the map, as when the user closes the scanner.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        App.idle();
        assertNull(ShadowToast.getLatestToast());
        // A cancelled scan posts nothing to the server.
        assertFalse(server.orders.get(task.getId()).qrRequested);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen; the map it opens. */
    static Activity logIn(BackendState.Account account) {
        return App.logInToMap(account.email, account.password);
    }

    /** Taps the drawer item with this title. */
    private static void menuItemOf(Activity map, int title) {
        // Casts to NewOrderMapActivity for its drawer list; any other activity here fails with a
        // ClassCastException.
        ListView drawer = ((NewOrderMapActivity) map).getmDrawerList();
        // Taps the row whose item matches the title's resource id, then idles so the screen or
        // request it starts runs.
        drawer.performItemClick(null, position(drawer, title), 0);
        App.idle();
    }

    /** Taps the drawer item with this title; the screen it opens. */
    static Activity fromDrawer(Activity map, int title) {
        return App.openFromDrawer(map, title);
    }

    /**
     * Finds the first adapter item equal to the given object or to its string form, so both
     * Integer resource ids and country names match; no match fails the test with an
     * AssertionError.
     */
    private static int position(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i)) || item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static String rowText(ListView list, int position, int id) {
        // Builds the row afresh through the adapter with no recycled view, so it works even for
        // rows the ListView has not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment fragment(Activity activity, String tag) {
        // Returns null when no fragment with this tag is attached; tests use that both to wait for
        // dialogs and to assert they are gone.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View button(FareSummaryDialog dialog, int which) {
        // Reads the button from the AlertDialog the fragment shows; valid only while the dialog
        // exists.
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    private static View registrationForm(Activity cards) {
        // The idle lets the fragment transaction commit so the dialog's view can be found.
        cards.findViewById(R.id.btn_register_card).performClick();
        App.idle();
        return fragment(cards, PaymentCardDialog.TAG).getView();
    }

    /** Opens the form's country list and picks the country. */
    private static void pickCountry(View form, String country) {
        form.findViewById(R.id.country_value).performClick();
        App.idle();
        // The country list opens as an AlertDialog; the latest dialog shown is assumed to be it.
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        countries.performItemClick(null, position(countries, country), 0);
        App.idle();
    }

    /** Types the card password twice, approves the privacy statement and taps Register. */
    private static void register(View form, String password) {
        ((EditText) form.findViewById(R.id.card_password)).setText(password);
        ((EditText) form.findViewById(R.id.card_rep_password)).setText(password);
        // The switch is clicked, not set, so this toggles it; callers rely on it starting off.
        form.findViewById(R.id.privacy_statement_switch).performClick();
        form.findViewById(R.id.card_form_register).performClick();
    }

    /** Waits until the card list stops reloading: its progress bar stays hidden for half a second. */
    private static void waitForQuietList(Activity cards, String what) {
        View progress = cards.findViewById(R.id.general_toolbar_progress_bar);
        // Held in an array so the lambda, which may only capture effectively final locals, can
        // update it.
        long[] quietSince = {System.currentTimeMillis()};
        App.waitFor(what, () -> {
            // Any moment with the bar not GONE restarts the quiet period, e.g. a reload shown at
            // 200 ms delays success until past 700 ms after it ends.
            if (progress.getVisibility() != View.GONE) quietSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - quietSince[0] > 500;
        });
    }

    private static void fillAddress(View form, String zip, String city, String address) {
        ((EditText) form.findViewById(R.id.zip_value)).setText(zip);
        ((EditText) form.findViewById(R.id.city_value)).setText(city);
        ((EditText) form.findViewById(R.id.address_value)).setText(address);
    }

    /** A card the server already holds (number 4111…1111, valid to December, password "secret"). */
    private static BackendState.Card addCard(BackendState.Account account) {
        BackendState.Card card = new BackendState.Card();
        card.id = "CARD-1";
        card.number = "4111111111111111";
        card.password = "secret";
        card.country = "HU";
        card.zip = "6720";
        card.city = "Szeged";
        card.address = "Kárász utca 1";
        // The expiry is the start, in UTC, of the last day of December two years ahead: in year Y
        // it is Y+2-12-31 at midnight UTC, in epoch milliseconds.
        card.expiration = java.time.YearMonth.now().plusYears(2).withMonth(12).atEndOfMonth().atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        account.cards.add(card);
        return card;
    }

    private static Activity openCard(Activity cards) {
        ListView rows = cards.findViewById(android.R.id.list);
        // Waits for exactly one row, so callers need exactly one card on the server.
        App.waitFor("the card", () -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        // Returns the detail activity the row tap started.
        return App.next(cards);
    }

    /** Picks the saved card in the spinner and types its password in the dialog that asks for it. */
    private static void pickCard(Spinner spinner, String password) {
        // Selecting 0 before 1 makes sure the selection changes and the listener fires, even if 1
        // was already selected.
        spinner.setSelection(0);
        App.idle();
        spinner.setSelection(1);
        App.idle();
        enterPassword(password);
    }

    private static void enterPassword(String password) {
        // The password prompt is taken to be the latest dialog shown; its EditText has id
        // R.id.input.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    /** Does what the WebView does on the server's payment page: the user leaves the prefilled card and presses Pay or Cancel. */
    private static void submitPaymentPage(WebView web, boolean pay) {
        // The default case: the result page is reached through the server's redirect.
        submitPaymentPage(web, pay, true);
    }

    /** The same, the answer page shown after the server's redirect, or opened directly (then it is its own original URL). */
    private static void submitPaymentPage(WebView web, boolean pay, boolean redirected) {
        // The payment page the WebView last loaded; its query carries the payment id.
        String url = shadowOf(web).getLastLoadedUrl();
        // Reports the payment page as loaded before the user acts, as the real WebView would.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Fetches the page over HTTP to read the card number and expiry it prefilled.
        String html = httpGet(url);
        // Builds the submit URL on the same scheme, host and port, keeping only the id and adding
        // the form values and the pay or cancel choice.
        String submit = Uri.parse(url).buildUpon().path("/payment/page/submit").clearQuery()
                .appendQueryParameter("id", Uri.parse(url).getQueryParameter("id"))
                .appendQueryParameter("number", input(html, "number"))
                .appendQueryParameter("expiry", input(html, "expiry"))
                .appendQueryParameter("result", pay ? "pay" : "cancel").build().toString();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(submit).openConnection();
            // Redirects are not followed so the Location header, the page the WebView would land
            // on, can be read.
            c.setInstanceFollowRedirects(false);
            // Reading the header sends the request, so the server has recorded the outcome by the
            // next line.
            String location = c.getHeaderField("Location");
            c.disconnect();
            // Turns the relative Location into a full URL on the page's host by taking the page
            // URL with empty path and query.
            String shown = Uri.parse(url).buildUpon().encodedPath("").clearQuery().build() + location;
            // Puts the URL the app later reads as the page's original one into the WebView
            // history: the submit URL after a redirect, else the shown page itself.
            shadowOf(web).pushEntryToHistory(redirected ? submit : shown);   // after a redirect, the original URL is the submitted form
            // Tells the app which page finished loading, the point at which it reads the payment
            // result.
            shadowOf(web).getWebViewClient().onPageFinished(web, shown);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String input(String html, String name) {
        // Expects the name attribute followed directly by value, both double-quoted; another
        // layout of the tag fails the assertion.
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    private static String httpGet(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body as UTF-8 text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts as the app does, with the stored session. */
    private static JsonObject post(String path, Object request) {
        // App.post sends the JSON with the logged-in session and returns the parsed answer.
        return App.post(path, new Gson().toJson(request));
    }

    private static Task ride(int payMethodId) {
        // Every ride starts at the same Budapest address and coordinates; only the payment method
        // id varies.
        return App.ride("Andrássy út", "12", 47.5010, 19.0580, payMethodId);
    }

    /** Sends an order as the order screen does. */
    private static Task placeOrder(int payMethodId) {
        return App.placeOrder(ride(payMethodId));
    }

    /** Sends a two-step order paid online without a saved card, as the order screen does. */
    private JsonObject twoStepOrder() {
        // Payment method id 4 with the provider tag makes the server answer with a deposit page
        // instead of starting the search.
        NewTaskRequest request = App.orderRequest(ride(4));
        TaskPaymentOption options = new TaskPaymentOption();
        options.setPaymentProviderTag("SIMPLEPAY");
        request.setPaymentOptions(options);
        // The answer holds the task under "task" and the page URL under
        // "depositResponse.paymentUrl".
        return post("/orderclient/prepareTwoStepNewTask", request);
    }

    /** Opens the deposit page as the order screen does with the server's answer. */
    private static Activity depositPage(JsonObject answer, Task task) {
        String url = answer.getAsJsonObject("depositResponse").get("paymentUrl").getAsString();
        // Starts the page activity with the same URL and task extras the order screen passes.
        return App.start(PaymentPageActivity_.intent(App.context()).url(url).task(task).get());
    }

    /** A ride paid online that has just ended. */
    private Task finishedOnlineRide() {
        Task task = placeOrder(4);
        // Moves the order straight to gotout, the state in which the server produces payment data.
        server.setOrderState(task.getId(), TaskState.gotout);
        return task;
    }

    /** The ride's payment data, arriving as a push while the map is open. */
    private static FareSummaryDialog pushPaymentData(Activity map, Task task) {
        return push(map, paymentData(task));
    }

    /** The ride's payment data as the server hands it out. */
    private static JsonObject paymentData(Task task) {
        JsonObject position = new JsonObject();
        position.addProperty("taskId", task.getId());
        // Asks the server for the taxi's position; for an ended, unpaid ride the answer carries a
        // "paymentData" object.
        JsonObject paymentData = post("/orderclient/taxiPosition", position).getAsJsonObject("paymentData");
        assertNotNull(paymentData);
        return paymentData;
    }

    private static FareSummaryDialog push(Activity map, JsonObject paymentData) {
        Bundle push = new Bundle();
        // The push carries the payment data as a JSON string under "paymentData", the key the
        // messaging service reads.
        push.putString("paymentData", paymentData.toString());
        // Creates the messaging service and hands it a message built from the bundle, as a real
        // push would arrive.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
        App.idle();
        // The service is expected to show the fare summary on the open map.
        FareSummaryDialog dialog = (FareSummaryDialog) fragment(map, FareSummaryDialog.TAG);
        assertNotNull(dialog);
        return dialog;
    }

    /** The scanner the map started: its camera shows an empty picture, then the QR code; the map gets its answer. */
    private static void scan(Activity map, String text) {
        Intent scanIntent = shadowOf(map).getNextStartedActivity();
        assertNotNull("the scanner was not started", scanIntent);
        assertEquals(ScanActivity_.class.getName(), scanIntent.getComponent().getClassName());
        Activity scan = App.start(scanIntent);
        SurfaceView surface = scan.findViewById(R.id.camera_view);
        // Fakes the camera surface becoming ready, which makes the scanner open its camera and
        // start previewing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // A frame of all-zero bytes holds no code, so the scanner must keep running.
        shadowOf(camera(scan)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(scan.isFinishing());
        // The second frame holds the QR code; decoding it finishes the scanner with a result.
        shadowOf(camera(scan)).invokePreviewCallback(frame(text, 640, 480));
        assertTrue(scan.isFinishing());
        // Hands the scanner's result code and intent back to the map as the system would after the
        // scanner closes.
        shadowOf(map).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private static Camera camera(Activity scan) {
        try {
            // Reads the camera from the private field declared on ScanActivity so its shadow can
            // deliver preview frames.
            java.lang.reflect.Field f = com.sl.orderclient.barcode.ScanActivity.class.getDeclaredField("camera");
            f.setAccessible(true);
            return (Camera) f.get(scan);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A camera preview frame (NV21) with the QR code of the text in the middle. */
    static byte[] frame(String text, int width, int height) {
        try {
            // Encodes the text as a QR code scaled to about 300 by 300; the sizes below use the
            // matrix's own width and height.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // NV21 holds a full-size luma plane followed by half as many chroma bytes: 640 by 480
            // gives 307200 + 153600 = 460800 bytes.
            byte[] nv21 = new byte[width * height * 3 / 2];
            // Fills the whole buffer with a light value, so the picture is a plain bright field
            // around the code.
            java.util.Arrays.fill(nv21, (byte) 0xEB);
            // Centres the code: a 300-wide matrix in a 640 by 480 frame gives left 170 and top 90.
            int left = (width - m.getWidth()) / 2, top = (height - m.getHeight()) / 2;
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Writes only into the luma plane, setting a dark value where the matrix has a
                    // dark module.
                    if (m.get(x, y)) nv21[(top + y) * width + left + x] = 0x10;
                }
            }
            return nv21;
        } catch (com.google.zxing.WriterException e) {
            throw new AssertionError(e);
        }
    }

    static String decodeQr(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the pixels row by row as ARGB ints, the input RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // Binarizes the luminance and decodes one QR code; a picture without a readable code
            // fails the test.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            throw new AssertionError(e);
        }
    }

    /** A PNG picture, as a profile photo the server keeps. */
    static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A new TYPE_INT_RGB image has all pixels zero, so the PNG is a plain black picture of
            // the given size.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
