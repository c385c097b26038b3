/*
 * Fills a list of PlaceType rows, each with a title, one or three icons and a checkbox. Inflated
 * rows are reused through a holder stored in the view's tag. Every checkbox shares the one click
 * listener passed in, and each checkbox carries its row's PlaceType as its tag, so the listener
 * can tell which type was toggled. The adapter only reads the selected flag; it never changes it.
 */
package com.raltatia.wifi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.models.PlaceType;

import java.util.ArrayList;

/**
 * Adapter for the checkbox list
 * of place types.
 */
public class PlaceTypeAdapter extends ArrayAdapter<PlaceType> {

	private static final String TAG = PlaceTypeAdapter.class.getSimpleName();
	private View.OnClickListener clickListener;

	public PlaceTypeAdapter(Context context, ArrayList<PlaceType> placeTypes,
							View.OnClickListener listener) {
		// Resource 0 is passed because getView inflates its own layout and never uses one from the
		// superclass.
		super(context, 0, placeTypes);

		clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceType placeType = getItem(position);

		PlaceTypeViewHolder viewDataHolder;

		// Views are inflated and looked up only on the first use; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewDataHolder = new PlaceTypeViewHolder();
			convertView = LayoutInflater.from(getContext())
				.inflate(R.layout.single_place_type_item, parent, false);
			viewDataHolder.placeTypeText = (TextView) convertView.findViewById(
				R.id.tvPlaceType);
			viewDataHolder.icon = (ImageView) convertView.findViewById(R.id.ivPlaceType);
			viewDataHolder.icon2 = (ImageView) convertView.findViewById(R.id.ivPlaceType2);
			viewDataHolder.icon3 = (ImageView) convertView.findViewById(R.id.ivPlaceType3);
			viewDataHolder.section2 = (RelativeLayout) convertView.findViewById(
				R.id.rlPlaceTypeSection2);
			viewDataHolder.section3 = (RelativeLayout) convertView.findViewById(
				R.id.rlPlaceTypeSection3);
			viewDataHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelected);
			// The listener is attached once per inflated view, not on every bind.
			viewDataHolder.checkBox.setOnClickListener(clickListener);
			convertView.setTag(viewDataHolder);
		} else {
			viewDataHolder = (PlaceTypeViewHolder) convertView.getTag();
		}
		viewDataHolder.placeTypeText.setText(placeType.title);
		// The checked state is set on every bind, since a recycled checkbox keeps the state of the
		// row it showed before.
		viewDataHolder.checkBox.setChecked(placeType.selected);
		viewDataHolder.icon.setBackgroundResource(placeType.iconIds[0]);
		// A single icon hides the second and third sections; any length above 1 must be at least
		// 3, because index 2 is read.
		if (placeType.iconIds.length > 1) {
			viewDataHolder.icon2.setBackgroundResource(placeType.iconIds[1]);
			viewDataHolder.icon3.setBackgroundResource(placeType.iconIds[2]);
			viewDataHolder.section2.setVisibility(View.VISIBLE);
			viewDataHolder.section3.setVisibility(View.VISIBLE);
		} else {
			viewDataHolder.section2.setVisibility(View.GONE);
			viewDataHolder.section3.setVisibility(View.GONE);
		}
		viewDataHolder.checkBox.setTag(placeType); // This is required to retrieve
		// the PlaceType from a checkbox's click event. For this, you have to call
		// getTag() on the View,
		// which you pass as an argument in the onClick() method.
		return convertView;
	}

	/**
	 * Structure for controlling views.
	 */
	private static class PlaceTypeViewHolder {

		TextView placeTypeText;
		CheckBox checkBox;
		ImageView icon;
		ImageView icon2;
		ImageView icon3;
		RelativeLayout section2;
		RelativeLayout section3;
	}
}
