/*
 * Binds each map in the list to one row view, pairing keys[i] with viewIds[i] by position, so both
 * arrays must be in the same order and keys must be at least as long as viewIds. getView reuses or
 * inflates a LinearLayout wrapper and tints it when the "iscurr" entry is true. It then walks
 * viewIds and picks a rendering for each id: an access-type label with a colored background, an
 * image loaded with Picasso, boolean visibility toggles, a password-requirement label, or plain
 * text for any other id.
 */
package com.raltatia.wifi.customviews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.HashMap;
import java.util.List;

public class WifiDetailsAdapter extends ArrayAdapter<HashMap<String, Object>> {

    private static final String TAG = WifiDetailsAdapter.class.getSimpleName();
    private final Context context;
    private final int layoutResId;
    /**
     * Map keys read while binding; entry i supplies the value for the view whose id is viewIds[i].
     */
    private final String[] keys;
    private final int[] viewIds;

    public WifiDetailsAdapter(Context context, int layoutResId, List<HashMap<String, Object>> data,
                              String[] keys, int[] viewIds) {
        super(context, layoutResId, data);
        this.context = context;
        this.layoutResId = layoutResId;
        this.keys = keys;
        this.viewIds = viewIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = (position > getCount()) ? getCount() : position;
        HashMap<String, Object> row = getItem(pos);
        LinearLayout rowView;
        // A new row is a fresh LinearLayout with the layout inflated into it. A recycled
        // convertView is expected to be such a wrapper, so it is cast back rather than inflated
        // again.
        if (convertView == null) {
            rowView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutResId, rowView, true);
        } else {
            rowView = (LinearLayout) convertView;
        }
        // Starting from white resets a recycled row that was highlighted when "iscurr" is missing
        // or false. If the entry holds a non-Boolean, the cast throws, the exception is swallowed,
        // and the row stays white.
        int color = Color.WHITE;
        try {
            Boolean isCurrent = (Boolean) row.get("iscurr");
            if (isCurrent != null) {
                if (isCurrent) {
                    color = 0xffd3ebf5;
                } else {
                    color = Color.WHITE;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        rowView.setBackgroundColor(color);
        // i is the index into keys for the current id and is advanced once at the bottom of each
        // loop pass.
        int i = 0;
        for (int id : viewIds) {
            // Matching ignores case: "free" gets green, "paid" red and "private" blue. Any other
            // value leaves the background as it was, while the label still comes from WifiUtils.
            if (id == R.id.type) {
                String typeTxt = (String) row.get(keys[i]);
                TextView typeView = (TextView) rowView.findViewById(id);
                if (typeTxt.equalsIgnoreCase("free")) {
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.green));
                } else if (typeTxt.equalsIgnoreCase("paid")) {
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.red));
                } else if (typeTxt.equalsIgnoreCase("private")) {
                    typeView.setBackgroundColor(context.getResources().getColor(R.color.blue));
                }
                typeView.setText(WifiUtils.getAccessLabelRes(typeTxt));
            } else if (id == R.id.user_image) {
                ImageView userImage = (ImageView) rowView.findViewById(id);
                // An empty string means no image. Any pending Picasso load for this ImageView,
                // which may be recycled, is cancelled so it cannot land late, and the clear
                // drawable is shown. Otherwise the URL is loaded with the clear drawable as both
                // placeholder and error image, tagged with the context.
                if (row.get(keys[i]).equals("") == false) {
                    Picasso.with(context)
                            .load((String) row.get(keys[i]))
                            .placeholder(R.drawable.clear)
                            .error(R.drawable.clear)
                            .fit()
                            .centerCrop()
                            .tag(context).into(userImage);
                } else {
                    Picasso.with(context).cancelRequest(userImage);
                    userImage.setImageResource(R.drawable.clear);
                }
            } else if (id == R.id.mentions_wifi) {
                Boolean hasWifiShared = (Boolean) row.get(keys[i]);
                View wifiSharedBox = rowView.findViewById(id);
                wifiSharedBox.setVisibility(hasWifiShared ? View.VISIBLE : View.GONE);
            } else if (id == R.id.fsq_icon) {
                // Exactly one of the two icons is shown: fsq_icon when the entry is true, and
                // wifimapper_icon when it is false.
                Boolean prob = (Boolean) row.get(keys[i]);
                rowView.findViewById(id).setVisibility(prob ? View.VISIBLE : View.GONE);
                rowView.findViewById(R.id.wifimapper_icon)
                        .setVisibility(prob ? View.GONE : View.VISIBLE);
            } else if (id == R.id.secure) {
                // An entry of false gives a green background with password_not_required; true
                // gives blue with password_required.
                Boolean secure = (Boolean) row.get(keys[i]);
                TextView secureView = (TextView) rowView.findViewById(id);
                if (secure == false) {
                    secureView.setBackgroundColor(context.getResources().getColor(R.color.green));
                } else {
                    secureView.setBackgroundColor(context.getResources().getColor(R.color.blue));
                }
                secureView.setText(
                        secure ? R.string.password_required : R.string.password_not_required);
            } else {
                // Any other id is treated as a TextView showing the value through string
                // concatenation, so null appears as "null" and a value whose text is "-999"
                // appears empty. A failed cast or lookup is logged and the loop moves on to the
                // next id.
                try {
                    ((TextView) rowView.findViewById(id))
                            .setText((row.get(keys[i]) + "").equals("-999") ?
                                    "" :
                                    "" + row.get(keys[i]));
                } catch (Exception ex) {
                    MessageUtils.logError(TAG, ex);
                }
            }
            i++;
        }


        return rowView;
    }
}
