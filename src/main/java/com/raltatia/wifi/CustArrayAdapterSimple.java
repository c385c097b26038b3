/*
 * Fills each HashMap row into a row layout by pairing keys[i] with view id ids[i]. The row is
 * reused or inflated, its background comes from the "iscurr" entry, and each id is shown as a
 * coloured access label, a password badge, or plain text. The constructor's arrays must line up
 * index by index, with keys at least as long as ids.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import com.raltatia.wifi.utils.WifiUtils;

/**
 * HashMap-row adapter like CustArrayAdapterComments but without image and icon fields.
 */
public class CustArrayAdapterSimple extends ArrayAdapter {
    /**
     * Set once in the constructor and read in getView; the Context supplies the colour resources.
     */
    private Context context;
    private int layoutResource;
    private String[] keys;
    /**
     * Views filled on each bind, in order; ids[i] shows the entry named by keys[i].
     */
    private int[] ids;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position is used unless it is greater than getCount(), in which case getCount() replaces
        // it.
        int index = (position > getCount()) ? getCount() : position;

        HashMap<String, Object> item = (HashMap<String, Object>) getItem(index);
        LinearLayout layout;

        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            // Attaching to the new LinearLayout lets findViewById below reach the inflated
            // children.
            li.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        Boolean iscurr = null;
        int bgColour = Color.WHITE;
        // A missing or null "iscurr" keeps white; a non-Boolean value throws a ClassCastException
        // that is swallowed, also leaving white.
        try {
            iscurr = (Boolean) item.get("iscurr");
            if (iscurr != null) {
                bgColour = (iscurr.booleanValue() ? 0xFFD3EBF5 : Color.WHITE);
            }
        } catch (Exception e) {
        }

        // Reset on every bind so a recycled row does not keep the previous item's shading.
        layout.setBackgroundColor(bgColour);

        int i = 0;
        // i advances once per id at the end of the loop body, keeping keys[i] aligned with the
        // current id.
        for (int id : ids) {
            if (id == R.id.type) {

                String at = (String) item.get(keys[i]);
                TextView tv = (TextView) layout.findViewById(id);

                // Case-insensitive: "free" is green, "paid" red, "private" blue; any other value
                // keeps the existing background.
                if (at.equalsIgnoreCase("free"))
                    tv.setBackgroundColor(context.getResources().getColor(R.color.green));
                else if (at.equalsIgnoreCase("paid"))
                    tv.setBackgroundColor(context.getResources().getColor(R.color.red));
                else if (at.equalsIgnoreCase("private"))
                    tv.setBackgroundColor(context.getResources().getColor(R.color.blue));

                tv.setText(WifiUtils.getAccessLabelRes(at));
            } else if (id == R.id.secure) {
                Boolean secure = (Boolean) item.get(keys[i]);
                TextView tv = (TextView) layout.findViewById(id);
                // false selects green and true blue, and the same flag picks the text below.
                if (!secure)
                    tv.setBackgroundColor(context.getResources().getColor(R.color.green));

                else
                    tv.setBackgroundColor(context.getResources().getColor(R.color.blue));

                tv.setText((secure.booleanValue() ? R.string.password_required : R.string.password_not_required));
            } else {
                try {
                    TextView tv = (TextView) layout.findViewById(id);
                    // A null value becomes the text "null"; a value printing as "-999" is shown as
                    // an empty string.
                    String v = "" + item.get(keys[i]);
                    tv.setText((v.equals("-999") ? "" : "" + item.get(keys[i])));
                } catch (Exception e) {
                    Log.e("CustArrayAdapter", "Exception finding/casting TextView", e);
                }
            }
            i++;
        }


        return layout;
    }

    /**
     * keys and ids are stored as given and read on every getView call.
     */
    public CustArrayAdapterSimple(Context context, int layoutResource, List objects, String[] keys, int[] ids) {
        super(context, layoutResource, objects);
        this.context = context;
        this.layoutResource = layoutResource;
        this.keys = keys;
        this.ids = ids;
    }
}
