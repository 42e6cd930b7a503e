/*
 * Shows one echeque's details for a user: its code, the user's name and avatar, its validity time,
 * remaining sum and rides, and a QR code built from the echeque. Tapping the QR code opens a
 * larger dialog. The echeque, user, helper, checkers and views are all set from outside before
 * onAfterViews runs, and onAfterViews reads every one of them, so that order is required. Each
 * return to the foreground runs the maintenance and session checks again.
 */
package com.sl.orderclient.myecheques;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sl.orderclient.R;
import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.models.TaxiUser;
import com.sl.orderclient.utils.EchequeHelper;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.SessionChecker;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import net.glxn.qrgen.android.QRCode;

public class MyEchequeDetailActivity extends AppCompatActivity {

    private static final String LOG_TAG = MyEchequeDetailActivity.class.getSimpleName();

    protected Toolbar toolbar;

    protected TextView uniqueCodeTextView;

    protected TextView usernameTextView;

    protected ImageView avatarImageView;

    protected TextView validUntilTextView;

    protected TextView sumValueTextView;

    protected TextView availableRidesTextView;

    protected ImageView qrcodeImageView;

    protected Echeque echeque;

    protected TaxiUser user;

    protected EchequeHelper echequeHelper;

    protected SessionChecker sessionChecker;

    protected MaintenanceChecker maintenanceChecker;

    /**
     * Fills the views from echeque and user. Both must be non-null here, because their getters are
     * called without a check. The validity, sum and rides views are left untouched when their
     * value is null.
     */
    protected void onAfterViews() {
        toolbar.setTitle(R.string.menu_item_my_echeques);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Year, month and day separated by dots, then 24-hour time to the minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        uniqueCodeTextView.setText(echeque.getEchequeUniqueCode());
        usernameTextView.setText(user.getName());

        Log.d(LOG_TAG, "photo: " + user.getPhoto());

        if (user.getBitmapPhoto() != null) {
            avatarImageView.setImageBitmap(user.getBitmapPhoto());
            // Stops the system's forced dark mode from recolouring the avatar bitmap.
            avatarImageView.setForceDarkAllowed(false);
        }

        if (echeque.getEchequeValidUntil() != null) {
            validUntilTextView.setText(dateFormat.format(echeque.getEchequeValidUntil()));
        }

        if (echeque.getEchequeAvailableSum() != null) {

            // The pattern prints up to two decimals and drops trailing zeros, then the literal
            // suffix: 1500 gives "1500 Ft" and 12.5 gives "12.5 Ft".
            sumValueTextView.setText((new DecimalFormat("#.## Ft")).format(echeque.getEchequeAvailableSum()));
        }

        if (echeque.getEchequeAvailableRides() != null) {
            availableRidesTextView.setText((new DecimalFormat("#.## db")).format(echeque.getEchequeAvailableRides()));
        }

        // The QR content is whatever echequeHelper derives from the echeque. No size is set, so
        // the library's default size applies.
        Bitmap bitmap = QRCode.from(echequeHelper.getQRCodeContent(echeque)).bitmap();

        qrcodeImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();

        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
    }

    /**
     * Opens the QR dialog for the same echeque, tagged with QRCodeDialogFragment.TAG so the
     * fragment manager can find it later.
     */
    protected void onClickQRCodeImageView() {
        QRCodeDialogFragment_
                .builder()
                .echeque(echeque)
                .build()
                .show(getSupportFragmentManager(), QRCodeDialogFragment.TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onAfterViews, acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
