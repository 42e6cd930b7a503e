/*
 * A login screen with email and password fields, a remember-credentials checkbox, a
 * forgot-password dialog, a link to registration and the app version. onCreate wires the views,
 * restores typed text, starts an asynchronous version-status check and slides the flipper to its
 * next child. onResume shows a message for an invalid session, checks the maintenance endpoint
 * until it reports maintenance, and fills empty fields from the stored preferences. Login and
 * forgot-password requests show a progress dialog and close it in their finallyRequest callbacks.
 * The maintenance flag also stops the forgot-password dialog from opening.
 */
package com.sl.orderclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.functions.LoginHelper;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.ForgotPasswordRequest;
import com.sl.orderclient.models.exchanges.ForgotPasswordResponse;
import com.sl.orderclient.models.exchanges.GetLoginResponse;
import com.sl.orderclient.models.exchanges.VersionStatusRequest;
import com.sl.orderclient.models.exchanges.VersionStatusResponse;
import com.sl.orderclient.utils.BasicParamsBean;
import com.sl.orderclient.utils.MyPrefs_;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class LoginActivity
        extends FragmentActivity {

    /**
     * Tag for the version-lookup error and the version-status handledError log lines.
     */
    private static final String LOG_TAG = LoginActivity.class.getSimpleName();

    /**
     * Sends the version-status and forgot-password JSON posts and reports back through
     * RequestCallback.
     */
    protected RequestHelper requestHelper;
    protected BasicParamsBean basicParamsBean;
    /**
     * Sends the login request and handles its errors and successful responses for this screen.
     */
    protected LoginHelper loginHelper;

    // Components
    private EditText emailTF;
    private EditText passTF;
    private TextView versionTextView;
    private ProgressDialog progress;
    private ViewFlipper flipper;
    private CheckBox rememberCB;
    /**
     * Source of the stored login email and password and the company phone number.
     */
    protected MyPrefs_ myPrefs;

    // State
    protected boolean maintenance;
    /**
     * When true, onResume shows the invalid-session toast on every resume.
     */
    protected boolean invalidSession = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        // Components
        emailTF = (EditText) findViewById(R.id.loginemailTF);
        passTF = (EditText) findViewById(R.id.loginpassTF);
        // Enter on the password field submits. Checking only ACTION_DOWN stops the key-up of the
        // same press from submitting a second time, and returning true consumes the key.
        passTF.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performLogin();
                    return true;
                }
                return false;
            }
        });
        // Restores text kept by onSaveInstanceState. onResume fills only empty fields, so restored
        // text wins over the stored preferences.
        if (savedInstanceState != null) {
            emailTF.setText(savedInstanceState.getString("email"));
            emailTF.clearFocus();
            passTF.setText(savedInstanceState.getString("password"));
            passTF.clearFocus();
        }

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        rememberCB = (CheckBox) findViewById(R.id.remembercredCB);
        versionTextView = findViewById(R.id.login_version_text_view);

        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performLogin();
            }
        });

        Button goRegisterBtn = (Button) findViewById(R.id.goRegisterBtn);
        goRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goRegister();
            }
        });

        Button forgotPasswordBtn = (Button) findViewById(R.id.forgotPasswordBtn);
        forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // During maintenance the dialog never opens and no reset request is sent.
                if (maintenance) {
                    showMaintenanceMessage();
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.pleaseemail);

                // Create EditText
                final EditText input = new EditText(LoginActivity.this);
                // Starts the dialog with whatever is already typed in the login email field.
                input.setText(emailTF.getText().toString());
                input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                alert.setView(input);

                alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is read before dismiss and passed on untrimmed, unlike the
                        // login values.
                        String email = input.getText().toString();
                        dialog.dismiss();
                        performForgotPassword(email);
                    }
                });

                alert.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        // Tapping the logo hides the keyboard, but only when an EditText has focus.
        findViewById(R.id.iv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide keyboard
                View viewFocus = LoginActivity.this.getCurrentFocus();
                if (viewFocus != null && viewFocus instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        // Version code
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Formats the version as name then code, e.g. versionName "1.2" and versionCode 12
            // give "1.2 (12)".
            versionTextView.setText(String.format("%s (%s)", packageInfo.versionName, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // Only this app's own package is looked up; on failure the error is logged and the
            // label keeps its layout text.
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        // Check for update
        checkAvailableUpdate();

        // UI
        animationProcess();

        // Global settings
        basicParamsBean.downloadRegisterType(goRegisterBtn);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys that onCreate reads back.
        outState.putString("email", emailTF.getText().toString());
        outState.putString("password", passTF.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check session invalidation state
        if (invalidSession) {
            Toast.makeText(this, R.string.login_invalid_session_message, Toast.LENGTH_LONG).show();
        }

        // Check maintenance state
        if (!maintenance) {
            checkMaintenance();
        }

        if (maintenance) {
            showMaintenanceMessage();
        }

        // Fill email and password fields
        if (emailTF.getText().toString().length() < 1) {
            emailTF.setText(myPrefs.loginEmail().get());
            emailTF.clearFocus();
        }
        if (passTF.getText().toString().length() < 1) {
            passTF.setText(myPrefs.loginPassword().get());
            passTF.clearFocus();
        }

        // Remember is checked only when both email and password are saved
        rememberCB.setChecked(myPrefs.loginPassword().exists() && myPrefs.loginEmail().exists());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Action bar items that repeat the login and register buttons and call the same methods.
        MenuItem loginMenuItem = menu.add(R.string.login);
        loginMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        loginMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                performLogin();
                return true;
            }
        });

        MenuItem registerMenuItem = menu.add(R.string.register);
        registerMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        registerMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                goRegister();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the maintenance URL with a blocking URLConnection on the calling thread and parses the
     * body as JSON. "update" equal to 1 shows the dialog and sets the flag; any other integer
     * clears it. Any exception, such as a network failure, bad JSON or a missing key, is logged
     * and leaves the flag unchanged.
     */
    protected void checkMaintenance() {
        try {
            URL url = new URL(BeanLocator.getMaintenanceUrl());
            URLConnection urlConnection = url.openConnection();
            InputStream in = urlConnection.getInputStream();
            String response = IOUtils.toString(in);
            in.close();
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws when "update" is missing or not numeric, which the catch below
            // handles.
            int update = jsonObject.getInt("update");
            if (update == 1) {
                showMaintenanceMessage();
                maintenance = true;
            } else {
                maintenance = false;
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage(), e);
        }
    }

    /**
     * The dialog's close button also finishes the activity, so the user cannot continue during
     * maintenance.
     */
    protected void showMaintenanceMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.maintenancePhone)
                .setPositiveButton(R.string.general_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        // If company phone number exists, add call button
        if (myPrefs.companyPhoneNumber().getOr(null) != null) {
            dialog.setNegativeButton(R.string.general_call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", myPrefs.companyPhoneNumber().get(), null));
                    startActivity(intent);
                }
            });
        }

        dialog.show();
    }

    protected void checkAvailableUpdate() {
        // Sends this build's version code with type "android", serialized by Gson. Network and
        // communication errors show a toast, handled errors are only logged, and a success goes on
        // to showAvailableUpdateMessage.
        VersionStatusRequest versionStatusRequest = new VersionStatusRequest();
        versionStatusRequest.setVersion(CommonFunctions.getVersionCode(LoginActivity.this));
        versionStatusRequest.setType("android");

        String jsonVersionStatusRequest = new GsonBuilder().create().toJson(versionStatusRequest);
        requestHelper.sendHTTPPost(BeanLocator.getVersionStatusUrl(), jsonVersionStatusRequest, true, new RequestHelper.RequestCallback<VersionStatusResponse>() {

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
            }

            @Override
            public void successful(VersionStatusResponse result) {
                showAvailableUpdateMessage(result);
            }
        }, VersionStatusResponse.class);
    }

    @SuppressWarnings("WeakerAccess")
    protected void showAvailableUpdateMessage(VersionStatusResponse result) {
        // The response can arrive after the activity has started finishing; no dialog is shown
        // then.
        if (isFinishing()) {
            return;
        }

        int status = result.getVersionStatus();

        // 3 shows a dialog that cannot be cancelled, and both of its buttons finish the activity.
        // 2 offers an optional update, and 1 does nothing. Any other value, e.g. 0 or 4, finishes
        // the activity at once.
        switch (status) {
            case 3:
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.general_attention)
                        .setMessage(R.string.versionnotsupported)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.exitapp, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
                break;
            case 2:
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.general_attention)
                        .setMessage(R.string.newversiononplay)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                        })
                        .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case 1:
                break;
            default:
                finish();
        }
    }

    protected void performLogin() {
        // Hides the keyboard, checks that both fields are filled, shows the progress dialog and
        // sends the trimmed email and password to loginHelper.
        hideKeyboard();

        if (!CommonFunctions.checkFieldsNotEmpty(emailTF, passTF)) {
            showToast(getString(R.string.regallfieldsneeded), Toast.LENGTH_SHORT);
            return;
        }

        // The first message is the dialog title and the second its body; showProgressDialog needs
        // both.
        showProgressDialog(true, getString(R.string.wait), getString(R.string.sending));

        String email = emailTF.getText().toString().trim();
        String password = passTF.getText().toString().trim();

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
            public void successful(GetLoginResponse result) {
                loginResponseHandler(result);
            }

            @Override
            public void finallyRequest() {
                // Closes the progress dialog opened before the request, whatever the outcome was.
                showProgressDialog(false);
            }
        });
    }

    protected void loginResponseHandler(GetLoginResponse result) {
        // Reads the fields again when the response arrives, so edits made while the request was
        // running are the values passed on and saved.
        String email = emailTF.getText().toString().trim();
        String password = passTF.getText().toString().trim();
        boolean saveCredential = rememberCB.isChecked();

        // saveCredential comes from the checkbox at response time and tells loginHelper whether to
        // keep the credentials.
        loginHelper.standardLoginResponseHandler(result, email, password, saveCredential);
    }

    protected void performForgotPassword(String email) {
        showProgressDialog(true, getString(R.string.wait), getString(R.string.sending));

        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.setEmail(email);
        String jsonForgotPasswordRequest = new GsonBuilder().create().toJson(forgotPasswordRequest);

        requestHelper.sendHTTPPost(BeanLocator.getForgotPasswordUrl(), jsonForgotPasswordRequest, false, new RequestHelper.RequestCallback<ForgotPasswordResponse>() {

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
                // -1 is never used: both branches below replace it.
                int errorMessageId = -1;
                switch (errorReason) {
                    // Only this reason gets its own message; any other reason shows the generic
                    // failure text.
                    case "taxi_email_not_registered":
                        errorMessageId = R.string.passwordnotregistered;
                        break;
                    default:
                        errorMessageId = R.string.passwordsendfailure;
                        break;
                }

                showAlertDialog(R.string.forgotpassword, errorMessageId);
            }

            @Override
            public void successful(ForgotPasswordResponse result) {
                showAlertDialog(R.string.forgotpassword, R.string.passwordsendsuccess);
            }

            @Override
            public void finallyRequest() {
                showProgressDialog(false);
            }

        }, ForgotPasswordResponse.class);
    }

    private void goRegister() {
        // Starts registration on top of this screen without finishing it, so Back returns here.
        RegistrationActivity_.intent(this).start();
    }

    /**
     * Runs once from onCreate: slides the flipper from its first child to the next.
     */
    protected void animationProcess() {
        flipper.setInAnimation(inFromRightAnimation());
        flipper.setOutAnimation(outToLeftAnimation());
        flipper.showNext();
    }

    private Animation inFromRightAnimation() {

        // Moves x from +1.0 of the parent width (fully off screen to the right) to 0, y unchanged,
        // over 500 ms with an accelerating interpolator.
        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {

        // Moves x from 0 to -1.0 of the parent width, fully off screen to the left, with the same
        // timing as the incoming slide.
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    protected void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Showing needs at least two messages (title and body); fewer throws
     * ArrayIndexOutOfBoundsException. Skipped while finishing so no dialog is attached to a
     * closing window.
     */
    protected void showProgressDialog(boolean showProgressBar, String... messages) {

        if (isFinishing()) {
            return;
        }

        if (showProgressBar) {
            if (progress != null) {
                // Dismisses any earlier dialog first, so only one progress dialog is tracked at a
                // time.
                progress.dismiss();
            }
            // Indeterminate and cancelable, so Back can close it while the request is still
            // running.
            progress = ProgressDialog.show(this, messages[0], messages[1], true, true);
        } else {
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Shows a single OK dialog used for every forgot-password outcome.
     */
    protected void showAlertDialog(int title, int message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();
    }

    private void hideKeyboard() {
        View viewFocus = this.getCurrentFocus();
        // Hides the keyboard for any focused view, unlike the logo handler, which checks for an
        // EditText.
        if (viewFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
    }
}
