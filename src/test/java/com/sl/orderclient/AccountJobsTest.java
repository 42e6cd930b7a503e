/*
 * Robolectric tests that drive the app's account flows against an in-process fake backend. They
 * cover launching with a stored session, the server ending that session, maintenance mode on the
 * map and login screens, forgot password, the version gate, and logging out from the drawer. Each
 * test resets the shared backend state and adds one account before starting the app. The helpers
 * wait until the expected screen or dialog appears before asserting.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sl.orderclient.utils.MyPrefs_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, session and maintenance checks, forgot password, version gate and log out (jobs 1, 3, 4, 5, 29). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendState server;
    private BackendState.Account anna;
    private MyPrefs_ prefs;

    @Before
    public void setUp() {
        // The backend state is shared across tests, so reset clears anything an earlier test left
        // before the account is added.
        server = BackendServer.state();
        server.reset();
        anna = server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        prefs = new MyPrefs_(App.context());
        App.freshProcess();
    }

    /** What a log-in leaves behind: the user's id and e-mail, and a session the server knows. */
    private void loggedIn() {
        // The sessions map is written under the server's monitor, the same way the session-ending
        // test below clears it.
        synchronized (server) {
            server.sessions.put("session-of-anna", anna.id);
        }
        // Stores the same values a real log-in leaves in prefs, so the launch can go straight to
        // the map.
        prefs.userId().put(anna.id);
        prefs.loginEmail().put(anna.email);
        prefs.session().put("session-of-anna");
    }

    private static Activity loginScreen() {
        // App.next returns the activity that the launched one started; with no stored session,
        // that must be the login screen.
        Activity login = App.next(App.launch());
        assertEquals(LoginActivity_.class, login.getClass());
        return login;
    }

    private static Activity awaitLoginScreen(Activity from) {
        // Waits until the activity has asked to start another, because that switch follows a
        // server call.
        App.waitFor("the login screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Activity login = App.next(from);
        assertEquals(LoginActivity_.class, login.getClass());
        return login;
    }

    private static AlertDialog awaitDialog(int message) {
        String text = App.context().getString(message);
        // Waits for this exact message, not just any showing dialog, because a dialog from an
        // earlier step may still be the latest one.
        App.waitFor("dialog \"" + text + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog runs its listener from the main thread's queue. */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        App.idle();
    }

    @Test
    public void startWithLoggedInUserShowsMapAndDownloadsParamsAndAttributes() {
        // A server parameter the test can recognise in prefs once the map's start-up download has
        // run.
        server.params.addProperty("taxiorderclient.companyphonenumber", "+3619999999");
        loggedIn();

        Activity map = App.launch();
        // The parameters and the attributes land separately, so the wait lasts until both the
        // phone number and the attribute list are stored.
        App.waitFor("params and attributes", () -> "+3619999999".equals(prefs.companyPhoneNumber().get())
                && prefs.attributes().get().contains("PASSANGERS"));

        assertEquals(NewOrderMapActivity_.class, map.getClass());
        assertFalse(map.isFinishing());
    }

    @Test
    public void sessionEndedByServerReturnsToLoginWithToast() {
        loggedIn();
        prefs.loginPassword().put("secret1");
        synchronized (server) {
            // Clearing the server's sessions makes the stored session unknown, as if the server
            // had ended it.
            server.sessions.clear();
        }

        Activity map = App.launch();
        Activity login = awaitLoginScreen(map);

        assertTrue(map.isFinishing());
        assertEquals(App.context().getString(R.string.login_invalid_session_message), ShadowToast.getTextOfLatestToast());
        // The session and user id are wiped, but the remembered e-mail and password are put back
        // into the login fields.
        assertEquals("", prefs.session().get());
        assertEquals(-1, (int) prefs.userId().get());
        assertEquals("anna@example.com", ((EditText) login.findViewById(R.id.loginemailTF)).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(R.id.loginpassTF)).getText().toString());
    }

    @Test
    public void maintenanceOnResumeOfTheMapOpensLoginWithMaintenanceDialog() {
        loggedIn();
        // Maintenance is noticed on the map: it finishes and opens login, which shows the
        // maintenance dialog, and confirming that dialog closes login too.
        server.maintenance = true;

        Activity map = App.launch();
        Activity login = awaitLoginScreen(map);

        assertTrue(map.isFinishing());
        AlertDialog dialog = awaitDialog(R.string.maintenancePhone);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    public void maintenanceOnLoginScreenShowsDialogAndBlocksForgotPassword() {
        server.maintenance = true;
        Activity login = loginScreen();

        AlertDialog dialog = awaitDialog(R.string.maintenancePhone);
        // Dismissed rather than confirmed, so login stays open and forgot password can be tried;
        // the maintenance dialog comes back instead of the password form.
        dialog.dismiss();
        login.findViewById(R.id.forgotPasswordBtn).performClick();
        App.idle();
        assertTrue(awaitDialog(R.string.maintenancePhone).isShowing());

        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordMailsNewPasswordOrSaysNotRegistered() {
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.loginemailTF)).setText("anna@example.com");

        login.findViewById(R.id.forgotPasswordBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the e-mail field, pre-filled from the login form.
        EditText email = (EditText) shadowOf(ask).getView();
        assertEquals("anna@example.com", email.getText().toString());
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        awaitDialog(R.string.passwordsendsuccess).dismiss();
        assertNotNull(anna.mailedPassword);
        // The password the backend mailed is the one now stored for the account.
        assertEquals(anna.mailedPassword, anna.password);

        login.findViewById(R.id.forgotPasswordBtn).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("nobody@example.com");
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        awaitDialog(R.string.passwordnotregistered);
    }

    @Test
    public void versionGateOffersOrForcesTheUpdate() {
        // A newer latest version only offers the update, and declining it keeps login open.
        server.latestVersion = 2;
        Activity login = loginScreen();
        AlertDialog optional = awaitDialog(R.string.newversiononplay);
        tap(optional, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(login.isFinishing());

        // With the minimum raised to 2, the dialog cannot be cancelled, and its button opens this
        // package's store page and closes login.
        server.minVersion = 2;
        login = loginScreen();
        AlertDialog forced = awaitDialog(R.string.versionnotsupported);
        assertFalse(shadowOf(forced).isCancelable());
        tap(forced, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals("market://details?id=" + App.context().getPackageName(), store.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutFromTheDrawerClearsPrefsButKeepsRememberedLogin() {
        Activity login = loginScreen();
        ((EditText) login.findViewById(R.id.loginemailTF)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.loginpassTF)).setText("secret1");
        // Ticks remember-credentials before logging in, so the e-mail and password survive the
        // log-out below.
        login.findViewById(R.id.remembercredCB).performClick();
        login.findViewById(R.id.loginBtn).performClick();
        App.waitFor("the map", () -> shadowOf(login).peekNextStartedActivity() != null);
        NewOrderMapActivity map = (NewOrderMapActivity) App.next(login);

        ListView drawer = map.getmDrawerList();
        // The exit entry is expected to be last in the drawer; the assertion checks that its item
        // is the exit string resource.
        int exit = drawer.getAdapter().getCount() - 1;
        assertEquals(R.string.menu_item_exit, drawer.getAdapter().getItem(exit));
        drawer.performItemClick(null, exit, exit);
        AlertDialog confirm = awaitDialog(R.string.new_order_map_exit_confirm_dialog_message);
        tap(confirm, DialogInterface.BUTTON_POSITIVE);

        Activity again = awaitLoginScreen(map);
        assertTrue(map.isFinishing());
        // Log-out clears the session, the user id and the first name, while the remembered e-mail,
        // password and checkbox return on the new login screen.
        assertEquals("", prefs.session().get());
        assertEquals(-1, (int) prefs.userId().get());
        assertEquals("", prefs.firstName().get());
        assertEquals("anna@example.com", ((EditText) again.findViewById(R.id.loginemailTF)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.loginpassTF)).getText().toString());
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.remembercredCB)).isChecked());
    }
}
