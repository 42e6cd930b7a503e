/*
 * Name step of registration: checks both name fields, stores the trimmed names in the shared
 * dataRequest and opens the password screen with it, without posting anything to the backend.
 */
package com.sl.orderclient.multireg;

import android.widget.EditText;

import com.google.android.gms.common.util.Strings;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.CommonFunctions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.reg_name_layout)
public class RegNameActivity extends AbstractRegActivity {

    private static final String LOG_TAG = RegNameActivity.class.getSimpleName();

    @ViewById(R.id.first_name_input)
    protected EditText firstNameInput;

    @ViewById(R.id.last_name_input)
    protected EditText lastNameInput;

    /**
     * Used only to prefill the inputs in afterViews when non-blank.
     */
    protected String firstName;

    protected String lastName;

    @Override
    protected String getCurrentStep() {
        return AbstractRegActivity.STEP_USER_DATA_SEND;
    }

    @AfterViews
    protected void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reg_name_title);

        if (!Strings.isEmptyOrWhitespace(firstName)) {
            firstNameInput.setText(firstName);
        }
        if (!Strings.isEmptyOrWhitespace(lastName))  {
            lastNameInput.setText(lastName);
        }
    }

    @Click(R.id.name_next)
    protected void next() {
        // When the check on both inputs fails, the user sees a message and stays on this screen.
        if (!CommonFunctions.checkFieldsNotEmpty(firstNameInput, lastNameInput)) {
            message.setText(R.string.regallfieldsneeded);
            return;
        }

        // A screen started without dataRequest builds one with step user_data_send and the
        // registration id from lastResponse.
        if (dataRequest == null) {
            dataRequest = createRequest();
        }
        dataRequest.setFirstName(firstNameInput.getText().toString().trim());
        dataRequest.setLastName(lastNameInput.getText().toString().trim());

        // Both the collected data and the last reply go forward, so the next screen receives the
        // names and the registration id.
        RegPasswordActivity_.intent(this)
                .dataRequest(dataRequest)
                .lastResponse(lastResponse)
                .start();
    }
}
