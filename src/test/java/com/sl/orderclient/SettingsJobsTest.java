/*
 * Robolectric tests for the settings screen, opened after login from the map's drawer. They cover
 * profile updates, a password change that needs the old password, form checks that stop a save
 * before any request, server and connection errors, company flags that hide the taxameter switch
 * and the photo section, photos from the camera or gallery with scaling and a size limit, and the
 * screen closing when the privacy link cannot be loaded. setUp resets the shared backend state,
 * adds the logged-in account and simulates a fresh process. openSettings returns only once the
 * privacy link is shown, which the tests use as the sign that the screen has loaded. Dialogs are
 * awaited by message, and tap idles after each button so its effects are in place before the next
 * check.
 */
package com.sl.orderclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.PhotoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (job 24): profile, password change, newsletter, taxameter switch, profile photo. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendState server;
    /**
     * Backend account whose fields the server changes in place; the tests assert on it directly to
     * see what a save sent.
     */
    private BackendState.Account anna;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.state();
        server.reset();
        anna = server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        App.freshProcess();
    }

    @Test
    public void profileChangesAreSavedOnTheServer() {
        Activity settings = openSettings();
        // The profile fields are filled from the logged-in account.
        assertEquals("anna@example.com", text(settings, R.id.newemailTF));
        assertEquals("Kiss", text(settings, R.id.newlastname));
        assertEquals("+36201234567", text(settings, R.id.newphonenumber));

        type(settings, R.id.newlastname, "Nagy");
        type(settings, R.id.newphonenumber, "+36301112233");
        ((CompoundButton) settings.findViewById(R.id.newsletter_switch)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cb_acceptgdpr)).setChecked(true);
        settings.findViewById(R.id.updateBtn).performClick();

        AlertDialog done = awaitDialog(settings, R.string.settings_update_success);
        assertEquals("Nagy", anna.lastName);
        assertEquals("+36301112233", anna.telephone);
        assertTrue(anna.newsletters);
        // The new last name is also stored in the local prefs.
        assertEquals("Nagy", new MyPrefs_(settings).lastName().get());
        tap(done, AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog closes the screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() {
        Activity settings = openSettings();
        // The old-password field is disabled until a new password is typed.
        assertFalse(settings.findViewById(R.id.oldpasswordTF).isEnabled());
        type(settings, R.id.newpasswordTF, "newpass1");
        assertTrue(settings.findViewById(R.id.oldpasswordTF).isEnabled());
        type(settings, R.id.newreppasswordTF, "newpass1");
        type(settings, R.id.oldpasswordTF, "wrong-old");
        ((CheckBox) settings.findViewById(R.id.cb_acceptgdpr)).setChecked(true);

        settings.findViewById(R.id.updateBtn).performClick();
        // A wrong old password is refused by the server with invalidlogin and leaves the password
        // and the screen unchanged.
        tap(awaitDialog(settings, R.string.invalidlogin), AlertDialog.BUTTON_POSITIVE);
        assertEquals("secret1", anna.password);
        assertFalse(settings.isFinishing());

        // Only the old password is corrected; the new password fields and the checkbox keep what
        // was entered above.
        type(settings, R.id.oldpasswordTF, "secret1");
        settings.findViewById(R.id.updateBtn).performClick();
        awaitDialog(settings, R.string.settings_update_success);
        assertEquals("newpass1", anna.password);
    }

    @Test
    public void formChecksStopTheUpdateBeforeTheServer() {
        Activity settings = openSettings();
        // Each step below fixes the previous error and then expects the next check to refuse;
        // assertRefused closes each dialog.
        type(settings, R.id.newemailTF, "anna@example");
        assertRefused(settings, R.string.reginvalidemail);
        type(settings, R.id.newemailTF, "anna.new@example.com");
        type(settings, R.id.newfirstname, "");
        assertRefused(settings, R.string.regallfieldsneeded);
        type(settings, R.id.newfirstname, "Anna");
        assertRefused(settings, R.string.gdprneeded);

        ((CheckBox) settings.findViewById(R.id.cb_acceptgdpr)).setChecked(true);
        type(settings, R.id.newpasswordTF, "short");
        assertRefused(settings, R.string.regpassshort);
        type(settings, R.id.newpasswordTF, "newpass1");
        type(settings, R.id.newreppasswordTF, "newpass2");
        assertRefused(settings, R.string.regpassnomatch);
        type(settings, R.id.newreppasswordTF, "newpass1");
        // New passwords now match, but the old password was left empty, so the save is refused
        // with regallfieldsneeded.
        assertRefused(settings, R.string.regallfieldsneeded);
        // No check let a request through, so the server still has the original e-mail.
        assertEquals("anna@example.com", anna.email);
    }

    @Test
    public void serverAndConnectionErrorsAreShown() {
        server.addAccount("bela@example.com", "secret2", "Béla", "Tóth", "+36207654321");
        Activity settings = openSettings();
        // Differs from the second account's address only in letter case, and the server still
        // reports it as taken.
        type(settings, R.id.newemailTF, "Bela@example.com");
        ((CheckBox) settings.findViewById(R.id.cb_acceptgdpr)).setChecked(true);
        settings.findViewById(R.id.updateBtn).performClick();
        tap(awaitDialog(settings, R.string.alreadyregistered), AlertDialog.BUTTON_POSITIVE);
        assertEquals("anna@example.com", anna.email);

        server.offline = true;
        type(settings, R.id.newemailTF, "anna.new@example.com");
        settings.findViewById(R.id.updateBtn).performClick();
        // A connection failure is shown as a toast, not a dialog, and the screen stays open.
        App.waitFor("the connection error", () -> settings.getString(R.string.errorconn).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("anna@example.com", anna.email);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void taxameterSwitchIsOfferedOnlyWhenTheCompanyRunsIt() {
        Activity settings = openSettings();
        CompoundButton taxameter = settings.findViewById(R.id.taxameter_switch);
        assertEquals(View.VISIBLE, taxameter.getVisibility());
        // The switch is visible and on while the company runs the taxameter.
        assertTrue(taxameter.isChecked());
        taxameter.setChecked(false);
        ((CheckBox) settings.findViewById(R.id.cb_acceptgdpr)).setChecked(true);
        settings.findViewById(R.id.updateBtn).performClick();
        awaitDialog(settings, R.string.settings_update_success);
        // Saving stores the user's choice in the local prefs.
        assertFalse(new MyPrefs_(settings).taxameterUserEnabled().get());

        // Both company flags are turned off in the server's params; a newly opened screen reads
        // them and hides the switch and the photo section.
        server.params.addProperty("taxiorderclient.taxameter", false);
        server.params.addProperty("taxiorderclient.settings.profilePicture.enabled", false);
        Activity again = App.start(new Intent(settings, SettingsActivity_.class));
        App.waitFor("the company's flags", () -> again.findViewById(R.id.taxameter_switch).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.findViewById(R.id.photo_layout).getVisibility());
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedShownAndRemoved() {
        Activity settings = openSettings();
        ImageView picture = settings.findViewById(R.id.profile_picture_view);
        // The remove button stays hidden while the account has no photo.
        App.waitFor("no photo yet", () -> settings.findViewById(R.id.remove_photo_button).getVisibility() == View.GONE);

        settings.findViewById(R.id.upload_photo_button).performClick();
        // In the source dialog the negative button chooses the camera; the gallery test uses the
        // positive one.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The camera needs the user's permission first.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The system's permission dialog opens, not yet the camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is reported back to the screen by hand, which then starts the camera.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // An image-capture result without an output uri returns its small bitmap in the data
        // extra, which this result imitates with 120 by 160 pixels.
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(120, 160)));

        App.waitFor("the photo on the server", () -> anna.photo != null);
        App.waitFor("the photo shown", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.remove_photo_button).getVisibility());

        // Shown again from the server the next time the screen opens.
        Activity again = App.start(new Intent(settings, SettingsActivity_.class));
        // A newly opened screen loads the stored photo from the server and so shows the remove
        // button.
        App.waitFor("the stored photo", () -> again.findViewById(R.id.remove_photo_button).getVisibility() == View.VISIBLE);

        // Without a connection the photo stays and the user is told.
        server.offline = true;
        // The count is taken first, so a new toast is noticed even if its text matches an earlier
        // one.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.remove_photo_button).performClick();
        App.waitFor("a toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(again.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNotNull(anna.photo);
        assertEquals(View.VISIBLE, again.findViewById(R.id.remove_photo_button).getVisibility());

        server.offline = false;
        again.findViewById(R.id.remove_photo_button).performClick();
        App.waitFor("the photo removed", () -> anna.photo == null
                && again.findViewById(R.id.remove_photo_button).getVisibility() == View.GONE);
        // After removal the picture view still holds a BitmapDrawable, but with no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.profile_picture_view)).getDrawable()).getBitmap());
    }

    @Test
    public void photoPickedFromTheGalleryIsUploadedAndATooLargeOneIsRefused() {
        Activity settings = openSettings();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] jpeg = jpeg(photo(1600, 1200));
        // The content resolver serves these JPEG bytes for the picked uri.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));

        settings.findViewById(R.id.upload_photo_button).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The user's own photos, not the system's images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals(PhotoBean.GALLERY_REQUEST_CODE, gallery.requestCode);
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        App.waitFor("the photo on the server", () -> anna.photo != null);
        // Sent scaled down to 800 pixels on its longer side.
        Bitmap sent = BitmapFactory.decodeByteArray(anna.photo, 0, anna.photo.length);
        assertEquals(800, sent.getWidth());
        assertEquals(600, sent.getHeight());

        // A 100-byte limit is below the size of the scaled photo, so this upload is refused.
        server.maxPhotoBytes = 100;
        // Cleared so that the final null check shows nothing new arrived.
        anna.photo = null;
        // The first stream was read to its end, so a new one is registered for the same uri.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        App.waitFor("the size warning", () -> settings.getString(R.string.photo_upload_max_file_size).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(anna.photo);
    }

    @Test
    public void privacyLinkIsShownAndWithoutItTheScreenCloses() {
        Activity settings = openSettings();
        URLSpan[] link = ((TextView) settings.findViewById(R.id.tv_privacy_statement)).getUrls();
        // The link is the server's base URL followed by the privacy path.
        assertEquals(BuildConfig.SERVER_URL + "/orderclient/privacy", link[0].getURL());

        server.offline = true;
        Activity again = App.start(new Intent(settings, SettingsActivity_.class));
        // Without a connection the privacy link cannot be loaded; the error dialog's OK closes the
        // screen.
        tap(awaitDialog(again, R.string.privacy_statement_downlaod_error), AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());

        // The same when the server answers without the link.
        server.offline = false;
        // A JSON null for the link is handled like a failed download.
        server.params.add("taxiorderclient.privacy.statement.link", JsonNull.INSTANCE);
        Activity third = App.start(new Intent(settings, SettingsActivity_.class));
        tap(awaitDialog(third, R.string.privacy_statement_downlaod_error), AlertDialog.BUTTON_POSITIVE);
        assertTrue(third.isFinishing());
    }

    // ------------------------------------------------------------------ steps

    /** Logs in, opens Settings from the map's drawer and waits until it has loaded. */
    private Activity openSettings() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        Activity settings = App.openFromDrawer(map, R.string.menu_item_settings);
        assertEquals(SettingsActivity_.class, settings.getClass());
        // The privacy link is one of the last things the screen loads, so its presence is used as
        // the sign that loading has finished.
        App.waitFor("the privacy statement link", () -> ((TextView) settings.findViewById(R.id.tv_privacy_statement)).getUrls().length > 0);
        return settings;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the dialog showing the message and returns it. */
    private static AlertDialog awaitDialog(Activity a, int message) {
        // The condition checks the message too, because an older dialog may still be the latest
        // while the new one is pending.
        App.waitFor(a.getString(message), () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && a.getString(message).equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Save is refused with the message, and the dialog is closed again. */
    private static void assertRefused(Activity a, int message) {
        a.findViewById(R.id.updateBtn).performClick();
        // Idles before reading the dialog so that any posted work has run; the check expects the
        // dialog to be present at once.
        App.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(message), shadowOf(d).getMessage().toString());
        tap(d, AlertDialog.BUTTON_POSITIVE);
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so that what the button triggers has run before the caller checks.
        App.idle();
    }

    private static Bitmap photo(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with one colour so it has content to encode.
        b.eraseColor(Color.rgb(200, 120, 40));
        return b;
    }

    private static byte[] jpeg(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 90 to serve as the gallery file.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
