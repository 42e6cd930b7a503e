/*
 * Email step of registration: reads the email field, rejects an invalid address inline and
 * otherwise sends a request for step email_send through the shared post routine, which navigates
 * on the reply.
 */
package com.sl.orderclient.multireg;

import android.widget.EditText;

import com.google.android.gms.common.util.Strings;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.models.exchanges.MultiStepRegisterRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.reg_email_layout)
public class RegEmailActivity extends AbstractRegActivity {

    private static final String LOG_TAG = RegEmailActivity.class.getSimpleName();

    @ViewById(R.id.reg_email_text)
    protected EditText emailInput;

    /**
     * Kept in saved state, so a recreated screen refills the field from it in afterViews.
     */
    @InstanceState
    protected String email;

    @Override
    protected String getCurrentStep() {
        return AbstractRegActivity.STEP_EMAIL_SEND;
    }

    @AfterViews
    protected void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reg_email_title);

        if (!Strings.isEmptyOrWhitespace(email)) {
            emailInput.setText(email);
        }
    }

    @Click(R.id.email_next)
    protected void next() {
        // Stored trimmed before validation, so even a rejected entry survives recreation.
        email = emailInput.getText().toString().trim();

        if (!CommonFunctions.isValidEmail(email)) {
            message.setText(R.string.reginvalidemail);
            return;
        }

        // The request carries this screen's step and the registration id taken from lastResponse.
        final MultiStepRegisterRequest request = createRequest();
        request.setEmail(email);

        postMultiStepRequest(request);
    }
}
