/*
 * Sorts TaskDto pre-orders into two expandable groups, in process and pre-orders, and draws each
 * as a row with address, pickup date and a revoke button. setItemsFromList rebuilds the map from
 * group title to task list. Group positions follow expandableListTitle, so position 0 is in
 * process and 1 is pre-orders. Each row stores its task on the delete button's tag and shares the
 * two click listeners given to the constructor.
 */
package com.sl.orderclient.preorder;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.sylevik.taxameterlibrary.models.TaskState;
import com.sl.orderclient.R;
import com.sl.taxi.dto.task.TaskDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PreOrderListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    /**
     * Keyed by the localized title strings themselves, so every lookup must use the same resource
     * strings that fill expandableListTitle.
     */
    private HashMap<String, List<TaskDto>> expandableTaskMap;
    private final SimpleDateFormat dateFormat;
    private View.OnClickListener revokeOnclickListener;
    private View.OnClickListener itemClickListener;

    public PreOrderListAdapter(Context context, List<TaskDto> items, View.OnClickListener revokeOnclickListener,
                               View.OnClickListener itemClickListener) {
        this.context = context;
        // The pattern comes from a string resource and is formatted in the device's default
        // locale.
        dateFormat = new SimpleDateFormat(context.getString(R.string.datetimeformat), Locale.getDefault());

        expandableListTitle = Arrays.asList(context.getString(R.string.preorder_list_in_process), context.getString(R.string.preorder_list_preorders));
        this.revokeOnclickListener = revokeOnclickListener;
        this.itemClickListener = itemClickListener;
        setItemsFromList(items);

    }

    /**
     * Replaces the whole map on each call and does not notify the list, so the caller must refresh
     * the view.
     */
    public void setItemsFromList(List<TaskDto> dtoList) {
        expandableTaskMap = new HashMap<>();
        for (String expandableTitle : expandableListTitle) {
            expandableTaskMap.put(expandableTitle, new ArrayList<TaskDto>());
        }

        for (TaskDto taskDto : dtoList) {
            TaskState taskState = getTaskState(taskDto);
            // A task counts as a pre-order only in the searching state, and a null state counts as
            // searching. Every other state goes to in process.
            if (TaskState.searching.equals(taskState)) {
                expandableTaskMap.get(context.getString(R.string.preorder_list_preorders)).add(taskDto);
            } else {
                expandableTaskMap.get(context.getString(R.string.preorder_list_in_process)).add(taskDto);
            }
        }

    }

    public TaskState getTaskState(TaskDto taskDto) {
        // valueOf throws IllegalArgumentException for a string that names no TaskState constant.
        // That escapes from setItemsFromList and the constructor, but inside getChildView the
        // catch block takes it.
        return taskDto.getState() == null ? TaskState.searching : TaskState.valueOf(taskDto.getState());
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.expandableTaskMap.get(this.expandableListTitle
                .get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are only positions within a group, so both groups reuse the same ids. This matches
        // hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View view, ViewGroup parent) {

        TaskDto taskDto = (TaskDto) getChild(listPosition, expandedListPosition);
        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.preorder_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.address = view.findViewById(R.id.pre_order_address);
            viewHolder.date = view.findViewById(R.id.pre_order_date);
            viewHolder.deleteBtn = view.findViewById(R.id.pre_order_delete);

            view.setTag(viewHolder);
            // The item listener is attached only when a row is inflated. Recycled rows keep it,
            // which works because every row shares the same listener.
            view.setOnClickListener(itemClickListener);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Any failure here, such as a null address or date, is only logged. A recycled row then
        // keeps its old text, but its delete button already acts on this task.
        try {
            // The task rides on the delete button's tag, so the one shared revoke listener can
            // tell which task was tapped.
            viewHolder.deleteBtn.setTag(taskDto);
            // Produces "city, name type number", for example "Oslo, Main Street 5" when the
            // address type part is "Street".
            viewHolder.address.setText(String.format("%s, %s %s %s", taskDto.getAddress().getCity(),
                    taskDto.getAddress().getAddressName(), taskDto.getAddress().getAddressType(),
                    taskDto.getAddress().getAddressNumber()));
            viewHolder.date.setText(dateFormat.format(taskDto.getToTaxiDate()));
            TaskState taskState = getTaskState(taskDto);
            // Delete is hidden for pickedup, gotout, rated and revoked tasks. It is shown for
            // every other state, including searching and a null state.
            viewHolder.deleteBtn.setVisibility(TaskState.pickedup.equals(taskState) || TaskState.gotout.equals(taskState)
                    || TaskState.rated.equals(taskState) || TaskState.revoked.equals(taskState) ? View.GONE : View.VISIBLE);
            viewHolder.deleteBtn.setOnClickListener(revokeOnclickListener);

        } catch (Exception e) {
            Log.e("Error", e.getMessage(), e);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.expandableTaskMap.get(this.expandableListTitle
                .get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.preorder_list_group, null);
        }
        // The title view is looked up on every call since group rows keep no holder. The text is
        // always set in bold.
        TextView listTitleTextView = view.findViewById(R.id.group_title);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    class ViewHolder {
        TextView date;
        TextView address;
        AppCompatImageButton deleteBtn;
    }

}
