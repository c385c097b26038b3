/*
 * Renders Hotspot2 entries as rows showing the venue name, a place-type icon with border, a
 * password-state icon, favourite, registration and time-limit markers, a type view, and either a
 * connect button or the distance. A hotspot is connectable when it is active and is not the
 * current network. Tapping connect notifies the optional NetworkListener, calls tryConnect2,
 * records the venue name as the network being attempted and sends a tracking event. Inflated views
 * are reused through a holder kept in the view's tag.
 */
package com.raltatia.wifi.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.NetworkListener;
import com.raltatia.wifi.customviews.CustWifiTypeLayout;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.List;

/**
 * Adapter for a list of Wi-Fi hotspots.
 */
public class WifiListAdapter2 extends ArrayAdapter<Hotspot2> {

	private static final String TAG = WifiListAdapter2.class.getSimpleName();
	private final Context context;
	private final NetworkListener actionListener;

	public WifiListAdapter2(Context context, List<Hotspot2> dataArrayList,
							NetworkListener actionListener) {
		super(context, 0, dataArrayList);
		this.context = context;

		this.actionListener = actionListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		final Hotspot2 hotspot = getItem(position);

		WifiViewHolder viewDataHolder;

		if (convertView == null) {
			viewDataHolder = new WifiViewHolder();
			convertView = LayoutInflater.from(getContext())
				.inflate(R.layout.single_wifi, viewgroup, false);
			viewDataHolder.venueNameText = (TextView) convertView.findViewById(
				R.id.tvVenueName);
			viewDataHolder.typeIcon = (ImageView) convertView.findViewById(R.id.ivPlaceType);
			viewDataHolder.borderView = convertView.findViewById(R.id.vPlaceTypeBorder);
			viewDataHolder.passwordIcon = (ImageView) convertView.findViewById(
				R.id.ivPasswordHeaderIcon);
			viewDataHolder.favouriteIcon = (ImageView) convertView.findViewById(
				R.id.ivFavouriteIcon);
			viewDataHolder.registrationIcon = (ImageView) convertView.findViewById(
				R.id.registration_required);
			viewDataHolder.timeLimitedIcon = (ImageView) convertView.findViewById(
				R.id.time_limited);
			viewDataHolder.distanceText = (TextView) convertView.findViewById(R.id.tvDistance);
			viewDataHolder.connectButton = (Button) convertView.findViewById(R.id.btConnect);
			viewDataHolder.wifiTypeView = (CustWifiTypeLayout) convertView.findViewById(
				R.id.custWifiType);

			viewDataHolder.debugStrengthText = (TextView) convertView.findViewById(
				R.id.tvDebugWifiStrength);
			viewDataHolder.debugBssidText = (TextView) convertView.findViewById(
				R.id.tvDebugBssid);
			viewDataHolder.debugLocationText = (TextView) convertView.findViewById(
				R.id.tvDebugLocation);
			convertView.setTag(viewDataHolder);
		} else {
			viewDataHolder = (WifiViewHolder) convertView.getTag();
		}

		// For example, a current hotspot or an inactive one is not connectable, whatever else is
		// true of it.
		final boolean connectable = !hotspot.isCurrent() && hotspot.isActive();

		viewDataHolder.connectButton.setVisibility(
			connectable
				? View.VISIBLE
				: View.GONE);
		viewDataHolder.connectButton.setClickable(connectable);

		viewDataHolder.distanceText.setText(hotspot.getDistanceText(context));

		// INVISIBLE rather than GONE keeps the distance's space in the layout while the connect
		// button is shown in its place.
		viewDataHolder.distanceText.setVisibility(
			connectable
				? View.INVISIBLE
				: View.VISIBLE);

		// A recycled row may still hold an earlier listener, but the visibility and clickable
		// calls above hide and disable the button whenever the row is not connectable.
		if (connectable) {
			viewDataHolder.connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The listener given to the constructor may be null, so it is called only when
					// it is set.
					if (actionListener != null) {
						actionListener.onNetwork(hotspot);
					}

					hotspot.tryConnect2(context);

					WifiSettings.setCurrentlyAttemptedNetworkName(context,
						hotspot.getVenueName());

					EventTracker.sendEvent("ga.category.main_activity",
						"ga.action.connect_to_wifi", "ga.label.connecting", 0L);
				}
			});
		}

		// The value for R.id.type is cast to String and handed to the custom type view.
		String type = (String) hotspot.getValueForView(context, R.id.type);
		viewDataHolder.wifiTypeView.setType(type);

		viewDataHolder.favouriteIcon.setBackgroundResource(
			hotspot.isFavourite()
				? R.drawable.ic_fav_yes
				: 0);

		viewDataHolder.favouriteIcon.setVisibility(
			hotspot.isFavourite()
				? View.VISIBLE
				: View.GONE);

		// nullToFalse counts a null flag as false, so the icon shows when either the hotspot's own
		// flag or the user's flag is true.
		viewDataHolder.registrationIcon.setVisibility(
			WifiUtils.nullToFalse(hotspot.getRegistration())
				|| WifiUtils.nullToFalse(hotspot.getMyRegistration())
				? View.VISIBLE
				: View.GONE);

		viewDataHolder.timeLimitedIcon.setVisibility(
			WifiUtils.nullToFalse(hotspot.getTimeLimited())
				|| WifiUtils.nullToFalse(hotspot.getMyTimeLimited())
				? View.VISIBLE
				: View.GONE);

		// Set to null first to prevent previous icons from drawing behind when list is recycled
		viewDataHolder.passwordIcon.setImageDrawable(null);

		// When password sharing is disabled, the icon shows only whether a password is needed:
		// secure gives required_yes and open gives not_required.
		if (hotspot.getPasswordSharingDisabled() != null && hotspot.getPasswordSharingDisabled()) {
			if (hotspot.isSecure()) {
				viewDataHolder.passwordIcon.setBackgroundResource(
					R.drawable.ic_password_required_yes);
			} else {
				viewDataHolder.passwordIcon.setBackgroundResource(
					R.drawable.ic_password_not_required);
			}
		} else {
			// Both the active and the inactive branch map the same way: secure with known
			// passwords gives required_yes, secure without passwords gives required_no, and an
			// open network gives not_required.
			if (hotspot.isActive()) {
				// Active two state icon
				if (hotspot.isSecure()) {
					if (hotspot.getHasPasswords() != null && hotspot.getHasPasswords()) {
						viewDataHolder.passwordIcon.setBackgroundResource(
							R.drawable.ic_password_required_yes);
					} else {
						viewDataHolder.passwordIcon.setBackgroundResource(
							R.drawable.ic_password_required_no);
					}
				} else {
					viewDataHolder.passwordIcon.setBackgroundResource(
						R.drawable.ic_password_not_required);
				}
			} else {
				if (hotspot.isSecure()) {
					if (hotspot.getHasPasswords() != null && hotspot.getHasPasswords()) {
						viewDataHolder.passwordIcon.setBackgroundResource(
							R.drawable.ic_password_required_yes);
					} else {
						viewDataHolder.passwordIcon.setBackgroundResource(
							R.drawable.ic_password_required_no);
					}
				} else {
					viewDataHolder.passwordIcon.setBackgroundResource(
						R.drawable.ic_password_not_required);
				}
			}
		}

		// An unknown place type, in either the normal or the white variant, gets a grey border and
		// the white icon tinted with info_grey; any known type gets a teal border and its icon
		// unchanged.
		int resId = hotspot.getPlaceTypeIcon();

		if (resId != R.drawable.ic_place_type_unknown_place
			&& resId != R.drawable.ic_place_type_unknown_place_white) {
			viewDataHolder.borderView.setBackgroundResource(R.drawable.circle_teal_empty);


			Drawable drawable = ContextCompat.getDrawable(context, resId);

			viewDataHolder.typeIcon.setImageDrawable(null);
			viewDataHolder.typeIcon.setImageDrawable(drawable);
		} else {
			viewDataHolder.borderView.setBackgroundResource(R.drawable.circle_grey_empty);

			int resId2 = hotspot.getPlaceTypeIconWhite();

			Drawable drawable2 = ContextCompat.getDrawable(context, resId2);
			// MULTIPLY scales each colour channel of the white icon by info_grey, so it takes on
			// that grey.
			drawable2.setColorFilter(context.getResources().getColor(R.color.info_grey),
				PorterDuff.Mode.MULTIPLY);

			viewDataHolder.typeIcon.setImageDrawable(null);
			viewDataHolder.typeIcon.setImageDrawable(drawable2);
		}

		viewDataHolder.venueNameText.setText(hotspot.getVenueName());

		return convertView;
	}

	private static class WifiViewHolder { // Used to avoid calling findViewById multiple times.

		TextView venueNameText;
		ImageView typeIcon;
		View borderView;
		ImageView passwordIcon;
		ImageView favouriteIcon;
		ImageView registrationIcon;
		ImageView timeLimitedIcon;
		CustWifiTypeLayout wifiTypeView;
		TextView distanceText;
		Button connectButton;

		// Debug
		TextView debugStrengthText;
		TextView debugBssidText;
		TextView debugLocationText;
	}
}
