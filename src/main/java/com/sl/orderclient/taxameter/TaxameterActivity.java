/*
 * Shows a live taxi fare meter screen that reads every figure from the shared BackgroundService
 * instance and redraws when EventBus events arrive, and it sends the final measurement to the
 * server once the user stops the meter. Subscribers are registered between onStart and onStop, and
 * onResume replays the service's last stored countdown and alert events so a screen coming back to
 * the foreground catches up. Stopping the meter stops the route, may ask for the amount paid,
 * uploads a price calculation, and then switches the buttons into their post-measurement state. A
 * background thread polls the time of the last heartbeat to colour the satellite menu icon, and
 * payment data pushed with taxi positions opens a fare summary dialog whose listener callbacks
 * clear the service's payment-in-progress flag.
 */
package com.sl.orderclient.taxameter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.maps.android.PolyUtil;
import com.sylevik.taxameterlibrary.models.TaxameterParams;
import com.sylevik.taxameterlibrary.models.TaxameterResult;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.BuildConfig;
import com.sl.orderclient.ProgressOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.TaxameterDialogFragment;
import com.sl.orderclient.TaxameterDialogFragment_;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.TaskPriceCalculation;
import com.sl.orderclient.models.exchanges.BaseResponse;
import com.sl.orderclient.models.exchanges.PostTaskPriceCalculationRequest;
import com.sl.orderclient.payment.FareSummaryDialog;
import com.sl.orderclient.payment.FareSummaryDialog_;
import com.sl.orderclient.payment.PaymentProcessListener;
import com.sl.orderclient.taxameter.events.OnLocationChangedEvent;
import com.sl.orderclient.taxameter.events.OnNewTaxiPositionEvent;
import com.sl.orderclient.taxameter.events.OnShowTaxameterAlertDialogEvent;
import com.sl.orderclient.taxameter.events.OnTaxameterCountDownTimerEvent;
import com.sl.orderclient.taxameter.events.OnTaxameterHeartbeatEvent;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.DateTimeUtils;
import com.sl.orderclient.utils.KMLHelper;
import com.sl.orderclient.utils.LocationHelper;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker;
import com.sl.orderclient.utils.TextPushHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.taxameter_activity)
public class TaxameterActivity extends AppCompatActivity implements PaymentProcessListener {

    /**
     * Tag for the Log.e call in onClickSendButton when the attachment files cannot be written.
     */
    private static final String LOG_TAG = TaxameterActivity.class.getSimpleName();

    @Bean
    protected AddressHelper addressHelper;
    @Bean
    protected LocationHelper locationHelper;
    @Bean
    protected DateTimeUtils dateTimeUtils;
    @Bean
    protected RequestHelper requestHelper;
    @Bean
    protected KMLHelper kmlHelper;
    @Bean
    protected TextPushHandler textPushHandler;
    @Bean
    protected MaintenanceChecker maintenanceChecker;
    @Bean
    protected SessionChecker sessionChecker;

    @SystemService
    protected NotificationManager notificationManager;

    @ViewById
    protected TextView departmentAddressTextView;
    @ViewById
    protected TextView destinationAddressTextView;
    @ViewById
    protected TextView travelTimeTextView;
    @ViewById
    protected TextView downTimeTextView;
    @ViewById
    protected TextView travelDistanceTextView;
    @ViewById
    protected TextView slowDistanceTextView;
    @ViewById
    protected ProgressBar measurementRelevanceProgressBar;
    @ViewById
    protected TextView baseFeeTextView;
    @ViewById
    protected TextView kmFeeTextView;
    @ViewById
    protected TextView waitingFeeTextView;
    @ViewById
    protected TextView totalFeeTextView;
    @ViewById
    protected ProgressBar progressBar;
    @ViewById
    protected ProgressBar delayProgressBar;
    @ViewById
    protected View delayProgressBarContainer;
    @ViewById
    protected ImageView delayProgressBarBgImageView;
    @ViewById
    protected TextView infoTextView;
    @ViewById
    protected Button stopButton;
    @ViewById
    protected Button sendButton;
    @ViewById
    protected Button doneButton;
    @ViewById
    protected Button showRouteButton;
    @ViewById
    protected ScrollView scrollView;

