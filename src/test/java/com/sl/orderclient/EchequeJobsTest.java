/*
 * Robolectric tests that log in a seeded account and drive the e-cheque list, its detail screen
 * and the enlarged QR dialog against a backend whose state setUp resets. setUp starts a fresh app
 * process, then seeds one account with a photo and two e-cheques: one valid for thirty more days
 * and one expired a day ago. The tests move between screens with the App and PaymentJobsTest
 * helpers and wait on list counts and toasts, because loading runs in the background. The second
 * test switches the server's offline flag across three openings of the list to show that rows
 * loaded online come back when the connection later fails.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class EchequeJobsTest {

    /**
     * One day in milliseconds: 24 × 3 600 000 = 86 400 000, computed as a long because the second
     * factor is a long literal.
     */
    private static final long DAY = 24 * 3600_000L;

    private BackendState server;
    private BackendState.Account anna;
    private BackendState.Echeque valid;

    @Before
    public void setUp() {
        // Clears singletons an earlier test's application left behind before this test seeds
        // anything.
        App.freshProcess();
        server = BackendServer.state();
        server.reset();
        anna = server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        anna.photo = PaymentJobsTest.png(40, 30);
        // Sum 5000 and 3 rides are the values the detail screen later shows as "5000 Ft" and "3
        // db".
        valid = server.addEcheque(anna, 5000, 3, System.currentTimeMillis() + 30 * DAY);
        // Already expired, so the list shows 2 rows in all and 1 once only valid cheques are kept.
        server.addEcheque(anna, 1200.5, 1, System.currentTimeMillis() - DAY);
    }

    @Test
    public void browseEchequesAndShowTheBigQrCode() {
        Activity list = PaymentJobsTest.fromDrawer(PaymentJobsTest.logIn(anna), R.string.menu_item_my_echeques);
        ListView rows = list.findViewById(android.R.id.list);
        // Both cheques, the expired one included, appear before any filter is chosen.
        App.waitFor("the e-cheques", () -> rows.getAdapter().getCount() == 2);

        list.findViewById(R.id.myecheque_list_only_valid_radio_button).performClick();
        App.waitFor("only the valid e-cheque", () -> rows.getAdapter().getCount() == 1);
        // After filtering, row 0 must be the valid cheque.
        assertEquals(valid.code, PaymentJobsTest.rowText(rows, 0, R.id.myecheque_list_item_unique_code_text_view));
        assertEquals("5000 Ft", PaymentJobsTest.rowText(rows, 0, R.id.myecheque_list_item_available_sum_text_view));

        rows.performItemClick(null, 0, 0);
        Activity detail = App.next(list);
        assertEquals(valid.code, text(detail, R.id.myecheque_detail_unique_code_text_view));
        // The holder's name is shown surname first.
        assertEquals("Kiss Anna", text(detail, R.id.myecheque_detail_username_text_view));
        assertEquals("3 db", text(detail, R.id.myecheque_detail_available_rides_text_view));
        Bitmap photo = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.myecheque_detail_avatar_image_view)).getDrawable()).getBitmap();
        // The avatar keeps the 40-pixel width of the photo seeded in setUp.
        assertEquals(40, photo.getWidth());

        detail.findViewById(R.id.myecheque_detail_qrcode_image_view).performClick();
        // Runs the queued fragment transaction so the dialog can be found by its tag.
        App.idle();
        DialogFragment qr = (DialogFragment) ((AppCompatActivity) detail).getSupportFragmentManager().findFragmentByTag("QRCodeDialogFragment");
        ImageView big = qr.getDialog().findViewById(R.id.myecheque_qrcode_dialog_fragment_image_view);
        Bitmap code = ((BitmapDrawable) big.getDrawable()).getBitmap();
        assertEquals(512, code.getWidth());
        // The payload joins "PARTNER", the code and the length of "PARTNER" plus the code with
        // commas; a six-character code gives 13 as the last field.
        assertEquals("PARTNER," + valid.code + "," + ("PARTNER" + valid.code).length(), PaymentJobsTest.decodeQr(code));
        // Tapping the big code closes the dialog, so after idle it is no longer added.
        big.performClick();
        App.idle();
        assertFalse(qr.isAdded());
    }

    @Test
    public void withoutConnectionTheLastLoadedListIsShown() {
        Activity map = PaymentJobsTest.logIn(anna);
        // Offline before the list opens, so its first load fails with the connection toast and no
        // rows.
        server.offline = true;
        Activity list = PaymentJobsTest.fromDrawer(map, R.string.menu_item_my_echeques);
        ListView rows = list.findViewById(android.R.id.list);
        App.waitFor("the connection error", () -> list.getString(R.string.errorconn).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getCount());
        list.finish();

        server.offline = false;
        Activity online = PaymentJobsTest.fromDrawer(map, R.string.menu_item_my_echeques);
        ListView loaded = online.findViewById(android.R.id.list);
        // This online load fills the rows that the third, offline opening is expected to show
        // again.
        App.waitFor("the e-cheques", () -> loaded.getAdapter().getCount() == 2);
        online.finish();

        server.offline = true;
        // Drops the earlier error toast so the assertions below see only the toast raised by this
        // opening.
        ShadowToast.reset();
        Activity offline = PaymentJobsTest.fromDrawer(map, R.string.menu_item_my_echeques);
        ListView cached = offline.findViewById(android.R.id.list);
        // Offline again, yet both rows from the online load reappear, together with the connection
        // error toast.
        App.waitFor("the cached e-cheques", () -> cached.getAdapter().getCount() == 2);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(offline.getString(R.string.errorconn), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
