/*
 * Binds a list of Hotspot2 networks to RecyclerView rows inflated from wifi_list_item. The list
 * given to the constructor is kept as is, not copied, so binding, counting, row clicks and
 * removeItem all work on the caller's list. bindWifi sets the favourite star, venue name,
 * place-type icon and border, connect button visibility, distance text and a password icon.
 * Clicking a row opens that network's details at its adapter position.
 */
package com.raltatia.wifi.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.customviews.CustWifiTypeLayout;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter {

    private static final String TAG = WifiListAdapter.class.getSimpleName();
    private static final String ACTION_TAG = TAG;

    private Context context;
    private List<Hotspot2> wifiList;

    public WifiListAdapter(Context context, List<Hotspot2> data) {
        this.context = context;
        this.wifiList = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWifiViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only WifiViewHolder instances.
        bindWifi((WifiViewHolder) holder, position);
    }

    public WifiViewHolder createWifiViewHolder(ViewGroup parent, int viewType) {
        //inflate layout from XML and return the holder
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wifi_list_item, parent, false);
        return new WifiViewHolder(v);
    }

    public void bindWifi(final WifiViewHolder holder, int position) {
        //get data according to position
        Hotspot2 wifi = wifiList.get(position);

        //populate views with new data
        holder.favouriteIcon
                .setBackgroundResource(wifi.isFavourite() ? R.drawable.ic_favourite_star : 0);
        // A background resource of 0 clears any star left on a recycled row, and the view is
        // hidden as well.
        holder.favouriteIcon.setVisibility((wifi.isFavourite()) ? View.VISIBLE : View.GONE);

        holder.venueName.setText(wifi.getVenueName());

        int resource = wifi.getPlaceTypeIcon();
        Drawable image;
        // Unknown place types get a grey border and the white icon tinted grey. MULTIPLY scales
        // the white pixels down to the grey and keeps the icon's shape. Known types get a teal
        // border and their normal icon.
        if (resource == R.drawable.ic_place_type_unknown_place || resource == R.drawable.ic_place_type_unknown_place_white) {
            holder.placeTypeBorder.setBackgroundResource(R.drawable.circle_grey_empty);

            resource = wifi.getPlaceTypeIconWhite();
            image = ContextCompat.getDrawable(context, resource);
            image.setColorFilter(context.getResources().getColor(R.color.info_grey), PorterDuff.Mode.MULTIPLY);
            holder.placeTypeIcon.setImageDrawable(null);
            holder.placeTypeIcon.setImageDrawable(image);
        } else {
            holder.placeTypeBorder.setBackgroundResource(R.drawable.circle_teal_empty);
            image = ContextCompat.getDrawable(context, resource);
            holder.placeTypeIcon.setImageDrawable(null);
            holder.placeTypeIcon.setImageDrawable(image);
        }
        if (wifi.isActive()) {
            holder.connectButton.setVisibility(View.VISIBLE);
        } else {
            holder.connectButton.setVisibility(View.GONE);
        }
        // Clears any image, so only the background icon set below shows.
        holder.passwordIcon.setImageDrawable(null);

        holder.distance.setText(wifi.getDistanceText(context));
        // A known hasPasswords value decides between the yes and no icons, whatever the security.
        // When it is null, a secured network shows "no" and an open one shows "not required". For
        // example, an open network with hasPasswords true shows the "yes" icon.
        if (wifi.isSecure()) { //secured
            if (wifi.getHasPasswords() != null) {
                if (wifi.getHasPasswords()) {
                    holder.passwordIcon.setBackgroundResource(R.drawable.ic_password_required_yes);
                } else {
                    holder.passwordIcon.setBackgroundResource(R.drawable.ic_password_required_no);
                }
            } else {
                holder.passwordIcon.setBackgroundResource(R.drawable.ic_password_required_no);
            }
        } else {
            if (wifi.getHasPasswords() != null) {
                if (wifi.getHasPasswords()) {
                    holder.passwordIcon.setBackgroundResource(R.drawable.ic_password_required_yes);
                } else {
                    holder.passwordIcon.setBackgroundResource(R.drawable.ic_password_required_no);
                }
            } else {
                holder.passwordIcon.setBackgroundResource(R.drawable.ic_password_not_required);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    //--VIEW HOLDER CLASS--//
    public class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView placeTypeIcon;
        public View placeTypeBorder;
        public TextView venueName;
        public CustWifiTypeLayout wifiTypeLayout;
        public ImageView passwordIcon;
        public ImageView favouriteIcon;
        public Button connectButton;
        public TextView distance;

        /**
         * Looks up the row's views once and makes the whole row clickable, with this holder as its
         * listener.
         */
        public WifiViewHolder(View itemView) {
            //stash references to views
            super(itemView);

            placeTypeIcon = (ImageView) itemView.findViewById(R.id.ivPlaceType);
            placeTypeBorder = itemView.findViewById(R.id.vPlaceTypeBorder);
            venueName = (TextView) itemView.findViewById(R.id.tvVenueName);
            wifiTypeLayout = (CustWifiTypeLayout) itemView.findViewById(R.id.custWifiType);
            passwordIcon = (ImageView) itemView.findViewById(R.id.ivPasswordHeaderIcon);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.ivFavouriteIcon);
            connectButton = (Button) itemView.findViewById(R.id.btConnect);
            distance = (TextView) itemView.findViewById(R.id.tvDistance);

            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's place in the adapter's data at click time, so it
            // stays right after removeItem has shifted rows.
            int position = getAdapterPosition();
            Hotspot2 wifi = wifiList.get(position);
            MessageUtils.logTagged(TAG, "Clicked " + wifi.getVenueName());
            // Logs the click, with the position as the event value, before opening details.
            EventTracker.sendEvent(TAG, "ga.favourite_selected", "ga.favourite", (long) position);
            wifi.openDetailsAt(context, position);
        }
    }

    /**
     * Removes from the shared list and then notifies. The removal is animated, and rows from that
     * position on are rebound so their data matches the shifted positions. Removing position 2 of
     * 6 leaves 5 items and reports a change of count 5 starting at 2.
     */
    public void removeItem(int position) {
        wifiList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, wifiList.size());
    }
}
