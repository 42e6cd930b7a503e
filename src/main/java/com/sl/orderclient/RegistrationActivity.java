/*
 * Shows the sign-up form for a new account and sends it to the server. It then logs the new user
 * in with the same email and password. The views and helper objects are assigned by the
 * RegistrationActivity_ subclass before onAfterViews runs, so every method here expects them to be
 * set. performRegister checks the fields, posts a RegisterRequest as JSON, and on success
 * registerResponseHandler stores the email and newsletter choice in preferences before starting
 * the login request. loginResponseHandler passes the login result to LoginHelper. A progress
 * dialog covers both requests and is hidden in each request's finallyRequest callback.
 */
package com.sl.orderclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.functions.LoginHelper;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.HolaUser;
import com.sl.orderclient.models.exchanges.GetLoginResponse;
import com.sl.orderclient.models.exchanges.RegisterRequest;
import com.sl.orderclient.models.exchanges.RegisterResponse;
import com.sl.orderclient.utils.BasicParamsBean;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader;

import java.util.Locale;

public class RegistrationActivity extends AppCompatActivity {

	private static final String LOG_TAG = RegistrationActivity.class.getSimpleName();

	protected EditText emailTF;

	protected EditText repEmailTF;

	protected EditText passTF;

	protected EditText repPassTF;

	protected EditText firstNameTF;

	protected EditText lastNameTF;

	protected EditText phoneNumberTF;

	protected TextView tv_terms;

	protected CheckBox cb_terms;

	protected TextView privacyStatementTV;

	protected CheckBox cb_gdpr;

	protected CheckBox cbNewsletter;

	protected Toolbar toolbar;

	private ProgressDialog progress;

	protected RequestHelper requestHelper;

	protected MaintenanceChecker maintenanceChecker;

	protected LoginHelper loginHelper;

	protected ParamsDownloader paramsDownloader;

	protected BasicParamsBean basicParamsBean;

	protected MyPrefs_ myPrefs;

	/**
	 * Runs each time the screen returns to the foreground, so the maintenance check and the
	 * privacy-statement link are refreshed on each visit. If the privacy URL cannot be loaded, the
	 * error dialog closes the screen, because registration cannot go on without that link.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		maintenanceChecker.checkMaintenance();

		basicParamsBean.downloadPrivacyStatementUrl(privacyStatementTV, new Runnable() {
			@Override
			public void run() {
				showRegistrationErrorDialog();
			}
		});
	}

	/**
	 * Must run after the views are bound, since it uses toolbar and tv_terms. The terms page
	 * follows the device language: a locale whose ISO3 code is "hun" gets SERVER_URL +
	 * "/kliens/taxi4_term_hu.html", and every other language gets the "_en" page. The HTML link
	 * text is made clickable through LinkMovementMethod.
	 */
	protected void onAfterViews() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String iso3Lang = Locale.getDefault().getISO3Language();
		String termsUrl;
		if (iso3Lang.equalsIgnoreCase("hun")) {
			termsUrl = BuildConfig.SERVER_URL + "/kliens/taxi4_term_hu.html";
		} else {
			termsUrl = BuildConfig.SERVER_URL + "/kliens/taxi4_term_en.html";
		}

		tv_terms.setText(Html.fromHtml(getResources().getString(R.string.terms_and_conditions_link, termsUrl)));
		tv_terms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	protected void onClickRegisterButton() {
		performRegister();
	}

	protected void onClickBackToLoginButton() {
		onBackPressed();
	}

	/**
	 * Adds a register action that always shows in the toolbar with its text and does the same
	 * thing as the register button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem registerMenuItem = menu.add(R.string.register);
		registerMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		registerMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				performRegister();
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like the back key. The item is still passed to the
		// superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismisses a dialog that is still showing so its window does not outlive the destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress!=null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * Does nothing unless validateFields passes. The email is trimmed and lower-cased, and the
	 * other text fields are trimmed before they are sent. The request also carries the device id
	 * and the ISO3 language code.
	 */
	protected void performRegister() {
		if (validateFields()) {
			showProgressDialog(true, getString(R.string.wait), getString(R.string.sending));
			String email = emailTF.getText().toString().trim().toLowerCase();
			HolaUser holaUser = new HolaUser();
			holaUser.setEmail(email);
			holaUser.setPassword(passTF.getText().toString().trim());
			holaUser.setTelephone(phoneNumberTF.getText().toString().trim());
			holaUser.setActive(true);
			holaUser.setFirstName(firstNameTF.getText().toString().trim());
			holaUser.setLastName(lastNameTF.getText().toString().trim());
			holaUser.setNewsletters(cbNewsletter.isChecked());
			RegisterRequest registerRequest = new RegisterRequest();
			registerRequest.setUser(holaUser);
			registerRequest.setUniqueCode(CommonFunctions.getDeviceId(this));
			registerRequest.setLang(Locale.getDefault().getISO3Language());
			requestHelper.sendHTTPPost(BeanLocator.getRegisterUrl(), new GsonBuilder().create().toJson(registerRequest), false,
					new RequestHelper.RequestCallback<RegisterResponse>() {
						@Override
						public void communicationError() {
							showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
						}

						@Override
						public void networkError() {
							showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
						}

						@Override
						public void handledError(String errorReason) {
							Log.d(LOG_TAG, String.format("errorReason: %s", errorReason));
							// Known server reasons get their own message: a duplicate phone number
							// gets a dialog, and a duplicate email gets a toast. Any other reason
							// falls back to the generic internal-error toast.
							switch (errorReason) {
								case "user_telephone_exists": {
									showValidataionMessage(R.string.alreadyregistered_phone);
								}
								break;
								case "taxi_email_exists": {
									showToast(getString(R.string.alreadyregistered), Toast.LENGTH_LONG);
								}
								break;
								default: {
									showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
								}
							}
						}

						@Override
						public void successful(RegisterResponse response) {
							// Skips UI work once the activity is finishing, so no dialog or
							// follow-up request is started for a screen that is closing.
							if (isFinishing()) return;
							registerResponseHandler(response);
						}

						@Override
						public void finallyRequest() {
							if (isFinishing()) return;
							showProgressDialog(false);
						}
					}, RegisterResponse.class);
		}
	}

