/*
 * Runs the main ordering map screen. The user fixes a departure by GPS, by dragging the map or by
 * a typed search, may add a destination, and then hands a filled Task to the order-editing screen.
 * Location fixes and touch-driven camera stops feed updateDeparture, which reverse-geocodes the
 * point and keeps departureAddress and departureLocation in step, while
 * ongoingReverseGeocodeLocation drops answers that arrive after a newer request. A destination
 * switches the screen to marker mode, with an optional server-side fare estimate and route line.
 * onResume and onPause pair location updates, nearby-taxi refresh and EventBus registration, and
 * push payloads arrive either as intent extras or as bus events.
 */
package com.sl.orderclient;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.GsonBuilder;
import com.google.maps.android.PolyUtil;
import com.sylevik.places.PlacesClient;
import com.sylevik.places.listener.GeocodeListener;
import com.sylevik.taxameterlibrary.models.TaskState;
import com.norbelor.places.v1.GeoLocation;
import com.norbelor.places.v1.PlacesApi;
import com.sl.orderclient.address.AddressHandlingDialog;
import com.sl.orderclient.address.AddressHandlingDialog_;
import com.sl.orderclient.adjustaddress.AdjustAddressActivity;
import com.sl.orderclient.adjustaddress.AdjustAddressActivity_;
import com.sl.orderclient.adjustaddress.AutocompleteType;
import com.sl.orderclient.barcode.ScanActivity;
import com.sl.orderclient.barcode.ScanActivity_;
import com.sl.orderclient.functions.MenuListAdapter;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.history.HistoryListActivity_;
import com.sl.orderclient.models.HolaUser;
import com.sl.orderclient.models.Task;
import com.sl.orderclient.models.TaskPaymentData;
import com.sl.orderclient.models.TaskPriceCalculation;
import com.sl.orderclient.models.enums.AddressType;
import com.sl.orderclient.models.exchanges.TaxiTariffPreCalculationRequest;
import com.sl.orderclient.models.exchanges.TaxiTariffPreCalculationResponse;
import com.sl.orderclient.models.exchanges.UpdateUserRequest;
import com.sl.orderclient.models.exchanges.UpdateUserResponse;
import com.sl.orderclient.myecheques.MyEchequeListActivity_;
import com.sl.orderclient.payment.FareSummaryDialog;
import com.sl.orderclient.payment.FareSummaryDialog_;
import com.sl.orderclient.payment.PaymentProcessListener;
import com.sl.orderclient.payment.card.PaymentCardListActivity_;
import com.sl.orderclient.payment.events.OnReceivedPaymentDataPushEvent;
import com.sl.orderclient.payment.events.OnTaskUpdated;
import com.sl.orderclient.preorder.PreOrderListActivity_;
import com.sl.orderclient.repository.UserPreferenceRepository;
import com.sl.orderclient.showcaseview.ShowcaseViewHelper;
import com.sl.orderclient.taxameter.BackgroundService;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.AppRatingDialog;
import com.sl.orderclient.utils.AppRatingDialog_;
import com.sl.orderclient.utils.AttributesDownloader;
import com.sl.orderclient.utils.LocationHelper;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.MapHelper;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.orderclient.utils.ParamsDownloader;
import com.sl.orderclient.utils.PaymentQrRequestBean;
import com.sl.orderclient.utils.PermissionHelper;
import com.sl.orderclient.utils.RegisterNewPaymentCardBean;
import com.sl.orderclient.utils.SessionChecker;
import com.sl.orderclient.utils.ShowTaxisHelper;
import com.sl.orderclient.utils.TextPushHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.UiThreadExecutor;
import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity implements the map touch, map-ready, camera-idle and location-source callbacks
 * itself, along with the payment dialog and address-handling callbacks, so each of those
 * components reports straight into this activity's fields.
 */
@EActivity(R.layout.neworder_map)
@OptionsMenu(R.menu.new_order_map_menu)
public class NewOrderMapActivity extends AppCompatActivity implements TouchableWrapper.TouchMapListener, OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, LocationSource, PaymentProcessListener, AddressHandlingDialog.UpdateDepartureAddress {
    private static final String LOG_TAG = NewOrderMapActivity.class.getSimpleName();
    /**
     * The order being assembled. onMapReady creates it empty when absent, addressHelper.setTask
     * fills it just before the edit screen opens, and it is replaced by the copy that screen
     * returns with RESULT_OK.
     */
    protected Task task;
    private static final int EDIT_TASK_REQUEST = 123;
    private static final int ADJUST_ADDRESS_REQUEST = 124;
    private static final int LOCATION_PERMISSIONS_REQUEST = 125;
    private static final int GOOGLE_API_ERROR_DIALOG_REQUEST = 126;
    private static final int DEPARTURE_AUTOCOMPLETE_REQUEST = 127;
    private static final int DESTINATION_AUTOCOMPLETE_REQUEST = 128;

    /**
     * Sent as the src field of every reverse-geocode lookup made from this screen.
     */
    private static final String REVERSE_GEOCODE_REASON = "HOLATAXI_ORDERCLIENT_MAP_TAXI4_ANDROID";
    /**
     * Fused updates are requested every 15 000 ms and may arrive as often as every 7 500 ms, half
     * the normal interval.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 15000L;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Latest fix from the fused provider or the init fallback. checkLocation judges its age and
     * accuracy, and the my-location button recentres on it.
     */
    private Location mCurrentLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Kept so showAlertDialog can dismiss the previous dialog before it shows another.
     */
    private AlertDialog currentAlertDialog;
    @ViewById
    protected Toolbar toolbar;
    @ViewById
    protected DrawerLayout mDrawerLayout;
    protected static ListView mDrawerList;
    /**
     * Parallel arrays of drawer string ids and drawable ids built in onAfterInject; index i of
     * each describes the same row, and selectItem dispatches on the icon id.
     */
    private int[] title;
    private int[] icon;
    @ViewById
    protected ProgressBar progressBar;
    @ViewById
    protected View parentLayout;
    @ViewById
    protected ImageButton removeDestinationButton;
    @ViewById
    protected Button departureButton;
    @ViewById
    protected Button destinationButton;
    @ViewById
    protected ImageView departureSetterImageView;
    @ViewById
    protected ImageButton myLocationButton;
    @ViewById
    protected View topContainer;
    @ViewById
    protected View departureLineView;
    @ViewById
    protected View destinationLineView;
    @ViewById
    protected TextView additionalOrderInfoTextView;
    @ViewById
    protected ImageView taxiOrderImageView;
    @ViewById
    protected View bottomContainer;
    private GoogleMap mMap;
    /**
     * Markers exist only in destination mode; onClickRemoveDestinationButton removes them and
     * nulls them together with the route line.
     */
    private Marker departureMarker, destinationMarker;
    private Polyline routePolyline;
    /**
     * departureLocation is null while a reverse geocode is in flight. destinationLocation is set
     * only together with destinationAddress.
     */
    protected Location departureLocation, destinationLocation;
    protected GeoLocation departureAddress, destinationAddress;
    @OptionsMenuItem(R.id.action_precalculation)
    protected MenuItem precalculationMenuItem;
    @OptionsMenuItem(R.id.action_precalculation_info)
    protected MenuItem precalculationInfoMenuItem;
    @Bean
    protected MaintenanceChecker maintenanceChecker;
    @Bean
    protected SessionChecker sessionChecker;
    @Pref
    protected MyPrefs_ myPrefs;
    @Bean
    protected RequestHelper requestHelper;
    @Bean
    protected ShowTaxisHelper showTaxisHelper;
    @Extra
    protected Boolean preOrder;
    @Bean
    protected LocationHelper locationHelper;
    @Bean
    protected MapHelper mapHelper;
    @Bean
    protected AddressHelper addressHelper;
    @Bean
    protected ShowcaseViewHelper showcaseViewHelper;
    @Bean
    protected ParamsDownloader paramsDownloader;
    @Bean
    protected AttributesDownloader attributesDownloader;
    @Bean
    protected PermissionHelper permissionHelper;
    @Bean
    protected UserPreferenceRepository userPreferenceRepository;
    private FareSummaryDialog fareSummaryDialog;
    @Extra
    protected String textPushTitle;
    @Extra
    protected String textPushMessage;
    @Bean
    protected TextPushHandler textPushHandler;
    @Extra
    protected TaskPaymentData paymentData;
    @Bean
    protected PaymentQrRequestBean paymentQrRequestBean;
    @Bean
    protected RegisterNewPaymentCardBean registerNewPaymentCardBean;
    @Extra
    protected boolean cameFromLogin;

