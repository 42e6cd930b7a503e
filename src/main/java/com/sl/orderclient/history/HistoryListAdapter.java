/*
 * Adapter that shows TaskHistoryDto rows in a list view. Rows are recycled, and each row's
 * ViewHolder is kept in its tag so lookups happen only once per inflated row. The adapter owns the
 * list passed to its constructor and changes it in place. setItems does not notify the view, so
 * after calling it the caller has to call notifyDataSetChanged.
 */
package com.sl.orderclient.history;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sl.orderclient.R;
import com.sl.orderclient.models.history.TaskHistoryDto;
import com.sl.orderclient.utils.AddressHelper;
import com.sl.orderclient.utils.AddressHelper_;

import java.util.List;
import java.util.Locale;

/**
 * Lists past tasks. Each row shows the time of the task, its departure address and its cost.
 */
public class HistoryListAdapter extends BaseAdapter {

    private final Context context;
    private final List<TaskHistoryDto> items;
    private final AddressHelper addressHelper;

    public HistoryListAdapter(Context context, List<TaskHistoryDto> items) {
        this.context = context;
        this.items = items;
        // Each adapter gets its own AddressHelper, which formats the departure address of every
        // row.
        addressHelper = AddressHelper_.getInstance_(context);
    }

    private class ViewHolder {
        TextView dateTextView;
        TextView addressTextView;
        TextView feeTextView;

        ViewHolder(View rowView) {
            dateTextView = rowView.findViewById(R.id.history_list_item_date_text_view);
            addressTextView = rowView.findViewById(R.id.history_list_item_address_text_view);
            feeTextView = rowView.findViewById(R.id.history_list_item_fee_text_view);
        }
    }

    public void setItems(List<TaskHistoryDto> list) {
        // Empties the list given to the constructor, so that list must be mutable. If list is that
        // same object, clear also empties list and the adapter ends up with no items.
        items.clear();
        items.addAll(list);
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
        // The id is just the position, so ids are not stable when items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskHistoryDto dto = items.get(position);
        // A pre-order shows its ordered time, any other task the time it was placed.
        Long time = dto.getExposition() != null ? dto.getExposition() : dto.getInsertDate();
        // Each field is set on every call, with an empty string when the value is missing, so a
        // recycled row never shows the previous item's text.
        holder.dateTextView.setText(time != null ? DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : "");
        holder.addressTextView.setText(dto.getAddress() != null ? addressHelper.formattedDepartureAddressFromAddress(dto.getAddress()) : "");
        // One decimal with the device locale's separator. For example, 1250.56 becomes "1250.6
        // Ft", and in a locale with a decimal comma it becomes "1250,6 Ft".
        holder.feeTextView.setText(dto.getTravelCost() != null ? String.format(Locale.getDefault(), "%.1f %s", dto.getTravelCost(), "Ft") : "");
        return convertView;
    }
}
