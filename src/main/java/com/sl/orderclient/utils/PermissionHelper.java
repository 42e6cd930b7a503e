/*
 * Checks and requests the runtime permissions the app uses (fine location, background location,
 * camera) and the exemption from battery optimization. Each check returns true on platform
 * versions where that permission or setting is not granted at runtime. It also builds the
 * prominent-disclosure dialog for location use, and the dialog text depends on the API level and
 * on preference flags. Request methods take the caller's request code, so the result arrives in
 * that activity's callbacks.
 */
package com.sl.orderclient.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sl.orderclient.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class PermissionHelper
{
    private static final String LOG_TAG = PermissionHelper.class.getSimpleName();

    @RootContext
    protected Context ctx;

    @Pref
    protected MyPrefs_ myPrefs;
    @SystemService
    protected PowerManager pm;

    public boolean checkLocationPermissions() {
        // Before API 23, permissions are granted at install time, so the check passes without
        // asking the system.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public boolean shouldShowRequestLocationPermissionRationale(Activity activity) {
        // Before API 23 this returns true, so callers take the explanation path on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return  ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean checkBackgroundLocationPermissions() {
        // Background location is a separate permission only from API 29, so on older versions this
        // is true.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkCameraPermissions() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unlike the other checks, this one has no API-level guard and asks the system directly.
     */
    public boolean shouldShowRequestBackgroundLocationPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public void requestLocationPermission(Activity activity, int idRequest) {
        ActivityCompat.requestPermissions(activity,
            new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
            idRequest);
    }

    public void requestBackgroundLocationPermission(Activity activity, int idRequest) {
        ActivityCompat.requestPermissions(activity,
            new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION },
            idRequest);
    }

    /**
     * The PowerManager query needs API 23; older versions count as already exempt.
     */
    public boolean checkIgnoringBatteryOptimizations() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                pm.isIgnoringBatteryOptimizations(ctx.getPackageName());
    }

    public void requestCameraPermission(Activity activity, int idRequest) {
        ActivityCompat.requestPermissions(activity,
                new String[] { Manifest.permission.CAMERA },
                idRequest);
    }

    /**
     * The result of the per-package request screen comes back under idRequest.
     */
    public void requestIgnoringBatteryOptimizations(Activity activity, int idRequest) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + ctx.getPackageName()));
            activity.startActivityForResult(intent, idRequest);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Use generic ignore battery optimization screen
            Intent intent = new Intent();
            // The fallback opens the general list of battery-optimization settings with
            // startActivity, so no result comes back under idRequest.
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            activity.startActivity(intent);
        }
    }

    /**
     * Both methods are empty by default, so a caller overrides only the button it cares about.
     */
    public abstract static class ProminentDisclosureDialogCallback {
        public void onClickOkButton() {}
        public void onClickCancelButton() {}
    }

    public void showProminentDisclosureDialog(boolean showCancelButton, boolean permissionDenied, ProminentDisclosureDialogCallback callback) {
        String dialogMessage;
        String prominentWhereIsMyPassenger = ctx.getString(R.string.prominent_disclosure_where_is_my_passanger_service);
        // The taxameter text is appended only when both the company flag and the user flag are on;
        // otherwise the list names only the where-is-my-passenger service.
        String prominentDisclosureServices = prominentWhereIsMyPassenger + ((myPrefs.taxameterCompanyEnabled().get() && myPrefs.taxameterUserEnabled().get()) ? ctx.getString(R.string.prominent_disclosure_taxameter_service) : "");
        // From API 29 the service list is formatted into the disclosure text; older versions show
        // a fixed location message that leaves the service list out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialogMessage = ctx.getString(R.string.prominent_disclosure, prominentDisclosureServices);
        } else {
            dialogMessage = ctx.getString(R.string.progress_order_map_allow_location_dialog_message);
        }

        String backgroundPermissionLabel;
        // From API 30 the label comes from the system, so it matches the wording of the option in
        // the settings screen; older versions use the app's own string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            backgroundPermissionLabel = ctx.getPackageManager().getBackgroundPermissionOptionLabel().toString();
        } else {
            backgroundPermissionLabel = ctx.getString(R.string.prominent_disclosure_permission);
        }

        // After a denial, an instruction naming that option is appended to the message.
        if (permissionDenied) {
            dialogMessage += ctx.getString(R.string.prominent_disclosure_imperative, backgroundPermissionLabel);
        }

        // The message is parsed as HTML, so markup in the string resources is rendered. The OK
        // button is always present.
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx)
            .setTitle(R.string.general_attention)
            .setMessage(Html.fromHtml(dialogMessage))
            .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClickOkButton();
                    }
                }
            });

        // The cancel button is added only on request; without it, OK is the only button. A null
        // callback is allowed for both buttons.
        if (showCancelButton) {
            alert.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onClickCancelButton();
                    }
                }
            });
        }

        alert.show();
    }
}
