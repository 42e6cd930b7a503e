/*
 * Shows free taxis near the chosen departure point as markers on a Google Map and refreshes them
 * while the activity is in the foreground. After init hands over the map and bottom container,
 * restartRefresh starts a Handler loop. Each GET_TAXIS message checks the foreground flag, the
 * departure location and a fetch throttle; downloadTaxiPositions then posts the location, and its
 * finallyRequest schedules the next message. responseHandler drops stale or mismatched answers,
 * redraws the markers and fits the camera once around the departure point. It then switches the
 * bottom container and no-taxi dialog between the taxi and no-taxi states.
 */
package com.sl.orderclient.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.sl.orderclient.BeanLocator;
import com.sl.orderclient.BottomContainerStatus;
import com.sl.orderclient.NewOrderMapActivity;
import com.sl.orderclient.R;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.FreeTaxi;
import com.sl.orderclient.models.exchanges.GetFreeTaxisRequest;
import com.sl.orderclient.models.exchanges.GetFreeTaxisResponse;
import com.sl.orderclient.taxameter.events.OnNetworkProgressBarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.greenrobot.eventbus.EventBus;

public class ShowTaxisHelper implements GoogleMap.OnMarkerClickListener, DialogInterface.OnClickListener {
    private static final String TAG = ShowTaxisHelper.class.getSimpleName();

    /**
     * Delay in ms before the first fetch after restartRefresh, so several quick restarts collapse
     * into one request.
     */
    private static final int ACCUMULATION_PROTECTION_DELAY = 1000;

    private static final int GET_TAXIS = 1;

    /**
     * restartRefresh polls every 200 ms while the map is not set, so 20 attempts give about four
     * seconds.
     */
    private static final int START_ATTEMPT_LIMIT = 20;

    @RootContext
    protected Activity activity;

    @Pref
    protected MyPrefs_ prefs;

    @Bean
    protected RequestHelper requestHelper;

    private Resources resources;

    private GoogleMap googleMap;
    private View bottomContainer;
    private BottomContainerStatus bottomContainerStatus;
    private TextView additionalOrderInfoTextView;
    private ImageView taxiOrderImageView;
    private MenuItem callForDispatcherMenuItem;

    private Dialog noTaxiDialog;
    private String additionalOrderInfoText;

    /**
     * Markers currently on the map; clearMap removes them from the map and empties the list before
     * each redraw.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Set after the first camera fit, so later refreshes leave the map position alone.
     */
    private boolean adjustCamera = false;

    /**
     * Time in ms of the last fetch for each departure Location, used by the handler to skip a
     * fetch within one refresh period.
     */
    private Map<Location, Long> lastFetchTimes = new HashMap<>();

    /**
     * Changed only through setActivityForeground; while false the refresh loop stops rescheduling
     * and toasts are suppressed.
     */
    private boolean activityForeground;

    private Location departureLocation;

    private int startAttempt;

