/*
 * Binds a list of Echeque objects to rows of a list view. Each row shows the item's code,
 * available sum, available rides, an empty constraint field, its expiry and a QR code. The adapter
 * works on the caller's list directly, and setItems refills that same list in place instead of
 * swapping in another. A row view is inflated only when none is handed back for reuse; its child
 * views are cached in a ViewHolder stored as the view's tag. Each bind refills the row from the
 * Echeque at its position, using the date and number formats built once in the constructor.
 */
package com.sl.orderclient.myecheques;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sl.orderclient.R;
import com.sl.orderclient.models.Echeque;
import com.sl.orderclient.utils.EchequeHelper;
import com.sl.orderclient.utils.EchequeHelper_;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.glxn.qrgen.android.QRCode;

public class MyEchequeListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The same list instance the caller passed in; getItems returns it and setItems mutates it
     * rather than replacing it.
     */
    private final List<Echeque> items;
    private DateFormat dateFormat;
    private NumberFormat numberFormat;
    private EchequeHelper echequeHelper;

    public MyEchequeListAdapter(Context context, List<Echeque> items) {
        this.context = context;
        this.items = items;
        // Pattern gives year.month.day followed by 24-hour hours and minutes, in the default
        // locale and time zone.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // No grouping and at most two fraction digits, with trailing zeros dropped: 1000 formats
        // as "1000" and 3.456 as "3.46".
        numberFormat = new DecimalFormat("#.##");
        // Helper that turns an Echeque into the text encoded in its QR code, shared by every row.
        echequeHelper = EchequeHelper_.getInstance_(context);
    }

    /**
     * Caches a row's child views after one findViewById pass, so refilling a recycled row needs no
     * further lookups.
     */
    private class ViewHolder {
        TextView uniqueCodeTextView;
        TextView availableSumTextView;
        TextView availableRidesRextView;
        TextView otherConstraintTextView;
        TextView validUntilTextView;
        ImageView qrcodeImageView;

        ViewHolder(View rowView) {
            uniqueCodeTextView = (TextView) rowView.findViewById(R.id.myecheque_list_item_unique_code_text_view);
            availableSumTextView = (TextView) rowView.findViewById(R.id.myecheque_list_item_available_sum_text_view);
            availableRidesRextView = (TextView) rowView.findViewById(R.id.myecheque_list_item_available_rides_text_view);
            otherConstraintTextView = (TextView) rowView.findViewById(R.id.myecheque_list_item_other_constraint_text_view);
            validUntilTextView = (TextView) rowView.findViewById(R.id.myecheque_list_item_valid_until_text_view);
            qrcodeImageView = (ImageView) rowView.findViewById(R.id.myecheque_list_item_qrcode_image_view);

        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Every field is set on each call, so a recycled row shows nothing from the item it displayed
     * before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // the view has never been inflated for your listview, do it
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.myecheque_list_item, null);

            // create new holder to hold the data
            holder = new ViewHolder(convertView);

            // tag the view with our holder so we can get it back latter
            convertView.setTag(holder);

        } else {
            //  recycle the view and now get the tag
            holder = (ViewHolder) convertView.getTag();
        }

        Echeque echeque = items.get(position);

        // update viewholder

        holder.uniqueCodeTextView.setText(echeque.getEchequeUniqueCode());

        // A null sum, ride count or expiry shows the shared not-specified string instead of a
        // formatted value.
        if (echeque.getEchequeAvailableSum() != null) {
            holder.availableSumTextView.setText(numberFormat.format(echeque.getEchequeAvailableSum()) + " Ft");
        } else {
            holder.availableSumTextView.setText(R.string.myecheque_value_not_specified);
        }

        if (echeque.getEchequeAvailableRides() != null) {
            holder.availableRidesRextView.setText(numberFormat.format(echeque.getEchequeAvailableRides()) + " db");
        } else {
            holder.availableRidesRextView.setText(R.string.myecheque_value_not_specified);
        }

        // Cleared on every bind so a recycled row never keeps text from an earlier item.
        holder.otherConstraintTextView.setText("");

        if (echeque.getEchequeValidUntil() != null) {
            holder.validUntilTextView.setText(dateFormat.format(echeque.getEchequeValidUntil()));
        } else {
            holder.validUntilTextView.setText(R.string.myecheque_value_not_specified);
        }

        // calculate QR code
        holder.qrcodeImageView.setImageBitmap(
                QRCode.from(echequeHelper.getQRCodeContent(echeque)).bitmap());


        return convertView;
    }

    public List<Echeque> getItems() {
        return items;
    }

    /**
     * Clears the held list and copies the new items into it; the list view redraws only after the
     * adapter is notified of the change.
     */
    public void setItems(List<Echeque> items) {
        this.items.clear();
        this.items.addAll(items);
    }
}
