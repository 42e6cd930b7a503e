/*
 * Final registration screen: it shows a terms link in the device language and has basicParamsBean
 * load the privacy statement into its view. It requires both the terms switch and the GDPR switch
 * to be on before it posts dataRequest with the newsletter choice.
 */
package com.sl.orderclient.multireg;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sl.orderclient.BuildConfig;
import com.sl.orderclient.R;
import com.sl.orderclient.utils.BasicParamsBean;

import java.util.Locale;

public class RegTermsActivity extends AbstractRegActivity {

    private static final String LOG_TAG = RegTermsActivity.class.getSimpleName();
    protected TextView tv_terms;
    protected SwitchMaterial cbTerms;
    protected TextView privacyStatementTV;
    protected SwitchMaterial cbGdpr;
    protected SwitchMaterial cbNewsletter;
    protected BasicParamsBean basicParamsBean;

    protected void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reg_last_steps);
        String link;
        // Only the ISO 639-2 code "hun" selects the Hungarian page. Every other locale gets the
        // English one.
        if(Locale.getDefault().getISO3Language().equalsIgnoreCase("hun")) {
            link = BuildConfig.SERVER_URL + "/client/term_hu.html";
        } else {
            link = BuildConfig.SERVER_URL + "/client/term_en.html";
        }
        // The link is formatted into the HTML string resource. LinkMovementMethod is what makes
        // the resulting anchor clickable.
        tv_terms.setText(Html.fromHtml(getResources().getString(R.string.terms_and_conditions_link, link)));
        tv_terms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The failure callback may run off the main thread, so it posts the message update with
        // runOnUiThread.
        basicParamsBean.downloadPrivacyStatementUrl(privacyStatementTV, () -> runOnUiThread(() -> message.setText(R.string.registration_error)));
    }

    protected void next() {
        StringBuilder sb = new StringBuilder();

        if (!cbTerms.isChecked()) {
            sb.append(getString(R.string.termsneeded));
        }

        if (!cbGdpr.isChecked()) {
            // The newline is added only when the terms text came first. With both switches off the
            // result is "termsneeded\ngdprneeded".
            sb.append(cbTerms.isChecked() ? "" : "\n");
            sb.append(getString(R.string.gdprneeded));
        }

        if (sb.length() > 0) {
            this.message.setText(sb.toString());
            return;
        }

        // dataRequest arrives through extras or saved state and is sent with only the newsletter
        // flag changed.
        dataRequest.setNewsletters(cbNewsletter.isChecked());
        postMultiStepRequest(dataRequest);
    }

    @Override
    protected String getCurrentStep() {
        return AbstractRegActivity.STEP_USER_DATA_SEND;
    }
}