    @ViewById
    protected Toolbar toolbar;

    /**
     * Set in onCreateOptionsMenu and read by the polling thread, so it stays null until the menu
     * has been created and the thread skips its update until then.
     */
    protected MenuItem satelitMenuItem;

    /**
     * A felhasználó által megadott, ténylegesen kifizetett összeg
     */
    protected Integer amountPaid;

    /**
     * Formats the start and stop times written into the complaint attachment, for example year,
     * month, day followed by 24-hour hours and minutes.
     */
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy. MM. dd. HH:mm");
    /**
     * Groups thousands for the fee labels, so a fee of 12500 prints with a grouping separator
     * between 12 and 500, the separator taken from the default locale.
     */
    private NumberFormat numberFormat = new DecimalFormat("###,###");

    /**
     * Guards against stacking warning dialogs; it is set once a dialog is shown and cleared by
     * either its OK button or its dismiss listener.
     */
    protected boolean shownTaxameterAlertDialog = false;

    /**
     * Wall-clock millis of the latest heartbeat event; it starts at 0, so the satellite icon reads
     * as not connected until the first heartbeat arrives.
     */
    private long lastHeartbeatTime;
    @Pref
    protected MyPrefs_ myPrefs;

    /**
     * Last payment data shown in a fare summary dialog; a new dialog opens only when incoming
     * payment data does not equal this value, and the null start lets the first non-null data
     * through.
     */
    protected TaskPaymentData taskPaymentData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The polling thread runs for the whole life of the activity and is stopped by the
        // interrupt in onDestroy.
        checkSatelitThread.start();

        setTitle(getString(R.string.taxameter_window_title));
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the thread from its one-second sleep, and the InterruptedException
        // makes its loop break.
        checkSatelitThread.interrupt();
        textPushHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart means events posted by onResume in initUIFromService already
        // reach this activity's subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
        initUIFromService();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();

        // Developer builds get the menu with the route and diagnostics items; both menus are
        // searched for the satellite item below.
        if (BuildConfig.showSingletonTaxameterMenu) {
            menuInflater.inflate(R.menu.taxameter_developer_menu, menu);
        } else {
            menuInflater.inflate(R.menu.taxameter_menu, menu);
        }

        // findItem returns null if the inflated menu has no such item, which leaves the polling
        // thread skipping its icon update.
        satelitMenuItem = menu.findItem(R.id.action_satelit);

