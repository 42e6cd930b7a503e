/*
 * A dialog form that either registers a new payment card or edits the billing address of an
 * existing one. Which of the two it does depends on whether a PaymentCard argument was supplied.
 * onAfterViews fills the form and shows either the password group for registering or the update
 * group for editing. The country comes from a CountryPicker and is kept as an ISO code in
 * selectedCountry, which survives recreation. The register and save buttons validate the text
 * fields, build a CardRegistrationRequest from them and pass it to the host. Registering casts
 * getActivity() to PaymentCardListActivity and saving casts it to PaymentCardDetailActivity, so
 * each mode must be shown from that activity.
 */
package com.sl.orderclient.payment.card;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.util.Strings;
import com.google.android.material.button.MaterialButton;
import com.norbelor.payment.v2.response.PaymentCard;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.listeners.OnCountryPickerListener;
import com.sl.orderclient.R;
import com.sl.orderclient.models.exchanges.CardRegistrationRequest;
import com.sl.orderclient.models.exchanges.CardUpdateRequest;
import com.sl.orderclient.utils.MyPrefs_;

import java.util.Locale;
import java.util.Objects;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.card_register_update_layout)
public class PaymentCardDialog extends DialogFragment implements OnCountryPickerListener,
	CompoundButton.OnCheckedChangeListener {

	/**
	 * PaymentCardListActivity uses this as the fragment-manager tag when it shows the dialog.
	 */
	public static String TAG = PaymentCardDialog.class.getName();

	@ViewById(R.id.toolbar)
	protected Toolbar toolbar;

	@ViewById(R.id.country_value)
	protected MaterialButton countryValueButton;

	@ViewById(R.id.zip_value)
	protected EditText zipText;

	@ViewById(R.id.state_value)
	protected EditText stateText;

	@ViewById(R.id.city_value)
	protected EditText cityText;

	@ViewById(R.id.address_value)
	protected EditText addressText;

	@ViewById(R.id.register_layout)
	protected ViewGroup passwordGroup;

	@ViewById(R.id.card_password)
	protected EditText passwordText;

	@ViewById(R.id.card_rep_password)
	protected EditText passwordRepText;

	@ViewById(R.id.update_card_layout)
	protected ViewGroup updateGroup;

	@ViewById(R.id.privacy_statement_text)
	protected TextView privacyStatementText;

	@ViewById(R.id.privacy_statement_switch)
	protected SwitchCompat privacyStatementSwitch;

	@ViewById(R.id.card_form_register)
	protected MaterialButton registerBtn;

	@Pref
	protected MyPrefs_ myPrefs;

	/**
	 * Null means register mode; non-null means update mode, and save() then needs its card id.
	 */
	@FragmentArg
	protected PaymentCard paymentCard;

	/**
	 * ISO country code sent as the request's country. It is set by onAfterViews or onSelectCountry
	 * and kept across recreation under the key "selectedCountry".
	 */
	@InstanceState
	protected String selectedCountry;

	private CountryPicker countryPicker;

	@AfterViews
	protected void onAfterViews() {
		// The picker is given this fragment as listener, so a choice made in its dialog arrives in
		// onSelectCountry.
		countryPicker = new CountryPicker.Builder().with(getContext())
												   .listener(this)
												   .build();
		Country defaultCountry = null;
		if (paymentCard != null) {
			// A card with a blank stored country code falls back to the device locale, which is
			// the same default as register mode.
			if (!Strings.isEmptyOrWhitespace(paymentCard.getCountryCode())) {
				defaultCountry = countryPicker.getCountryByISO(paymentCard.getCountryCode());
			} else {
				defaultCountry = countryPicker.getCountryByLocale(Locale.getDefault());
			}
			zipText.setText(paymentCard.getZip());
			stateText.setText(paymentCard.getState());
			cityText.setText(paymentCard.getCity());
			addressText.setText(paymentCard.getAddress());
			// The visibility of passwordGroup also acts as the mode flag: cardRegisterAction
			// checks it to decide whether the password fields must be validated.
			passwordGroup.setVisibility(View.GONE);
			updateGroup.setVisibility(View.VISIBLE);
		} else {
			// Only register mode hooks the privacy switch, so the register button's enabled state
			// follows the switch from then on.
			privacyStatementSwitch.setOnCheckedChangeListener(this);
			defaultCountry = countryPicker.getCountryByLocale(Locale.getDefault());
			passwordGroup.setVisibility(View.VISIBLE);
			updateGroup.setVisibility(View.GONE);
			// The link comes from preferences with a fixed fragment appended. It is put into the
			// string resource and rendered as HTML, and the movement method set below makes the
			// link clickable.
			String privacyLink = myPrefs.privacyStatementLink().get() + "#otpmobilcrd";
			privacyStatementText.setText(
				Html.fromHtml(getResources().getString(R.string.card_registration_privacy_statement, privacyLink))
			);
			privacyStatementText.setMovementMethod(LinkMovementMethod.getInstance());

		}
		// A country restored from saved state (in onCreate, before this runs) wins over the
		// default. The picker may find no country for the code or locale. In that case the button
		// keeps its layout text and selectedCountry is left unchanged.
		if (selectedCountry != null) {
			defaultCountry = countryPicker.getCountryByISO(selectedCountry);
		}
		if (defaultCountry != null) {
			countryValueButton.setText(defaultCountry.getName());
			countryValueButton.setIcon(getContext().getDrawable(defaultCountry.getFlag()));
			selectedCountry = defaultCountry.getCode();
		}
	}


	/**
	 * The window is resized on every resume so the dialog fills the screen rather than wrapping
	 * its content.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Get existing layout params for the window
		ViewGroup.LayoutParams params = getDialog().getWindow()
												   .getAttributes();
		// Assign window properties to fill the parent
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow()
				   .setAttributes((WindowManager.LayoutParams) params);
	}

	@Click(R.id.card_form_register)
	protected void cardRegisterAction() {
		// Zip, city and address are required and state is optional; the two password fields are
		// added only in register mode.
		EditText[] validateFields = {zipText, cityText, addressText};
		if (passwordGroup.getVisibility() == View.VISIBLE) {
			validateFields = new EditText[]{zipText, cityText, addressText, passwordText, passwordRepText};
		}
		if (!validateFields(passwordGroup.getVisibility() == View.VISIBLE, validateFields)) {
			return;
		}
		// The dialog stays open here; PaymentCardListActivity dismisses it only after the server
		// accepts the registration.
		CardRegistrationRequest request = getCardRegistrationRequest();
		((PaymentCardListActivity) getActivity()).onRegisterDialogComplete(request);
	}

	/**
	 * Every value is trimmed. save() reuses the same request, wrapped with the card id in a
	 * CardUpdateRequest.
	 */
	private CardRegistrationRequest getCardRegistrationRequest() {
		CardRegistrationRequest request = new CardRegistrationRequest();
		request.setAddress(addressText.getText().toString().trim());
		request.setCity(cityText.getText().toString().trim());
		request.setCountry(selectedCountry);
		request.setState(stateText.getText().toString().trim());
		request.setZip(zipText.getText().toString().trim());
		request.setPassword(passwordText.getText().toString().trim());
		return request;
	}

	/**
	 * Every empty field gets an error mark instead of stopping at the first one, so the user sees
	 * all of them at once. The check is on raw length, so a field holding only spaces passes.
	 * Password rules are checked only once all fields are filled. For example, "abc" fails the
	 * length rule, while "abcd" against a repeat of "abce" fails the match rule.
	 */
	private boolean validateFields(boolean isPasswordNeeded, EditText... editTexts) {
		boolean result = true;

		for (EditText editText : editTexts) {
			if (editText.length() == 0) {
				result = false;
				editText.setError(
					getString(R.string.myecheque_value_not_specified)
				);
			}
		}
		// A password of fewer than 4 characters is rejected before the two entries are compared.
		if (result && isPasswordNeeded && passwordText.getText().length() < 4) {
			passwordText.setError(getString(R.string.cardSecretValidation));
			return false;
		} else if (result && isPasswordNeeded && !Objects.equals(passwordText.getText().toString(),
																  passwordRepText.getText().toString())) {
			passwordRepText.setError(getString(R.string.passwords_not_match));
			result = false;
		}
		return result;
	}

	@Click(R.id.country_value)
	protected void showCountrySelect() {
		// The picker's dialog needs an AppCompatActivity host.
		countryPicker.showDialog((AppCompatActivity) getActivity());
	}

	/**
	 * Both cancel handlers just dismiss the dialog and send nothing.
	 */
	@Click(R.id.card_register_cancel)
	protected void cancel() {
		dismiss();
	}

	@Click(R.id.card_save_cancel)
	protected void cancelSave() {
		dismiss();
	}

	/**
	 * Password fields are skipped because update mode hides them.
	 */
	@Click(R.id.card_form_save)
	protected void save() {
		EditText[] validateFields = {zipText, cityText, addressText};
		if (validateFields(false, validateFields)) {
			CardUpdateRequest request =
				new CardUpdateRequest(paymentCard.getCardId(), getCardRegistrationRequest());
			((PaymentCardDetailActivity) getActivity()).onUpdateDialogComplete(request);
		}
	}


	/**
	 * Does the same as the default-country path in onAfterViews: the button shows the name and
	 * flag, and the code is stored for the request.
	 */
	@Override
	public void onSelectCountry(Country country) {
		countryValueButton.setText(country.getName());
		countryValueButton.setIcon(getContext().getDrawable(country.getFlag()));
		selectedCountry = country.getCode();
	}

	/**
	 * The register button is enabled only while the privacy statement switch is on.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		registerBtn.setEnabled(isChecked);
	}

	/**
	 * Opens the information URL from a string resource in whatever app handles ACTION_VIEW.
	 */
	@Click({R.id.card__registration_simplepay_logo})
	protected void onSavedCardSimplePayLogoClick() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.online_payment_simple_information))));
	}
}
