/*
 * Shows the user's favourite addresses in a dialog. The user can save the current departure
 * location under a typed name, delete an entry after confirming, or pick an entry as departure or
 * destination. onCreateDialog inflates the layout and stores it, onCreateView builds the adapter
 * around that stored view, and each onResume loads the list from the preference repository into
 * `addresses`. Adding and deleting both change `addresses` in place and then send the whole list,
 * as JSON under one preference key, through updateAddress. The repository, helper and view fields
 * are filled in by the subclass AddressHandlingDialog_.
 */
package com.sl.orderclient.address;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norbelor.places.v1.GeoLocation;
import com.sl.orderclient.R;
import com.sl.orderclient.models.address.FavouriteAddress;
import com.sl.orderclient.models.enums.AddressType;
import com.sl.orderclient.models.exchanges.ErrorResponse;
import com.sl.orderclient.repository.UserPreferenceRepository;
import com.sl.orderclient.rest.BaseRequestListener;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.JsonUtil;
import com.sl.orderclient.utils.KeyBoard;
import com.sl.orderclient.utils.MyPrefs_;
import com.sl.taxi.request.TaxiUserPreferenceRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AddressHandlingDialog extends DialogFragment implements AddressItemAdapter.AddressItemListener {

    public static final String TAG = AddressHandlingDialog.class.getName();
    protected RecyclerView addressView;

    protected TextInputLayout newAddressLayout;

    protected TextInputEditText newAddressInput;

    protected ImageButton addNewAddressBtn;

    protected ShimmerFrameLayout shimmerFrameLayout;

    protected GeoLocation departureAddress;


    protected AddressHelper addressHelper;

    protected UserPreferenceRepository repository;

    protected MyPrefs_ prefs;


    /**
     * Passed to the adapter only when it is built in onCreateView, so a later change has no effect
     * on the rows. When false, the adapter hides the row buttons and wires no clicks.
     */
    protected boolean showFunctions = Boolean.TRUE;

    private View view;
    /**
     * Stays null until the first load finishes; after that it is the same list object the adapter
     * sorts and the save methods send.
     */
    private List<FavouriteAddress> addresses;

    private AddressItemAdapter itemAdapter;

    private final DialogInterface.OnClickListener onCancelBtnListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dismiss();
        }
    };


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Without a live activity there is nothing to build the dialog from, so it fails at once
        // instead of returning a broken dialog.
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("Fragment activity must not be null..");
        } else {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.rounded_corner_alert_dialog);
            // The inflated layout is kept in `view`, which getView is overridden to return. This
            // lets the alert dialog and the fragment share one view hierarchy. Passing a null
            // parent is fine here because the dialog supplies the container.
            setView(activity.getLayoutInflater().inflate(R.layout.address_handling_fragment, null));
            // With the fragment not cancelable, back presses and taps outside do not dismiss the
            // dialog. The close button and a chosen address do.
            setCancelable(Boolean.FALSE);
            alertDialogBuilder.setView(getView())
                    .setCancelable(Boolean.FALSE)
                    .setTitle(R.string.address_handling_dialog_title)
                    .setView(getView())
                    .setNegativeButton(R.string.address_handling_dialog_close, onCancelBtnListener);

            return alertDialogBuilder.create();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here rather than in onCreateDialog because showFunctions and addressHelper are
        // only set once onCreate has run. The method returns the view stored by onCreateDialog
        // rather than inflating a second copy.
        itemAdapter = new AddressItemAdapter(getContext(), this, showFunctions, addressHelper);
        return getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is current again after the user comes back to the
        // screen.
        loadFavouriteAddressList();
    }

    /**
     * Called once the view fields are bound. The shimmer placeholder runs until updateAdapter
     * hides it. The hint shows where the new favourite will point.
     */
    protected void onAfterViews() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            shimmerFrameLayout.startShimmer();
            addressView.setLayoutManager(new LinearLayoutManager(getContext()));
            addressView.setAdapter(itemAdapter);
            newAddressLayout.setHint(addressHelper.formattedAddress(departureAddress));
            newAddressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEND:
                            addNewAddress();
                            // Returns false, so the keyboard still gets its default handling after
                            // the add attempt.
                            return false;
                    }
                    return false;
                }
            });
        } else {
            Log.w(TAG, "FragmentActivity must be not null!");
        }
    }

    protected void showToast(final int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public View getView() {
        return view;
    }

    public void setView(final View view) {
        this.view = view;
    }

    /*LOAD FAVOURITE ADDRESS FROM USER PREFERENCE SERVICE*/
    protected void loadFavouriteAddressList() {
        // Reads the same key that updateAddress writes. A null result becomes an empty list, so
        // adding still works on first use. The array is copied into an ArrayList because
        // Arrays.asList is fixed-size, and the later add and remove calls would throw
        // UnsupportedOperationException on it.
        repository.getPreference(new UserPreferenceRepository.ResultListener<FavouriteAddress[]>() {
            @Override
            public void onResult(FavouriteAddress[] result) {
                updateAdapter(result != null ? new ArrayList<>(Arrays.asList(result)) : new ArrayList<>());
            }
        }, FavouriteAddress[].class, "user.favourite.addresses");
    }

    /*
     SHOW FAVOURITE ADDRESS
    */
    protected void updateAdapter(final List<FavouriteAddress> favouriteAddresses) {
        // The adapter's update sorts this same list in place by name, so `addresses` ends up in
        // display order.
        this.addresses = favouriteAddresses;
        itemAdapter.update(favouriteAddresses);
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        addressView.setVisibility(View.VISIBLE);
    }

    /*
   USER CAN ADD NEW ADDRESS
    */
    protected void addNewAddress() {
        final FragmentActivity activity = getActivity();
        // Nothing is added before the stored list has loaded, as saving replaces the whole list.
        if (activity != null && !activity.isFinishing() && addresses != null) {
            newAddressLayout.setError(null);
            // A blank name puts an error on the field, which the setError(null) above clears on
            // the next attempt.
            if (newAddressInput.getText() != null && !TextUtils.isEmpty(newAddressInput.getText().toString())) {
                // A location counts as known only if its latitude or longitude is more than 1e-05
                // from zero. For example, (0.000003, -0.000008) is treated as no fix and shows the
                // GPS toast. (0.000003, 12.5) passes.
                if (departureAddress != null && (Math.abs(departureAddress.getLat()) > 1e-05
                        || Math.abs(departureAddress.getLon()) > 1e-05)) {
                    KeyBoard.hide(activity);

                    final TaxiUserPreferenceRequest request = new TaxiUserPreferenceRequest();
                    request.setData(new HashMap<>());

                    final FavouriteAddress favouriteAddress = new FavouriteAddress();
                    favouriteAddress.setName(newAddressInput.getText().toString());
                    favouriteAddress.setGeoLocation(departureAddress);
                    // The entry is added to the in-memory list before the save. If the save fails,
                    // the list still holds it until the next reload in onResume.
                    addresses.add(favouriteAddress);
                    newAddressInput.setText(null);
                    updateAddress(addresses, R.string.address_handling_dialog_address_successfully_added);
                } else {
                    Toast.makeText(getContext(), R.string.address_handling_dialog_gps_position_issue, Toast.LENGTH_SHORT).show();
                }
            } else {
                newAddressLayout.setError(getString(R.string.address_handling_dialog_required_field));
            }
        }

    }


    @Override
    public void onUpdateAddress(final AddressType addressType, final FavouriteAddress address) {
        // Only acts when the hosting context implements UpdateDepartureAddress; otherwise the tap
        // does nothing and the dialog stays open.
        if (getContext() instanceof UpdateDepartureAddress) {
            ((UpdateDepartureAddress) getContext()).updateAddress(addressType, address.getGeoLocation());
            dismiss();
            Toast.makeText(getContext(), R.string.address_handling_dialog_address_successfully_updated, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteAddress(final FavouriteAddress address) {
        // Deletion always goes through a confirmation dialog first.
        showAlertDialog(address);
    }


    /**
     * Replaces the stored list with the given one, serialized to a JSON string under
     * "user.favourite.addresses". On success the adapter is refreshed, which re-sorts the list,
     * and the given message is shown. On failure a generic toast appears. A thrown exception, such
     * as a serialization error, is only logged and shows no toast.
     */
    public void updateAddress(final List<FavouriteAddress> addresses, @StringRes int message) {
        try {
            final TaxiUserPreferenceRequest request = new TaxiUserPreferenceRequest();
            request.setData(new HashMap<>());
            request.getData().put("user.favourite.addresses", JsonUtil.buildObjectMapper().writeValueAsString(addresses));
            repository.createOrUpdate(new BaseRequestListener<Void>() {
                @Override
                public void onSuccess(Void object) {
                    itemAdapter.update(addresses);
                    Toast.makeText(AddressHandlingDialog.this.getContext(), message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(final ErrorResponse response) {
                    Toast.makeText(AddressHandlingDialog.this.getContext(), R.string.address_handling_dialog_cannot_update_addresses, Toast.LENGTH_SHORT).show();
                }
            }, request);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    protected void showAlertDialog(final FavouriteAddress address) {
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.general_attention)
                .setMessage(R.string.address_handling_dialog_delete_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        // Compares uids ignoring case and removes every match, not just the first.
                        // Two stored entries sharing a uid are both deleted.
                        for (final Iterator<FavouriteAddress> iterator = addresses.iterator(); iterator.hasNext(); ) {
                            if (iterator.next().getUid().equalsIgnoreCase(address.getUid())) {
                                iterator.remove();
                            }
                        }
                        // Saves the shortened list, so the removal reaches the server only after
                        // the user confirms.
                        updateAddress(addresses, R.string.address_handling_dialog_address_successfully_removed);
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    /**
     * Implemented by the hosting activity to receive the chosen location and whether it is for
     * departure or destination.
     */
    public interface UpdateDepartureAddress {
        void updateAddress(final AddressType addressType, final GeoLocation address);
    }
}
