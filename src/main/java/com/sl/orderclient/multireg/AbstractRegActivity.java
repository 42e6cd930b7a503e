/*
 * Shared base for the registration screens: each subclass names its step through getCurrentStep,
 * builds a request with createRequest and sends it with postMultiStepRequest, which turns it into
 * JSON and posts it to the registration URL. The reply drives navigation. A handled error code
 * becomes text in the message view. A success whose next step differs from the current one starts
 * the matching screen, passing the reply on as lastResponse, or logs in once registration is done.
 * A progress dialog is shown before each post and hidden in both callbacks, and lastResponse
 * supplies the registration id that links one request to the next.
 */
package com.sl.orderclient.multireg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.LoginActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.LoginHelper;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.MultiStepRegisterRequest;
import com.sl.orderclient.models.exchanges.MultiStepRegisterResponse;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Objects;

/**
 * Abstract base class for registration activities.
 */
@EActivity
public abstract class AbstractRegActivity extends AppCompatActivity {

    /**
     * registration step ids used for communication with backend
     */
    public static final String STEP_PHONE_NUMBER_SEND = "phone_number_send";
    /**
     * Together with phone_number_send, this id opens the phone number screen when it comes back as
     * the next step; the two confirmation ids below both open the PIN screen instead.
     */
    public static final String STEP_PHONE_NUMBER_CHANGE = "phone_number_change";
    public static final String STEP_PHONE_NUMBER_CONFIRMATION = "phone_number_confirmation";
    /**
     * A request with this step whose reply keeps the sending screen's own step is handled in
     * place: the send time is recorded and a toast is shown instead of opening a new screen.
     */
    public static final String STEP_PHONE_NUMBER_CONFIRMATION_RESEND = "phone_number_confirmation_resend";
    public static final String STEP_USER_DATA_SEND = "user_data_send";
    public static final String STEP_EMAIL_SEND = "email_send";
    /**
     * Reaching this step ends the flow, either by logging in from the reply's login data or by
     * opening the login screen in a fresh task.
     */
    public static final String STEP_REGISTRATION_DONE = "registration_done";

    /**
     * Backend-specific errors/codes during multi-step registration.
     */
    public static final String ERROR_REQUIRED_PARAMETER_MISSING = "error_required_parameter_missing";
    /**
     * Seven of these codes get their own message in handledError: email exists, suspended,
     * telephone exists, wrong code, both early resends and the email send error.
     */
    public static final String ERROR_TAXI_EMAIL_EXISTS = "taxi_email_exists";
    public static final String ERROR_USER_TELEPHONE_EXISTS = "user_telephone_exists";
    public static final String ERROR_PHONE_CONFIRMATION_CODE_DIFFERENT = "phone_confirmation_code_different";
    public static final String ERROR_PHONE_CONFIRMATION_CODE_RESEND_EARLY = "phone_confirmation_code_resend_early";
    public static final String ERROR_EMAIL_CONFIRMATION_RESEND_EARLY = "phone_email_code_resend_early";
    public static final String ERROR_EMAIL_CONFIRMATION_SEND_ERROR = "phone_email_confirmation_send_error";
    /**
     * The invalid-registration, invalid-step and missing-parameter codes, and error_etc itself,
     * have no case of their own, so the user sees the generic error_etc text.
     */
    public static final String ERROR_REGISTRATION_INVALID = "registration_is_invalid";
    public static final String ERROR_REGISTRATION_SUSPENDED = "registration_is_suspended";
    public static final String ERROR_REGISTRATION_INVALID_STEP = "registration_invalid_step";
    public static final String ERROR_ETC = "error_etc";

    /**
     * last backend response
     */
    @Extra
    protected MultiStepRegisterResponse lastResponse;

    /**
     * request data collected and passed between registration steps
     */
    @Extra
    protected MultiStepRegisterRequest dataRequest;

    /**
     * The one progress dialog this activity tracks; it stays null until the first request, and
     * showProgressDialog dismisses it before assigning a new one.
     */
    private ProgressDialog progress;

    @ViewById(R.id.general_toolbar)
    protected Toolbar toolbar;

    /**
     * Shared feedback line: subclasses write validation messages here and handledError writes
     * mapped backend errors here.
     */
    @ViewById(R.id.message)
    protected TextView message;

    @Bean
    protected RequestHelper requestHelper;

    @Bean
    protected LoginHelper loginHelper;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home and is treated like the back key;
        // super still runs for every item and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With REUSE propagation the dialog is built directly when called on the main thread and
     * posted to it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showAlertDialog(final int messageId) {
        // Skipped once the activity is finishing, so no dialog is attached to a closing window.
        if (isFinishing()) return;
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(messageId)
                .setPositiveButton(R.string.general_ok, null)
                .show();
    }

