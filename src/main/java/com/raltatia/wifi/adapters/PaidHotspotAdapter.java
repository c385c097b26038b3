/*
 * Shows paid hotspot groups as checkable rows and narrows them with a case-insensitive name
 * filter. Two copies of the input list are kept: allItems stays unfiltered, while filteredItems is
 * what getCount, getItem and getView read. ItemFilter builds its matches from allItems, and
 * publishResults replaces filteredItems with a new list before refreshing. Each row's check box
 * carries its group as its tag and shares the click listener given to the constructor.
 */
package com.raltatia.wifi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.customviews.CustWifiTypeLayout;
import com.raltatia.wifi.models.PaidHotspotGroup;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;

/**
 * Adapter used to manage the views of the paid hotspot groups list.
 */
public class PaidHotspotAdapter extends ArrayAdapter implements Filterable {
    private static final String TAG = PaidHotspotAdapter.class.getSimpleName();

    /**
     * The rows now shown; publishResults replaces the whole list rather than editing it.
     */
    private ArrayList<PaidHotspotGroup> filteredItems;
    /**
     * Source for every filter pass. getAllItems returns this list itself, not a copy.
     */
    private ArrayList<PaidHotspotGroup> allItems;
    private View.OnClickListener clickListener;
    private ItemFilter filter;

    private static class PaidHotspotViewHolder {
        TextView name;
        ImageView icon;
        CheckBox checkBox;
        CustWifiTypeLayout wifiType;
    }

    public PaidHotspotAdapter(Context context,
                              ArrayList<PaidHotspotGroup> groups,
                              View.OnClickListener clickListener) {
        super(context, 0, groups);
        this.clickListener = clickListener;

        // Two separate shallow copies, so filtering never changes the caller's list or the one
        // handed to the base class.
        this.filteredItems = new ArrayList<>(groups);
        this.allItems = new ArrayList<>(groups);
    }

    public ArrayList<PaidHotspotGroup> getAllItems() {
        return allItems;
    }

    /**
     * Overridden together with getCount, so the base class's own list never decides what is shown.
     */
    @Override
    public Object getItem(int position) {
        return getFilteredItem(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    public PaidHotspotGroup getFilteredItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a group's id changes when filtering moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //get data item to display
        PaidHotspotGroup currGroup = getFilteredItem(position);
        PaidHotspotViewHolder holder; // view lookup cache stored in tag

        if (convertView == null) {
            //inflate layout from XML and save row view holder
            holder = new PaidHotspotViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.single_paid_hotspot_item, parent, false);

            holder.name = (TextView) convertView.findViewById(R.id.tvGroupName);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivPlaceType);
            holder.wifiType = (CustWifiTypeLayout) convertView.findViewById(R.id.customWifiType);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelected);

            // The listener is attached once per inflated row; the row's current group is reached
            // through the check box tag set on every bind.
            holder.checkBox.setOnClickListener(clickListener);


            convertView.setTag(holder); // store holder
        } else {
            //got row view: got row view holder
            holder = (PaidHotspotViewHolder) convertView.getTag();
        }

        MessageUtils.logTagged(TAG, "-- " + currGroup.name + " is " + (currGroup.selected ? " selected" : " NOT selected"));

        //populate views with new data
        holder.name.setText(currGroup.name);
        // The checked state is reset on every bind, so a recycled row does not keep the previous
        // group's tick.
        holder.checkBox.setChecked(currGroup.selected);
        holder.icon.setBackgroundResource(currGroup.icon);
        holder.wifiType.setType(currGroup.wifiType);
        holder.checkBox.setTag(currGroup);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults r = new FilterResults();

            // A null or empty constraint yields every group.
            if (constraint != null && constraint.length() != 0) { //the filter is not empty

                // This runs on the filter's worker thread, so it fills a local list.
                // publishResults then swaps in a fresh copy.
                ArrayList<PaidHotspotGroup> matches = new ArrayList<>(); //collect the filtered data

                for (PaidHotspotGroup g : allItems) { //filter into array list
                    // Both sides are upper-cased, so "air" matches "Airport Lounge".
                    if (g.name.toUpperCase().contains(
                            constraint.toString().toUpperCase())) { //case insensitive search
                        matches.add(g);
                    }
                }

                r.values = matches;
                r.count = matches.size();

            } else { //the filter is empty

                // In this branch the values are allItems itself; the copy made in publishResults
                // keeps filteredItems from sharing that list.
                r.values = allItems;
                r.count = allItems.size();
            }

            return r;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = new ArrayList<>
                    (((ArrayList<PaidHotspotGroup>) results.values));

            // Refreshes the list so it reads the new count and rows.
            notifyDataSetChanged();
        }
    }
}