    /**
     * Runs the refresh loop on the thread that created the helper. A true result marks GET_TAXIS
     * as handled. Returning while in the background without sending another message ends the loop
     * until restartRefresh is called.
     */
    private final Handler refreshingHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != GET_TAXIS) {
                return false;
            }
            if (!isForegroundActivity()) {
                return true;
            }

            // showTaxiesFrequency is in seconds; a value of 10 gives a 10000 ms period.
            long delay = prefs.showTaxiesFrequency().get() * 1000;
            // Until a departure point is set, keep polling at the normal period.
            if (departureLocation == null) {
                refreshingHandler.sendEmptyMessageDelayed(GET_TAXIS, delay);
                return true;
            }
            Long lastFetchTime = lastFetchTimes.get(departureLocation);
            // Example with a 10000 ms period: a fetch at t=0 and a message at t=4000 gives 0 >
            // -6000, so it waits another period instead of fetching.
            if (lastFetchTime != null && lastFetchTime > System.currentTimeMillis() - delay) {
                refreshingHandler.sendEmptyMessageDelayed(GET_TAXIS, delay);
                return true;
            }

            // No next message is sent here; finallyRequest schedules it once the request ends, so
            // each loop has only one request in flight.
            downloadTaxiPositions();
            return true;
        }

    });

    @AfterInject
    protected void onAfterInject() {
        // Cached for the drawing and dimension lookups below; activity is already injected when
        // this runs.
        resources = activity.getResources();
    }

    /**
     * Must be called before refreshing can start, since restartRefresh waits for googleMap.
     * Registering this as the marker click listener replaces the default tap handling.
     */
    public void init(GoogleMap googleMap, View bottomContainer, BottomContainerStatus bottomContainerStatus) {
        this.googleMap = googleMap;
        this.bottomContainer = bottomContainer;
        this.bottomContainerStatus = bottomContainerStatus;
        additionalOrderInfoTextView = bottomContainer.findViewById(R.id.neworder_map_additional_order_info_text_view);
        taxiOrderImageView = bottomContainer.findViewById(R.id.btn_acceptaddress);
        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * At most one GET_TAXIS message stays pending, because stopRefresh drops any queued one before
     * the new one is sent.
     */
    public void restartRefresh() {
        if(googleMap == null) {
            // Waits for init by retrying every 200 ms; after more than 20 tries it only logs, and
            // the loop is not started.
            startAttempt++;
            if(startAttempt > START_ATTEMPT_LIMIT) {
                Log.d(TAG, "ShowTaxi init faild");
            } else {

                // A new Handler posts the retry to the calling thread's looper, separate from
                // refreshingHandler, so stopRefresh does not cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartRefresh();
                    }
                }, 200);
            }
            return;
        }
        stopRefresh();
        refreshingHandler.sendEmptyMessageDelayed(GET_TAXIS, ACCUMULATION_PROTECTION_DELAY);
    }

    public void stopRefresh() {
        // A null token removes every pending message and runnable of this handler.
        refreshingHandler.removeCallbacksAndMessages(null);
    }

    protected void downloadTaxiPositions() {
            // The timestamp is taken before sending, so the handler's throttle also counts a
            // request that is still running.
            lastFetchTimes.put(departureLocation, System.currentTimeMillis());
        Gson gson = new Gson();
        GetFreeTaxisRequest request = new GetFreeTaxisRequest(departureLocation);
            requestHelper.sendHTTPPost(BeanLocator.getFreeTaxiPositionsUrl(), gson.toJson(request), true, new RequestHelper.RequestCallback<GetFreeTaxisResponse>() {
                @Override
                public void communicationError() {
                    showToast(activity.getString(R.string.internalerr));
                }

                @Override
                public void networkError() {
                    showToast(activity.getString(R.string.errorconn));
                }

                @Override
                public void handledError(String errorMessage) {
                    // A handled server error is shown as the no-taxi state.
                    activateBottomContainer(false);
                }

                @Override
                public void successful(GetFreeTaxisResponse response) {
                    responseHandler(response);
                }

                @Override
                public void finallyRequest() {
                    // Hides the shared network progress bar. While in the foreground it schedules
                    // the next GET_TAXIS message; otherwise the loop ends here.
                    EventBus.getDefault().post(new OnNetworkProgressBarEvent(false));
                    if (isForegroundActivity()) {
                        long delay = prefs.showTaxiesFrequency().get() * 1000;
                        refreshingHandler.sendEmptyMessageDelayed(GET_TAXIS, delay);
                    }
                }
            }, GetFreeTaxisResponse.class);

    }

    protected void responseHandler(GetFreeTaxisResponse response) {
        // Answers that arrive in the background or without a taxi list leave the map unchanged.
        if (!isForegroundActivity()  || googleMap == null || response == null || response.getResult() == null || response.getResult().getTaxiList() == null) {
            return;
        }

        // The response carries the coordinates it was made for. An answer whose coordinates differ
        // exactly from the current departure point is dropped, so it cannot draw taxis for an old
        // location.
        boolean otherLocation = departureLocation.getLatitude() != response.getResult().getMarkerLatitude()
                || departureLocation.getLongitude() != response.getResult().getMarkerLongitude();
        if(otherLocation) {
            Log.d(TAG, "Reject response because not equal latlon");
            return;
        }
        clearMap();

        int placementCount = 0;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (FreeTaxi taxi : response.getResult().getTaxiList()) {
            // Taxis with an invalid position get no marker and do not count toward placementCount.
            if (!taxi.isValidPosition())
                continue;

            LatLng latLng = taxi.getLatLng();
            Bitmap bitmap = DrawableHelper.drawableToBitmap(ResourcesCompat.getDrawable(resources, R.drawable.ic_taxi_marker, null));
            BitmapDescriptor descriptor;
            // Anchor 1 puts the icon's bottom edge on the taxi position. With an arrival label,
            // the anchor from drawTextToBitmap puts the point at the middle of the icon instead.
            float anchorV = 1F;
            if (taxi.getArrivalTimestamp() != null) {
                Object[] objects = drawTextToBitmap(activity, bitmap, getMarkerText(taxi));
                descriptor = BitmapDescriptorFactory.fromBitmap((Bitmap) objects[0]);
                anchorV = (float) objects[1];
            }
            else {
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(descriptor)
                    .anchor(0.5f, anchorV);
            Marker marker = googleMap.addMarker(markerOptions);
            // The FreeTaxi is kept as the marker's tag.
            marker.setTag(taxi);
            markers.add(marker);
            placementCount++;
            boundsBuilder.include(latLng);
        }

        // Only the first answer that has taxis moves the camera. Adding the departure point
        // mirrored through itself makes the bounds symmetric around it, so it lands near the
        // centre of the view.
        if (!adjustCamera && placementCount > 0) {
            if (departureLocation != null) {
                LatLng departure = new LatLng(departureLocation.getLatitude(), departureLocation.getLongitude());
                // At this point the bounds hold only the taxis, so the mirror point is computed
                // from the taxi extent.
                LatLngBounds bounds = boundsBuilder.build();
                boundsBuilder.include(reflectedLatLng(departure, bounds.northeast, bounds.southwest));
            }
            animateCamera(boundsBuilder.build());
            adjustCamera = true;
        }

        // Keeps any custom text shown in the view before activateBottomContainer may replace it
        // with a built-in string.
        saveBeforeAdditionalText();
        activateBottomContainer(placementCount > 0);
    }

    /**
     * With taxis, the dispatcher menu item and the dialog are hidden and the stored or default
     * text is shown. With none, and ordering without taxis disabled, the no-taxi state is shown.
     * With none and ordering without taxis allowed, only the container refresh at the end runs.
     */
    protected void activateBottomContainer(boolean taxiExists) {
        if (taxiExists) {
            if (callForDispatcherMenuItem != null) {
                callForDispatcherMenuItem.setVisible(false);
            }
            dismissNoTaxiDialog();
            additionalOrderInfoTextView.setText(additionalOrderInfoText == null ? activity.getString(R.string.neworder_additional_order_info_default_text) : additionalOrderInfoText);
            bottomContainerStatus.setNoTaxi(false);
        } else if (!prefs.orderWidthoutTaxisEnabled().get()){
            if (callForDispatcherMenuItem != null) {
                callForDispatcherMenuItem.setVisible(true);
            }
            showNoTaxiDialog();
            additionalOrderInfoTextView.setText(R.string.neworder_additional_order_info_no_taxi_text);
            bottomContainerStatus.setNoTaxi(true);
        }
        updateBottomContainer();
    }

    protected void showToast(final String text) {
        if (!isForegroundActivity()) {
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    private boolean isForegroundActivity() {
        // Foreground means the activity exists, is not finishing, and the flag from
        // setActivityForeground is true.
        return activity != null && !activity.isFinishing() && activityForeground;
    }

    /**
     * Az adott bitmap alá szoveget ir.
     * @return object[0]: kesz bitmap, object[1]: y pozicio viszonyitasi pont=(bitmap.height/2/newbitmap.height)
     */
    @SuppressLint("DrawAllocation")
    protected Object[] drawTextToBitmap(Context context, Bitmap image, String text) {
        // Example with density 2: the text size is 28 px. A 48×64 icon gives a 92 px tall bitmap,
        // 48 px wide unless the text width plus 8 px is wider. The returned anchor is 32/92 ≈
        // 0.35, the middle of the icon.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float scale = resources.getDisplayMetrics().density;
        Bitmap.Config bitmapConfig = image.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // text color - #212121
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(33, 33, 33));
        // text size in pixels
        int textSize = (int) (14 * scale);
        textPaint.setTextSize(textSize);
        int imageWidth = image.getWidth();
        // The extra height below the icon equals the text size in pixels.
        int height = (int) (image.getHeight() + textPaint.getTextSize());

        int width = (int) (textPaint.measureText(text) + 4 * scale);

        if (width <= imageWidth) {
            width = imageWidth;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        // Shifting right by one halves the width gap, which centres the icon horizontally.
        canvas.drawBitmap(image, (bitmap.getWidth() - image.getWidth()) >> 1, 0, textPaint);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setARGB(255, 255, 255, 255);
        // Draws a white filled label box under the icon, then a black outline around the same
        // rectangle.
        RectF r = new RectF(0,image.getHeight(), bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        canvas.drawRect(r, p);
        p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setARGB(255, 0, 0, 0);
        canvas.drawRect(r, p);
        // With centre alignment, x is the middle of the bitmap; the baseline sits 2 dp above the
        // bottom edge.
        canvas.drawText(text, bitmap.getWidth() / 2, bitmap.getHeight() - scale * 2, textPaint);

        return new Object[] {bitmap, (float) image.getHeight() / 2 / bitmap.getHeight()};
    }

    private String getMarkerText(FreeTaxi taxi) {
        // Long division truncates to whole minutes before the float conversion, so 150 s left
        // shows as 2. Arrival times already past show as 0.
        long diff = taxi.getArrivalTimestamp() - System.currentTimeMillis();
        float arrivalTimeMinutes = diff / 1000 / 60;
        return String.format("%.0f %s", arrivalTimeMinutes < 0 ? 0 : arrivalTimeMinutes, activity.getString(R.string.general_minute));
    }


    private void animateCamera(LatLngBounds bounds) {
        try {
            // The padding keeps markers off the map edges; any exception is logged and the camera
            // stays where it is.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                    bounds, resources.getDimensionPixelSize(R.dimen.show_taxis_map_padding)));
        } catch (Throwable t) {
            Log.e(TAG, t.toString(), t);
        }
    }

    /**
     * Az origoban allo original bekerul a boundok kozti nagyobb kozel felere
     * tukrozve.
     *
     * @param inTheMiddle  kozepre rajzolando pont
     * @param bound        kulso boud
     * @param actSouthwest belso boud
     */
    private LatLng reflectedLatLng(LatLng inTheMiddle, LatLng bound, LatLng actSouthwest) {
        // For each axis, mirrors inTheMiddle through itself, away from the farther side of the
        // box. Latitude example with southwest 10 and northeast 20: a middle of 12 is 8 from the
        // north and 2 from the south, so the result is 12 − 8 = 4, and bounds 4..20 centre on 12.
        // A middle of 25, above the box, gives 25 + 15 = 40; a middle of 5, below it, gives 5 − 15
        // = −10.
        double latitude;
        if (inTheMiddle.latitude <= actSouthwest.latitude || inTheMiddle.latitude >= bound.latitude) {
            // szelen van
            if (inTheMiddle.latitude > bound.latitude) {
                latitude = inTheMiddle.latitude + (inTheMiddle.latitude - actSouthwest.latitude);
            } else {
                latitude = inTheMiddle.latitude - (bound.latitude - inTheMiddle.latitude);
            }
        } else {
            if (bound.latitude - inTheMiddle.latitude > inTheMiddle.latitude - actSouthwest.latitude) {
                latitude = inTheMiddle.latitude - (bound.latitude - inTheMiddle.latitude);
            } else {
                latitude = inTheMiddle.latitude + (inTheMiddle.latitude - actSouthwest.latitude);
            }
        }

        double longitude;
        // Longitude follows the same rule, with the inner comparison written the other way round.
        if (inTheMiddle.longitude <= actSouthwest.longitude || inTheMiddle.longitude >= bound.longitude) {
            // szelen van
            if (inTheMiddle.longitude > bound.longitude) {
                longitude = inTheMiddle.longitude + (inTheMiddle.longitude - actSouthwest.longitude);
            } else {
                longitude = inTheMiddle.longitude - (bound.longitude - inTheMiddle.longitude);
            }
        } else {
            if (inTheMiddle.longitude - actSouthwest.longitude > bound.longitude - inTheMiddle.longitude) {
                longitude = inTheMiddle.longitude + (inTheMiddle.longitude - actSouthwest.longitude);
            } else {
                longitude = inTheMiddle.longitude - (bound.longitude - inTheMiddle.longitude);
            }
        }

        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning true consumes the tap, so the map neither opens an info window nor moves to
        // the marker.
        return true;
    }

    private void showNoTaxiDialog() {
        // Once created, the dialog stays in the field, so later calls return here without building
        // another; dismissNoTaxiDialog only hides it.
        if (!isForegroundActivity() || noTaxiDialog != null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(R.string.neworder_additional_order_info_no_taxi_text)
                .setCancelable(false)
                .setNegativeButton(R.string.neworder_notaxi_later_btn, null);
        // The call button appears only when dispatcher calls are enabled and a company number is
        // stored; its listener is onClick below.
        if (prefs.callDispatchersEnabled().get() && prefs.companyPhoneNumber().exists()) {
            dialogBuilder
                    .setMessage(R.string.neworder_notaxi_call_dialog_message)
                    .setPositiveButton(R.string.neworder_notaxi_call_btn, this);
        } else {
            dialogBuilder.setMessage(R.string.neworder_notaxi_dialog_message);
        }
        noTaxiDialog = dialogBuilder.show();
    }

    private void dismissNoTaxiDialog() {
        if (!isForegroundActivity()) {
            return;
        }
        if (noTaxiDialog != null && noTaxiDialog.isShowing()) {
            noTaxiDialog.dismiss();
        }
    }

    private void saveBeforeAdditionalText() {
        // Only text that differs from both built-in strings is remembered, so a custom info text
        // comes back when taxis return after the no-taxi state.
        if (!activity.getString(R.string.neworder_additional_order_info_default_text).equals(additionalOrderInfoTextView.getText().toString()) &&
                !activity.getString(R.string.neworder_additional_order_info_no_taxi_text).equals(additionalOrderInfoTextView.getText().toString())) {
            additionalOrderInfoText = additionalOrderInfoTextView.getText().toString();
        }
    }

    private void clearMap() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog's positive button uses this listener, so any click here opens the dialer
        // with the company number; ACTION_DIAL does not place the call itself.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + prefs.companyPhoneNumber().get()));
            activity.startActivity(intent);
        }
        catch (Throwable t) {
            Log.w(TAG, t.toString(), t);
        }
    }

    private void updateBottomContainer() {
        // The enabled state of the whole container and the order button image both follow
        // bottomContainerStatus.isEnabled.
        NewOrderMapActivity.setEnabledAll(bottomContainer, bottomContainerStatus.isEnabled());
        taxiOrderImageView.setImageResource(bottomContainerStatus.isEnabled() ? R.drawable.ic_taxi_gomb : R.drawable.ic_taxi_gomb_disabled);
    }

    public void setCallForDispatcherMenuItem(MenuItem callForDispatcherMenuItem) {
        this.callForDispatcherMenuItem = callForDispatcherMenuItem;
    }

    public void setAdditionalOrderInfoText(String additionalOrderInfoText) {
        this.additionalOrderInfoText = additionalOrderInfoText;
    }

    public void setActivityForeground(boolean activityForeground) {
        this.activityForeground = activityForeground;
    }

    public void setDepartureLocation(Location departureLocation) {
        // The refresh loop reads this on its next message, and responses for other coordinates are
        // rejected in responseHandler.
        this.departureLocation = departureLocation;
    }
}
