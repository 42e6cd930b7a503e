/*
 * Lets the user pick an address by typing into a search box. Every text change cancels the pending
 * lookup and starts a background geocoder search, limited to bounds around the last known network
 * location when there is one. Results missing a locality or street are dropped. The rest go to the
 * adapter, and the first one is preselected. Tapping a row changes the selection, and the accept
 * menu item returns the chosen GeoLocation with RESULT_OK. The subclass AdjustAddressActivity_
 * does the threading, injection and view binding that the annotations declare.
 */
package com.sl.orderclient.adjustaddress;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.R;
import com.sl.orderclient.models.enums.AddressType;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.LocationHelper;
import com.sl.orderclient.utils.MaintenanceChecker;
import com.sl.orderclient.utils.PermissionHelper;
import com.sl.orderclient.utils.SessionChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.adjust_address_activity)
public class AdjustAddressActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = AdjustAddressActivity.class.getSimpleName();
    /**
     * Same key as the "clarification" extra put into the result intent in acceptAddress.
     */
    public static final String ADJUSTADDRESS_CLARIFICATION_EXTRA = "clarification";

    /**
     * Caps the number of geocoder matches requested per search; filtering can leave fewer.
     */
    private static final int RESULT_LIMIT = 23;

    @ViewById(R.id.adjust_address_search_view)
    protected SearchView searchView;

    @ViewById(R.id.adjust_address_list_view)
    protected ListView listView;

    @ViewById(R.id.general_toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.general_toolbar_progress_bar)
    protected ProgressBar progressBar;

    @ViewById
    protected TextView clarificationWarningTextView;

    @Bean
    protected LocationHelper locationHelper;

    @Extra
    protected
    AddressType addressType;

    @Extra
    protected
    GeoLocation initAddress;

    @Extra
    protected boolean clarification;

    @SystemService
    protected LocationManager locationManager;

    @Bean
    protected SessionChecker sessionChecker;

    @Bean
    protected MaintenanceChecker maintenanceChecker;

    @Bean
    protected AddressHelper addressHelper;

    @Bean
    protected PermissionHelper permissionHelper;

    private Geocoder geocoder;

    private AddressListAdapter adapter;

    private MenuItem postItem;

    /**
     * Stays null when no network location is known, and then searches are not bounded by area.
     */
    private LatLng lastKnowLocation;

    /**
     * Null means nothing can be accepted. Each finished search resets it to that search's first
     * result, and a tapped row replaces it.
     */
    private GeoLocation selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The geocoder is built with a Hungarian locale, so returned address text follows that
        // locale.
        geocoder = new Geocoder(this, new Locale("hu"));
        // Starts the adapter on an empty mutable list; search results are later copied into it.
        adapter = new AddressListAdapter(this, new ArrayList<Address>());
        // Runs in onCreate, so locationHelper must already be injected before this method starts.
        Location lastKnowLocationByNetworkPrivider = locationHelper.getLastKnowLocationByNetworkPrivider();
        if (lastKnowLocationByNetworkPrivider != null) {
            lastKnowLocation = new LatLng(lastKnowLocationByNetworkPrivider.getLatitude(), lastKnowLocationByNetworkPrivider.getLongitude());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        maintenanceChecker.checkMaintenance();
        sessionChecker.checkSession();
    }

    @AfterViews
    protected void onAfterViews() {

        setSupportActionBar(toolbar);

        // The warning shows only when the caller passed clarification = true.
        clarificationWarningTextView.setVisibility(clarification ? View.VISIBLE : View.GONE);

        searchView.setOnQueryTextListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Setting the query fires onQueryTextChange, so the first search starts at once. A
        // passed-in address takes priority; otherwise the locality of the last known location is
        // looked up asynchronously.
        if (initAddress != null) {
            searchView.setQuery(addressHelper.formattedAddress(initAddress), false);
        } else if (lastKnowLocation != null) {
            addressHelper.getLocality(lastKnowLocation, new AddressHelper.GetLocalityCallback() {
                @Override
                public void onSuccess(String locality) {
                    // The callback may arrive off the main thread, and setQueryOnSearchView is
                    // posted to the UI thread.
                    setQueryOnSearchView(locality);
                }

                @Override
                public void onFailure() {

                }
            });
        }

    }

    @UiThread
    protected void setQueryOnSearchView(String locality) {
        searchView.setQuery(locality, false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        getFromLocationName(query);
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The id matches the @Background task id. Queued or running lookups are cancelled,
        // interrupting where possible, so only the newest text is searched.
        BackgroundExecutor.cancelAll("getFromLocationNameTask", true);
        getFromLocationName(newText);
        return false;
    }

    /**
     * Serial queue: lookups run one after another on a background thread, never in parallel.
     */
    @Background(id = "getFromLocationNameTask", serial = "getFromLocationNameQueue")
    protected void getFromLocationName(String locName) {

        showProgressBar(true);

        try {

            List<Address> addressList;

            if (lastKnowLocation != null) {

                // The bounding box is built around the last known location and passed as corner
                // coordinates to the geocoder.
                LatLngBounds latLngBounds = locationHelper.makeLatLngBounds(lastKnowLocation, 50000D);
                addressList = geocoder.getFromLocationName(locName, RESULT_LIMIT, latLngBounds.southwest.latitude, latLngBounds.southwest.longitude, latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);

            } else {

                addressList = geocoder.getFromLocationName(locName, RESULT_LIMIT);

            }

            // The geocoder answers null when nothing matches or no service is available.
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            // Filters in place before posting to the UI, so the adapter never sees incomplete
            // addresses.
            filterAddressList(addressList);
            handleAddress(addressList);

        } catch (IOException e) {
            // On an I/O failure the list keeps its previous results and the selection is not
            // changed.
            Log.e(LOG_TAG, e.toString(), e);
        }

        // Reached on both the success and the IOException path, so the progress bar is always
        // hidden afterwards.
        showProgressBar(false);

    }

    @UiThread
    protected void handleAddress(List<Address> addressList) {

        // Results arrive asynchronously and may land after the user has left the screen.
        if (isFinishing()) {
            return;
        }

        adapter.setAddressList(addressList);
        adapter.notifyDataSetChanged();

        // Preselects the first match so accept works without a tap. For example, three results
        // select the first; zero results clear the selection.
        if (addressList.size() > 0) {
            selectedAddress = addressHelper.getGeoLocationFromAddress(addressList.get(0));
        } else {
            selectedAddress = null;
        }

    }

    /**
     * Removes entries with no locality or no street through the iterator. For example, a match
     * that names only a settlement has a null thoroughfare and is removed.
     */
    private void filterAddressList(List<Address> addressList) {
        Iterator<Address> addressIterator = addressList.iterator();
        while (addressIterator.hasNext()) {
            Address address = addressIterator.next();
            if (address.getLocality() == null || address.getThoroughfare() == null) {
                addressIterator.remove();
            }
        }
    }

    @UiThread
    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @UiThread
    protected void showProgressBar(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address item = (Address) adapter.getItem(position);
        // The query is set with the listener off, so no new search replaces the chosen address.
        selectedAddress = addressHelper.getGeoLocationFromAddress(item);
        // Without detaching, setQuery would trigger onQueryTextChange, and a new search would
        // overwrite the tapped selection.
        searchView.setOnQueryTextListener(null);
        searchView.setQuery(addressHelper.formattedAddress(selectedAddress), false);
        searchView.setOnQueryTextListener(this);

        view.setSelected(true);
    }

    /**
     * Cancelling still returns addressType, so the caller gets that extra on both the cancel and
     * the accept path.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("addressType", addressType);
        super.setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The accept action sits in the toolbar when there is room, and its click runs
        // acceptAddress.
        postItem = menu.add(R.string.adjust_address_accept_address_button);
        postItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        postItem.setIcon(R.drawable.send);
        postItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                acceptAddress();
                return true;
            }
        });

        return true;
    }

    /**
     * Finishes only when an address is selected and its house number needs no clarification;
     * otherwise a toast explains why and the screen stays open.
     */
    private void acceptAddress() {

        if (selectedAddress == null) {

            Toast.makeText(AdjustAddressActivity.this, R.string.adjust_address_no_address_warning, Toast.LENGTH_SHORT).show();

        } else if (addressHelper.isClarificationRequired(selectedAddress.getNumber())) {

            Toast.makeText(AdjustAddressActivity.this, R.string.adjust_address_clarification_hint, Toast.LENGTH_SHORT).show();

        } else {

            Intent intent = new Intent();
            // The result carries the selected GeoLocation plus the addressType and clarification
            // values received at launch.
            intent.putExtra("address", selectedAddress);
            intent.putExtra("addressType", addressType);
            intent.putExtra("clarification", clarification);

            super.setResult(RESULT_OK, intent);
            finish();

        }

    }

}
