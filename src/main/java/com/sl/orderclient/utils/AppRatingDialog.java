/*
 * Dialog fragment asking the user to rate the app, plus the check that decides whether to show it.
 * Each of its three buttons writes a timestamp to preferences, and doYouHaveToAppear reads those
 * timestamps together with a taxi rating counter and a day interval. myPrefs is filled only by the
 * AppRatingDialog_ subclass, so instances should come from its builder.
 */
package com.sl.orderclient.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sl.orderclient.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class AppRatingDialog extends DialogFragment {
    public static final String TAG = "AppRatingDialog";

    @Pref
    protected MyPrefs_ myPrefs;


    public boolean doYouHaveToAppear(MyPrefs_ myPrefs) {
        // Whole days since "later" was last chosen, truncated: 10.9 days counts as 10. With an
        // interval of 7 that passes; with 14 it does not.
        int intervalTimeInDays = (int) ((System.currentTimeMillis() - myPrefs.appRateLaterTime().get()) / 1000 / 60 / 60 / 24);
        // -1 in appRateTime and appRateNeverTime means the rate and never buttons were not
        // pressed; once either is set, the dialog is blocked for good.
        if (myPrefs.appRateTime().get() == -1
                && myPrefs.taxiRateCounter().get() > 3 // at minimum 4 taxi ratings
                && myPrefs.appRateNeverTime().get() == -1 // the user has never chosen "never"
                && myPrefs.appRateIntervalDays().get() != 0 // APP_rate_interval_days not 0?
                && (myPrefs.appRateIntervalDays().get() <= intervalTimeInDays)) {
            return true;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_rate_dialog_title)
                .setMessage(R.string.app_rate_dialog_message)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(R.string.app_rate_dialog_rate_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Storing the rate time stops doYouHaveToAppear from returning true again.
                        // Then the store listing for this package is opened through a market URI.
                        myPrefs.appRateTime().put(System.currentTimeMillis());
                        String packageName = getActivity().getPackageName();
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        startActivity(rateIntent);
                    }
                })
                .setNegativeButton(R.string.app_rate_dialog_later_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Restarts the day interval counted by doYouHaveToAppear.
                        myPrefs.appRateLaterTime().put(System.currentTimeMillis());
                    }
                })
                .setNeutralButton(R.string.app_rate_dialog_never_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Once set, this timestamp fails the -1 check in doYouHaveToAppear
                        // permanently.
                        myPrefs.appRateNeverTime().put(System.currentTimeMillis());
                    }
                })
                .create();
    }
}
