/*
 * Shows the details of one past taxi order as a preference screen built from a TaskHistoryDto.
 * Each build step fills in a row's summary and removes the row when its data is missing.
 * Passengers and wishes are the exception: the wish step removes the legacy passenger row whenever
 * a PASSANGERS wish exists. The ratings section either shows the stored ratings, offers a dialog
 * that posts a new rating to the server and then redraws the rows, or is removed for revoked
 * orders. The order can also be reopened as a new order, and the driver's number can be opened in
 * the dialer.
 */
package com.sl.orderclient.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.NewOrderMapActivity_;
import com.sl.orderclient.R;
import com.sl.orderclient.address.AddressHandlingDialog_;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.Attribute;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.exchanges.RateTaskRequest;
import com.sl.orderclient.models.exchanges.RateTaskResponse;
import com.sl.orderclient.models.history.DriverDto;
import com.sl.orderclient.models.history.TaskHistoryDto;
import com.sl.orderclient.models.history.TaxiDto;
import com.sl.orderclient.models.history.WishDto;
import com.sl.orderclient.taxameter.ShowRouteActivity_;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.SessionChecker;
import com.sl.orderclient.utils.WishHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class HistoryOrderFragment extends PreferenceFragmentCompat {

    private static final String TAG = HistoryOrderFragment.class.getName();

    /**
     * The order being shown; it must be set before onCreate, because loadValues reads it straight
     * away. The rating flow also writes into it, replacing null ratings with 0 and storing the
     * ratings the server returns.
     */
    protected TaskHistoryDto taskHistory;

    protected AddressHelper addressHelper;

    protected RequestHelper requestHelper;

    protected MaintenanceChecker maintenanceChecker;

    protected SessionChecker sessionChecker;

    protected WishHelper wishHelper;

    protected MyPrefs_ myPrefs;

    /**
     * PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the rows from the XML exist
     * by the time loadValues looks them up with findPreference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadValues();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.history_order_preferences, rootKey);
    }

    /**
     * Used only to inflate the rating dialog's layout when the post-rating row is clicked.
     */
    protected LayoutInflater inflater;

    /**
     * Repeats the maintenance and session checks each time the screen comes back to the
     * foreground, not only when it is first created.
     */
    @Override
    public void onResume() {
        super.onResume();
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
    }

    /**
     * Up/home acts like the back button, but the item is still passed on to super, so this method
     * does not consume it itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: initWishFields runs after the order details, so it can drop the passenger
     * row that was filled earlier. Because a single catch wraps all four steps, any exception in
     * one step skips every step after it, and it is only logged.
     */
    private void loadValues() {
        try {
            buildOrderDetailsPreferenceCategory();
            buildRatingPreferenceCategory();
            buildDriverPreferenceCategory();
            initWishFields();
        } catch (Throwable t) {
            Log.e(TAG, "Something went wrong while preference ui was built: " + t.getMessage(), t);
        }
    }

    protected void showToast(String message, int length) {
        Toast.makeText(getActivity(), message, length)
                .show();
    }

    /**
     * When address handling is turned off in the prefs, the menu item is hidden and gets no
     * listener.
     */
    protected void injectHandlingAddressMenu(MenuItem menu) {
        if (!myPrefs.addressHandlingEnabled().get()) {
            menu.setVisible(false);
            return;
        }

        menu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Both coordinates are needed; otherwise the user sees a GPS-position toast
                // instead of the dialog.
                if (taskHistory.getLatitude() != null && taskHistory.getLongitude() != null) {
                    GeoLocation departureAddress = addressHelper.getDepartureGeoLocationFromAddress(taskHistory.getAddress());
                    // The geolocation built from the stored address gets the order's recorded
                    // coordinates, which override any position derived from the address.
                    departureAddress.setLat(taskHistory.getLatitude());
                    departureAddress.setLon(taskHistory.getLongitude());
                    AddressHandlingDialog_.builder().departureAddress(departureAddress)
                            .showFunctions(false)
                            .build().show(getFragmentManager(), AddressHandlingDialog_.TAG);
                } else {
                    Toast.makeText(getActivity(), R.string.history_order_gps_position_issue, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * Does nothing if the activity is gone or already finishing. Otherwise it opens the new-order
     * map with this order's address and finishes the history screen, so Back does not come back
     * here.
     */
    protected void onUpdateOrderBtnClick() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Task task = createTaskFromTaskHistory(taskHistory);
        startActivity(NewOrderMapActivity_.intent(this).task(task).get());
        activity.finish();
    }

    /**
     * Copies only the address and coordinates into a fresh Task; nothing else from the history
     * entry, such as payment or wishes, is carried over.
     */
    private Task createTaskFromTaskHistory(TaskHistoryDto taskHistory) {
        Task task = new Task();
        task.setAddressCity(taskHistory.getAddress().getCity());
        try {
            // A district that is null or not numeric makes parseInt throw NumberFormatException;
            // the district is then left unset and only a warning is logged.
            task.setDistrict(Integer.parseInt(taskHistory.getAddress().getDistrict()));
        } catch (NumberFormatException ex) {
            Log.w(TAG, "Cannot parse district value: " + ex.getMessage(), ex);
        }
        task.setAddressStreet(taskHistory.getAddress().getAddressName());
        // The type is appended after a space only when it is non-empty; a name "Main" with type
        // "street" gives "Main street".
        if (StringUtils.isNotEmpty(taskHistory.getAddress().getAddressType())) {
            task.setAddressStreet(task.getAddressStreet() + " " + taskHistory.getAddress().getAddressType());
        }
        task.setAddressNumber(taskHistory.getAddress().getAddressNumber());
        task.setLatitude(taskHistory.getLatitude());
        task.setLongitude(taskHistory.getLongitude());
        return task;
    }

    /**
     * Looks up a string resource by name at runtime. If no resource has that name the result is 0,
     * and a later getString(0) throws, which ends the rest of loadValues through its catch.
     */
    private int getStringResIdByName(String resName) {
        return getResources().getIdentifier(resName, "string", getActivity().getPackageName());
    }

    /**
     * Fills the order rows. Optional rows with no value are removed from the category, not left
     * blank.
     */
    private void buildOrderDetailsPreferenceCategory() {
        PreferenceCategory orderCategory = findPreference("orderCategory");
        final Preference addressPref = findPreference("address");
        addressPref.setSummary(addressHelper.formattedDepartureAddressFromAddress(taskHistory.getAddress()));

        Preference destinationAddressPref = findPreference("destination_address");
        if (taskHistory.getDestinationAddress() != null) {
            // The destination uses the same formatter as the departure address.
            destinationAddressPref.setSummary(addressHelper.formattedDepartureAddressFromAddress(taskHistory.getDestinationAddress()));
        } else {
            orderCategory.removePreference(destinationAddressPref);
        }

        Preference exp = findPreference("exposition");
        exp.setTitle(getString(R.string.exposition));
        exp.setSummary(DateUtils.formatDateTime(getActivity(), taskHistory.getExposition(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        final Preference passangers = findPreference("legacyPassangers");
        // A passenger count that is null or exactly 1 shows as "1-4"; any other count is shown as
        // the number, so 3 shows "3".
        if (passangers != null) passangers.setSummary(String.valueOf((taskHistory.getPassengers() != null && taskHistory.getPassengers() != 1) ? taskHistory.getPassengers() : "1-4"));
        final Preference pay = findPreference("payment");
        if (taskHistory.getPayment() == null && taskHistory.getPaymentType() == null) {
            orderCategory.removePreference(pay);
        } else {
            // The payment type takes precedence over the payment method. A type constant named X
            // looks up the string "payment_type_x", and a method constant looks up
            // "payment_method_x".
            int paymentMethodMessageId = taskHistory.getPaymentType() != null ? this.getStringResIdByName("payment_type_" + taskHistory.getPaymentType().name().toLowerCase())
                    : this.getStringResIdByName("payment_method_" + taskHistory.getPayment().name().toLowerCase());
            pay.setSummary(getResources().getString(paymentMethodMessageId));
            pay.setShouldDisableView(true);
        }
        Preference payRef = findPreference("paymentRef");
        if (taskHistory.getPaymentRef() != null) {
            payRef.setSummary(taskHistory.getPaymentRef());
        } else {
            orderCategory.removePreference(payRef);
        }
        Preference fee = findPreference("fee");
        if (taskHistory.getTravelCost() != null) {
            // Shows one decimal with the "Ft" suffix in the device locale, so 1250.0 shows as
            // "1250.0 Ft" in an English locale.
            fee.setSummary(String.format(Locale.getDefault(), "%.1f %s", taskHistory.getTravelCost(), "Ft"));
        } else {
            orderCategory.removePreference(fee);
        }
        Preference distance = findPreference("distance");
        if (taskHistory.getDistance() != null) {
            // The value is divided by 1000 and shown with one decimal, so 12500 becomes "12.5"
            // followed by the km suffix.
            distance.setSummary(String.format(Locale.getDefault(), "%.1f %s", (taskHistory.getDistance() / 1000.0d), " km"));
        } else {
            orderCategory.removePreference(distance);
        }
        Preference showRoutePref = findPreference("show_route");
        if (taskHistory.getTravelPolyline() != null) {
            showRoutePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The encoded polyline is decoded only when the row is clicked, and then
                    // passed to the route screen together with the distance.
                    List<LatLng> route = PolyUtil.decode(taskHistory.getTravelPolyline());
                    ShowRouteActivity_.intent(HistoryOrderFragment.this)
                            .route((ArrayList<LatLng>) route)
                            .distance(taskHistory.getDistance())
                            .start();
                    return true;
                }
            });
        } else {
            orderCategory.removePreference(showRoutePref);
        }
    }

    /**
     * Chooses one of three states. If both ratings exist, they are shown and the post-rating row
     * is removed. Otherwise, for an order that is not revoked, the display rows are removed and
     * the post-rating row opens the rating dialog. A revoked order with no ratings loses the whole
     * ratings category.
     */
    private void buildRatingPreferenceCategory() {
        final PreferenceCategory ratings = findPreference("ratings");
        final Preference driverRatingPref = findPreference("driverrating");
        final Preference vehicleRatingPref = findPreference("vehiclerating");
        final Preference textRatingPref = findPreference("textrating");
        final Preference postRatingPref = findPreference("postrating");
        // If the driver-rating row cannot be found, this goes to the second branch even when
        // ratings exist; this happens, for example, after the row has been removed once.
        if (driverRatingPref != null && taskHistory.getDriverRating() != null && taskHistory.getVehicleRating() != null) {

            driverRatingPref.setSummary(getString(R.string.stars, taskHistory.getDriverRating()));
            vehicleRatingPref.setSummary(getString(R.string.stars, taskHistory.getVehicleRating()));

            if (taskHistory.getTextRating() != null) {
                textRatingPref.setSummary(taskHistory.getTextRating());
            } else {
                ratings.removePreference(textRatingPref);
            }
            ratings.removePreference(postRatingPref);
        } else if (taskHistory.getState() != TaskState.revoked) {
            ratings.removePreference(driverRatingPref);
            ratings.removePreference(vehicleRatingPref);
            ratings.removePreference(textRatingPref);
            postRatingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    final Dialog rankDialog = new Dialog(getActivity());
                    final Rect rect = new Rect();
                    Window window = getActivity().getWindow();

                    window.getDecorView().getWindowVisibleDisplayFrame(rect);

                    final View dialogView = inflater.inflate(R.layout.rate_dialog, null);

                    // The dialog is made at least 90% as wide as the visible window area, so a
                    // frame 1080 px wide gives a minimum width of 972.
                    dialogView.setMinimumWidth((int) ((rect.width()) * 0.9f));

                    rankDialog.setContentView(dialogView);

                    rankDialog.setTitle(R.string.rate_service);
                    rankDialog.setCancelable(true);

                    final RatingBar rateDriver = rankDialog.findViewById(R.id.rb_driver);
                    final RatingBar rateVehicle = rankDialog.findViewById(R.id.rb_vehicle);
                    final EditText rateText = rankDialog.findViewById(R.id.text_rating);
                    // Null ratings are stored as 0 in the model before they are bound, so the bars
                    // start empty and the submit check below can rely on 0 meaning "not rated".
                    taskHistory.setDriverRating(taskHistory.getDriverRating() != null ? taskHistory.getDriverRating() : 0);
                    taskHistory.setVehicleRating(taskHistory.getVehicleRating() != null ? taskHistory.getVehicleRating() : 0);
                    rateDriver.setRating(taskHistory.getDriverRating());
                    rateVehicle.setRating(taskHistory.getVehicleRating());
                    rateText.setText(taskHistory.getTextRating());
                    Button btn = rankDialog.findViewById(R.id.btn_rate_submit);

                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Both bars must be set; if either is still at 0, an alert is shown
                            // and nothing is sent.
                            if (rateDriver.getRating() == 0
                                    || rateVehicle.getRating() == 0) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setTitle(R.string.general_attention)
                                        .setMessage(R.string.ratingneeded)
                                        .setIcon(android.R.drawable.ic_dialog_alert);
                                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.create().show();
                            } else {
                                getActivity().setProgressBarIndeterminateVisibility(true);
                                RateTaskRequest request = new RateTaskRequest();
                                request.setUserId(myPrefs.userId().get());
                                if (rateDriver.getRating() > 0) {
                                    // The float rating is cast to int, which drops any fraction,
                                    // so 3.5 is sent as 3.
                                    request.setDriverRating((int) rateDriver.getRating());
                                }
                                if (rateVehicle.getRating() > 0) {
                                    request.setVehicleRating((int) rateVehicle.getRating());
                                }
                                request.setTextRating(rateText.getText().toString());
                                request.setTaskId(taskHistory.getTaskId());
                                requestHelper.sendHTTPPost(BeanLocator.getRateTaskUrl(), new GsonBuilder().create().toJson(request),
                                        true, new RequestHelper.RequestCallback<RateTaskResponse>() {
                                            @Override
                                            public void communicationError() {
                                                // Each error callback shows a toast only while the
                                                // fragment is still attached, because getActivity
                                                // would otherwise be null.
                                                if (isAdded()) showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void networkError() {
                                                if (isAdded()) showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void handledError(String errMessage) {
                                                if (isAdded()) showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void successful(RateTaskResponse response) {
                                                // The server's ratings are copied into taskHistory
                                                // before the check below, so the model is updated
                                                // even when the screen is closing or was left.
                                                taskHistory.setDriverRating(response.getTask().getDriverRating());
                                                taskHistory.setVehicleRating(response.getTask().getVehicleRating());
                                                taskHistory.setTextRating(response.getTask().getTextRating());

                                                // Past this point the UI is touched, so the method
                                                // stops if the fragment has been detached or its
                                                // activity is finishing.
                                                if (!isAdded() || getActivity().isFinishing()) {
                                                    return;
                                                }

                                                // The dialog and rows are updated through
                                                // runOnUiThread, so they run on the main thread
                                                // whichever thread delivers this callback.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            rankDialog.dismiss();
                                                            // By this time the rating rows have been removed
                                                            // from the category, so loadValues cannot find them
                                                            // again. The lines that follow set their summaries
                                                            // and add them back by hand.
                                                            loadValues();
                                                            Toast.makeText(getActivity(), R.string.thanksrate, Toast.LENGTH_LONG).show();

                                                            driverRatingPref.setSummary(getString(R.string.stars, taskHistory.getDriverRating()));
                                                            vehicleRatingPref.setSummary(getString(R.string.stars, taskHistory.getVehicleRating()));
                                                            textRatingPref.setSummary(taskHistory.getTextRating());
                                                            ratings.removePreference(postRatingPref);
                                                            ratings.addPreference(driverRatingPref);
                                                            ratings.addPreference(vehicleRatingPref);
                                                            // The text row is added back only when the server
                                                            // returned a text rating; its summary may have just
                                                            // been set to null.
                                                            if (taskHistory.getTextRating() != null) {
                                                                ratings.addPreference(textRatingPref);
                                                            }
                                                        } catch (Throwable t) {
                                                            Log.e(TAG, t.toString(), t);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void finallyRequest() {
                                                // Always hides the progress indicator shown before
                                                // the request, on success and on every error path,
                                                // unless the user has left the ride.
                                                if (isAdded()) {
                                                    getActivity().setProgressBarIndeterminateVisibility(false);
                                                }
                                            }
                                        }, RateTaskResponse.class);
                            }
                        }
                    });

                    Button btnLater = rankDialog.findViewById(R.id.btn_rate_later);

                    btnLater.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Closes the dialog without sending anything and reminds the user that
                            // rating is still possible later from the history screen.
                            rankDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.ratelaterinhistory,
                                    Toast.LENGTH_LONG).show();
                        }

                    });
                    rankDialog.show();
                    return false;
                }
            });
        } else {
            getPreferenceScreen().removePreference(ratings);
        }
    }

    /**
     * Fills the car rows only when taxi data exists and the driver rows only when driver data
     * exists. The summary of the combined "driver" row is built from whichever of the two values
     * is present.
     */
    private void buildDriverPreferenceCategory() {
        String urh = null;
        String driver = null;
        final TaxiDto taxi = taskHistory.getTaxi();
        if (taxi != null) {
            urh = taxi.getUrh();
            findPreference("constructor").setSummary(taxi.getConstructeur());
            findPreference("model").setSummary(taxi.getModel());
            findPreference("year").setSummary(String.valueOf(taxi.getYear()));
            findPreference("color").setSummary(taxi.getColor());
            findPreference("regNumber").setSummary(taxi.getRegNumber());
        }
        final DriverDto driverDto = taskHistory.getDriver();
        if (driverDto != null) {
            driver = driverDto.getDriverName();

            findPreference("providerName").setSummary(driverDto.getCompanyName());
            findPreference("taxNumber").setSummary(driverDto.getTaxNumber());

            String telephone;
            if (driverDto.getDriverPhoneNumber() != null && !driverDto.getDriverPhoneNumber().isEmpty()) {
                telephone = driverDto.getDriverPhoneNumber();
            } else {
                // The summary falls back to a "not specified" text, but the click handler below
                // still checks the raw number, so the placeholder is never dialed.
                telephone = getString(R.string.overview_order_not_specified);
            }

            final Preference telephonePreference = findPreference("telephone");
            telephonePreference.setSummary(telephone);

            final String telephoneValue = driverDto.getDriverPhoneNumber();
            telephonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    // Without a number there is nothing to dial.
                    if (telephoneValue == null || telephoneValue.isEmpty()) {
                        return false;
                    }
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // start the call. If no activity can handle it, the exception is logged
                        // and the click is not consumed.
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneValue));
                        startActivity(call);
                        return true;
                    } catch (Exception ex) {
                        Log.w(TAG, ex.toString());
                    }
                    return false;
                }
            });
        }
        final Preference driverPreference = findPreference("driver");

        // Blank means null, empty or whitespace only. With urh "U" and driver "D" the summary is
        // "U - D"; with only one of them it is that value alone; with neither it is "-".
        if (StringUtils.isNotBlank(urh) && StringUtils.isNotBlank(driver)) {
            driverPreference.setSummary(urh + " - " + driver);
        } else if (StringUtils.isNotBlank(urh)) {
            driverPreference.setSummary(urh);
        } else if (StringUtils.isNotBlank(driver)) {
            driverPreference.setSummary(driver);
        } else {
            driverPreference.setSummary("-");
        }
    }

    /**
     * Does nothing unless the attribute catalogue is stored in prefs and the order has wishes.
     * Otherwise it turns each wish into a read-only row labelled from the catalogue.
     */
    private void initWishFields() {
        if (!myPrefs.attributes().exists() || taskHistory.getWishes() == null) {
            return;
        }

        final Type attributeListType = new TypeToken<List<Attribute>>() {
        }.getType();
        // The catalogue is stored as JSON and parsed with Gson; the TypeToken gives Gson the
        // generic List<Attribute> type that a plain class literal cannot express.
        List<Attribute> attributes = new GsonBuilder().create().fromJson(myPrefs.attributes().get(), attributeListType);
        // A PASSANGERS wish replaces the legacy passenger row, so the count does not appear twice.
        if (wishHelper.findWishDto(taskHistory.getWishes(), "PASSANGERS") != null) {
            final PreferenceCategory orderCategory = findPreference("orderCategory");
            Preference legacyPassangers = findPreference("legacyPassangers");
            if (legacyPassangers != null) {
                orderCategory.removePreference(legacyPassangers);
            }
        }
        final PreferenceCategory wishCategory = findPreference("wishCategory");
        // The category is cleared first, so calling loadValues again after a rating does not add
        // duplicate wish rows.
        wishCategory.removeAll();
        // Labels and values are in Hungarian when the default locale's ISO3 language is "hun", and
        // in English for every other language.
        boolean hungarian = Locale.getDefault().getISO3Language().equals("hun");

        for (WishDto wishDto : taskHistory.getWishes()) {
            final Attribute attribute = wishHelper.findAttribute(attributes, wishDto.getAttributeTag());
            // Wishes whose tag has no matching attribute in the catalogue are skipped and not
            // shown.
            if (attribute == null) {
                continue;
            }
            final Preference pref = new Preference(getActivity());
            pref.setSelectable(false);
            pref.setTitle(hungarian ? attribute.getLabel_hu() : attribute.getLabel_en());
            pref.setSummary(wishHelper.getAttributeLangValue(attribute, wishDto, hungarian));
            wishCategory.addPreference(pref);
        }
    }
}