    /**
     * mapDragged stops GPS fixes from moving the camera and the departure once the user has chosen
     * a point. The two animation flags keep the fly-out and fly-in slides from restarting while
     * one is running.
     */
    private boolean mapDragged = false, flyOutAnimationProcess = false, flyInAnimationProcess = false;
    private OnLocationChangedListener onLocationChangedListener;
    private Location lastMyLocation = null;
    /**
     * hasTouch marks that the next camera stop follows a user touch. hasTypedAddress silences the
     * missing-permission toast after a searched departure. onCreateRunned lets the first onResume
     * skip the checks onCreate has just made.
     */
    private boolean activityForeground, hasTouch = false, hasTypedAddress = false, onCreateRunned = false;
    /**
     * Point of the newest reverse-geocode request; callbacks whose coordinates differ from it are
     * stale and are ignored.
     */
    private Location ongoingReverseGeocodeLocation;
    /**
     * Shared with showTaxisHelper; updateBottomContainer turns it into the enabled state and image
     * of the order bar.
     */
    private BottomContainerStatus bottomContainerStatus;
    private Toast permissonWarningToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the Play services check, so the following onResume still skips its own copy
        // of the checks even when this method returns early.
        onCreateRunned = true;
        // Without usable Play services an error dialog is shown and setup stops; the dialog's
        // result recreates the activity.
        if (!checkGoogleApiAvailability()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        bottomContainerStatus = new BottomContainerStatus();
        // A userId of -1 means no logged-in user, so this screen closes and the login screen opens
        // instead.
        if(myPrefs.userId().get() == -1) {
            finish();
            startActivity(LoginActivity_.intent(this).get());
            return;
        }
        FirebaseCrashlytics.getInstance().setUserId(myPrefs.userId().get() + "");
        FirebaseCrashlytics.getInstance().setCustomKey("email", myPrefs.loginEmail().get());
        FirebaseCrashlytics.getInstance().setCustomKey("username", String.format("%s %s", myPrefs.lastName().get(), myPrefs.firstName().get()).trim());
        // With forceSend true the current FCM token is pushed to the server on every launch, even
        // when it matches the stored one.
        checkFCMToken(myPrefs.submittedFcmToken().get(), true);
        // Gps inaktiv probléma jelzése
        if (!locationHelper.isLocationEnabled() && permissionHelper.checkLocationPermissions()) {
            // Warns only when location permission is granted but location services are off;
            // without permission, the permission request further down applies instead.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.nogpswarning)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(R.string.taxameter_gps_settings_button_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .show();
        }
        // Értesítés inaktiv probléma jelzése
        if (!NotificationManagerCompat.from(this)
                .areNotificationsEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.no_notification_warning)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton(R.string.general_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this app's details page; if no activity handles that action,
                            // it falls back to the general application settings list.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location of each batch is used; a null result or a null first
                // entry is dropped.
                if (locationResult == null || locationResult.getLocations().get(0) == null) return;
                onLocationChanged(locationResult.getLocations().get(0));
            }
        };
        // High-accuracy request. It is started in onResume through startLocationUpdates, and only
        // when permission is held.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // After login the request is left to onStart, where the disclosure dialog asks first.
        // Otherwise permission is requested straight away on Android 6 and above.
        if (!cameFromLogin && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !permissionHelper.checkLocationPermissions()) {
            permissionHelper.requestLocationPermission(this, LOCATION_PERMISSIONS_REQUEST);
        }

