/*
 * Robolectric tests for registration started from the login screen, in two forms: one classic form
 * when the server's new register mode is off, and a chain of screens (phone, PIN, e-mail, name,
 * password, terms) once BasicParamsBean has replaced the register button's click listener. setUp
 * resets the shared backend state, simulates a fresh process and adds one existing account, whose
 * e-mail and phone number are reused to provoke the "already registered" errors. The tests move
 * between screens by clicking and then taking the next started activity. Success is checked on the
 * new backend account and the stored login prefs; failures are read from alert dialogs, toasts or
 * a screen's message view.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sl.orderclient.multireg.RegEmailActivity_;
import com.sl.orderclient.multireg.RegNameActivity_;
import com.sl.orderclient.multireg.RegPasswordActivity_;
import com.sl.orderclient.multireg.RegPhoneNumberActivity_;
import com.sl.orderclient.multireg.RegPinCodeActivity_;
import com.sl.orderclient.multireg.RegTermsActivity_;
import com.sl.orderclient.utils.BasicParamsBean;
import com.sl.orderclient.utils.MyPrefs_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration on the classic form (job 6) and in steps (job 7), from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * Classic form values in the order of FIELDS: e-mail, repeated e-mail, password, repeated
     * password, first name, last name, phone; with() replaces one of them by index.
     */
    private static final String[] FORM = {"bela@example.com", "bela@example.com", "secret2", "secret2", "Béla", "Nagy", "+36301112233"};
    /**
     * View ids parallel to FORM; fillForm pairs them by index, so both arrays must keep the same
     * order and length.
     */
    private static final int[] FIELDS = {R.id.regemailTF, R.id.regrepemailTF, R.id.regpasswordTF, R.id.regreppasswordTF,
            R.id.ownerfirstname, R.id.ownerlastname, R.id.ownerphonenumber};

    private BackendState server;
    private MyPrefs_ prefs;

    @Before
    public void setUp() {
        server = BackendServer.state();
        server.reset();
        App.freshProcess();
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        // Prefs read through the application context to see what a successful registration stored.
        prefs = new MyPrefs_(App.context());
    }

    private static Activity loginScreen() {
        // The launched screen opens the login screen, which App.next takes as the current
        // activity.
        return App.next(App.launch());
    }

    /** The screen the given one opens next, once it has opened one. */
    private static Activity nextScreen(Activity from, Class<?> expected) {
        // Waits because a screen is often started only after a server reply; peek does not consume
        // the intent, App.next does.
        App.waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Activity next = App.next(from);
        assertEquals(expected, next.getClass());
        return next;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return App.context().getString(id);
    }

    private Activity classicForm() {
        // With the new mode off, the register button opens the classic RegistrationActivity.
        server.newRegisterMode = false;
        Activity login = loginScreen();
        login.findViewById(R.id.goRegisterBtn).performClick();
        return nextScreen(login, RegistrationActivity_.class);
    }

    private static void fillForm(Activity form, String[] values, boolean terms, boolean gdpr) {
        // Overwrites every field and both checkboxes, so one case's values never carry over into
        // the next.
        for (int i = 0; i < FIELDS.length; i++) {
            type(form, FIELDS[i], values[i]);
        }
        ((CompoundButton) form.findViewById(R.id.cb_acceptterms)).setChecked(terms);
        ((CompoundButton) form.findViewById(R.id.cb_acceptgdpr)).setChecked(gdpr);
    }

    private static String[] with(String[] values, int field, String value) {
        // Clones so that FORM itself stays unchanged; nesting changes two fields, as in
        // with(with(FORM, 0, x), 1, x) for a matching e-mail pair.
        String[] changed = values.clone();
        changed[field] = value;
        return changed;
    }

    @Test
    public void classicRegistrationCreatesTheAccountAndLogsIn() {
        Activity form = classicForm();
        fillForm(form, FORM, true, true);
        ((CompoundButton) form.findViewById(R.id.cb_newsletter)).setChecked(true);
        form.findViewById(R.id.registerBtn).performClick();

        nextScreen(form, NewOrderMapActivity_.class);
        BackendState.Account bela = server.account("bela@example.com");
        assertEquals("secret2", bela.password);
        assertEquals("Béla", bela.firstName);
        assertEquals("Nagy", bela.lastName);
        assertEquals("+36301112233", bela.telephone);
        assertTrue(bela.newsletters);
        // The stored user id matches the new account, which shows that the app logged in as it
        // after registering.
        assertEquals(bela.id, (int) prefs.userId().get());
        assertEquals("bela@example.com", prefs.loginEmail().get());
        assertEquals("secret2", prefs.loginPassword().get());
    }

    @Test
    public void classicFormRejectsEachIncompleteFieldBeforeSending() {
        Activity form = classicForm();
        // Each case holds the values, the terms box, the GDPR box and the expected message; for
        // example, index 5 blanked empties the last name, and "12345" in both password fields is
        // refused as too short while the seven-character "secret2" passes.
        Object[][] cases = {
                {with(FORM, 5, ""), true, true, R.string.regallfieldsneeded},
                {with(with(FORM, 0, "bela@"), 1, "bela@"), true, true, R.string.reginvalidemail},
                {with(FORM, 1, "bela@example.org"), true, true, R.string.regemailnomatch},
                {with(with(FORM, 2, "12345"), 3, "12345"), true, true, R.string.regpassshort},
                {with(FORM, 3, "secret3"), true, true, R.string.regpassnomatch},
                {FORM, false, true, R.string.termsneeded},
                {FORM, true, false, R.string.gdprneeded},
        };
        for (Object[] c : cases) {
            fillForm(form, (String[]) c[0], (Boolean) c[1], (Boolean) c[2]);
            form.findViewById(R.id.registerBtn).performClick();
            // Read right after the click without waiting, because these checks run on the form
            // before any request.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(string((Integer) c[3]), shadowOf(dialog).getMessage().toString());
            // Dismissed so that the next case's dialog becomes the latest one.
            dialog.dismiss();
        }
        // Lets any pending work run, so a request sent by mistake would have reached the server
        // before the check.
        App.idle();
        assertNull(server.account("bela@example.com"));
    }

    @Test
    public void classicFormShowsTakenEmailAndTakenPhone() {
        Activity form = classicForm();
        fillForm(form, with(with(FORM, 0, "anna@example.com"), 1, "anna@example.com"), true, true);
        form.findViewById(R.id.registerBtn).performClick();
        // A taken e-mail is reported with a toast.
        App.waitFor("the e-mail taken toast", () -> string(R.string.alreadyregistered).equals(ShadowToast.getTextOfLatestToast()));

        // Valid e-mail but the existing account's phone number; this one is reported with an alert
        // dialog.
        fillForm(form, with(FORM, 6, "+36201234567"), true, true);
        form.findViewById(R.id.registerBtn).performClick();
        App.waitFor("the phone taken dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && string(R.string.alreadyregistered_phone).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(server.account("bela@example.com"));
        // Neither error closes the form.
        assertFalse(form.isFinishing());
    }

    @Test
    public void classicFormClosesWhenThePrivacyLinkCannotBeHad() {
        server.newRegisterMode = false;
        Activity login = loginScreen();
        // Stopped before the click, so the form's request for the privacy link fails.
        App.stopServer();
        login.findViewById(R.id.goRegisterBtn).performClick();
        Activity form = nextScreen(login, RegistrationActivity_.class);
        App.waitFor("the registration error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && string(R.string.registration_error).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the error closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(form.isFinishing());
    }

    /** Login screen → register button, once the server's new register mode has switched it. */
    private static Activity phoneScreen() {
        Activity login = loginScreen();
        Button register = login.findViewById(R.id.goRegisterBtn);
        // BasicParamsBean sets its own listener once the server's basic params name the new mode.
        App.waitFor("the new register mode", () -> shadowOf(register).getOnClickListener().getClass().getName()
                .startsWith(BasicParamsBean.class.getName()));
        register.performClick();
        return nextScreen(login, RegPhoneNumberActivity_.class);
    }

    private static EditText phoneField(Activity phone) {
        // The phone entry is a group whose child at index 1 is the EditText.
        return (EditText) ((ViewGroup) phone.findViewById(R.id.phone_input)).getChildAt(1);
    }

    private static void awaitMessage(Activity screen, String message) {
        // Step screens show both local and server errors in the message view, so one wait covers
        // both.
        App.waitFor("\"" + message + "\"", () -> message.equals(text(screen, R.id.message)));
    }

    @Test
    public void stepByStepRegistrationWithResentPinLogsIn() {
        // Zero resend timeout lets the resend button appear without a countdown.
        server.resendTimeoutSec = 0;
        Activity phone = phoneScreen();
        phoneField(phone).setText("30 123 4567");
        phone.findViewById(R.id.phone_number_next).performClick();

        Activity pin = nextScreen(phone, RegPinCodeActivity_.class);
        // The national number typed on the previous screen is shown here with the country prefix
        // added.
        assertEquals("+36301234567", text(pin, R.id.tv_pin_code_phone));
        App.waitFor("the resend button", () -> pin.findViewById(R.id.pin_code_resend).getVisibility() == View.VISIBLE);
        pin.findViewById(R.id.pin_code_resend).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the resend", () -> string(R.string.reg_confirmation_resend_success).equals(ShadowToast.getTextOfLatestToast()));
        // The new code is entered on the same screen.
        assertFalse(pin.isFinishing());
        // server.pin returns the code now valid for the number; after a resend that is the new
        // one, and typing it is enough to move on.
        type(pin, R.id.sms_code_view, server.pin("+36301234567"));

        Activity email = nextScreen(pin, RegEmailActivity_.class);
        assertTrue(pin.isFinishing());
        // Surrounding spaces are typed on purpose; the account is later found under the bare
        // address, so the input is trimmed.
        type(email, R.id.reg_email_text, " bela@example.com ");
        email.findViewById(R.id.email_next).performClick();

        Activity name = nextScreen(email, RegNameActivity_.class);
        type(name, R.id.first_name_input, "Béla");
        type(name, R.id.last_name_input, "Nagy");
        name.findViewById(R.id.name_next).performClick();

        Activity password = nextScreen(name, RegPasswordActivity_.class);
        type(password, R.id.regpasswordTF, "secret2");
        type(password, R.id.regreppasswordTF, "secret2");
        password.findViewById(R.id.password_next).performClick();

        Activity terms = nextScreen(password, RegTermsActivity_.class);
        App.waitFor("the privacy link", () -> text(terms, R.id.tv_privacy_statement).length() > 0);
        ((CompoundButton) terms.findViewById(R.id.cb_acceptterms)).setChecked(true);
        ((CompoundButton) terms.findViewById(R.id.cb_acceptgdpr)).setChecked(true);
        terms.findViewById(R.id.terms_next).performClick();

        nextScreen(terms, NewOrderMapActivity_.class);
        BackendState.Account bela = server.account("bela@example.com");
        assertEquals("+36301234567", bela.telephone);
        assertEquals("Béla", bela.firstName);
        assertEquals("Nagy", bela.lastName);
        assertEquals("secret2", bela.password);
        // The step flow has no newsletter choice, so the account ends up with newsletters off.
        assertFalse(bela.newsletters);
        assertEquals(bela.id, (int) prefs.userId().get());
        assertEquals("bela@example.com", prefs.loginEmail().get());
    }

    @Test
    public void stepByStepRegistrationShowsServerStepErrorsAndScreenChecks() {
        Activity phone = phoneScreen();
        Button next = phone.findViewById(R.id.phone_number_next);
        phoneField(phone).setText("123");
        // The number is checked as it is typed: too short disables the button and shows the
        // message at once.
        assertFalse(next.isEnabled());
        assertEquals(string(R.string.phone_number_invalid), text(phone, R.id.message));
        phoneField(phone).setText("20 123 4567");
        assertTrue(next.isEnabled());
        next.performClick();
        // The existing account's number passes the local check but is refused by the server.
        awaitMessage(phone, string(R.string.reg_user_telephone_exists));

        phoneField(phone).setText("30 123 4567");
        next.performClick();
        Activity pin = nextScreen(phone, RegPinCodeActivity_.class);
        String right = server.pin("+36301234567");
        // A wrong code that always differs from the right one: for example 0412 becomes 0413, and
        // 9999 wraps to 0000.
        type(pin, R.id.sms_code_view, String.format("%04d", (Integer.parseInt(right) + 1) % 10000));
        awaitMessage(pin, string(R.string.reg_user_pin_invalid));
        assertFalse(pin.isFinishing());
        type(pin, R.id.sms_code_view, right);

        Activity email = nextScreen(pin, RegEmailActivity_.class);
        type(email, R.id.reg_email_text, "bela@");
        email.findViewById(R.id.email_next).performClick();
        // The format check is local, so the message is there right after the click.
        assertEquals(string(R.string.reginvalidemail), text(email, R.id.message));
        type(email, R.id.reg_email_text, "anna@example.com");
        email.findViewById(R.id.email_next).performClick();
        // A well-formed but taken address is refused by the server.
        awaitMessage(email, string(R.string.reg_email_already_registered));
        type(email, R.id.reg_email_text, "bela@example.com");
        email.findViewById(R.id.email_next).performClick();

        Activity name = nextScreen(email, RegNameActivity_.class);
        type(name, R.id.first_name_input, "Béla");
        name.findViewById(R.id.name_next).performClick();
        // A missing last name is caught on the screen.
        assertEquals(string(R.string.regallfieldsneeded), text(name, R.id.message));
        type(name, R.id.last_name_input, "Nagy");
        name.findViewById(R.id.name_next).performClick();

        Activity password = nextScreen(name, RegPasswordActivity_.class);
        type(password, R.id.regpasswordTF, "secret2");
        type(password, R.id.regreppasswordTF, "secret3");
        password.findViewById(R.id.password_next).performClick();
        assertEquals(string(R.string.passwords_not_match), text(password, R.id.message));
        type(password, R.id.regreppasswordTF, "secret2");
        password.findViewById(R.id.password_next).performClick();

        // Stopped before the terms screen opens, so its privacy link request fails and shows
        // registration_error.
        App.stopServer();
        Activity terms = nextScreen(password, RegTermsActivity_.class);
        awaitMessage(terms, string(R.string.registration_error));
        terms.findViewById(R.id.terms_next).performClick();
        // With both boxes unchecked both messages are shown, joined by a newline.
        assertEquals(string(R.string.termsneeded) + "\n" + string(R.string.gdprneeded), text(terms, R.id.message));
        App.idle();
        assertNull(server.account("bela@example.com"));
    }
}
