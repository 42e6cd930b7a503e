/*
 * Shows geocoder address results as list rows: each row gets a settlement line and a street line.
 * getView turns each Address into a GeoLocation through AddressHelper and formats it with
 * PlacesClient. The adapter keeps the list it was given and refills that same list in
 * setAddressList, so the caller must pass a mutable list. While a refill runs, the processing flag
 * makes getView skip filling the row text.
 */
package com.sl.orderclient.adjustaddress;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylevik.places.PlacesClient;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.R;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.AddressHelper_;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private static final String LOG_TAG = AddressListAdapter.class.getSimpleName();

    private final Context ctx;

    private final List<Address> addressList;

    private AddressHelper addressHelper;

    /**
     * Set only inside the synchronized setAddressList; while it is true, getView returns rows
     * without updating their text.
     */
    private boolean processing = false;

    public AddressListAdapter(Context ctx, List<Address> addressList) {
        this.ctx = ctx;
        // The list is kept by reference, not copied, and later refills clear and add into it.
        this.addressList = addressList;
        addressHelper = AddressHelper_.getInstance_(ctx);
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are reused when the ListView hands back a recycled view; inflation only happens
            // for new ones.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.adjust_address_list_row, null);
        }

        TextView settlementView = convertView.findViewById(R.id.adjust_address_list_row_settlement);
        TextView addressView = convertView.findViewById(R.id.adjust_address_list_row_address);

        if (!processing) {
            Address address = addressList.get(position);
            GeoLocation geoLocation = addressHelper.getGeoLocationFromAddress(address);

            // Budapest postcodes get a district line: postcode, city, Roman-numeral district, then
            // the localized word for district.
            if (PlacesClient.isPostcodeAtBudapest(geoLocation.getPostcode())) {
                settlementView.setText(PlacesClient.formatGeolocation(geoLocation, "${postcode} ${city} ${budapestRomanDistrict}. " + ctx.getString(R.string.district)));
            } else {
                settlementView.setText(PlacesClient.formatGeolocation(geoLocation, "${postcode} ${city}"));
            }

            addressView.setText(PlacesClient.formatGeolocation(geoLocation, "${road} ${number}"));
        }

        return convertView;
    }

    synchronized void setAddressList(List<Address> addressList) {

        processing = true;

        // The list is emptied and refilled in place, so any reference from getAddressList sees the
        // new contents.
        this.addressList.clear();
        this.addressList.addAll(addressList);

        processing = false;

    }

    public List<Address> getAddressList() {
        // Returns the live backing list, not a snapshot.
        return addressList;
    }
}
