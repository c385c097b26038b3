/*
 * Shows RawAuthor items as rows inflated from single_about_item, reusing recycled rows through a
 * view holder kept in each row's tag. The showContent flag comes from the constructor and decides
 * whether each row shows a second text line or an arrow icon. Each row's title is filled from the
 * item's pictureUrl field, and its content line from displayName.
 */
package com.raltatia.wifi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.models.RawAuthor;

import java.util.ArrayList;

/**
 * Adapter used to list about items.
 */
public class AboutAdapter extends ArrayAdapter<RawAuthor> {

    /**
     * Set only in the constructor, so the visibility chosen when a row is first inflated still
     * matches when that row is recycled for another item.
     */
    private boolean showContent;

    private static class AboutViewHolder {
        TextView title;
        TextView content;
    }

    public AboutAdapter(Context context, ArrayList<RawAuthor> data, boolean showContent) {
        super(context, 0, data);
        this.showContent = showContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RawAuthor currItem = getItem(position);
        AboutViewHolder holder;

        if (convertView == null) {
            holder = new AboutViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.single_about_item, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.tvItemTitle);
            ImageView itemArrow = (ImageView) convertView.findViewById(R.id.ivItemArrow);
            holder.content = (TextView) convertView.findViewById(R.id.tvItemContent);

            // Visibility is set only at inflation. A recycled row keeps it, which holds up because
            // showContent never changes after construction.
            if (showContent) {
                holder.content.setVisibility(View.VISIBLE);
                itemArrow.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.GONE);
                itemArrow.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (AboutViewHolder) convertView.getTag();
        }

        holder.title.setText(currItem.pictureUrl);
        // The content view is filled only when it is visible. Hidden rows keep whatever text they
        // had.
        if (showContent) {
            holder.content.setText(currItem.displayName);
        }

        return convertView;
    }

}
