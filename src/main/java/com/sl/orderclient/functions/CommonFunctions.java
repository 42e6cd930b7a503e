/*
 * Static helpers for form checks, package and device info, dp conversion and locale lookup; they
 * keep no state, so each call stands alone.
 */
package com.sl.orderclient.functions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.Locale;

/**
 * Small static helpers shared by the screens.
 */
public class CommonFunctions {

    private static final String LOG_TAG = CommonFunctions.class.getSimpleName();

    /** True when every field holds some text besides white space. */
    public static boolean checkFieldsNotEmpty(EditText... fields) {
        // Stops at the first blank field; with no fields at all it returns true.
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The app's versionCode, or 0 if the package can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, e.toString(), e);
            return 0;
        }
    }

    public static boolean isValidEmail(String email) {
        // Null or empty is rejected before matching, and the whole string must match Android's
        // e-mail pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** This device's id (ANDROID_ID). */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** dp to pixels on this screen. */
    public static int getInDIP(int dp, Context context) {
        // Example: 16 dp at a density of 2.0 is 32.0, giving 32 px; 1 dp at 1.5 gives 1.5, rounded
        // to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static Locale getCurrentLocale(Context context) {
        // From Android 7 the configuration holds a locale list whose first entry is the primary
        // one; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
