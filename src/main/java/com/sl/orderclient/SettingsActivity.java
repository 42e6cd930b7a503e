/*
 * Lets a signed-in customer edit their profile and profile photo. On start the form is filled from
 * the stored preferences, the privacy statement link and company parameters are fetched, and the
 * current photo is loaded when the photo feature is on. Saving validates the form, posts one
 * update request through RequestHelper, and writes the new values back into the preferences only
 * on success. Photos come from PhotoBean's camera or gallery intents and return through
 * onActivityResult. They are shrunk, JPEG-encoded in the background and uploaded through
 * CustomerRepository, which also removes them. showPicture then updates the image view and the
 * Remove button.
 */
package com.sl.orderclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.functions.CommonFunctions;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.HolaUser;
import com.sl.orderclient.models.exchanges.ErrorResponse;
import com.sl.orderclient.models.exchanges.GetParamsResponse;
import com.sl.orderclient.models.exchanges.UpdateUserRequest;
import com.sl.orderclient.models.exchanges.UpdateUserResponse;
import com.sl.orderclient.repository.CustomerRepository;
import com.sl.orderclient.rest.BaseCallback;
import com.sl.orderclient.utils.BasicParamsBean;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader;
import com.sl.orderclient.utils.PermissionHelper;
import com.sl.orderclient.utils.PhotoBean;
import com.sl.orderclient.utils.SessionChecker;
import com.sl.taxi.enums.UploadCustomerPhotoErrorConstants;
import com.sl.taxi.response.DeleteCustomerPhotoResponse;
import com.sl.taxi.response.GetCustomerPhotoResponse;
import com.sl.taxi.response.UploadCustomerPhotoResponse;

import java.io.ByteArrayOutputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Profile settings: e-mail, names, phone, password change, newsletter, taxameter and the profile
 * photo. Fields are filled from the preferences; the update goes to the server.
 */
@EActivity(R.layout.settings_layout)
public class SettingsActivity extends AppCompatActivity {

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();
    /** The request code PhotoBean asks the camera permission with. */
    private static final int CAMERA_PERMISSION_REQUEST = 130;

    @ViewById(R.id.newemailTF)
    protected EditText emailTF;
    @ViewById(R.id.newpasswordTF)
    protected EditText newPasswordTF;
    @ViewById(R.id.newreppasswordTF)
    protected EditText repPassTF;
    @ViewById(R.id.oldpasswordTF)
    protected EditText oldPassTF;
    @ViewById(R.id.newfirstname)
    protected EditText firstNameTF;
    @ViewById(R.id.newlastname)
    protected EditText lastNameTF;
    @ViewById(R.id.newphonenumber)
    protected EditText phoneNumberTF;
    @ViewById(R.id.general_toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.taxameter_switch)
    protected CompoundButton taxameterSwitch;
    @ViewById(R.id.newsletter_switch)
    protected CompoundButton newsletterSwitch;
    @ViewById(R.id.upload_photo_button)
    protected View uploadPhotoButton;
    @ViewById(R.id.remove_photo_button)
    protected View removePhotoButton;
    @ViewById(R.id.photo_layout)
    protected View photoLayout;
    @ViewById(R.id.tv_privacy_statement)
    protected TextView privacyStatementTV;
    @ViewById(R.id.profile_picture_view)
    protected ImageView profilePictureView;
    @ViewById(R.id.cb_acceptgdpr)
    protected CheckBox privacyStatementCb;

    @Pref
    protected MyPrefs_ myPrefs;
    @Bean
    protected RequestHelper requestHelper;
    @Bean
    protected SessionChecker sessionChecker;
    @Bean
    protected MaintenanceChecker maintenanceChecker;
    @Bean
    protected ParamsDownloader paramsDownloader;
    @Bean
    protected BasicParamsBean basicParamsBean;
    @Bean
    protected PermissionHelper permissionHelper;
    @Bean
    protected PhotoBean photoBean;
    @Bean
    protected CustomerRepository customerRepository;

    /**
     * Set only by the checkbox listener; validateFields refuses to save until it is true.
     */
    private boolean privacyAccepted = false;
    /**
     * The save request's dialog, kept in a field so finallyRequest and onDestroy can dismiss it.
     */
    private ProgressDialog progress;