        // Two seconds after creation the first-run flag is cleared and cameFromLogin is reset,
        // which re-enables the permission toast in onCameraIdle.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myPrefs.firstRun().put(0);
                cameFromLogin = false;
            }
        }, 2000);
        // A push that opened this screen anew is shown as onNewIntent shows it for a running one.
        if (paymentData != null || textPushMessage != null) {
            onNewIntent(getIntent());
        }
    }

    @AfterInject
    protected void onAfterInject() {
        // Titles and icons are listed in the same order so that their indexes line up.
        List<Integer> titleList = new ArrayList<>(Arrays.asList(R.string.menu_item_history, R.string.menu_item_preorders, R.string.menu_item_about, R.string.menu_item_info,
                R.string.menu_item_privacy_statement, R.string.menu_item_help, R.string.menu_item_settings, R.string.menu_item_my_echeques, R.string.menu_payment_cards, R.string.menu_payment_qrcode, R.string.menu_item_exit));
        List<Integer> iconList = new ArrayList<>(Arrays.asList(R.drawable.calendar, R.drawable.pre_order, R.drawable.contact, R.drawable.ic_info,
                R.drawable.ic_privacy_statement, R.drawable.help, R.drawable.ic_profil, R.drawable.ic_echeck, R.drawable.ic_menu_payment_cards, R.drawable.ic_qr_code, R.drawable.ic_logout));
        // Removal is by value through Integer.valueOf, not by index. Each feature removes its
        // title and its icon together, so the two lists stay aligned whatever combination of
        // preferences is off.
        if (!myPrefs.isEchequeUser().get()) {
            titleList.remove(Integer.valueOf(R.string.menu_item_my_echeques));
            iconList.remove(Integer.valueOf(R.drawable.ic_echeck));
        }
        if (!(myPrefs.onlinePaymentEnabled().get() && myPrefs.onlinePaymentCardRegisterEnabled().get())) {
            titleList.remove(Integer.valueOf(R.string.menu_payment_cards));
            iconList.remove(Integer.valueOf(R.drawable.ic_menu_payment_cards));
        }
        if (!myPrefs.onlinePaymentEnabled().get()) {
            titleList.remove(Integer.valueOf(R.string.menu_payment_qrcode));
            iconList.remove(Integer.valueOf(R.drawable.ic_qr_code));
        }
        if(!myPrefs.preOrderListEnabled().get()) {
            titleList.remove(Integer.valueOf(R.string.menu_item_preorders));
            iconList.remove(Integer.valueOf(R.drawable.pre_order));
        }
        // Unboxed to int arrays for MenuListAdapter and selectItem.
        title = ArrayUtils.toPrimitive(titleList.toArray(new Integer[0]));
        icon = ArrayUtils.toPrimitive(iconList.toArray(new Integer[0]));
    }

    @AfterViews
    protected void onAfterViews() {
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        MenuListAdapter adapter = new MenuListAdapter(this, title, icon);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setSupportActionBar(toolbar);
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // The screen starts in departure-only mode, with the destination controls hidden.
        shownDestination(false);
        paymentQrRequestBean.setProgressBar(progressBar);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Top and bottom padding move the camera centre, and with it the departure pin, into the
        // area between the overlaid address bar and order bar.
        googleMap.setPadding(0, (int) getResources().getDimension(R.dimen.new_order_map_top_padding), 0, (int) getResources().getDimension(R.dimen.new_order_map_bottom_padding));

        googleMap.setOnCameraIdleListener(this);

        // Darkmode to mapstyle
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        // Only night mode loads a custom style; otherwise the default map style stays.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                googleMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));

                break;
        }

        // The activity acts as the map's location source, so the blue dot follows the fixes
        // forwarded in onLocationChanged rather than the map's own provider.
        googleMap.setLocationSource(this);
        googleMap.setMyLocationEnabled(permissionHelper.checkLocationPermissions());

        mMap = googleMap;
        myLocationButton.setVisibility(permissionHelper.checkLocationPermissions() ? View.VISIBLE : View.GONE);
        // A fresh screen starts from the last known fix, or from the build-time init point when
        // there is none or the lookup fails. An existing task restores its departure and geocodes
        // it again.
        if (task == null) {
            task = new Task();
            if (mFusedLocationClient != null) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, location -> {
                            if (location != null) {
                                onLocationChanged(location);
                            } else {
                                onLocationChanged(getInitLocation());
                            }
                        })
                        .addOnFailureListener(this, info -> {
                            onLocationChanged(getInitLocation());
                        });
            }
        } else {
            GeoLocation departureGeoLocation = addressHelper.getDepartureGeoLocationFromTask(task);
            Location location = addressHelper.getLocationFromTask(task);
            adjustDepartureAddress(departureGeoLocation, location);
            updateDeparture(location);
        }
        // Nearby taxis are drawn only when the preference enables them; the helper receives the
        // shared bottomContainerStatus.
        if (myPrefs.showTaxisEnabled().get()) {
            // Taxik a térképen funkció
            showTaxisHelper.init(mMap, bottomContainer, bottomContainerStatus);
        }
    }
    /**
     * Fallback position with provider init_loc and the worst possible accuracy. onLocationChanged
     * moves the camera to it but never geocodes it, and its Float.MAX_VALUE accuracy fails the
     * accuracy test in checkLocation for any smaller acceptableAccuracy.
     */
    private Location getInitLocation() {
        Location location = new Location("init_loc");
        location.setLatitude(BuildConfig.INIT_LAT);
        location.setLongitude(BuildConfig.INIT_LON);
        location.setAccuracy(Float.MAX_VALUE);
        return location;
    }

    /**
     * The stored listener receives every location passed to onLocationChanged; deactivate clears
     * it so nothing more is forwarded.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        this.onLocationChangedListener = null;
    }

    /**
     * Callback from the address-handling dialog. The chosen address's coordinates become a
     * Location with an empty provider, so checkLocation treats it as a GPS point rather than a map
     * or address entry. The adjust methods refresh the button text again once the new address is
     * stored.
     */
    @Override
    public void updateAddress(AddressType addressType, GeoLocation newAddress) {
        Location location = new Location("");
        location.setLatitude(newAddress.getLat());
        location.setLongitude(newAddress.getLon());
        switch (addressType) {
            case DEPARTURE:
                refreshDepartureButton();
                adjustDepartureAddress(newAddress, location);
                break;
            case DESTINATION:
                setDestinationButtonText();
                adjustDestinationAddress(newAddress, location);
                break;
        }
    }

    /**
     * Forwards each drawer row tap by position to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Dispatches on the icon id at the tapped position, not on the position itself, because rows
     * are removed depending on preferences. Example: with the e-cheque row and both payment rows
     * removed, position 7 holds ic_logout and still triggers exit.
     */
    private void selectItem(int position) {
        // An ISO 639-2 code: Hungarian devices report hun and get the Hungarian about and info
        // pages, and every other language gets the English ones.
        String language = Locale.getDefault().getISO3Language();
        mDrawerLayout.closeDrawer(mDrawerList);
        switch (icon[position]) {
            case R.drawable.contact:
                String url = language.equalsIgnoreCase("hun") ? BuildConfig.SERVER_URL + "/kliens/taxi4_about_hu.html" : BuildConfig.SERVER_URL + "/kliens/taxi4_about_en.html";
                startActivity(HTMLViewerActivity_.intent(this).title(getString(R.string.menu_item_about)).url(url).get());
                break;
            case R.drawable.ic_profil:
                startActivity(SettingsActivity_.intent(this).get());
                break;
            case R.drawable.ic_info:
                url = language.equalsIgnoreCase("hun") ? BuildConfig.SERVER_URL + "/kliens/taxi4_info_hu.html" : BuildConfig.SERVER_URL + "/kliens/taxi4_info_en.html";
                startActivity(HTMLViewerActivity_.intent(this).title(getString(R.string.menu_item_info)).url(url).get());
                break;
            case R.drawable.ic_privacy_statement:
                PrivacyStatementActivity_.intent(this).start();
                break;
            case R.drawable.calendar:
                // RESULT_OK equals -1, and a negative request code returns no result, so these
                // lists open without a reply to this screen.
                startActivityForResult(HistoryListActivity_.intent(this).get(), RESULT_OK);
                break;
            case R.drawable.pre_order:
                startActivityForResult(PreOrderListActivity_.intent(this).get(), RESULT_OK);
                break;
            case R.drawable.ic_echeck:
                startActivity(MyEchequeListActivity_.intent(this).get());
                break;
            case R.drawable.help:
                showcaseViewHelper.show();
                break;
            case R.drawable.ic_menu_payment_cards:
                startActivity(PaymentCardListActivity_.intent(this).get());
                break;
            case R.drawable.ic_qr_code:
                // The scanner needs the camera. Without permission it asks under code 130, and
                // onRequestPermissionsResult opens the scanner under code 129 once permission is
                // granted.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !permissionHelper.checkCameraPermissions()) {
                    permissionHelper.requestCameraPermission(this, 130);
                } else {
                    ScanActivity_.intent(this).startForResult(129);
                }
                break;
            case R.drawable.ic_logout:
                exit();
                break;
        }
    }

    /**
     * Logout asks for confirmation, then clears stored preferences, deletes the Firebase instance
     * ID and restarts at login with the back stack cleared.
     */
    private void exit() {
        new AlertDialog.Builder(NewOrderMapActivity.this).setTitle(getString(R.string.general_attention))
                .setMessage(R.string.new_order_map_exit_confirm_dialog_message)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sessionChecker.clearPreferences(true);
                        deleteFirebaseInstanceId();
                        startActivity(LoginActivity_.intent(NewOrderMapActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
                        finish();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A failure is only logged; logout goes on either way.
     */
    protected void deleteFirebaseInstanceId() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            Log.w(LOG_TAG, e.toString(), e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware menu key toggles the drawer instead of opening the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showOrHideDrawer();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(cameFromLogin) {
            showcaseViewHelper.show();
            permissionHelper.showProminentDisclosureDialog(false, false, new PermissionHelper.ProminentDisclosureDialogCallback() {
                @Override
                public void onClickOkButton() {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionHelper.checkLocationPermissions()) {
                        permissionHelper.requestLocationPermission(NewOrderMapActivity.this, LOCATION_PERMISSIONS_REQUEST);
                    }
                }
            });
        } else {
            registerNewPaymentCardBean.showRegisterPaymentCardsDialogIfNeeded();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // adjustDepartureLocation feeds the taxi helper only while this flag is true.
        activityForeground = true;
        // onCreate already ran the Play services and FCM token checks. The first onResume after it
        // skips them, and later resumes repeat them with forceSend false.
        if(onCreateRunned) { // to prevent to run it twice on start
            onCreateRunned = false;
        } else {
            if (!checkGoogleApiAvailability()) {
                return;
            }
            checkFCMToken(myPrefs.submittedFcmToken().get(), false);
        }
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
        paramsDownloader.downloadParams(null, true);
        attributesDownloader.downloadAttributes(null, true);
        // The rating dialog appears only when doYouHaveToAppear approves it for the stored
        // preferences.
        AppRatingDialog appRatingDialog = AppRatingDialog_.builder().build();

        if (appRatingDialog.doYouHaveToAppear(myPrefs)) {
            appRatingDialog.show(getFragmentManager(), "AppRatingDialog");
        }
        startLocationUpdates();
        if (myPrefs.showTaxisEnabled().get()) {
            showTaxisHelper.setActivityForeground(true);
            showTaxisHelper.restartRefresh();
        }
        // Subscribes for payment and task-update events only while the screen is in the
        // foreground; onPause unregisters.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If the background service already holds a task, the progress screen opens on top of this
        // one.
        if (BackgroundService.Service() != null && BackgroundService.Service().getTask() != null) {
            ProgressOrderMapActivity_.intent(this).start();
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: fixes and taxi refresh stop and the EventBus subscription ends, so bus
        // events posted in the background do not reach this screen.
        activityForeground = false;
        stopLocationUpdates();
        if (myPrefs.showTaxisEnabled().get()) {
            showTaxisHelper.setActivityForeground(false);
            showTaxisHelper.stopRefresh();
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null checks in stopLocationUpdates cover the case where onCreate returned before the
        // location client was built.
        stopLocationUpdates();
        showTaxisHelper.stopRefresh();
        textPushHandler.onDestroy();
        super.onDestroy();
    }

    @OptionsItem(android.R.id.home)
    protected void onClickHomeMenuItem() {
        showOrHideDrawer();
    }

    @OptionsItem(R.id.action_precalculation)
    protected void onClickPrecalculationMenuItem() {
        // Swaps the calculate item for the info item and fetches the estimate; the info item shows
        // the stored estimate once it has arrived.
        precalculationMenuItem.setVisible(false);
        precalculationInfoMenuItem.setVisible(true);
        downloadTaxiTariffPreCalculation();
    }

    @OptionsItem(R.id.action_precalculation_info)
    protected void onClickPrecalculationInfoMenuItem() {
        // Does nothing until a precalculation response has been stored in the task.
        if (task.getTaxiTariffCalculation() != null) {
            TaxiTariffPreCalculationDialogFragment_.builder().preCalculation(task.getTaxiTariffCalculation()).build().show(getSupportFragmentManager(), TaxiTariffPreCalculationDialogFragment.TAG);
        }
    }

    @OptionsMenuItem(R.id.action_handling_address)
    protected void onAddressHandlingOptionMenuItem(MenuItem item) {
        // The menu item is shown only when address handling is enabled; otherwise it keeps the
        // visibility set by the menu resource.
        if(myPrefs.addressHandlingEnabled().getOr(false)) {
            item.setVisible(true);
        }
    }

    @Click(resName = "addressHandlingOptionImageView")
    protected void onHandlingAddressClick() {
            // Seeds the dialog with the current departure, which is null while geocoding; the
            // dialog reports its choice back through updateAddress.
            AddressHandlingDialog_.builder().departureAddress(departureAddress).build()
                    .show(getSupportFragmentManager(), AddressHandlingDialog_.TAG);
    }

    @OptionsMenuItem(R.id.action_call_for_dispatcher)
    protected void setCallForDispatcherMenuItem(MenuItem menuItem) {
        showTaxisHelper.setCallForDispatcherMenuItem(menuItem);
    }

    @OptionsItem(R.id.action_call_for_dispatcher)
    protected void onClickCallForDispatcherMenuItem() {
        // ACTION_DIAL opens the dialer with the company number filled in, and the user still
        // places the call. Any failure, such as a missing dialer, is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + myPrefs.companyPhoneNumber().get()));
            startActivity(intent);
        } catch (Throwable e) {
            Log.w(LOG_TAG, e.toString(), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, updates start and the my-location layer and button appear. On a denial that
        // calls for a rationale, a dialog offers to ask again. A denial with no rationale gets no
        // further prompt here.
        if (requestCode == LOCATION_PERMISSIONS_REQUEST) {
            if (permissionHelper.checkLocationPermissions()) {
                startLocationUpdates();
                if (mMap != null) {
                    mMap.setMyLocationEnabled(true);
                    myLocationButton.setVisibility(View.VISIBLE);
                }
            } else if (permissionHelper.shouldShowRequestLocationPermissionRationale(this)) { // if deny permission and show rational
                new AlertDialog.Builder(NewOrderMapActivity.this).setTitle(R.string.general_attention)
                        .setMessage(getString(R.string.request_permission_rationale_dialog_message))
                        .setPositiveButton(getString(R.string.request_permission_rationale_dialog_pos_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionHelper.requestLocationPermission(NewOrderMapActivity.this, LOCATION_PERMISSIONS_REQUEST);
                            }
                        })
                        .setNegativeButton(getString(R.string.request_permission_rationale_dialog_neg_button), null)
                        .show();
            }
        } else if (requestCode == 130 && permissionHelper.checkCameraPermissions()) {
            ScanActivity_.intent(this).startForResult(129);
        }
    }

    public void showOrHideDrawer() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            super.onBackPressed();
        }
    }

    private void updateMapToPos(Location location) {
        // Null points and a finishing activity are ignored, and before the map is ready nothing
        // moves; otherwise the camera centres at the default zoom resource.
        if (location == null || isFinishing())
            return;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(getResources().getInteger(R.integer.map_default_zoom))
                .build();
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    protected void updateDeparture(Location location) {
        // Location and address are cleared first, so the order button only shows the
        // geocode-failure dialog until this lookup answers, and a stale address can never be
        // ordered for a new point.
        adjustDepartureLocation(null);
        departureAddress = null;
        ongoingReverseGeocodeLocation = location;
        runningGeocodeUpdate();
        PlacesApi.LatLonAccSrc latLonAccSrc = new PlacesApi.LatLonAccSrc();
        try {
            // Accuracy comes from a preference holding an enum constant name; an unknown or null
            // name falls back to ULTRA_HIGH and is reported to Crashlytics.
            latLonAccSrc.acc = Enum.valueOf(PlacesApi.LookupAccuracy.class, myPrefs.placesClientLookupAccuracy().get());
        } catch (Throwable e) {
            Log.e(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            latLonAccSrc.acc = PlacesApi.LookupAccuracy.ULTRA_HIGH;
        }
        latLonAccSrc.lat = location.getLatitude();
        latLonAccSrc.lon = location.getLongitude();
        latLonAccSrc.src = REVERSE_GEOCODE_REASON;
        try {
            // The endpoint is read from preferences on every call and split into protocol, host,
            // port and path; java.net.URL reports port -1 when none is written. A malformed URL is
            // logged and the lookup is still sent.
            URL url = new URL(myPrefs.placesClientUrl().get());
            PlacesClient.PlacesClient().setUrl(url.getProtocol(), url.getHost(), url.getPort(), url.getPath());
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, e.toString(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        PlacesClient.PlacesClient().reverseGeocode(new GeocodeListener() {
            @Override
            public void onSuccessEvent(PlacesApi.LatLonAccSrc latLonAccSrc, GeoLocation geoLocation) {
                // Example: a drag to A starts a lookup, then a drag to B starts another. If A's
                // answer comes back after that, its coordinates differ from
                // ongoingReverseGeocodeLocation, now B, and the answer is dropped.
                if (isNotEqualCoordinates(ongoingReverseGeocodeLocation, latLonAccSrc)) {
                    Log.d(LOG_TAG, "Skip reverseGeocode onSuccessEvent, because already not actual");
                    return;
                }
                // Only a current answer restores departureLocation, so the departure point and
                // address always come from the same lookup.
                adjustDepartureLocation(location);
                departureAddress = geoLocation;
                stoppedGeocodeUpdate();
            }
            @Override
            public void onFailure(PlacesApi.LatLonAccSrc latLonAccSrc) {
                if(isNotEqualCoordinates(ongoingReverseGeocodeLocation, latLonAccSrc)) {
                    Log.d(LOG_TAG, "Skip reverseGeocode onFailure, because already not actual");
                    return;
                }
                // On failure the departure stays without address or location and the geocode
                // progress flag stays set; only the progress bar is hidden, and the button shows a
                // short error.
                showAlertDialog(getString(R.string.geocode_fail_long_message));
                setDepartureButtonText(getString(R.string.geocode_fail_short_message));
                showProgressBar(false);
            }
        }, latLonAccSrc, "hu" );
    }

    private boolean isNotEqualCoordinates(Location ongoingReverseGeocodeLocation, PlacesApi.LatLonAccSrc latLonAccSrc) {
        // Exact double comparison against the newest requested point; any difference in latitude
        // or longitude marks the answer as stale.
        return ongoingReverseGeocodeLocation.getLatitude() != latLonAccSrc.lat || ongoingReverseGeocodeLocation.getLongitude() != latLonAccSrc.lon;
    }

    protected void runningGeocodeUpdate() {
        // Marks a lookup in flight and refreshes the bottom bar and progress bar; the button then
        // shows the progress string, because departureAddress is null at this point.
        bottomContainerStatus.setGeocodeProgress(true);
        updateBottomContainer();
        showProgressBar(true);
        refreshDepartureButton();
    }

    protected void stoppedGeocodeUpdate() {
        // Clears the in-flight mark. Callers set departureAddress first, so the refreshed button
        // shows the formatted address.
        bottomContainerStatus.setGeocodeProgress(false);
        updateBottomContainer();
        showProgressBar(false);
        refreshDepartureButton();
    }

    private void updateBottomContainer() {
        // The bar's enabled state and the taxi button image both come from bottomContainerStatus,
        // which geocode progress and the fly animations both update.
        setEnabledAll(bottomContainer, bottomContainerStatus.isEnabled());
        taxiOrderImageView.setImageResource(bottomContainerStatus.isEnabled() ? R.drawable.ic_taxi_gomb : R.drawable.ic_taxi_gomb_disabled);
    }

    protected void refreshDepartureButton() {
        departureButton.setText(departureAddress == null ? getString(R.string.geocode_progress) : addressHelper.formattedAddress(departureAddress));
    }

    protected void setDepartureButtonText(String text) {
        departureButton.setText(text);
    }

    protected void setDestinationButtonText() {
        destinationButton.setText(addressHelper.formattedAddress(destinationAddress));
    }

    @Override
    public void onTouchDownMap() {
        // A touch slides the bars off screen. An unfinished fly-in is cancelled first, and a
        // fly-out that is already running is not restarted.
        hasTouch = true;
        if (flyInAnimationProcess) {
            UiThreadExecutor.cancelAll("flyInAnimationTask");
            flyInAnimationProcess = false;
        }
        if (flyOutAnimationProcess) {
            return;
        }
        flyOutAnimationProcess = true;
        flyOutAnimation();
    }

    @Override
    public void onTouchUpMap() {
        // Lifting the finger slides the bars back, unless a fly-in is already running.
        if (flyInAnimationProcess) {
            return;
        }
        flyInAnimationProcess = true;
        flyInAnimation();
    }

    @Override
    public void onCameraIdle() {
        // Without location permission, before any typed departure and outside the post-login
        // window, each camera stop only shows a warning toast, replacing the previous one, and no
        // geocoding happens.
        if(!cameFromLogin && !permissionHelper.checkLocationPermissions() && !hasTypedAddress) {
            if (permissonWarningToast != null) {
                permissonWarningToast.cancel();
            }
            permissonWarningToast = Toast.makeText(this, getString(R.string.on_camera_idle_permissoin_warning), Toast.LENGTH_LONG);
            permissonWarningToast.show();
            return;
        }
        // Only camera stops caused by a touch move the departure, because programmatic animations
        // leave hasTouch false. With a destination set, dragging no longer changes the departure.
        if (hasTouch) {
            // Later GPS fixes no longer override the point the user picked.
            mapDragged = true;
            if (mMap != null && destinationAddress == null) {
                updateDeparture(addressHelper.getLocationFromLatLng(mMap.getCameraPosition().target));
            }
            hasTouch = false;
        }
    }

    protected void flyOutAnimation() {
        // Disables the top bar and marks the animation in the shared status, then slides the top
        // bar up and the bottom bar down by their own heights over 200 ms; fillAfter keeps both
        // off screen.
        setEnabledAll(topContainer, false);
        bottomContainerStatus.setAnimateProgress(true);
        updateBottomContainer();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -topContainer.getHeight());
        animation.setDuration(200);
        animation.setFillAfter(true);
        topContainer.startAnimation(animation);
        animation = new TranslateAnimation(0, 0, 0, bottomContainer.getHeight());
        animation.setDuration(200);
        animation.setFillAfter(true);
        bottomContainer.startAnimation(animation);
    }

    protected void flyInAnimation() {
        // Reverses the fly-out from the same offsets. Only the end of the top bar's slide clears
        // both animation flags.
        setEnabledAll(topContainer, true);
        bottomContainerStatus.setAnimateProgress(false);
        updateBottomContainer();
        TranslateAnimation animation = new TranslateAnimation(0, 0, -topContainer.getHeight(), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                flyOutAnimationProcess = false;
                flyInAnimationProcess = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topContainer.startAnimation(animation);
        animation = new TranslateAnimation(0, 0, bottomContainer.getHeight(), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        bottomContainer.startAnimation(animation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // Each payload is shown once and then nulled, so a later call from onCreate or another
        // push does not repeat it.
        if(paymentData != null) {
            showFareSummaryDialog(paymentData);
            paymentData = null;
        }
        if (textPushMessage != null) {
            textPushHandler.showTextPush(textPushTitle, textPushMessage);
            textPushTitle = null;
            textPushMessage = null;
        }
    }

    @Click(resName = "departureButton")
    protected void onClickDepartureButton() {
        // The autocomplete preference chooses between Places autocomplete and the in-app address
        // screen; each answers through its own @OnActivityResult handler.
        if(AutocompleteType.PLACES.name().equals(myPrefs.autocompleteType().get())) {
            showAutocomplete(DEPARTURE_AUTOCOMPLETE_REQUEST, departureAddress, false);
        } else {
            AdjustAddressActivity_.intent(this)
                    .addressType(AddressType.DEPARTURE)
                    .initAddress(departureAddress)
                    .startForResult(ADJUST_ADDRESS_REQUEST);
        }
    }

    @Click(resName = "destinationButton")
    protected void onClickDestinationButton() {
        if(AutocompleteType.PLACES.name().equals(myPrefs.autocompleteType().get())) {
            showAutocomplete(DESTINATION_AUTOCOMPLETE_REQUEST, destinationAddress, false);
        } else {
            AdjustAddressActivity_.intent(this)
                    .addressType(AddressType.DESTINATION)
                    .initAddress(destinationAddress)
                    .startForResult(ADJUST_ADDRESS_REQUEST);
        }
    }

    private void showAutocomplete(int requestCode, GeoLocation initAddress, boolean clarification) {
        // Requests only the id, name, address components and coordinates, restricted to Hungary.
        // The initial query is the given address, or else the departure city; with a departure
        // point, results are biased to a box built around it with 50 * 1000 as the size argument.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);
        Autocomplete.IntentBuilder intentBuilder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields)
                .setCountry("HU");
        if(initAddress != null) {
            intentBuilder.setInitialQuery(addressHelper.formattedAddress(initAddress));
        } else if(departureAddress != null) {
            intentBuilder.setInitialQuery(departureAddress.getCity());
        }
        if(departureLocation != null) {
            intentBuilder.setLocationBias(RectangularBounds.newInstance(locationHelper.makeLatLngBounds(departureLocation, 50 * 1000)));
        }
        // Clarification mode adds a toast at the top asking for a more exact address.
        if(clarification) {
            Toast clarificationToast = Toast.makeText(NewOrderMapActivity.this, R.string.adjust_address_clarification_hint, Toast.LENGTH_SHORT);
            clarificationToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            clarificationToast.show();
        }
        startActivityForResult(intentBuilder.build(NewOrderMapActivity.this), requestCode);
    }

    @Click(resName = "removeDestinationButton")
    protected void onClickRemoveDestinationButton() {
        // Returns to departure-only mode: the estimate items and text reset, destination controls
        // are hidden, the route and both markers are removed, the destination and the task's
        // alternative addresses are cleared, the taxi info text is reset and the camera goes back
        // to the departure.
        if (precalculationMenuItem != null) {
            precalculationMenuItem.setVisible(false);
        }
        if (precalculationInfoMenuItem != null) {
            precalculationInfoMenuItem.setVisible(false);
        }
        if (additionalOrderInfoTextView != null) {
            additionalOrderInfoTextView.setText(R.string.neworder_additional_order_info_default_text);
        }
        shownDestination(false);
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        if (departureMarker != null) {
            departureMarker.remove();
            departureMarker = null;
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }
        destinationAddress = null;
        if (destinationButton != null) {
            destinationButton.setText(R.string.showcase_text_add_arrival_button_without_precalculation);
        }
        if (task != null) {
            task.clearAltAddresses();
        }
        updateMapToPos(departureLocation);
        showTaxisHelper.setAdditionalOrderInfoText(null);
    }

    @Click(resName = "taxiOrderImageView")
    protected void onClickAcceptAddressButton() {
        // The gates run in order: account active, any running background service stopped,
        // departure address present, house number precise enough, fix fresh when permission is
        // held. Only then is the task filled and the edit screen opened. An inactive flag is
        // re-read from the server, and loadActiveStatus calls this method again once the server
        // reports the account active.
        if (!myPrefs.active().get()) {
            loadActiveStatus();
            return;
        }
        if (BackgroundService.Service() != null) {
            BackgroundService.stopService();
        }
        if (departureAddress == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.general_attention)
                    .setMessage(R.string.geocode_fail_long_message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (addressHelper.isClarificationRequired(departureAddress.getNumber())) {
            if(AutocompleteType.PLACES.name().equals(myPrefs.autocompleteType().get())) {
                showAutocomplete(DEPARTURE_AUTOCOMPLETE_REQUEST, departureAddress, true);
            } else {
                AdjustAddressActivity_.intent(this)
                        .addressType(AddressType.DEPARTURE)
                        .initAddress(departureAddress)
                        .clarification(true)
                        .startForResult(ADJUST_ADDRESS_REQUEST);
            }
        } else if (!checkLocation() && permissionHelper.checkLocationPermissions()) {
            showGpsProblemDialog();
        } else {
            addressHelper.setTask(task, departureAddress, departureLocation, destinationAddress, destinationLocation);
            startActivityForResult(EditOrderActivity_.intent(this).task(task).preOrderExtra(preOrder).get(), EDIT_TASK_REQUEST);
        }
    }

    protected void loadActiveStatus() {
        // Posts the stored user id, stores the returned active flag, and either shows the inactive
        // notice or retries the order. The retry cannot loop, because the flag is now true.
        UpdateUserRequest updateUserRequest = new UpdateUserRequest();
        HolaUser user = new HolaUser();
        user.setId(myPrefs.userId().get());
        updateUserRequest.setUser(user);
        showProgressBar(true);
        requestHelper.sendHTTPPost(BeanLocator.getUpdateUserUrl(), new GsonBuilder().create().toJson(updateUserRequest), true, new RequestHelper.RequestCallback<UpdateUserResponse>() {
            @Override
            public void handledError(String message) {
                showProgressBar(false);
                showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
            }

            @Override
            public void successful(UpdateUserResponse response) {
                showProgressBar(false);
                myPrefs.active().put(response.getUser().getActive());
                if(!response.getUser().getActive()) {
                    showAlertDialog(getString(R.string.neworder_inactive));
                } else {
                    onClickAcceptAddressButton();
                }
            }
        }, UpdateUserResponse.class);
    }

    private void showGpsProblemDialog() {
        // Lets the user go back and clarify the departure, or order anyway with the same task
        // set-up as the normal path.
        new AlertDialog.Builder(NewOrderMapActivity.this).setTitle(R.string.general_attention)
                .setMessage(R.string.order_gps_warning)
                .setCancelable(true)
                .setNegativeButton(R.string.clarifies, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.order, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        addressHelper.setTask(task, departureAddress, departureLocation, destinationAddress, destinationLocation);
                        startActivityForResult(EditOrderActivity_.intent(NewOrderMapActivity.this).task(task).preOrderExtra(preOrder).get(), EDIT_TASK_REQUEST);
                    }
                })
                .show();
    }

    /**
     * Passes when the departure was set on the map or by address, or when the current fix is
     * accurate and recent enough; road and city are required in every case. Example: with
     * acceptableAccuracy 50 and acceptableTime 60000, a GPS fix of accuracy 20 taken 30 000 ms ago
     * passes, and one of accuracy 80 fails.
     */
    private boolean checkLocation() {
        if (departureLocation == null || departureAddress == null)
            return false;
        // Eltelt idő
        long elapsedTime = System.currentTimeMillis() - (mCurrentLocation != null ? mCurrentLocation.getTime() : myPrefs.acceptableTime().get() - 1);
        // Pontosság
        boolean isAcceptableLocation = myPrefs.acceptableAccuracy().get() >= (mCurrentLocation != null ? mCurrentLocation.getAccuracy() : Float.MAX_VALUE);
        // Ha gombostűvel vagy kézzel állítottuk
        boolean isInputByMap = departureLocation.getProvider().equals("map");
        // Ha címmel adtuk meg
        boolean byAddress = departureLocation.getProvider().equals("address");
        // Elfogadható idő
        boolean isAcceptableTime = (int) elapsedTime <= myPrefs.acceptableTime().get();

        // A map or address provider skips the GPS tests; a departure built by updateAddress has an
        // empty provider and must pass them.
        boolean everythingOk = isInputByMap || byAddress || (isAcceptableLocation && isAcceptableTime);
        // Utca és város kötelező
        if (departureAddress.getRoad() == null || departureAddress.getCity() == null)
            everythingOk = false;

        return everythingOk;
    }

    @Click(resName = "myLocationButton")
    protected void onClickMyLocationButton() {
        // mapDragged is reset so GPS fixes move the map again, then the map recentres on the last
        // fix; the departure follows only when no destination is set.
        mapDragged = false;
        if (mCurrentLocation != null) {
            if (destinationAddress == null) {
                updateDeparture(mCurrentLocation);
            }
            updateMapToPos(mCurrentLocation);
        } else {
            showToast(getString(R.string.unknown_positon), Toast.LENGTH_SHORT);
        }
    }

    @OnActivityResult(EDIT_TASK_REQUEST)
    protected void onActivityResultOverviewTask(int resultCode, Intent data, @OnActivityResult.Extra(TaskWrapper.CNAME) Task task) {
        // The task returned by the edit screen replaces the local one only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            this.task = task;
        }
    }

    @OnActivityResult(ADJUST_ADDRESS_REQUEST)
    protected void onActivityResultAdjustAddress(int resultCode, Intent data, @OnActivityResult.Extra(GeoLocationWrapper.CNAME) GeoLocation geoLocation,
                                                 @OnActivityResult.Extra(AddressType.ANAME) AddressType addressType,
                                                 @OnActivityResult.Extra(AdjustAddressActivity.ADJUSTADDRESS_CLARIFICATION_EXTRA) boolean clarification) {
        // Set here because results are delivered before onResume runs, and adjustDepartureLocation
        // updates the taxi helper only while this flag is true.
        activityForeground = true;
        if (resultCode == RESULT_OK) {
            Location location = addressHelper.getLocationFromGeoLocation(geoLocation);
            switch (addressType) {
                case DEPARTURE:
                    // A typed departure silences the permission toast and ends any geocode
                    // progress, because the address already comes with its coordinates.
                    hasTypedAddress = true;
                    bottomContainerStatus.setGeocodeProgress(false);
                    updateBottomContainer();
                    adjustDepartureAddress(geoLocation, location);
                    // Returning from clarification resumes the order attempt directly.
                    if(clarification) {
                        onClickAcceptAddressButton();
                    }
                    break;
                case DESTINATION:
                    adjustDestinationAddress(geoLocation, location);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (addressType) {
                case DESTINATION:
                    onClickRemoveDestinationButton();
                    break;
            }
        } else {
            Log.d(LOG_TAG, "onActivityResultAdjustAddress fail");
        }
    }

    @OnActivityResult(DEPARTURE_AUTOCOMPLETE_REQUEST)
    protected void onActivityResultDepartureAutocomplete(int resultCode, Intent data) {
        activityForeground = true;
        if (resultCode == RESULT_OK) {
            try {
                // The departure is built from the Places result's address components; any failure
                // is logged and shown as a short toast.
                Place place = Autocomplete.getPlaceFromIntent(data);
                GeoLocation geoLocation = addressHelper.getGeoLocationFromAddressComponents(place);
                Location location = addressHelper.getLocationFromGeoLocation(geoLocation);
                hasTypedAddress = true;
                bottomContainerStatus.setGeocodeProgress(false);
                updateBottomContainer();
                adjustDepartureAddress(geoLocation, location);
            } catch (Throwable e) {
                Log.w(LOG_TAG, e.toString(), e);
                Toast.makeText(this, R.string.geocode_fail_short_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnActivityResult(DESTINATION_AUTOCOMPLETE_REQUEST)
    protected void onActivityResultDestinationAutocomplete(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                // Same conversion as for the departure, applied to the destination.
                Place place = Autocomplete.getPlaceFromIntent(data);
                GeoLocation geoLocation = addressHelper.getGeoLocationFromAddressComponents(place);
                Location location = addressHelper.getLocationFromGeoLocation(geoLocation);
                adjustDestinationAddress(geoLocation, location);
            } catch (Throwable e) {
                Log.w(LOG_TAG, e.toString(), e);
                Toast.makeText(this, R.string.geocode_fail_short_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnActivityResult(GOOGLE_API_ERROR_DIALOG_REQUEST)
    protected void onActivityResultGoogleApiErrorDialog(int resultCode, Intent data) {
        // Recreating the screen runs the Play services check again from onCreate.
        recreate();
    }

    private void adjustDepartureAddress(GeoLocation geoLocation, Location location) {
        // Sets the departure without geocoding and marks the map as dragged so GPS no longer moves
        // it. Without a destination the camera centres on the departure; with one, the departure
        // marker moves and either a new estimate is fetched or the camera fits both points.
        mapDragged = true;
        departureAddress = geoLocation;
        adjustDepartureLocation(location);
        refreshDepartureButton();

        if (destinationAddress == null) {
            updateMapToPos(location);
        } else {
            setDepartureMarker();
            if (myPrefs.precalculationEnabled().get()) {
                downloadTaxiTariffPreCalculation();
            } else {
                adjustMapZoomByLocation();
            }
        }
    }

    private void adjustDestinationAddress(GeoLocation geoLocation, Location location) {
        mapDragged = true;
        // Both markers are set because the centre departure pin is hidden once a destination is
        // shown. The calculate item is visible only when precalculation is enabled but not
        // automatic; automatic mode fetches at once, otherwise the camera fits both points.
        shownDestination(true);
        destinationAddress = geoLocation;
        destinationLocation = location;
        setDestinationButtonText();
        setDestinationMarker();
        setDepartureMarker();
        boolean preCalculationEnabled = myPrefs.precalculationEnabled().get();
        boolean preCalculationAutoStart = myPrefs.precalculationAutoStart().get();
        if (precalculationMenuItem != null) {
            precalculationMenuItem.setVisible(preCalculationEnabled && !preCalculationAutoStart);
        }
        if (preCalculationEnabled && preCalculationAutoStart) {
            downloadTaxiTariffPreCalculation();
        } else {
            adjustMapZoomByLocation();
        }
    }

    private void adjustMapZoomByLocation() {
        // Both points must be known; with either one missing the camera stays where it is.
        if (departureLocation != null && destinationLocation != null) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(new LatLng(departureLocation.getLatitude(), departureLocation.getLongitude()));
            boundsBuilder.include(new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude()));
            mapHelper.animateCameraByBoundsBuilder(mMap, boundsBuilder.build());
        }
    }

    private void adjustDepartureLocation(Location location) {
        this.departureLocation = location;
        // The taxi helper is fed only a non-null point while in the foreground, so clearing the
        // departure during a lookup does not restart the taxi refresh.
        if (myPrefs.showTaxisEnabled().get() && location != null && activityForeground) {
            showTaxisHelper.setDepartureLocation(location);
            showTaxisHelper.restartRefresh();
        }
    }

    private void setDepartureMarker() {
        // Reuses an existing marker. Creating one throws if the map is not ready yet; the
        // exception is then recorded and the marker stays null.
        if (departureLocation == null)
            return;
        LatLng latLng = new LatLng(departureLocation.getLatitude(), departureLocation.getLongitude());
        if (departureMarker != null) {
            departureMarker.setPosition(latLng);
        } else {
            try {
                departureMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_position_marker)).draggable(true));
            } catch (Throwable e) {
                Log.d(LOG_TAG, e.toString(), e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void setDestinationMarker() {
        // Expects destinationLocation to be set; its only caller assigns it first.
        LatLng latLng = new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude());
        if (destinationMarker != null) {
            destinationMarker.setPosition(latLng);
        } else {
            try {
                destinationMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fin_position_marker)).draggable(true));
            } catch (Throwable e) {
                Log.d(LOG_TAG, e.toString(), e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    protected void setPolyline(List<LatLng> latLngList) {
        // Replaces the points of the existing route line, or draws the line once, then fits the
        // camera to the route.
        if (routePolyline != null) {
            routePolyline.setPoints(latLngList);
        } else {
            routePolyline = mMap.addPolyline(new PolylineOptions().addAll(latLngList).color(ContextCompat.getColor(this, R.color.route)));
        }
        mapHelper.animateCameraByBoundsBuilder(mMap, mapHelper.buildBounds(latLngList));
    }

    protected void downloadTaxiTariffPreCalculation() {
        // Requires both points; without them nothing is sent. The request carries the ORDERCLIENT
        // type, the current time and both coordinates.
        if (departureLocation != null && destinationLocation != null) {
            showProgressBar(true);
            TaxiTariffPreCalculationRequest request = new TaxiTariffPreCalculationRequest();
            request.setType(TaskPriceCalculation.ClientType.ORDERCLIENT);
            request.setEventTime(System.currentTimeMillis());
            request.setStartLat(departureLocation.getLatitude());
            request.setStartLon(departureLocation.getLongitude());
            request.setStopLat(destinationLocation.getLatitude());
            request.setStopLon(destinationLocation.getLongitude());
            requestHelper.sendHTTPPost(BeanLocator.getTaxiTariffPreCalculationUrl(), new GsonBuilder().create().toJson(request), true, new RequestHelper.RequestCallback<TaxiTariffPreCalculationResponse>() {
                @Override
                public void communicationError() {
                    showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                }
                @Override
                public void networkError() {
                    showToast(getString(R.string.errorconn), Toast.LENGTH_LONG);
                }
                @Override
                public void handledError(String errorMessage) {
                    if (isFinishing())
                        return;
                    // Known server error codes get specific messages; any other code shows the
                    // generic internal error.
                    switch (errorMessage) {
                        case "taxi_invalid_area":
                            showToast(getString(R.string.neworder_invalid_area_error), Toast.LENGTH_LONG);
                            break;
                        case "taxi_nearby_points":
                            showToast(getString(R.string.neworder_nearby_points_error), Toast.LENGTH_LONG);
                            break;
                        case "taxi_wrong_route":
                            showToast(getString(R.string.neworder_wrong_route_error), Toast.LENGTH_LONG);
                            break;
                        case "tariff_calculation_failed":
                            showToast(getString(R.string.neworder_tariff_calculation_failed), Toast.LENGTH_LONG);
                            break;
                        default:
                            showToast(getString(R.string.internalerr), Toast.LENGTH_LONG);
                            break;
                    }
                    // Ha van 2 lépéses fizetés akkor az cím törlést jelent
                    if (myPrefs.twoStepPaymentEnabled().get()) {
                        onClickRemoveDestinationButton();
                    }
                }

                @Override
                public void successful(TaxiTariffPreCalculationResponse response) {
                    taxiTariffPreCalculationResultHandler(response);
                }

                @Override
                public void finallyRequest() {
                    // Hides the progress bar once the request ends, whether it succeeded or
                    // failed.
                    showProgressBar(false);
                }

            }, TaxiTariffPreCalculationResponse.class);
        }

    }

    @UiThread
    protected void taxiTariffPreCalculationResultHandler(TaxiTariffPreCalculationResponse response) {
        if (isFinishing())
            return;

        if (task == null || response == null)
            return;

        task.setTaxiTariffCalculation(response.getTaxiTariffCalculation());
        // Útvonal rajzolgatása
        if (response.getTaxiTariffCalculation().getRouteGpx() != null)
            setPolyline(PolyUtil.decode(response.getTaxiTariffCalculation().getRouteGpx()));

        initPreCalculationTextView(response.getTaxiTariffCalculation());
        showDescriptionIfPresent(response.getTaxiTariffCalculation());
    }

    protected void showDescriptionIfPresent(TaskPriceCalculation calculation) {
        if (calculation == null) {
            return;
        }

        if (!Strings.isEmptyOrWhitespace(calculation.getTaxiTariffDescription())) {
            showAlertDialog(calculation.getTaxiTariffDescription());
        }
    }

    protected void initPreCalculationTextView(TaskPriceCalculation calculation) {
        if (calculation == null) {
            return;
        }

        // Costs are compared after truncation to int. From 2400 to 2400.9 shows a single expected
        // cost of 2400, and from 2400 to 3100 shows the range 2400 to 3100.
        if (calculation.getCostFrom().intValue() == calculation.getCostTo().intValue()) {
            additionalOrderInfoTextView.setText(getString(R.string.neworder_precalculation_expected_cost, calculation.getCostFrom().intValue()));
        } else {
            additionalOrderInfoTextView.setText(getString(R.string.neworder_precalculation_expected_cost_range, calculation.getCostFrom().intValue(), calculation.getCostTo().intValue()));
        }
    }

    private void shownDestination(boolean show) {
        // Destination mode hides the centre departure pin and shows the remove button and the
        // connector lines; INVISIBLE keeps their layout space.
        departureSetterImageView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        removeDestinationButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        destinationLineView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        departureLineView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showToast(String msg, int duration) {
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, msg, duration).show();
    }

    protected void showAlertDialog(String msg) {
        if (isFinishing())
            return;
        // Any dialog still showing is dismissed, so only one notice is visible at a time.
        if (currentAlertDialog != null && currentAlertDialog.isShowing()) {
            currentAlertDialog.dismiss();
        }

        currentAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.general_attention)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @UiThread
    protected void showProgressBar(boolean b) {
        progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public ListView getmDrawerList() {
        return mDrawerList;
    }

    /**
     * Applies enabled and focusable to the view and, recursively, to every descendant.
     */
    public static void setEnabledAll(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setEnabledAll(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Every fix reaches the map's location layer and becomes mCurrentLocation; after the user has
     * picked a point, nothing else happens. Otherwise a fix more than 10 metres from the last
     * geocoded one moves the camera and re-geocodes the departure, while the init fallback only
     * moves the camera. Example: a fix 4 m away keeps the current address, and a jump of 25 m
     * starts a new lookup.
     */
    public void onLocationChanged(Location location) {
        if (onLocationChangedListener != null) onLocationChangedListener.onLocationChanged(location);
        mCurrentLocation = location;
        if (mapDragged)
            return;
        if (lastMyLocation == null || lastMyLocation.distanceTo(location) > 10) {
            updateMapToPos(location);
            if (!"init_loc".equals(location.getProvider())) {
                updateDeparture(location);
                lastMyLocation = location;
            }
        }
    }

    private void startLocationUpdates() {
        // Runs only when permission is held; callbacks arrive on the main looper, so they can
        // touch views.
        if(mFusedLocationClient != null && mLocationRequest != null && mLocationCallback != null) {
            if (permissionHelper.checkLocationPermissions()) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, getMainLooper());
            }
        }
    }

    private void stopLocationUpdates() {
        if(mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private boolean checkGoogleApiAvailability() {
        int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if(statusCode != ConnectionResult.SUCCESS) {
            // The error dialog cannot be cancelled, and its result recreates the activity through
            // GOOGLE_API_ERROR_DIALOG_REQUEST.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, statusCode, GOOGLE_API_ERROR_DIALOG_REQUEST);
            dialog.setCancelable(false);
            dialog.show();
            return false;
        }
        return true;
    }

    private void checkFCMToken(String savedToken, boolean forceSend) {
        // Sends the token to the server when forced or when it differs from the saved one, unless
        // a send is already running. In the lambda, task is the Firebase result, not the order
        // field. Any failure, including a failed lookup, is logged and reported.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    try {
                        InstanceIdResult result = task.getResult();
                        if (result == null) {
                            return;
                        }
                        if (!MyFirebaseMessagingService.isSendingProcess() && (forceSend || !result.getToken().equals(savedToken))) {
                            MyFirebaseMessagingService.sendRegistrationToServer(result.getToken(), getBaseContext());
                        }
                    } catch (Throwable e) {
                        Log.d(LOG_TAG, e.toString(), e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The channel id is the package name and its importance is high. The loud preference
        // chooses between the bundled sound with vibration and silence without vibration; these
        // settings take effect only when the channel is first created.
        final NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (!myPrefs.isLoudNotification().get()) {
            channel.setSound(null, null);
            channel.enableVibration(false);
        } else {
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.notification_sound);
            channel.setSound(soundUri, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build());
            channel.enableVibration(true);
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Subscribe
    public void onReceivedPaymentDataPush(OnReceivedPaymentDataPushEvent receivedPaymentDataPushEvent) {
        showFareSummaryDialog(receivedPaymentDataPushEvent.getPaymentData());
    }

    private void showFareSummaryDialog(TaskPaymentData paymentData) {
        // Dismisses any summary still shown so that only one exists; an error during dismissal is
        // only logged.
        if (fareSummaryDialog != null) {
            try {
                fareSummaryDialog.dismiss();
            } catch (Throwable e) {
                Log.v(LOG_TAG, e.toString());
            }
        }
        fareSummaryDialog = FareSummaryDialog_.builder().paymentData(paymentData).build();
        fareSummaryDialog.setPaymentProcessListener(this);
        fareSummaryDialog.show(getSupportFragmentManager(), FareSummaryDialog.TAG);
    }

    @Override
    public void onDismissPayment() {
        fareSummaryDialog = null;
    }

    @Override
    public void onEndPaymentEvent(boolean success) {
        fareSummaryDialog = null;
    }

    @Override
    public void onDialogDismiss() {
        fareSummaryDialog = null;
    }

    @OnActivityResult(129)
    protected void onScanResult(int resultCode, Intent data, @OnActivityResult.Extra(ScanActivity.EXTRA_SCAN_RESULT) String result) {
        paymentQrRequestBean.onScanResult(resultCode, data, result);
    }

    @Subscribe
    public void onReceiveTaskUpdated(OnTaskUpdated onTaskUpdated) {
        // When a pushed task reaches the found state, the progress screen takes over with the task
        // flagged as a preorder, and this screen closes.
        if(TaskState.found.equals(onTaskUpdated.getTask().getState())) {
            startActivity(ProgressOrderMapActivity_.intent(this).initTask(onTaskUpdated.getTask()).preorder(true).get());
            finish();
        }
    }
}
