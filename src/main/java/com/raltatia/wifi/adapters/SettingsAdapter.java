/*
 * Shows NamedCount entries as settings rows, each with an icon and a title, and reuses inflated
 * rows through a holder kept in the view's tag.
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
import com.raltatia.wifi.models.NamedCount;

import java.util.ArrayList;

/**
 * Adapter for the list
 * of app settings.
 */
public class SettingsAdapter extends ArrayAdapter<NamedCount> {

	public SettingsAdapter(Context context, ArrayList<NamedCount> settings) {
		// Resource 0 is passed because getView inflates single_setting_item itself.
		super(context, 0, settings);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NamedCount setting = getItem(position);

		SettingViewHolder viewDataHolder;

		// The layout is inflated and its views looked up only once per row; recycled rows take the
		// holder from the tag.
		if (convertView == null) {
			viewDataHolder = new SettingViewHolder();
			convertView = LayoutInflater.from(getContext())
				.inflate(R.layout.single_setting_item, parent, false);
			viewDataHolder.icon = (ImageView) convertView.findViewById(
				R.id.ivSettingIcon);
			viewDataHolder.titleText = (TextView) convertView.findViewById(
				R.id.tvSettingsTitle);
			convertView.setTag(viewDataHolder);
		} else {
			viewDataHolder = (SettingViewHolder) convertView.getTag();
		}

		// The count field is used as the drawable resource id of the icon background, and the name
		// is used as the title.
		viewDataHolder.icon.setBackgroundResource(setting.count);
		viewDataHolder.titleText.setText(setting.name);

		return convertView;
	}

	/**
	 * Used to avoid calling findViewById() multi-times.
	 */
	private static class SettingViewHolder {

		TextView titleText;
		ImageView icon;
	}
}