    /**
     * Both checks run on every return to the screen, not only when it is first built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
    }

    /**
     * Runs once the injected views are bound, so every view field is non-null from here on.
     */
    @AfterViews
    protected void onAfterViews() {
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar; the home arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills the form from the preferences as they stand now; the params callback below calls
        // it again after a successful download.
        updateFields();
        // Called by hand once so the old and repeated password fields start disabled while the new
        // password field is empty.
        onTextChangeNewPassword();

        // Without the privacy statement link the profile cannot be saved, so the screen closes.
        basicParamsBean.downloadPrivacyStatementUrl(privacyStatementTV, new Runnable() {
            @Override
            public void run() {
                // Passing true makes the dialog non-cancelable and closes the activity when OK is
                // pressed.
                showAlertDialog(R.string.general_attention, R.string.privacy_statement_downlaod_error, true);
            }
        });

        // Fresh company flags decide whether the taxameter switch and the photo are offered.
        paramsDownloader.downloadParams(new RequestHelper.RequestCallback<GetParamsResponse>() {
            @Override
            public void handledError(String errorReason) {
                // A failed download only logs; the form keeps the flags already stored.
                Log.d(LOG_TAG, String.format("errorReason: %s", errorReason));
            }

            @Override
            public void successful(GetParamsResponse response) {
                // updateFields re-reads every field from the preferences, so text the user typed
                // before the answer arrived is overwritten with the stored values.
                updateFields();
            }
        }, false);

        // Decided on the flag already stored, not on the one the parameter download above may
        // bring.
        if (myPrefs.profilePictureEnabled().get()) {
            customerRepository.getPhoto(new BaseCallback<GetCustomerPhotoResponse>(this) {
                @Override
                public void onSuccess(GetCustomerPhotoResponse response) {
                    // A null response or null content clears the view and hides Remove, since
                    // showPicture treats null as no photo.
                    showPicture(response != null ? response.getContent() : null);
                }
            });
        }
    }

    @UiThread
    protected void updateFields() {
        emailTF.setText(myPrefs.loginEmail().get());
        firstNameTF.setText(myPrefs.firstName().get());
        lastNameTF.setText(myPrefs.lastName().get());
        phoneNumberTF.setText(myPrefs.telephone().get());
        newsletterSwitch.setChecked(myPrefs.newsletter().get());
        taxameterSwitch.setChecked(myPrefs.taxameterUserEnabled().get());
        // GONE hides the switch without keeping its space; its checked state is still set, so a
        // hidden switch keeps the stored user choice and saves it back unchanged.
        taxameterSwitch.setVisibility(myPrefs.taxameterCompanyEnabled().get() ? View.VISIBLE : View.GONE);
        photoLayout.setVisibility(myPrefs.profilePictureEnabled().get() ? View.VISIBLE : View.GONE);
    }

    /**
     * The old and repeated password are only asked for while a new password is typed.
     */
    @TextChange(R.id.newpasswordTF)
    protected void onTextChangeNewPassword() {
        // Any character, even a space, counts as typing a new password. Disabling does not clear
        // the other two fields; their old text stays but is ignored while the new password is
        // empty.
        boolean changePassword = newPasswordTF.getText().length() > 0;
        oldPassTF.setEnabled(changePassword);
        repPassTF.setEnabled(changePassword);
    }

    @CheckedChange(R.id.cb_acceptgdpr)
    protected void onAcceptPrivacy(CompoundButton buttonView, boolean isChecked) {
        // The flag mirrors the checkbox; nothing else reads the checkbox itself.
        privacyAccepted = isChecked;
    }

    @Click(R.id.backtomapBtn)
    protected void onClickBackToMapButton() {
        finish();
    }

