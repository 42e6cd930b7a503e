// Stand-in for the Places SDK's autocomplete screen: typed text is geocoded with Android's Geocoder and the chosen address returns as a Place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AutocompleteActivity extends Activity {

    static final String EXTRA_FIELDS = "places.fields", EXTRA_COUNTRY = "places.country", EXTRA_QUERY = "places.query",
            EXTRA_BIAS = "places.bias", EXTRA_PLACE = "places.place";
    private static final String TAG = "AutocompleteActivity";
    private static final int MAX_RESULTS = 10;

    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        EditText searchField = new EditText(this);
        searchField.setSingleLine(true);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // It searches only when the search key is pressed, while the Places SDK's screen updates
        // its predictions as the user types.
        searchField.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(results.get(position)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchField);
        layout.addView(list);
        setContentView(layout);
        String query = getIntent().getStringExtra(EXTRA_QUERY);
        if (query != null && !query.trim().isEmpty()) {
            searchField.setText(query);
            search(query);
        }
    }

    private void search(String text) {
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> show(addresses));
                }

                @Override
                public void onError(String message) {
                    // A failed lookup only empties the list, while the Places SDK's screen
                    // finishes with AutocompleteActivity.RESULT_ERROR and a status.
                    Log.w(TAG, "Geocoding failed: " + message);
                    runOnUiThread(() -> show(null));
                }
            });
        } else {
            // The blocking geocoder must not run on the main thread.
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocationName(text, MAX_RESULTS);
                } catch (IOException e) {
                    Log.w(TAG, e.toString(), e);
                }
                List<Address> found = addresses;
                runOnUiThread(() -> show(found));
            }).start();
        }
    }

    // Keeps the addresses with a position in the requested country, nearest to the bias box first.
    private void show(List<Address> addresses) {
        results.clear();
        String country = getIntent().getStringExtra(EXTRA_COUNTRY);
        if (addresses != null) {
            for (Address address : addresses) {
                if (address.hasLatitude() && address.hasLongitude() && (country == null || country.equalsIgnoreCase(address.getCountryCode()))) {
                    results.add(address);
                }
            }
        }
        double[] bias = getIntent().getDoubleArrayExtra(EXTRA_BIAS);
        if (bias != null) {
            double latitude = (bias[0] + bias[2]) / 2, longitude = (bias[1] + bias[3]) / 2;
            Collections.sort(results, (a, b) -> Float.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
        }
        adapter.clear();
        for (Address address : results) {
            adapter.add(label(address));
        }
    }

    private void choose(Address address) {
        List<String> fields = getIntent().getStringArrayListExtra(EXTRA_FIELDS);
        String name = fields.contains(Place.Field.NAME.name()) ? (address.getFeatureName() != null ? address.getFeatureName() : label(address)) : null;
        LatLng latLng = fields.contains(Place.Field.LAT_LNG.name()) ? new LatLng(address.getLatitude(), address.getLongitude()) : null;
        AddressComponents components = fields.contains(Place.Field.ADDRESS_COMPONENTS.name()) ? components(address) : null;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, new Place(name, latLng, components)));
        finish();
    }

    private static AddressComponents components(Address address) {
        List<AddressComponent> components = new ArrayList<>();
        add(components, address.getSubThoroughfare(), "street_number");
        add(components, address.getThoroughfare(), "route");
        add(components, address.getSubLocality(), "sublocality");
        add(components, address.getLocality(), "locality");
        add(components, address.getSubAdminArea(), "administrative_area_level_2");
        add(components, address.getAdminArea(), "administrative_area_level_1");
        add(components, address.getCountryName(), "country");
        add(components, address.getPostalCode(), "postal_code");
        return AddressComponents.newInstance(components);
    }

    private static void add(List<AddressComponent> components, String name, String type) {
        if (name != null) {
            // Each part gets a single type, while the Places SDK often lists several, such as
            // "locality" together with "political".
            components.add(new AddressComponent(name, Arrays.asList(type)));
        }
    }

    private static String label(Address address) {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }
}
