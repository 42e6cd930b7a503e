/*
 * Registration step for a phone number. The input defaults to Hungary when empty, and the next
 * button is enabled only while the number is valid. Pressing next builds a request with that
 * number and posts it as this step.
 */
package com.sl.orderclient.multireg;

import android.widget.Button;

import com.google.android.gms.common.util.Strings;
import com.sl.orderclient.R;
import com.sl.orderclient.models.exchanges.MultiStepRegisterRequest;

import net.rimoto.intlphoneinput.IntlPhoneInput;

public class RegPhoneNumberActivity
    extends AbstractRegActivity {

  private static final String LOG_TAG = RegPhoneNumberActivity.class.getSimpleName();

  protected IntlPhoneInput phoneInput;
  protected Button phoneNextButton;
  protected String phoneNumber;

  protected void afterViews() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.phone_number_title);

    // Sets the country shown when the input is empty to the ISO code for Hungary.
    phoneInput.setEmptyDefault("HU");
    if (!Strings.isEmptyOrWhitespace(phoneNumber)) {
      phoneInput.setNumber(phoneNumber);
    }

    // When the number turns valid, the message is cleared only if it still shows the
    // invalid-number text, so messages set elsewhere stay.
    phoneInput.setOnValidityChange((numberField, isValid) -> {
      if (!isValid) {
        message.setText(R.string.phone_number_invalid);
      } else if (getString(R.string.phone_number_invalid).equals(message.getText().toString())) {
        message.setText("");
      }
      phoneNextButton.setEnabled(isValid);
    });
  }

  @Override
  protected String getCurrentStep() {
    return AbstractRegActivity.STEP_PHONE_NUMBER_SEND;
  }

  protected void onNext() {
    MultiStepRegisterRequest request = createRequest();
    // The number is read from the input widget, not from the phoneNumber field.
    request.setPhoneNumber(phoneInput.getNumber());

    postMultiStepRequest(request);
  }
}
