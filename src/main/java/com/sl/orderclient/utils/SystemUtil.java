package com.sl.orderclient.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import com.norbelor.payment.v2.request.option.Browser;

import java.util.Locale;
import java.util.TimeZone;

public class SystemUtil {

    private static final String LOG_TAG = SystemUtil.class.getSimpleName();

    /**
     * This device's browser data for the card issuer's 3-D Secure check: the payment page opens in
     * a WebView, so its user agent, the screen and the device's language and time zone.
     */
    public static Browser buildBrowser(Context context) {
        Browser browser = new Browser();
        browser.setAccept("text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        try {
            browser.setAgent(WebSettings.getDefaultUserAgent(context));
        } catch (RuntimeException e) {
            // No WebView on this device
            Log.w(LOG_TAG, e.toString(), e);
            browser.setAgent(System.getProperty("http.agent"));
        }
        browser.setLang(Locale.getDefault().toLanguageTag());
        browser.setColor(24);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        browser.setHeight(metrics.heightPixels);
        browser.setWidth(metrics.widthPixels);
        browser.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        browser.setJava(false);
        return browser;
    }
}