    @Click(R.id.updateBtn)
    protected void onClickUpdateButton() {
        // Stops at the first failed check; validateFields decides the order.
        Integer error = validateFields();
        if (error != null) {
            showAlertDialog(R.string.general_attention, error, false);
            return;
        }

        final String email = emailTF.getText().toString().trim().toLowerCase();
        // Not trimmed, so leading or trailing spaces become part of the new password.
        final String newPassword = newPasswordTF.getText().toString();
        final HolaUser user = new HolaUser();
        user.setId(myPrefs.userId().get());
        user.setEmail(email);
        user.setFirstName(firstNameTF.getText().toString().trim());
        user.setLastName(lastNameTF.getText().toString().trim());
        user.setTelephone(phoneNumberTF.getText().toString().trim());
        // Switch states and field values are captured before sending, so edits made while the
        // request runs don't change what is saved to the preferences.
        final boolean newsletter = newsletterSwitch.isChecked();
        // The taxameter choice is not put on the request; it is only written to the preferences on
        // success.
        final boolean taxameterEnabled = taxameterSwitch.isChecked();
        user.setNewsletters(newsletter);
        UpdateUserRequest request = new UpdateUserRequest();
        if (newPassword.length() > 0) {
            user.setPassword(newPassword);
            // The server checks the old password before it changes it.
            request.setOldPassword(oldPassTF.getText().toString());
        }
        request.setUser(user);

        // Indeterminate and cancelable: back closes the dialog but not the request, whose
        // callbacks still run.
        progress = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.sending), true, true);
        // sendHTTPPost runs in the background with the session header, calls exactly one outcome
        // on the main thread, then finallyRequest.
        requestHelper.sendHTTPPost(BeanLocator.getUpdateUserUrl(), new GsonBuilder().create().toJson(request), true, new RequestHelper.RequestCallback<UpdateUserResponse>() {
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
                // errorReason is never null here because RequestHelper substitutes its ETC
                // constant for a missing reason, so switching on the string cannot throw; unknown
                // reasons fall through to the toast.
                switch (errorReason) {
                    case UpdateUserResponse.ERROR_TAXI_EMAIL_EXISTS:
                        showAlertDialog(R.string.general_attention, R.string.alreadyregistered, false);
                        break;
                    case UpdateUserResponse.ERROR_TAXI_INVALID_LOGIN:
                        showAlertDialog(R.string.general_attention, R.string.invalidlogin, false);
                        break;
                    case UpdateUserResponse.ERROR_TAXI_NO_RIGHT:
                        showAlertDialog(R.string.general_attention, R.string.settings_no_right, false);
                        break;
                    default:
                        showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void successful(UpdateUserResponse response) {
                // Runs only after the server reported success, so the preferences never take
                // values the server refused.
                myPrefs.loginEmail().put(email);
                myPrefs.firstName().put(user.getFirstName());
                myPrefs.lastName().put(user.getLastName());
                myPrefs.telephone().put(user.getTelephone());
                myPrefs.newsletter().put(newsletter);
                myPrefs.taxameterUserEnabled().put(taxameterEnabled);
                // A remembered password is replaced, so the next login fills in the new one.
                if (newPassword.length() > 0 && myPrefs.loginPassword().exists()) {
                    myPrefs.loginPassword().put(newPassword);
                }
                // Passing true closes the screen once OK is pressed.
                showAlertDialog(R.string.menu_item_settings, R.string.settings_update_success, true);
            }

            @Override
            public void finallyRequest() {
                // finallyRequest runs after every outcome, so the dialog closes on success and on
                // each kind of error alike.
                if (progress != null) {
                    progress.dismiss();
                }
            }
        }, UpdateUserResponse.class);
    }

    /**
     * Returns the message of the first failed check, or null when the form is valid.
     */
    private Integer validateFields() {
        // Checks run in this order and the first failure wins: an empty phone gives
        // regallfieldsneeded even when the e-mail is also malformed.
        if (!CommonFunctions.checkFieldsNotEmpty(emailTF, firstNameTF, lastNameTF, phoneNumberTF)) {
            return R.string.regallfieldsneeded;
        }
        if (!CommonFunctions.isValidEmail(emailTF.getText().toString().trim())) {
            return R.string.reginvalidemail;
        }
        // Password rules apply only when a new one is typed. Example: "abc12" (5 chars) fails with
        // regpassshort before the match check; "abc123" with repeat "abc124" fails with
        // regpassnomatch.
        if (newPasswordTF.getText().length() > 0) {
            if (newPasswordTF.getText().length() < 6) {
                return R.string.regpassshort;
            }
            if (!newPasswordTF.getText().toString().equals(repPassTF.getText().toString())) {
                return R.string.regpassnomatch;
            }
            // A missing old password reuses the generic all-fields message.
            if (oldPassTF.getText().length() == 0) {
                return R.string.regallfieldsneeded;
            }
        }
        // The privacy box is checked last, so its message appears only once every field is valid.
        if (!privacyAccepted) {
            return R.string.gdprneeded;
        }
        return null;
    }

    @Click(R.id.upload_photo_button)
    protected void takeSelfie() {
        // The results of PhotoBean's dialog come back through onActivityResult and, for the camera
        // permission, through onRequestPermissionsResult.
        photoBean.showSelfieDialog();
    }

    @Click(R.id.remove_photo_button)
    protected void removePhoto() {
        // On success the view is cleared locally rather than fetched again; failures go to
        // BaseCallback's own onError.
        customerRepository.removePhoto(new BaseCallback<DeleteCustomerPhotoResponse>(this) {
            @Override
            public void onSuccess(DeleteCustomerPhotoResponse response) {
                showPicture(null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results end here without any upload.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == PhotoBean.CAMERA_REQUEST_CODE && data.getExtras() != null) {
            // The camera app returns only a thumbnail under "data".
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == PhotoBean.GALLERY_REQUEST_CODE && data.getData() != null) {
            // For the gallery, PhotoBean turns the picked content URI into a bitmap; a null bitmap
            // from either branch stops the flow below.
            bitmap = photoBean.getBitmapFromUri(data.getData());
        }
        if (bitmap == null) {
            return;
        }
        // Resized by PhotoBean, then copied to RGB_565 (2 bytes per pixel, no alpha) before JPEG
        // encoding; copy returns a new immutable bitmap.
        Bitmap bitmap565 = photoBean.getResizedBitmap(bitmap).copy(Bitmap.Config.RGB_565, false);
        // Not cancelable (last argument false), so the user waits until the upload callback
        // dismisses it; onSuccess and onError both do.
        ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.sending), true, false);
        uploadPhoto(bitmap565, progressDialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request yields empty grantResults, so the length is checked
        // before reading the first entry; a denial does nothing.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoBean.startCamera();
        }
    }

    @Background
    protected void uploadPhoto(Bitmap bitmap565, final ProgressDialog progressDialog) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 out of 100.
        bitmap565.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] photo = out.toByteArray();
        customerRepository.uploadPhoto(photo, new BaseCallback<UploadCustomerPhotoResponse>(this) {
            @Override
            public void onSuccess(UploadCustomerPhotoResponse response) {
                progressDialog.dismiss();
                // Shows the very bytes that were uploaded, so no second download is needed.
                showPicture(photo);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                progressDialog.dismiss();
                // Two known error codes get their own message, matched by the enum constant's
                // name; every other code goes to BaseCallback's default handling.
                if (UploadCustomerPhotoErrorConstants.MAX_FILE_SIZE.name().equals(errorResponse.getErrorCode())) {
                    showToast(getString(R.string.photo_upload_max_file_size), Toast.LENGTH_LONG);
                } else if (UploadCustomerPhotoErrorConstants.NO_FILE.name().equals(errorResponse.getErrorCode())) {
                    showToast(getString(R.string.photo_upload_no_file), Toast.LENGTH_LONG);
                } else {
                    super.onError(errorResponse);
                }
            }
        });
    }

    /**
     * Shows the photo, or clears it when img is null or empty. Remove is offered only with a photo.
     */
    @UiThread
    protected void showPicture(byte[] img) {
        // decodeByteArray returns null for bytes it cannot decode, which also clears the view and
        // hides Remove.
        Bitmap bitmap = (img == null || img.length == 0) ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
        profilePictureView.setImageBitmap(bitmap);
        removePhotoButton.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
    }

    @UiThread
    protected void showAlertDialog(int title, int message, final boolean finish) {
        // Skips dialogs for a closing activity, for example when a callback arrives after the user
        // has left.
        if (isFinishing()) {
            return;
        }
        // A dialog that finishes the screen is made non-cancelable, so back or an outside touch
        // can't close it and OK is the only way out.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            finish();
                        }
                    }
                })
                .show();
    }

    @UiThread
    protected void showToast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