    /**
     * Posts a MultiStepRegister request to the backend using HTTP POST. Shows progress dialog during the process.
     * @param request request to be sent
     */
    protected void postMultiStepRequest(final MultiStepRegisterRequest request) {
        // Shown before the post starts; handledError and successful both hide it again as their
        // first step.
        showProgressDialog(true);

        final String url = BeanLocator.getMultiStepRegistrationUrl();
        // The whole request, its step and registration id included, becomes the JSON body.
        final String data = new Gson().toJson(request);
        // The class passed last matches the callback's type parameter, so the reply reaches
        // successful as a MultiStepRegisterResponse.
        requestHelper.sendHTTPPost(url, data, false,
                new RequestHelper.RequestCallback<MultiStepRegisterResponse>() {
                    @Override
                    public void handledError(final String errorReason) {
                        // The screen stays where it is, so the user can correct the input and send
                        // again.
                        showProgressDialog(false);
                        // Two-stage mapping: the backend code first becomes an index, then the
                        // index picks a string resource. For example user_telephone_exists gives
                        // 2, which shows reg_user_telephone_exists; an unlisted code gives -1 and
                        // the generic error_etc text.
                        final int messageId;
                        switch (errorReason) {
                            case AbstractRegActivity.ERROR_TAXI_EMAIL_EXISTS:
                                messageId = 0;
                                break;
                            case AbstractRegActivity.ERROR_REGISTRATION_SUSPENDED:
                                messageId = 1;
                                break;
                            case AbstractRegActivity.ERROR_USER_TELEPHONE_EXISTS:
                                messageId = 2;
                                break;
                            case AbstractRegActivity.ERROR_PHONE_CONFIRMATION_CODE_DIFFERENT:
                                messageId = 3;
                                break;
                            case AbstractRegActivity.ERROR_PHONE_CONFIRMATION_CODE_RESEND_EARLY:
                                messageId = 4;
                                break;
                            case AbstractRegActivity.ERROR_EMAIL_CONFIRMATION_RESEND_EARLY:
                                messageId = 5;
                                break;
                            case AbstractRegActivity.ERROR_EMAIL_CONFIRMATION_SEND_ERROR:
                                messageId = 6;
                                break;
                            default:
                                messageId = -1;
                        }

                        final String errorMessage;
                        switch (messageId) {
                            case 0:
                                errorMessage = getString(R.string.reg_email_already_registered);
                                break;
                            case 1:
                                errorMessage = getString(R.string.reg_email_suspended);
                                break;
                            case 2:
                                errorMessage = getString(R.string.reg_user_telephone_exists);
                                break;
                            case 3:
                                errorMessage = getString(R.string.reg_user_pin_invalid);
                                break;
                            case 4:
                                errorMessage = getString(R.string.reg_resend_sms_too_early);
                                break;
                            case 5:
                                errorMessage = getString(R.string.reg_resend_email_too_early);
                                break;
                            case 6:
                                errorMessage = getString(R.string.reg_email_confirm_send_error);
                                break;
                            default:
                                errorMessage = getString(R.string.error_etc);
                                break;
                        }
                        // Errors go to the inline message view, not to a dialog.
                        AbstractRegActivity.this.message.setText(errorMessage);
                    }

                    @Override
                    public void successful(final MultiStepRegisterResponse response) {
                        showProgressDialog(false);
                        // A reply naming a different step means the backend has moved on. The same
                        // step means it stayed, and that is how an in-place resend is recognised.
                        if (!Objects.equals(getCurrentStep(), response.getNextStep())) {
                            final String nextStep = response.getNextStep();

                            final int activityAction;
                            // Uses the same two-stage scheme as the error mapping. For example
                            // phone_number_confirmation_resend gives 3 and opens the PIN screen.
                            // An unknown step gives -1, matches no case and starts nothing.
                            switch (nextStep) {
                                case AbstractRegActivity.STEP_PHONE_NUMBER_SEND:
                                    activityAction = 0;
                                    break;
                                case AbstractRegActivity.STEP_PHONE_NUMBER_CHANGE:
                                    activityAction = 1;
                                    break;
                                case AbstractRegActivity.STEP_PHONE_NUMBER_CONFIRMATION:
                                    activityAction = 2;
                                    break;
                                case AbstractRegActivity.STEP_PHONE_NUMBER_CONFIRMATION_RESEND:
                                    activityAction = 3;
                                    break;
                                case AbstractRegActivity.STEP_EMAIL_SEND:
                                    activityAction = 4;
                                    break;
                                case AbstractRegActivity.STEP_USER_DATA_SEND:
                                    activityAction = 5;
                                    break;
                                case AbstractRegActivity.STEP_REGISTRATION_DONE:
                                    activityAction = 6;
                                    break;
                                default:
                                    activityAction = -1;
                            }
                            switch (activityAction) {
                                case 0:
                                case 1:
                                    // New screens receive only the reply as lastResponse, which
                                    // carries the registration id forward; dataRequest is not
                                    // passed on here.
                                    RegPhoneNumberActivity_.intent(AbstractRegActivity.this).lastResponse(response).start();
                                    break;
                                case 2:
                                case 3:
                                    RegPinCodeActivity_.intent(AbstractRegActivity.this).lastResponse(response).start();
                                    break;
                                case 4:
                                    RegEmailActivity_.intent(AbstractRegActivity.this).lastResponse(response).start();
                                    break;
                                case 5:
                                    RegNameActivity_.intent(AbstractRegActivity.this).lastResponse(response).start();
                                    break;
                                case 6:
                                    // look for login details and perform login if possible
                                    if (response.getLogin() != null && response.getLogin().getSuccess()) {
                                        // The final request carries the password; the email went out
                                        // on the email step, so it is taken from the login answer.
                                        loginHelper.standardLoginResponseHandler(response.getLogin(), response.getLogin().getUser().getEmail(), request.getPassword(), false);
                                    } else {
                                        // no login details - login screen will be displayed immediately
                                        LoginActivity_.intent(AbstractRegActivity.this)
                                                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                .start();
                                    }
                                    break;
                            }
                        } else {
                            // Only resend requests get visible feedback; any other reply that
                            // keeps the same step just closes the progress dialog. The cast below
                            // requires this activity to be a RegPinCodeActivity, and the stored
                            // send time is the current clock in milliseconds.
                            if (STEP_PHONE_NUMBER_CONFIRMATION_RESEND.equals(request.getStep())) {
                                // the confirmation sms was resent
                                // in that case display a toast message
                                ((RegPinCodeActivity) AbstractRegActivity.this).setLastSendDate(System.currentTimeMillis());
                                Toast.makeText(AbstractRegActivity.this, R.string.reg_confirmation_resend_success, Toast.LENGTH_LONG).show();
                            }
                        }
                        // The confirmation screen closes once the backend moves on to another
                        // step. A resend handled in place keeps it open for the new code, and a
                        // handled error never reaches this line.
                        if (STEP_PHONE_NUMBER_CONFIRMATION.equals(getCurrentStep()) && !Objects.equals(getCurrentStep(), response.getNextStep())) {
                            // the confirmation screen is closed after the response
                            finish();
                        }
                    }
                }, MultiStepRegisterResponse.class);
    }

