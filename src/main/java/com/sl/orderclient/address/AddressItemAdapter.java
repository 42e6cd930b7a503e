/*
 * Lists favourite addresses in a RecyclerView, sorted by name, with each row showing the name and
 * the formatted location. When functions are enabled and a listener is present, the row's controls
 * report to that listener. The delete button requests deletion, a card tap or the set button picks
 * the address as departure, and the long-press context menu offers departure or destination.
 * Otherwise both row buttons are hidden. The adapter keeps its own list, which update replaces
 * completely.
 */
package com.sl.orderclient.address;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sl.orderclient.R;
import com.sl.orderclient.models.address.FavouriteAddress;
import com.sl.orderclient.models.enums.AddressType;
import com.sl.orderclient.utils.AddressHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressItemAdapter extends RecyclerView.Adapter<AddressItemAdapter.ViewHolder> {

    /**
     * The adapter's own list. update copies into it, so the caller's list object is never held
     * here.
     */
    private final List<FavouriteAddress> favouriteAddresses;
    private final AddressItemListener listener;
    private final boolean showFunctions;
    private final Context context;
    private final AddressHelper addressHelper;

    public AddressItemAdapter(final Context context, final AddressItemListener listener, final boolean showFunctions, final AddressHelper addressHelper) {
        this.context = context;
        this.listener = listener;
        this.showFunctions = showFunctions;
        this.addressHelper = addressHelper;
        favouriteAddresses = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FavouriteAddress address = favouriteAddresses.get(position);
        holder.getName().setText(address.getName());
        holder.getAddress().setText(addressHelper.formattedAddress(address.getGeoLocation()));
        // showFunctions is fixed for the adapter's lifetime, so every row takes the same branch.
        // That is why a recycled row never needs its buttons made visible again.
        if (showFunctions && listener != null) {
            holder.getDeleteBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    listener.onDeleteAddress(address);
                }
            });
            // A tap on the card and the set button both choose DEPARTURE. DESTINATION can only be
            // picked through the long-press context menu.
            holder.getCardView().setOnClickListener(buildClickListener(AddressType.DEPARTURE, address));
            holder.getCardView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                    contextMenu.add(context.getString(R.string.address_item_departure)).setOnMenuItemClickListener(buildMenuItemClickListener(AddressType.DEPARTURE, address));
                    contextMenu.add(context.getString(R.string.address_item_destination)).setOnMenuItemClickListener(buildMenuItemClickListener(AddressType.DESTINATION, address));
                }
            });
            holder.getSetBtn().setOnClickListener(buildClickListener(AddressType.DEPARTURE, address));
        } else {
            holder.getDeleteBtn().setVisibility(View.GONE);
            holder.getSetBtn().setVisibility(View.GONE);
        }
    }

    public MenuItem.OnMenuItemClickListener buildMenuItemClickListener(final AddressType addressType, final FavouriteAddress address) {
        return new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                listener.onUpdateAddress(addressType, address);
                // Returning true marks the menu click as handled.
                return true;
            }
        };
    }

    public View.OnClickListener buildClickListener(final AddressType addressType, final FavouriteAddress address) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onUpdateAddress(addressType, address);
            }
        };
    }
    @Override
    public int getItemCount() {
        return favouriteAddresses.size();
    }

    public void update(final List<FavouriteAddress> favouriteAddressList) {
        // Sorts the caller's list in place, so the dialog's `addresses` changes order too. The
        // locale Collator orders "apple" before "Bakery", whereas String.compareTo puts "Bakery"
        // first because 'B' (66) is below 'a' (97).
        Collections.sort(favouriteAddressList, new Comparator<FavouriteAddress>() {
            final Collator collator = Collator.getInstance();
            @Override
            public int compare(final FavouriteAddress favouriteAddress, final FavouriteAddress otherAddress) {
                return collator.compare(favouriteAddress.getName(), otherAddress.getName());
            }
        });
        // Replaces the whole content and redraws every row, rather than animating single inserts
        // or removals.
        favouriteAddresses.clear();
        favouriteAddresses.addAll(favouriteAddressList);
        notifyDataSetChanged();
    }


    /**
     * Implemented by AddressHandlingDialog. The adapter only reports taps and never changes or
     * saves the list itself.
     */
    public interface AddressItemListener {
        void onUpdateAddress(final AddressType addressType, final FavouriteAddress address);

        void onDeleteAddress(final FavouriteAddress address);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final TextView name;
        private final TextView address;
        private final ImageButton deleteBtn;
        private final ImageButton setBtn;

        /**
         * Looks each row view up once when the holder is created, so binding does not search the
         * layout again.
         */
        public ViewHolder(final View view) {
            super(view);
            cardView = view.findViewById(R.id.cv_address_item);
            name = view.findViewById(R.id.address_name);
            address = view.findViewById(R.id.address);
            deleteBtn = view.findViewById(R.id.delete_btn);
            setBtn = view.findViewById(R.id.set_btn);
        }

        public CardView getCardView() {
            return cardView;
        }

        public TextView getName() {
            return name;
        }

        public TextView getAddress() {
            return address;
        }

        public ImageButton getDeleteBtn() {
            return deleteBtn;
        }

        public ImageButton getSetBtn() {
            return setBtn;
        }
    }
}
