/*
 * Turns two parallel arrays of resource ids into drawer rows: titles are string resources and
 * icons are drawable resources. getCount uses mTitle's length, so mIcon must hold at least as many
 * entries.
 */
package com.sl.orderclient.functions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sl.orderclient.R;

public class MenuListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    private int[] mTitle;
    private int[] mIcon;

    public MenuListAdapter(Context context, int[] mTitle, int[] mIcon) {
        this.context = context;
        this.mTitle = mTitle;
        this.mIcon = mIcon;
    }

    @Override
    public int getCount() {
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed string resource id, not the resolved text.
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView txtTitle;
        ImageView imgIcon;

        // A new row is inflated on every call and convertView is not reused; parent supplies only
        // layout parameters, and attaching the row is left to the list.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.drawer_list_item, parent,
                false);

        // Locate the TextViews in drawer_list_item.xml
        txtTitle = itemView.findViewById(R.id.title);

        // Locate the ImageView in drawer_list_item.xml
        imgIcon = itemView.findViewById(R.id.icon);

        // Set the results into TextViews
        txtTitle.setText(context.getString(mTitle[position]));

        // Set the results into ImageView
        imgIcon.setImageResource(mIcon[position]);
        return itemView;
    }
}
