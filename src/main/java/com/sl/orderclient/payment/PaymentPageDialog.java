/*
 * Dialog fragment that shows a payment page in a WebView with a close button. The button stays
 * hidden until a finished page carries a trx query parameter, or until an error was received since
 * the previous page finished. Closing dismisses the dialog and reports the outcome to the
 * PaymentProcessListener, and without a listener a close does nothing. The views, initialUrl and
 * the listener must be set before onAfterViews runs.
 */
package com.sl.orderclient.payment;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sl.orderclient.R;
import com.sl.orderclient.models.exchanges.OrderClientPaymentRequest;

import org.apache.commons.lang3.StringUtils;

public class PaymentPageDialog extends DialogFragment {
    public static String TAG = PaymentPageDialog.class.getName();
    private static final String PARAM_TRX = "trx";


    protected WebView webView;

    protected ImageButton closeButton;

    protected Toolbar toolbar;

    /**
     * REST metódusok kezelője
     */
    protected PaymentRequestService paymentRequestService;

    protected OrderClientPaymentRequest paymentRequest;

    protected String initialUrl;

    private PaymentProcessListener paymentProcessListener;



    protected void onAfterViews() {
        webView.loadUrl(initialUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient webViewClient = new CustomWebViewClient();
        webView.setWebViewClient(webViewClient);
        closeButton.setVisibility(View.INVISIBLE);

        // Back presses and outside touches cannot dismiss the dialog, which leaves the close
        // button as the user's way out.
        setCancelable(false);
    }

    public void onClickCloseButton() {
        closeDialog(false);
    }

    public void closeDialog(boolean interruptedPayment) {
        FragmentActivity activity = getActivity();
        // With a detached fragment or a finishing activity, the call ends with nothing shown or
        // dismissed.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (getPaymentProcessListener() != null) {
            if (interruptedPayment) {
                Toast.makeText(activity, R.string.payment_page_interrupted_payment, Toast.LENGTH_SHORT).show();
            }
            dismissAllowingStateLoss();
            // The flag is inverted: the close button passes false, so the listener receives true.
            getPaymentProcessListener().onEndPaymentEvent(!interruptedPayment);
        }
    }


    public PaymentProcessListener getPaymentProcessListener() {
        return paymentProcessListener;
    }

    public void setPaymentProcessListener(PaymentProcessListener paymentProcessListener) {
        this.paymentProcessListener = paymentProcessListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getPaymentProcessListener() != null) {
            getPaymentProcessListener().onDialogDismiss();
        }
    }


    protected void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    @Override
    public int getTheme() {
        return R.style.rounded_corner_dialog;
    }

    class CustomWebViewClient extends WebViewClient {

        private Integer recentErrorCode;


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            Uri uri = Uri.parse(url);

            // && binds tighter than ||, so the button shows for a url with trx, or whenever an
            // error was recorded since the last finished page.
            if (uri != null && uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains(PARAM_TRX) || recentErrorCode != null) {
                setCloseButtonVisibility(View.VISIBLE);
            } else {
                setCloseButtonVisibility(View.INVISIBLE);
            }

            // Cleared after each finished page, so a recorded error affects only the next one.
            recentErrorCode = null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Errors whose description mentions ERR_BLOCKED_BY_CSP are not recorded and so never
            // reveal the close button.
            if (StringUtils.contains(description, "ERR_BLOCKED_BY_CSP")) {
                return;
            }

            recentErrorCode = errorCode;

        }
    }
}
