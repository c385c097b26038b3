/*
 * Shows CountryItem entries as rows with a flag image and a name, inflated from
 * single_country_item. A view holder in the row's tag is reused when the list recycles a row.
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
import com.raltatia.wifi.models.CountryItem;
import com.raltatia.wifi.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter used to list countries.
 */
public class CountryAdapter extends ArrayAdapter<CountryItem> {
    private static final String TAG = CountryAdapter.class.getSimpleName();

    private static class CountryViewHolder {
        ImageView flag;
        TextView name;
    }

    public CountryAdapter(Context context, ArrayList<CountryItem> countries) {
        super(context, 0, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryItem currItem = getItem(position);
        CountryViewHolder holder;

        if (convertView == null) {

            holder = new CountryViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.single_country_item, parent, false);

            holder.flag = (ImageView) convertView.findViewById(R.id.ivFlag);
            holder.name = (TextView) convertView.findViewById(R.id.tvCountryName);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        // Runs on every bind, not only at inflation, so a recycled row's flag view is pointed at
        // this country's URL instead of keeping the previous one.
        ImageLoader.loadUrl(holder.flag, currItem.getFlagUrl());
        holder.name.setText(currItem.getName());

        return convertView;
    }
}