        return true;
    }

    @SuppressLint("CheckResult")
    @AfterViews
    protected void onAfterViews() {
        // Loads the background image of the delay overlay shown while the meter's start countdown
        // runs.
        Glide.with(this)
                .load(R.drawable.taxameter_delay_screen)
                .into(delayProgressBarBgImageView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only warns; the meter screen stays open, and the negative button jumps to the system
        // location settings.
        if (!locationHelper.isLocationEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.nogpswarning)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            (DialogInterface dialog, int id) -> dialog.cancel())
                    .setNegativeButton(R.string.taxameter_gps_settings_button_label, (DialogInterface dialog, int id) -> {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .show();
        }

        // Starts the countdown bar and both time labels at zero until the service state is applied
        // in onResume.
        delayProgressBar.setProgress(0);
        travelTimeTextView.setText(dateTimeUtils.getTimePart(0));
        downTimeTextView.setText(dateTimeUtils.getTimePart(0));
    }

    private void initUIByStoppedTaxameter(boolean stopped) {
        // Az infotextet és a kész gombot csak leállítás után engedjük látszani.
        infoTextView.setVisibility(stopped ? View.VISIBLE : View.GONE);

        // A stop gombot csak a mérés folyamán engedjük látszani.
        stopButton.setVisibility(stopped ? View.GONE : View.VISIBLE);
        // The done button follows the info text: shown only after stopping, hidden while
        // measuring.
        doneButton.setVisibility(stopped ? View.VISIBLE : View.GONE);

        // A megtett út kirajzolását csak leállítás után engedjük
        showRouteButton.setVisibility(stopped ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores its event argument and reads the current result and params straight from the
     * service, which lets initUIFromService call it with null to repaint; it needs a non-null
     * result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(final OnLocationChangedEvent event) {
        final TaxameterResult taxameterResult = BackgroundService.Service().getTaxameterResult();
        final TaxameterParams taxameterParams = BackgroundService.Service().getTaxameterParams();

        this.travelTimeTextView.setText(dateTimeUtils.getTimePart(taxameterResult.getTravelTime()));
        this.downTimeTextView.setText(dateTimeUtils.getTimePart(taxameterResult.getDownTime()));
        // Distances are divided by 1000 before printing, so a travel distance of 12345 shows as
        // 12.35 km (the decimal mark follows the default locale).
        this.travelDistanceTextView.setText(String.format("%.2f km", taxameterResult.getTravelDistance() / 1000.0));
        this.slowDistanceTextView.setText(String.format("%.2f km", taxameterResult.getSlowDistance() / 1000.0));

        // The cast drops the fraction, so a relevance of 87.9 fills the bar to 87.
        measurementRelevanceProgressBar.setProgress((int) taxameterResult.getMeasurementRelevance());
        if (Build.VERSION.SDK_INT >= 21) {
            // Tints the bar green when relevance is above the params limit and red otherwise; tint
            // lists need API 21, so older devices keep the default colour.
            measurementRelevanceProgressBar.setProgressTintList(ColorStateList.valueOf(taxameterResult.getMeasurementRelevance() > taxameterParams.getMeasurementRelevanceLimit() ? 0xFF00FF00 : 0xFFFF0000));
        }

        // The base fee comes from the params rather than the result and is printed with no
        // decimals.
        baseFeeTextView.setText(String.format("%.0f Ft", BackgroundService.Service().getTaxameterParams().getBaseFee()));
        kmFeeTextView.setText(String.format("%s Ft", numberFormat.format(taxameterResult.getKmFee())));
        waitingFeeTextView.setText(String.format("%s Ft", numberFormat.format(taxameterResult.getWaitingFee())));
        totalFeeTextView.setText(String.format("%s Ft", numberFormat.format(taxameterResult.getTotalFee())));
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; it only stamps the
     * time the polling thread compares against.
     */
    @Subscribe
    public void onTaxameterHeartbeatEvent(final OnTaxameterHeartbeatEvent event) {
        lastHeartbeatTime = System.currentTimeMillis();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaxameterCountDownTimerEvent(final OnTaxameterCountDownTimerEvent event) {
        // The bar's maximum is the params delay set in initUIFromService, so the timer value is
        // measured on that scale.
        delayProgressBar.setProgress(event.getTimer());
        // The countdown overlay disappears once the event reports the timer finished.
        delayProgressBarContainer.setVisibility(event.isFinish() ? View.GONE : View.VISIBLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowTaxameterAlertDialog(final OnShowTaxameterAlertDialogEvent event) {
        // Only one warning dialog at a time. The flag is cleared when the dialog closes.
        if (shownTaxameterAlertDialog) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.taxameter_stop_warning_dialog_message)
                .setPositiveButton(R.string.general_ok, (DialogInterface dialog, int id) -> {
                    dialog.dismiss();
                    shownTaxameterAlertDialog = false;
                })
                .setOnDismissListener(dialog -> shownTaxameterAlertDialog = false)
                .show();

        shownTaxameterAlertDialog = true;
        // Clearing the stored event stops initUIFromService from replaying the same warning on the
        // next resume.
        BackgroundService.Service().setLastOnShowTaxameterAlertDialogEvent(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTaxiPositionEvent(OnNewTaxiPositionEvent event) {

        BackgroundService serviceInstance = BackgroundService.Service();

        // Skips a closing activity and a missing service, since the dialog needs a live fragment
        // manager and the service holds the payment flag.
        if (!isFinishing() && serviceInstance != null) {

            if (event.getTaxiPositionResponse().getPaymentData() != null) {
                boolean paymentInProgress = serviceInstance.isPaymentInProgress();

                // A dialog opens only when no payment is already in progress and the data differs
                // from the last one shown, so repeated position events with the same payment data
                // open it once.
                if (!paymentInProgress && !event.getTaxiPositionResponse().getPaymentData().equals(taskPaymentData)) {
                    this.taskPaymentData = event.getTaxiPositionResponse().getPaymentData();
                    showFareSummaryDialog(taskPaymentData);
                }
            }
        }
    }

    /**
     * Inicializálja a UI-t a {@link BackgroundService} objektumból kiolvasott adatokkal.
     */
    private void initUIFromService() {
        // Everything here depends on the service; without it the screen keeps the zeroed values
        // set in onAfterViews.
        if (BackgroundService.Service() != null) {
            if (BackgroundService.Service().getTask().getAddressStreet() != null) {
                this.departmentAddressTextView.setText(addressHelper.formattedDepartureAddressFromTask(BackgroundService.Service().getTask()));
            }

            if (BackgroundService.Service().getTask().getAltAddress() != null) {
                this.destinationAddressTextView.setText(addressHelper.destinationAddressToString(BackgroundService.Service().getTask()));
            }

            // The delay from params becomes the countdown bar's maximum, so countdown events map
            // onto it.
            delayProgressBar.setMax((int) BackgroundService.Service().getTaxameterParams().getDelay());
            // The overlay hides only in the ON_THE_WAY status and shows in every other status.
            delayProgressBarContainer.setVisibility(BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.ON_THE_WAY ? View.GONE : View.VISIBLE);

            if (BackgroundService.Service().getLastTaxameterCountDownTimerEvent() != null) {
                // Replays the last countdown state through the bus so the overlay matches the
                // service after the activity was stopped and missed events.
                EventBus.getDefault().post(BackgroundService.Service().getLastTaxameterCountDownTimerEvent());
            }
            if (BackgroundService.Service().getLastOnShowTaxameterAlertDialogEvent() != null) {
                EventBus.getDefault().post(BackgroundService.Service().getLastOnShowTaxameterAlertDialogEvent());
            }

            // The reclamation limit percentage is inserted into the info text shown after
            // stopping.
            infoTextView.setText(getString(R.string.taxameter_info_text_message, BackgroundService.Service().getTaxameterParams().getReclamationLimit()));
            initUIByStoppedTaxameter(BackgroundService.Service().getTaxameterStatus() == BackgroundService.TaxameterStatus.STOPPED ? true : false);

            if (BackgroundService.Service().getTaxameterResult() != null) {
                // Repaints all figures from the current result; skipped while the service has no
                // result yet, since onLocationChanged needs one.
                onLocationChanged(null);
            }
        }
    }

    /**
     * Having a click handler makes the overlay clickable, so taps on it are taken by the overlay
     * instead of reaching the controls underneath.
     */
    @Click
    protected void onTouchDelayProgressBarContainer() {
    }

    @Click
    protected void onClickStopButton() {
        // Asks for confirmation first; the dialog is not cancelable, so only OK or cancel closes
        // it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.taxameter_stop_measurement_warning_message)
                .setPositiveButton(R.string.general_ok, (DialogInterface dialog, int id) -> {

                    final TaxameterResult taxameterResult = BackgroundService.Service().getTaxameterResult();
                    final TaxameterParams taxameterParams = BackgroundService.Service().getTaxameterParams();
                    // The route is stopped before any upload below, so the result carries its end time.
                    BackgroundService.Service().stopRoute();

                    // Az ellenőrzőösszeget csak akkor kérdezzük be, ha a mérés reilevanciája megfelelő.
                    if (taxameterResult != null) {
                        // Developer builds always go to the amount check; otherwise a relevance
                        // below the limit skips the amount question and uploads straight away,
                        // with amountPaid whatever it already holds.
                        if (!BuildConfig.showSingletonTaxameterMenu && taxameterResult.getMeasurementRelevance() < taxameterParams.getMeasurementRelevanceLimit()) {
                            showMeasurementLimitWarningDialog();
                            postTaxameterResult();

                        } else {
                            // Here the upload happens from the check dialog's buttons instead,
                            // after the user answers.
                            showCheckAmountDialog();
                        }
                    }

                    // Runs even when there is no result, switching to stop state without any
                    // upload.
                    initUIByStoppedTaxameter(true);
                })
                .setNegativeButton(R.string.general_cancel, (DialogInterface dialog, int id) -> {
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Informational only; closing it does nothing further since the upload has already started.
     */
    private void showMeasurementLimitWarningDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(R.string.taxameter_measurement_limit_warning_dialog_message)
                .setPositiveButton(R.string.general_close, (DialogInterface dialog, int id) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void showCheckAmountDialog() {
        // The number input type limits the keyboard to digits, so the text parses as a
        // non-negative integer.
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        new AlertDialog.Builder(this)
                .setTitle(R.string.taxameter_check_amount_dialog_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok,
                        (DialogInterface dialog, int id) -> {
                            // An empty entry closes the dialog without uploading anything.
                            if (input.getText().length() == 0) {
                                dialog.cancel();
                                return;
                            }

                            amountPaid = Integer.parseInt(input.getText().toString());
                            // The highest acceptable price is the total fee raised by the
                            // reclamation limit percentage; with a total fee of 5000 and a limit
                            // of 10 it is 5000 * 1.1 = 5500, so a paid 5600 counts as too much.
                            final double maxPrice = BackgroundService.Service().getTaxameterResult().getTotalFee() * (1 + BackgroundService.Service().getTaxameterParams().getReclamationLimit() / 100.0f);
                            if (amountPaid > maxPrice) {
                                Toast.makeText(this, R.string.taxameter_check_amount_dialog_negative_message, Toast.LENGTH_LONG).show();
                                // Overpayment reveals the complaint send button, and the posted
                                // scroll waits for layout so the newly visible button is brought
                                // into view.
                                sendButton.setVisibility(View.VISIBLE);
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                });
                            } else {
                                Toast.makeText(this, R.string.taxameter_check_amount_dialog_positive_message, Toast.LENGTH_LONG).show();
                            }
                            // Both outcomes upload the result, with the entered amount included in
                            // the request.
                            postTaxameterResult();
                        })
                .setNegativeButton(R.string.taxameter_check_amount_dialog_negative_button,
                        (DialogInterface dialog, int id) -> {
                            dialog.cancel();
                            // Declining to enter an amount still uploads, with amountPaid left as
                            // it was.
                            postTaxameterResult();
                        })
                .setCancelable(false)
                .show();
    }

    @Click
    protected void onClickSendButton() {
        try {
            // Collects the content URIs attached to the email; the route file is optional, the
            // text file always added.
            final ArrayList<Uri> files = new ArrayList<>();

            // Az útról egy polyline-t készítünk, majd azt elmentjük egy fájlba. Ezt a fájlt adjuk a levélhez csatolmánykén.
            if (BackgroundService.Service().getRouteByLocation().size() != 0) {
                ArrayList<LatLng> routeLinePoints = new ArrayList<>();
                for (Location location : BackgroundService.Service().getRouteByLocation()) {
                    routeLinePoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                }

                final File routeFile = new File(getExternalCacheDir(), "route.kml");
                // The route is thinned with a tolerance of 10 before writing, so the attached file
                // holds fewer points than were recorded.
                kmlHelper.writeKMLFile(routeFile, PolyUtil.simplify(routeLinePoints, 10));

                // The authority must match a FileProvider declared for this package, otherwise
                // getUriForFile throws IllegalArgumentException.
                files.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", routeFile));
            }

            // A számításokat egy kimondottan arra a célra létrehozott txt fájlba mentjük, majd azt szintén csatolmányként adjuk a levélhez.
            final File contentFile = new File(getExternalCacheDir(), "content.txt");

            // Each label pairs with the value currently shown on screen, so the attachment matches
            // what the user saw; the task id and paid amount fall back to a not-specified text.
            final String fileContent = String.format(
                    "%s %s\n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s\n\n" +
                            "%s" + "\n\n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n" +
                            "%s %s \n\n" +
                            "%s %s",
                    getString(R.string.taxameter_task_id_label),
                    BackgroundService.Service().getTask().getId() != null ? BackgroundService.Service().getTask().getId() : getString(R.string.taxameter_not_specified),
                    getString(R.string.taxameter_department_address_label), this.departmentAddressTextView.getText(),
                    getString(R.string.taxameter_destination_address_label), this.destinationAddressTextView.getText(),
                    getString(R.string.taxameter_travel_time_label), this.travelTimeTextView.getText(),
                    getString(R.string.taxameter_down_time_label), this.downTimeTextView.getText(),
                    getString(R.string.taxameter_travel_distance_label), this.travelDistanceTextView.getText(),
                    getString(R.string.taxameter_slow_distance_label), this.slowDistanceTextView.getText(),
                    getString(R.string.taxameter_start_time_label), dateTimeFormat.format(new Date(BackgroundService.Service().getStartTime())),
                    getString(R.string.taxameter_stop_time_label), dateTimeFormat.format(new Date(BackgroundService.Service().getFinisTime())),
                    getString(R.string.taxameter_measurement_relevance_label), "" + this.measurementRelevanceProgressBar.getProgress(),
                    getString(R.string.taxameter_fee_calculation_label),
                    getString(R.string.taxameter_base_fee_label), this.baseFeeTextView.getText(),
                    getString(R.string.taxameter_km_fee_label), this.kmFeeTextView.getText(),
                    getString(R.string.taxameter_waiting_fee_label), this.waitingFeeTextView.getText(),
                    getString(R.string.taxameter_total_fee_label), this.totalFeeTextView.getText(),
                    getString(R.string.taxameter_total_paid_label), amountPaid != null ? "" + amountPaid : getString(R.string.taxameter_not_specified)
            );

            // An IOException from writing skips straight to the log, and no email is started.
            final FileWriter fileWriter = new FileWriter(contentFile);
            fileWriter.write(fileContent);
            fileWriter.close();
            files.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", contentFile));

            // A levélküldőnek átadjuk a két fájlt és a levél szövegét.
            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            // An empty recipient from the params falls back to a fixed default address.
            final String recipientAddress = BackgroundService.Service().getTaxameterParams().getEmailCompanyAlert();
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{StringUtils.isEmpty(recipientAddress) ? "info@company.example" : recipientAddress});
            // The subject combines the complaint text, the user's first and last name from
            // preferences, and the task id.
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s - %s %s - %s",
                    getString(R.string.taxameter_send_complaint_email_subject),
                    myPrefs.firstName().get(),
                    myPrefs.lastName().get(),
                    BackgroundService.Service().getTask().getId()));

            intent.putStringArrayListExtra(Intent.EXTRA_TEXT, new ArrayList<String>() {{
                add(getString(R.string.taxameter_send_complaint_email_content));
            }});
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            // Lets the chosen mail app read the content URIs given as attachments.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, getString(R.string.taxameter_send_complaint_email_chooser_label)));
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Click
    protected void onClickDoneButton() {
        // Developer builds always return to the new-order screen; otherwise the order progress map
        // opens while a task exists.
        if (BuildConfig.showSingletonTaxameterMenu) {
            BackgroundService.goBackToNewOrder(this);
        } else {
            if (BackgroundService.Service() != null && BackgroundService.Service().getTask() != null) {
                ProgressOrderMapActivity_
                        .intent(this)
                        .start();
            } else {
                BackgroundService.goBackToNewOrder(this);
            }
        }
    }

    @Click
    protected void onClickShowRouteButton() {
        // A route needs at least two filtered points to draw; the filtered route is simplified
        // with tolerance 20 before being passed on.
        if (BackgroundService.Service() != null && BackgroundService.Service().getFilteredRouteByLatLng().size() > 1) {
            startActivity(ShowRouteActivity_
                    .intent(this)
                    .route((ArrayList<LatLng>) PolyUtil.simplify(BackgroundService.Service().getFilteredRouteByLatLng(), 20d))
                    .get());
        } else {
            Toast.makeText(this, R.string.taxameter_no_route_error, Toast.LENGTH_SHORT).show();
        }
    }

    @OptionsItem(android.R.id.home)
    protected void onClickHomeMenuItem() {
        // Up navigation always targets the order progress map screen.
        NavUtils.navigateUpTo(this, ProgressOrderMapActivity_
                .intent(this)
                .get());
    }

    @Click
    protected void onClickMeasurementRelevenceProgressBar() {
        // Shows the relevance as the bar's integer progress, so fractions are already dropped.
        Toast.makeText(this, String.format("%d", measurementRelevanceProgressBar.getProgress()), Toast.LENGTH_SHORT).show();
    }

    @Click
    protected void onClickFeeCalculationLayout() {
        // The fee breakdown dialog opens only once there is a result to show.
        if (BackgroundService.Service().getTaxameterResult() != null) {
            TaxameterDialogFragment_
                    .builder()
                    .build()
                    .show(getSupportFragmentManager(), TaxameterDialogFragment.TAG);
        }
    }

    /**
     * Fejlesztői menu kezelése.
     */

    @OptionsItem(R.id.action_load_route)
    protected void onClickLoadRouteMenuItem() {
        // Each developer action below first checks the service exists, since they all act on it.
        if (BackgroundService.Service() != null) {
            BackgroundService.Service().loadRoute();
        }
    }

    @OptionsItem(R.id.action_save_route)
    protected void onClickSaveRouteMenuItem() {
        if (BackgroundService.Service() != null) {
            // Saving asks for confirmation first; loading, starting a new route and printing act
            // at once.
            new AlertDialog.Builder(this)
                    .setMessage("##Valóban menteni szeretné az utat?")
                    .setPositiveButton("##Igen", (DialogInterface dialog, int id) -> {
                        BackgroundService.Service().saveRoute();
                    })
                    .setNegativeButton("##Mégsem", (DialogInterface dialog, int id) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @OptionsItem(R.id.action_start_new_route)
    protected void onClickStartNewRouteMenuItem() {
        if (BackgroundService.Service() != null) {
            BackgroundService.Service().startNewRoute();
        }
    }

    @OptionsItem(R.id.action_print_gps_filter_stats)
    protected void onClickPrintGPSFilterStatsMenuItem() {
        if (BackgroundService.Service() != null) {
            // Shows the service's GPS filter statistics as the dialog message.
            new AlertDialog.Builder(this)
                    .setMessage(BackgroundService.Service().getGpsFilterStats())
                    .show();
        }
    }

    @OptionsItem(R.id.action_print_route)
    protected void onClickPrintRouteMenuItem() {
        if (BackgroundService.Service() != null) {
            BackgroundService.Service().printRoute();
        }
    }

    @OptionsItem(R.id.action_switch_text_to_speech)
    protected void onClickSwitchTextToSpeechMenuItem() {
        if (BackgroundService.Service() != null) {
            BackgroundService.Service().switchTextToSpeechEnabled();
        }
    }

    /**
     * Eredmény elküldése a szerver felé
     */
    protected void postTaxameterResult() {
        // bekapcsoljuk az adatfeltöltés jelzését
        showProgressBar(true);

        final TaxameterResult taxameterResult = BackgroundService.Service().getTaxameterResult();
        final TaxameterParams taxameterParams = BackgroundService.Service().getTaxameterParams();

        // Times, fees and distance come from the service and result, unit prices from the tariff
        // params; the time price is always sent as 0.0.
        final TaskPriceCalculation taskPriceCalculation = new TaskPriceCalculation()
                .setType(TaskPriceCalculation.ClientType.ORDERCLIENT)
                .setTaskId(BackgroundService.Service().getTask().getId())
                .setCalculationStartTime(BackgroundService.Service().getStartTime())
                .setCalculationEndTime(BackgroundService.Service().getFinisTime())
                .setDistanceMeterPay((float) taxameterResult.getKmFee())
                .setDistance((float) taxameterResult.getTravelDistance())
                .setWaitTime(taxameterResult.getDownTime())
                .setRouteGpx(taxameterResult.getEncodedRoute())
                .setTaxiTariffId(taxameterParams.getTaxiTariffId())
                .setPriceBase((double) taxameterParams.getBaseFee())
                .setPriceKm((double) taxameterParams.getKmFeeUnitPrice())
                .setPriceWaitTime((double) taxameterParams.getWaitingFeeUnitPrice())
                .setPriceTime(0.0);

        final List<Location> routeByLocation = BackgroundService.Service().getRouteByLocation();
        // Start and stop coordinates are set only for a route of at least two locations, taken
        // from its first and last entries.
        if (routeByLocation != null && routeByLocation.size() > 1) {
            taskPriceCalculation
                    .setStartLat(routeByLocation.get(0).getLatitude())
                    .setStartLon(routeByLocation.get(0).getLongitude())
                    .setStopLat(routeByLocation.get(routeByLocation.size() - 1).getLatitude())
                    .setStopLon(routeByLocation.get(routeByLocation.size() - 1).getLongitude());
        }

        final PostTaskPriceCalculationRequest request = new PostTaskPriceCalculationRequest();
        request.setTaskPriceCalculation(taskPriceCalculation);
        // amountPaid may be null when the user never entered an amount.
        request.setAmountPaid(amountPaid);
        request.setMeasurementRelevance(taxameterResult.getMeasurementRelevance());
        request.setGpsfilterStats(BackgroundService.Service().getGpsFilterStatsByRawData());

        // Success and handled errors are both ignored; the only effect of the callback is hiding
        // the progress bar.
        requestHelper.sendHTTPPost(
                BeanLocator.getPostTaxameterResultUrl(),
                new GsonBuilder().create().toJson(request),
                true,
                new RequestHelper.RequestCallback<BaseResponse>() {
                    @Override
                    public void successful(BaseResponse srcData) {
                    }

                    @Override
                    public void handledError(String message) {
                    }

                    @Override
                    public void finallyRequest() {
                        showProgressBar(false);
                    }
                },
                BaseResponse.class);
    }

    /**
     * A paraméterként kapott üzenet megjelenítése toast-ban.
     *
     * @param message  a megjeenítendő üzenet
     * @param duration a megjeenítendő időtartam
     */
    protected void showToast(final String message, final int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Adatfeltöltés folyamán a folyamatjelző nézet láthatóságának beállítása.
     *
     * @param show az érték, amelyikre beállítja a nézet láthatóságát
     */
    public void showProgressBar(final boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Satelit menu item színének beállítása a paraméterként kapott status szerint.
     *
     * @param status van-e friss jel a taxaméterről
     */
    public void updateSatelitMenuItem(boolean status) {
        // Called from the polling thread once a second with whether a heartbeat came within the
        // last 15 seconds.
        satelitMenuItem.setIcon(status ? R.drawable.ic_satelit_connected : R.drawable.ic_satelit_not_connected);
    }

    /**
     * Polls once a second; for example, with the last heartbeat 20000 ms ago the difference
     * exceeds 15000 and the icon shows not connected.
     */
    private Thread checkSatelitThread = new Thread() {
        @Override
        public void run() {
            super.run();

            // Loops until an interrupt arrives during the sleep, which is how onDestroy stops it.
            while (true) {
                if (satelitMenuItem != null) {
                    updateSatelitMenuItem(System.currentTimeMillis() - lastHeartbeatTime < 15000 ? true : false);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

    /**
     * This callback and the two below all clear the service's payment flag, which lets the next
     * different payment data open a new dialog.
     */
    @Override
    public void onDismissPayment() {
        BackgroundService serviceInstance = BackgroundService.Service();
        if (serviceInstance != null) {
            serviceInstance.setPaymentInProgress(false);
        }
    }

    @Override
    public void onEndPaymentEvent(boolean success) {
        BackgroundService serviceInstance = BackgroundService.Service();
        if (serviceInstance != null) {
            serviceInstance.setPaymentInProgress(false);
        }
    }

    @Override
    public void onDialogDismiss() {
        BackgroundService serviceInstance = BackgroundService.Service();
        if (serviceInstance != null) {
            serviceInstance.setPaymentInProgress(false);
        }
    }

    //Payment - BEGIN

    private void showFareSummaryDialog(TaskPaymentData pd) {
        // Skips a finishing activity or missing service; the flag is raised only after the dialog
        // is shown, and the listener callbacks above lower it.
        BackgroundService serviceInstance = BackgroundService.Service();
        boolean finishing = this.isFinishing();
        if (!finishing && serviceInstance != null) {
            FareSummaryDialog fareSummaryDialog = FareSummaryDialog_.builder()
                    .paymentData(pd)
                    .build();
            fareSummaryDialog.setPaymentProcessListener(this);
            fareSummaryDialog.show(getSupportFragmentManager(), FareSummaryDialog.TAG);
            serviceInstance.setPaymentInProgress(true);
        }
    }

    //Payment - END

}
