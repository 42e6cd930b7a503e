/*
 * Opens a web page in a WebView with JavaScript enabled. The toolbar progress bar shows from the
 * start of loading until the page finishes or fails, and a failure also shows a connection-error
 * toast. The Back key steps through the WebView history before leaving the screen, while the
 * toolbar's Up arrow closes it at once. showProgressBar and showToast are @UiThread, so the
 * WebViewClient callbacks may call them from any thread.
 */
package com.sl.orderclient;

import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the web page at url in a WebView, with title in the toolbar. Without a title the activity
 * label stays.
 */
@EActivity(R.layout.activity_htmlviewer)
public class HTMLViewerActivity extends AppCompatActivity {

    @ViewById(R.id.webview)
    protected WebView webView;

    @ViewById(R.id.general_toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.general_toolbar_progress_bar)
    protected ProgressBar progressBar;

    @Extra
    protected String title;

    @Extra
    protected String url;

    @AfterViews
    protected void onAfterViews() {
        // Set before setSupportActionBar, so the action bar takes over this title. Without it the
        // toolbar keeps the activity label.
        if (title != null) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here and
        // the Up arrow can be shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                showProgressBar(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Called for the page itself only, not for its images or scripts.
                showProgressBar(false);
                // Long toast with the connection-error string. The progress bar is hidden first,
                // so a failed page does not leave it spinning.
                showToast(R.string.errorconn);
            }
        });

        // Subclasses may set url later and call downloadContent themselves.
        if (url != null) {
            // With no url extra, nothing loads and the progress bar keeps whatever visibility the
            // layout gives it.
            downloadContent();
        }
    }

    protected void downloadContent() {
        showProgressBar(true);
        webView.loadUrl(url);
    }

    @UiThread
    protected void showProgressBar(boolean showProgressBar) {
        // GONE rather than INVISIBLE, so the hidden bar also gives up its space in the toolbar.
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }

    @UiThread
    protected void showToast(int resid) {
        Toast.makeText(this, resid, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the screen directly instead of walking back through the WebView
        // history as Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a Back press before the views are bound. Otherwise each press goes
        // back one page until the history is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
