/*
 * Robolectric tests of the information pages opened from the map screen's drawer. Each test resets
 * the shared backend state, adds one account, starts a fresh app process and logs in to the map
 * before opening a page. The tests check the activity class, the action-bar title and the URL the
 * WebView loads from the server. They also check how the toolbar progress bar and the toasts react
 * when a page finishes, fails to load, or can't be fetched at all. Page-load events are fired by
 * calling the WebView's own client by hand.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Information pages (job 25): privacy statement, About and Info. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Backend state shared with the test server; it is reset before every test so that an earlier
     * test's accounts or offline flag do not carry over.
     */
    private BackendState server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.state();
        server.reset();
        server.addAccount("anna@example.com", "secret1", "Anna", "Kiss", "+36201234567");
        // Runs after the account exists, so the new process sees a backend that already knows the
        // user.
        App.freshProcess();
    }

    @Test
    public void privacyStatementShowsTheServersPage() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        Activity page = App.openFromDrawer(map, R.string.menu_item_privacy_statement);
        assertEquals(PrivacyStatementActivity_.class, page.getClass());
        assertEquals(page.getString(R.string.menu_item_privacy_statement), ((AppCompatActivity) page).getSupportActionBar().getTitle());
        WebView web = page.findViewById(R.id.webview);
        // Unlike About below, the privacy page is loaded only after a fetch from the server (the
        // offline test shows that fetch can fail), so the URL has to be polled for instead of read
        // at once.
        App.waitFor("the privacy page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(BuildConfig.SERVER_URL + "/orderclient/privacy", shadowOf(web).getLastLoadedUrl());
        // The progress bar stays visible from the load until the client reports the page finished.
        assertEquals(View.VISIBLE, page.findViewById(R.id.general_toolbar_progress_bar).getVisibility());

        pageFinished(web);
        assertEquals(View.GONE, page.findViewById(R.id.general_toolbar_progress_bar).getVisibility());
    }

    @Test
    public void privacyStatementThatCantBeFetchedIsReported() {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        // Going offline only after login means that only the privacy-page fetch fails.
        server.offline = true;
        Activity page = App.openFromDrawer(map, R.string.menu_item_privacy_statement);
        // The failure comes from the background fetch, so the toast is waited for rather than read
        // at once.
        App.waitFor("the download error", () -> page.getString(R.string.privacy_statement_downlaod_error).equals(ShadowToast.getTextOfLatestToast()));
        // When the fetch fails, nothing is ever handed to the WebView.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutAndInfoOpenTheirPagesAndReportALoadError() throws Exception {
        Activity map = App.logInToMap("anna@example.com", "secret1");
        Activity about = App.openFromDrawer(map, R.string.menu_item_about);
        assertEquals(HTMLViewerActivity_.class, about.getClass());
        assertEquals("About", ((AppCompatActivity) about).getSupportActionBar().getTitle());
        WebView web = about.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(BuildConfig.SERVER_URL + "/kliens/taxi4_about_en.html", url);
        // The backend answers that address with its page.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Opens a real connection to the test backend, so the check covers the served page and
            // not just the URL.
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("<h1>About</h1>"));
        }
        assertEquals(View.VISIBLE, about.findViewById(R.id.general_toolbar_progress_bar).getVisibility());

        // The page can't be loaded: the progress ends and the user is told.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Simulates a failed host lookup through the four-argument onReceivedError, the way the
        // engine reports it.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
        // Lets the UI work posted by the error handler run before the checks.
        App.idle();
        assertEquals(View.GONE, about.findViewById(R.id.general_toolbar_progress_bar).getVisibility());
        assertEquals(about.getString(R.string.errorconn), ShadowToast.getTextOfLatestToast());

        Activity info = App.openFromDrawer(map, R.string.menu_item_info);
        assertEquals("Information", ((AppCompatActivity) info).getSupportActionBar().getTitle());
        // Info goes through the same viewer as About; only the title and the page URL differ.
        assertEquals(BuildConfig.SERVER_URL + "/kliens/taxi4_info_en.html", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The WebView reports the page loaded, as its engine does. */
    private static void pageFinished(WebView web) {
        // Fires the activity's own client with the URL last loaded, then idles so the UI changes
        // it posts are applied.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        App.idle();
    }
}
