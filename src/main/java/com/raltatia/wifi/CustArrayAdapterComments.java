/*
 * Binds each list row, a HashMap of values, to a row layout by pairing the keys array with the ids
 * array index by index: keys[i] names the map entry shown in the child view ids[i]. getView reuses
 * the given row or inflates a new one, shades the whole row from the "iscurr" entry, then walks
 * ids in order. For each id it picks a display rule: a coloured access label, a Picasso image, a
 * visibility toggle, a password badge, or plain text. keys must be at least as long as ids, since
 * keys[i] is read for every id.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import com.raltatia.wifi.utils.WifiUtils;

public class CustArrayAdapterComments extends ArrayAdapter {
    private final Context context;
    private final int layoutResource;
    /**
     * View ids to fill in each row, read in order; position i pairs with keys[i].
     */
    private final int[] ids;
    private final String[] keys;

    public CustArrayAdapterComments(Context context, int layoutResource, List objects, String[] keys, int[] ids) {

        super(context, layoutResource, objects);
        this.context = context;
        this.layoutResource = layoutResource;
        this.keys = keys;
        this.ids = ids;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // index equals position unless position is greater than getCount(), in which case
        // getCount() is used.
        int index = (position > getCount()) ? getCount() : position;

        // Every item in the backing list must be a HashMap<String, Object>, or this cast throws.
        HashMap<String, Object> item = (HashMap<String, Object>) getItem(index);
        LinearLayout layout;

        // A recycled row must be the LinearLayout built below, because it is cast back to one.
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            // attachToRoot true puts the inflated children inside the new LinearLayout, so the
            // findViewById calls below search them.
            li.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        Boolean iscurr = null;
        int bgColour = Color.WHITE;
        // A missing "iscurr" entry gives null and keeps white; a value that is not a Boolean
        // throws ClassCastException, which is swallowed, so the row also stays white.
        try {
            iscurr = (Boolean) item.get("iscurr");
            if (iscurr != null) {
                bgColour = (iscurr.booleanValue() ? 0xFFD3EBF5 : Color.WHITE);
            }
        } catch (Exception e) {
        }

        // Set on every bind because a recycled row still carries the colour of the item it showed
        // before.
        layout.setBackgroundColor(bgColour);

        int i = 0;
        for (int id : ids) {
            if (id == R.id.type) {
                String at = (String) item.get(keys[i]);
                TextView tv = (TextView) layout.findViewById(id);

                // Matching ignores case, so "FREE" and "Free" both turn green; any other value
                // leaves the label's background as it was.
                if (at.equalsIgnoreCase("free"))
                    tv.setBackgroundColor(context.getResources().getColor(R.color.green));
                else if (at.equalsIgnoreCase("paid"))
                    tv.setBackgroundColor(context.getResources().getColor(R.color.red));
                else if (at.equalsIgnoreCase("private"))
                    tv.setBackgroundColor(context.getResources().getColor(R.color.blue));

                tv.setText(WifiUtils.getAccessLabelRes(at));
            } else if (id == R.id.user_image && !item.get(keys[i]).equals("")) {
                Picasso mPicasso = Picasso.with(context);
                // The placeholder and the error image are the same drawable; fit() and
                // centerCrop() size the image to the ImageView, and tag(context) groups the
                // request under this context.
                mPicasso.load((String) item.get(keys[i])).placeholder(
                        R.drawable.clear)
                        .error(R.drawable.clear).fit()
                        .centerCrop().tag(context)
                        .into((ImageView) layout.findViewById(id));
            } else if (id == R.id.mentions_wifi) {
                // A true Boolean shows the view and false removes it from the layout with GONE.
                layout.findViewById(id).setVisibility(((Boolean) item.get(keys[i])).booleanValue() ? View.VISIBLE : View.GONE);
            } else if (id == R.id.fsq_icon) {
                layout.findViewById(id).setVisibility(((Boolean) item.get(keys[i])).booleanValue() ? View.VISIBLE : View.GONE);
                // The same flag drives two icons in opposite ways, so exactly one of fsq_icon and
                // wifimapper_icon is visible.
                layout.findViewById(R.id.wifimapper_icon).setVisibility(((Boolean) item.get(keys[i])).booleanValue() ? View.GONE : View.VISIBLE);
            } else if (id == R.id.secure) {
                Boolean secure = (Boolean) item.get(keys[i]);
                TextView tv = (TextView) layout.findViewById(id);
                // false selects green and true selects blue; the text below uses the same flag to
                // choose between the two password strings.
                if (!secure)
                    tv.setBackgroundColor(context.getResources().getColor(R.color.green));

                else
                    tv.setBackgroundColor(context.getResources().getColor(R.color.blue));

                tv.setText((secure.booleanValue() ? R.string.password_required : R.string.password_not_required));
            } else {
                try {
                    TextView tv = (TextView) layout.findViewById(id);
                    // String concatenation turns a null value into "null", and a value whose text
                    // is "-999" is shown as empty; for example Integer -999 gives "-999" and then
                    // "".
                    String v = "" + item.get(keys[i]);
                    tv.setText((v.equals("-999") ? "" : "" + item.get(keys[i])));
                } catch (Exception e) {
                    // Reached when the id is not found in the row or the view is not a TextView;
                    // the error is logged and the loop goes on to the next id.
                    Log.e("CustArrayAdapter", "Exception finding/casting TextView", e);
                }
            }
            i++;
        }
        return layout;
    }


}
