/*
 * Hosts an online payment page in a WebView and follows it until the order's outcome is known.
 * Every finished page goes to processPageLoading, which ignores the starting url. A redirect whose
 * trx parameter reports TIMEOUT, ERROR or CANCELLED returns the user to order editing after three
 * seconds. Any other page starts the fetchTask loop once, and that loop re-reads the task every
 * five seconds while it is pending. url, task, the views, myPrefs and requestHelper must be set
 * before onAfterViews runs.
 */
package com.sl.orderclient.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.norbelor.payment.v1.entity.PaymentStatus;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.EditOrderActivity;
import com.sl.orderclient.EditOrderActivity_;
import com.sl.orderclient.ProgressOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.exchanges.GetTaskDetailRequest;
import com.sl.orderclient.models.exchanges.GetTaskDetailResponse;
import com.sl.orderclient.models.exchanges.RevokeTaskRequest;
import com.sl.orderclient.models.exchanges.RevokeTaskResponse;
import com.sl.orderclient.utils.MyPrefs_;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PaymentPageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_TRX = "trx";
    public static String TAG = PaymentPageActivity.class.getName();

    /**
     * 3000 ms pause before leaving the page after a failed payment.
     */
    private static long REDIRECT_AFTER_FAILED_PAYMENT = TimeUnit.SECONDS.toMillis(3);
    /**
     * 5000 ms between task detail requests while the task is still pending.
     */
    private static long FETCH_DELAY = TimeUnit.SECONDS.toMillis(5);
    /**
     * Kérés során elküldött URL.
     */
    protected String url;

    protected Task task;

    protected WebView webView;

    protected Toolbar toolbar;

    protected ProgressBar progressBar;

    protected MyPrefs_ myPrefs;

    protected RequestHelper requestHelper;

    /**
     * Set on the first page that leaves the starting url, so the fetchTask loop is started once
     * per screen.
     */
    private boolean polling;

    /**
     * Success and error both lead to the edit screen, so a cancelled payment returns the user
     * there whatever the revoke request's outcome.
     */
    private RequestHelper.RequestCallback<RevokeTaskResponse> revokeTaskCallback =
            new RequestHelper.RequestCallback<RevokeTaskResponse>() {
                @Override
                public void successful(RevokeTaskResponse revokeTaskResponse) {
                    navigateToEditOrderActivity();
                }

                @Override
                public void handledError(String errorReason) {
                    navigateToEditOrderActivity();
                }
            };





    protected void onAfterViews() {
        toolbar.setNavigationOnClickListener(this);

        // onPageFinished hands each finished url to processPageLoading, including the starting
        // page, which processPageLoading ignores.
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                processPageLoading(url);
            }
        };

        webView.setWebViewClient(webViewClient);
    }


    @Override
    public void onClick(View view) {
        // Cancelling is offered only while the WebView still shows the starting URL. After
        // navigation starts, the toolbar button does nothing.
        if (url.equalsIgnoreCase(webView.getUrl())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.payment_page_cancel_payment)
                    .setNegativeButton(R.string.general_cancel, null)
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The revoke request sends the stored user id and the task id as JSON,
                            // and revokeTaskCallback then moves to the edit screen.
                            RevokeTaskRequest revokeTaskRequest = new RevokeTaskRequest();
                            revokeTaskRequest.setUserId(myPrefs.userId().get());
                            revokeTaskRequest.setTaskId(task.getId());

                            String param = new GsonBuilder().create().toJson(revokeTaskRequest);
                            requestHelper.sendHTTPPost(BeanLocator.getRevokeTaskUrl(), param,
                                    true, revokeTaskCallback, RevokeTaskResponse.class);
                        }
                    })
                    .show();
        }
    }

    private void navigateToEditOrderActivity() {
        // Passes the current task, which after a fetchTask success is the server's copy. finish
        // removes this screen, so the user does not come back to the payment page.
        Intent intent = EditOrderActivity_.intent(PaymentPageActivity.this)
                .task(task)
                .get();
        startActivityForResult(intent, EditOrderActivity.EDIT_TASK_REQUEST);
        finish();
    }

    private void processPageLoading(String url) {
        try {
            // The comparison ignores case, so a url differing from the starting one only in letter
            // case still counts as not having navigated.
            if (!this.url.equalsIgnoreCase(url)) {


                /**
                 * Ellenőrzés arra, hogy a rendszer visszairányította e a bankkártyás felületről a rendszert.
                 * Ennek akkor kell történnie, amikor a bank átnavigálja a felhasználót a mi oldalunkra, ez lehet sikeres,
                 * sikertelen, megszakított, stb.
                 */
                Uri uri = Uri.parse(url);
                String trx = uri.getQueryParameter(PARAM_TRX);

                if (trx != null) {
                    // trx is URL-safe Base64 holding a JSON object. Input that is not valid
                    // Base64, or JSON without status, throws into the catch below, so that page
                    // neither redirects nor starts polling. Example: status CANCELLED schedules
                    // the edit screen in 3000 ms and returns; any other status, or no trx at all,
                    // falls through to polling.
                    byte[] decodeValue = Base64.decode(trx.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);
                    String bodyValue = new String(decodeValue);
                    JSONObject jsonObject = new JSONObject(bodyValue);
                    String status = jsonObject.getString(PARAM_STATUS);

                    if (Arrays.asList(PaymentStatus.TIMEOUT.name(), PaymentStatus.ERROR.name(), PaymentStatus.CANCELLED.name()).contains(status)) {
                        /**
                         * Ha sikertelennek minősül a fizetés, akkor visszaküldi a felhasználót szerkesztő felületre,
                         * hogy ismét fizethessen
                         */
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToEditOrderActivity();
                            }
                        }, REDIRECT_AFTER_FAILED_PAYMENT);
                        return;
                    }
                }


                /**
                 * Ha a lapnavigáció eltér a kiinduló URL-től, a fizetés folyamatban van:
                 * a megrendelés állapotát lekérdezzük, amíg az el nem dől.
                 */
                // Later pages of the same payment find the order already being polled.
                if (polling) {
                    return;
                }
                polling = true;
                // Hides the navigation icon so no cancel button is offered while the order is
                // polled. onClick also declines once the WebView has left the starting url.
                toolbar.setNavigationIcon(null);
                progressBar.setVisibility(View.VISIBLE);
                Toast.makeText(this, R.string.payment_page_activity_payment_in_progress, Toast.LENGTH_SHORT).show();
                fetchTask();
            }
        } catch (Throwable th) {
            // Any failure here is only logged. The page stays open, and no redirect or polling
            // starts from it.
            Log.e(TAG, th.getMessage());
        }
    }

    private void fetchTask() {
        GetTaskDetailRequest getTaskDetailRequest = new GetTaskDetailRequest();
        getTaskDetailRequest.setTaskId(task.getId());
        requestHelper.sendHTTPPost(BeanLocator.getTaskDetailedDataUrl(), new GsonBuilder().create().toJson(getTaskDetailRequest),
                true, new RequestHelper.RequestCallback<GetTaskDetailResponse>() {
                    @Override
                    public void successful(GetTaskDetailResponse getTaskDetailResponse) {
                        // The task is replaced with the server's copy, so a later move to the edit
                        // screen carries the fresh data.
                        task = getTaskDetailResponse.getTask();

                        if (TaskState.revoked.equals(task.getState())) {
                            navigateToEditOrderActivity();

                        } else if (TaskState.pending.equals(task.getState())) {
                            // Schedules the next request 5000 ms later for as long as the server
                            // reports pending.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A destroyed screen polls no more.
                                    if (!isDestroyed()) {
                                        fetchTask();
                                    }
                                }
                            }, FETCH_DELAY);

                        } else {
                            // Any state other than revoked or pending counts as decided. preorder
                            // is true when the task has an exposition.
                            Intent intent = ProgressOrderMapActivity_
                                    .intent(PaymentPageActivity.this)
                                    .initTask(getTaskDetailResponse.getTask())
                                    .preorder(task.getExposition() != null)
                                    .get();
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void handledError(String errorReason) {
                        // A failed detail request ends polling and sends the user back to editing.
                        navigateToEditOrderActivity();
                    }
                }, GetTaskDetailResponse.class);

    }

    @Override
    public void onBackPressed() {
        // Because super is not called, back never leaves this screen and only shows this toast.
        Toast.makeText(this, R.string.payment_page_activity_order_in_progress, Toast.LENGTH_SHORT).show();
    }
}
