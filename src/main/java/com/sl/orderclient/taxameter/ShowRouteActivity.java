/*
 * Shows a recorded route on a map as a red line with start and end markers, and prints the
 * distance in kilometres in a details area that is hidden when no distance is known. The route,
 * distance and view fields are filled in from outside before afterViews runs. afterViews then
 * requests the map, and the map's readiness calls onMapReady to draw. Up navigation from the
 * toolbar and the back key both lead to the parent activity.
 */
package com.sl.orderclient.taxameter;

import android.graphics.Color;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sl.orderclient.R;
import com.sl.orderclient.utils.MapHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ShowRouteActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Route points in order; onMapReady draws only when there are at least two, so a null or
	 * one-point route leaves the map empty.
	 */
	protected ArrayList<LatLng> route;
	/**
	 * Distance in metres, as the division by 1000 below shows; null hides the details area.
	 */
	protected Double distance;


	protected Toolbar toolbar;

	protected SupportMapFragment mapFragment;

	protected View detailsPartLayout;

	protected TextView distanceTextView;

	protected MapHelper mapHelper;

	private final static String LOG_TAG = ShowRouteActivity.class.getSimpleName();


	protected void afterViews() {
		mapFragment.getMapAsync(this);

		setSupportActionBar(toolbar);
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (distance != null) {
			// For example, 2500.0 becomes 2.5 with one decimal, written with the device locale's
			// decimal separator.
			String distanceString = String.format(Locale.getDefault(), "%.1f %s",
					distance / 1000,
					" km");
			distanceTextView.setText(String.format("%s %s",
					getString(R.string.taxameter_travel_distance_label),
					distanceString));
		}
		else {
			detailsPartLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		try {
			if (route != null && route.size() > 1) {
				map.addPolyline(
						new PolylineOptions()
								.color(Color.RED)
								.width(12)
								.addAll(route)
								.geodesic(true));
				map.addMarker(
						new MarkerOptions()
								.position(route.get(0))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_position_marker))
								.draggable(true));
				map.addMarker(
						new MarkerOptions()
								.position(route.get(route.size() - 1))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fin_position_marker))
								.draggable(true));
				// Padding is given in dp and converted, so the fitted bounds stay clear of the
				// toolbar above and the details area below. It is set before the camera moves
				// because the bounds are fitted inside the padded area.
				map.setPadding(
						toPixel(15), toPixel(44), toPixel(15), toPixel(76));
				map.animateCamera(
						CameraUpdateFactory.newLatLngBounds(mapHelper.buildBounds(route), 0));
			}
		}
		catch (Throwable t) {
			Log.d(LOG_TAG, t.toString(), t);
			FirebaseCrashlytics.getInstance().recordException(t);
		}

	}

	/**
	 * Converts dp to pixels by screen density and truncates; for example, 44 dp at density 2.75
	 * gives 121 px.
	 */
	private int toPixel(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		// Returning false leaves items other than home to other handlers.
		return false;
	}

	@Override
	public void onBackPressed() {
		NavUtils.navigateUpFromSameTask(this);
	}

}
