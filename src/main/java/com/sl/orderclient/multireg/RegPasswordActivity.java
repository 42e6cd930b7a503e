/*
 * Registration step that takes a password twice and requires both fields to be filled and equal
 * after trimming. It then stores the password in the shared request and opens the terms screen,
 * passing the request and the last response. Values held in the password fields are copied back
 * into the inputs once the views exist.
 */
package com.sl.orderclient.multireg;

import android.widget.EditText;

import com.google.android.gms.common.util.Strings;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.CommonFunctions;

public class RegPasswordActivity
    extends AbstractRegActivity {

  private static final String LOG_TAG = RegEmailActivity.class.getSimpleName();

  protected String password;
  protected String repPassword;

  protected EditText passwordInput;
  protected EditText passwordRepeatInput;

  protected void afterViews() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.reg_password_title);

    // Prefills only when the field has visible text, so a null or blank restored value leaves the
    // input as it was inflated.
    if (!Strings.isEmptyOrWhitespace(password)) {
      passwordInput.setText(password);
    }
    if (!Strings.isEmptyOrWhitespace(repPassword)) {
      passwordRepeatInput.setText(repPassword);
    }
  }

  @Override
  protected String getCurrentStep() {
    return AbstractRegActivity.STEP_USER_DATA_SEND;
  }

  protected void next() {
    if (!CommonFunctions.checkFieldsNotEmpty(passwordInput, passwordRepeatInput)) {
      message.setText(R.string.regallfieldsneeded);
      return;
    }

    // Trimming happens before the comparison, so "secret " and "secret" are equal, and the trimmed
    // form is what gets stored.
    password = passwordInput.getText().toString().trim();
    repPassword = passwordRepeatInput.getText().toString().trim();

    if (!password.equals(repPassword)) {
      message.setText(R.string.passwords_not_match);
      return;
    }

    // Nothing is sent here. The password travels to the next screen inside dataRequest as an
    // intent extra, along with lastResponse.
    dataRequest.setPassword(password);

    RegTermsActivity_.intent(this)
        .dataRequest(dataRequest)
        .lastResponse(lastResponse)
        .start();
  }
}