	/**
	 * The response body is not read. Success alone triggers the login with the same trimmed,
	 * lower-cased email and the trimmed password, and the email and newsletter flag are saved
	 * first.
	 */
	protected void registerResponseHandler(RegisterResponse registerResponse) {
		String email = emailTF.getText().toString().trim().toLowerCase();
		String password = passTF.getText().toString().trim();
		myPrefs.loginEmail().put(email);
		myPrefs.newsletter().put(cbNewsletter.isChecked());
		loginHelper.loginRequest(email, password, new RequestHelper.RequestCallback<GetLoginResponse>() {
			@Override
			public void communicationError() {
				showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
			}

			@Override
			public void networkError() {
				showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
			}

			@Override
			public void handledError(String errorReason) {
				loginHelper.standardErrorHandler(errorReason);
			}

			@Override
			public void successful(GetLoginResponse response) {
				if (isFinishing()) return;
				loginResponseHandler(response);
			}

			@Override
			public void finallyRequest() {
				if (isFinishing()) return;
				showProgressDialog(false);
			}
		});
	}

	protected void loginResponseHandler(GetLoginResponse getLoginResponse) {
		String email = emailTF.getText().toString().trim();
		String password = passTF.getText().toString().trim();
		loginHelper.standardLoginResponseHandler(getLoginResponse, email, password, true);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one dialog at a
	 * time. A password must be at least six characters long: "abc12" (5) is rejected and "abc123"
	 * passes. Both the terms checkbox and the GDPR checkbox must be ticked.
	 */
	private boolean validateFields() {
		if (!CommonFunctions.checkFieldsNotEmpty(emailTF, repEmailTF, passTF, repPassTF, firstNameTF, lastNameTF, phoneNumberTF)) {
			showValidataionMessage(R.string.regallfieldsneeded);
			return false;
		}

		String email = emailTF.getText().toString();
		if (!CommonFunctions.isValidEmail(email)) {
			showValidataionMessage(R.string.reginvalidemail);
			return false;
		}

		if (!repEmailTF.getText().toString().equals(email)) {
			showValidataionMessage(R.string.regemailnomatch);
			return false;
		}

		if (passTF.getText().length() < 6) {
			showValidataionMessage(R.string.regpassshort);
			return false;
		}

		if (!passTF.getText().toString().equals(repPassTF.getText().toString())) {
			showValidataionMessage(R.string.regpassnomatch);
			return false;
		}

		if (!cb_terms.isChecked()) {
			showValidataionMessage(R.string.termsneeded);
			return false;
		}

		if (!cb_gdpr.isChecked()) {
			showValidataionMessage(R.string.gdprneeded);
			return false;
		}

		return true;
	}

	protected void showValidataionMessage(int stringId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.regfailed)
				.setMessage(stringId)
				.setIcon(android.R.drawable.ic_dialog_alert);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	protected void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	/**
	 * title is read only when show is true. It then needs at least two entries, the dialog title
	 * and the message, or title[1] throws. Any dialog already showing is dismissed first, so at
	 * most one is tracked in progress. The new dialog is indeterminate and can be cancelled.
	 */
	protected void showProgressDialog(boolean show, String... title) {
		if (show) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			progress = ProgressDialog.show(this, title[0], title[1],
					true, true);
		} else {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	/**
	 * Pressing OK closes the whole activity, not just the dialog.
	 */
	protected void showRegistrationErrorDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.general_attention)
				.setMessage(R.string.registration_error)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
				).show();
	}
}