    /**
     * Creates new request and fills it with the current registration id
     * @return new request
     */
    protected MultiStepRegisterRequest createRequest() {
        // Uses the subclass's own step; RegEmailActivity, for example, gets email_send.
        return createRequest(getCurrentStep());
    }

    /**
     * Creates new request asociated to given step
     * @return new request
     */
    protected MultiStepRegisterRequest createRequest(final String nextStep) {
        final MultiStepRegisterRequest result = new MultiStepRegisterRequest();
        // A null step falls back to the current step, so createRequest(null) builds the same
        // request as createRequest().
        result.setStep(nextStep != null ? nextStep : getCurrentStep());
        // A request built before any reply has arrived carries no registration id.
        if (lastResponse != null) {
            result.setRegistrationId(lastResponse.getRegistrationId());
        }
        return result;
    }

    /**
     * Each screen's own step id. It is compared with the reply's next step to decide whether to
     * navigate, and it is the default step of new requests.
     */
    protected abstract String getCurrentStep();

    /**
     * Always runs on the main thread, so the network callbacks can call it directly.
     */
    @UiThread
    protected void showProgressDialog(final boolean show) {
        if (isFinishing()) return;
        if (show) {
            // A dialog that is still showing is dismissed first, so repeated sends never stack
            // dialogs and progress always refers to the visible one.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // The dialog is indeterminate and cancelable; dismissing it with back sets no listener
            // here, so the request keeps running.
            progress = ProgressDialog.show(this,
                    getString(R.string.wait),
                    getString(R.string.sending), true, true);
        } else {
            // Hiding when nothing is showing does nothing, so both callbacks may call it freely.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }
}
