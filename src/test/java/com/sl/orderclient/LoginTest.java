/*
 * Robolectric tests of the login screen against the test backend. A correct login opens the
 * new-order map. Each refusal (empty field, wrong password, too many failures, no connection) is
 * answered by a toast and starts no next activity. The logIn helper fills the form, taps the
 * button and waits for the toast, so each check compares one toast text with a string resource.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendState server;

    @Before
    public void setUp() {
        server = BackendServer.state();
        server.reset();
        // Each test starts from a fresh app process; the account is added to the freshly reset
        // backend.
        App.freshProcess();
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
    }

    @Test
    public void logInOpensTheMap() {
        // App.next takes the activity started by the launched one, which here is the login screen.
        Activity login = App.next(App.launch());
        ((EditText) login.findViewById(R.id.loginemailTF)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.loginpassTF)).setText("secret1");
        login.findViewById(R.id.loginBtn).performClick();
        // The login request answers asynchronously, so the test waits until the login screen has
        // started something.
        App.waitFor("the map", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity map = App.next(login);
        assertEquals(NewOrderMapActivity_.class, map.getClass());
    }

    /** Types the credentials, taps log in and returns the toast that answers. */
    private static String logIn(Activity login, String email, String password) {
        // Counting the toasts shown so far lets the wait below notice this attempt's toast even
        // when its text matches the previous one.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) login.findViewById(R.id.loginemailTF)).setText(email);
        ((EditText) login.findViewById(R.id.loginpassTF)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        App.waitFor("a toast", () -> ShadowToast.shownToastCount() > toasts);
        // Idles once more so the progress dialog can be dismissed before the check below.
        App.idle();
        // The progress dialog is gone once the request is over.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only the latest toast is returned; any earlier toast from the same attempt is ignored.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return App.context().getString(id);
    }

    @Test
    public void emptyFieldsWrongPasswordAndTooManyTriesAreRefused() {
        Activity login = App.next(App.launch());
        // An empty password is answered with the all-fields-needed message, not the invalid-login
        // one.
        assertEquals(string(R.string.regallfieldsneeded), logIn(login, "anna@example.com", ""));
        // Runs MAX_FAILED_LOGINS − 1 wrong attempts; with a limit of 5, that is wrong1 to wrong4,
        // each answered as an invalid login.
        for (int i = 1; i < BackendState.MAX_FAILED_LOGINS; i++) {
            assertEquals(string(R.string.invalidlogin), logIn(login, "anna@example.com", "wrong" + i));
        }
        // The attempt that reaches the limit is answered with too-many-tries.
        assertEquals(string(R.string.error_too_many_tries), logIn(login, "anna@example.com", "wrong"));
        // Once the limit is reached, even the right password is refused, and no map has been
        // opened at any point.
        assertEquals(string(R.string.error_too_many_tries), logIn(login, "anna@example.com", "secret1"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void logInWithoutConnectionSaysSo() {
        Activity login = App.next(App.launch());
        // With the backend stopped, the request can't connect, and the general connection-error
        // toast is shown.
        App.stopServer();
        assertEquals(string(R.string.errorconn), logIn(login, "anna@example.com", "secret1"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
