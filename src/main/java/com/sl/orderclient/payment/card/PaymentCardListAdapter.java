/*
 * Shows a list of PaymentCard objects as rows with the concealed card number and the expiry as a
 * two-digit month and two-digit year. Rows are recycled through a ViewHolder kept in each view's
 * tag. A card whose id equals PENDING_CARD_ID shows default month and year strings instead of a
 * date. setItems refills the same list object that was passed to the constructor.
 */
package com.sl.orderclient.payment.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelor.payment.v2.response.PaymentCard;
import com.sl.orderclient.R;

import java.util.Calendar;
import java.util.List;

public class PaymentCardListAdapter extends BaseAdapter {
    private final Context context;
    private final List<PaymentCard> items;

    public PaymentCardListAdapter(Context context, List<PaymentCard> items) {
        this.context = context;
        this.items = items;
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
        // Every row reports the same id, -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its three labels looked up only on first use. Recycled views
        // reuse the holder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.view_card, null);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PaymentCard item = items.get(position);
        // Only non-pending cards read an expiration date. setTime needs a real date, so those
        // cards must carry one.
        if(!PaymentCardListActivity.PENDING_CARD_ID.equals(item.getCardId())) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(item.getExpirationDate());
            // Calendar.MONTH counts from 0, so March gives 2, then 3 after the +1, shown as "03".
            // substring(2) keeps the last two digits of a four-digit year, so 2027 shows as "27".
            holder.expirationMonthLabel.setText(String.format("%02d", instance.get(Calendar.MONTH) + 1));
            holder.expirationYearLabel.setText(String.valueOf(instance.get(Calendar.YEAR)).substring(2));
        } else {
            holder.expirationMonthLabel.setText(context.getString(R.string.month_def));
            holder.expirationYearLabel.setText(context.getString(R.string.year_def));
        }
        holder.cardNumberLabel.setText(item.getConcealedCardNumber());

        return convertView;
    }

    public List<PaymentCard> getItems() {
        return items;
    }

    /**
     * Clears and refills the list given to the constructor instead of swapping references, so the
     * caller's list changes too. No change notification is sent from here.
     */
    public void setItems(List<PaymentCard> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    private class ViewHolder {
        TextView cardNumberLabel;
        TextView expirationMonthLabel;
        TextView expirationYearLabel;

        ViewHolder(View view) {
            cardNumberLabel = (TextView) view
                    .findViewById(R.id.creditcard_card_number_label);
            expirationMonthLabel = (TextView) view
                    .findViewById(R.id.creditcard_expirationMLabel);
            expirationYearLabel = (TextView) view
                    .findViewById(R.id.creditcard_expiration_y_label);
        }
    }
}
