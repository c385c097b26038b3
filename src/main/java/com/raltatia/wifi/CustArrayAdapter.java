/*
 * Binds each WifiSimple in the list to a row view built from the given layout resource, reusing a
 * recycled row when the list passes one in. getView shows a connect button only for the current
 * network. It then sets the access-type view, the registration, time-limited and padlock
 * indicators, and fills every remaining id in ids with the item's field value as text. Values are
 * looked up through WifiSimple.getFieldValue keyed by view id, so the stored keys array is not
 * read here.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifi.utils.EventTracker;
import com.raltatia.wifi.utils.WifiUtils;

import java.util.List;

public class CustArrayAdapter extends ArrayAdapter {
    final Context context;
    private final int layoutResource;
    /**
     * View ids to fill; each id is also the field selector passed to getFieldValue.
     */
    private final int[] ids;
    private final String[] keys;

    public CustArrayAdapter(Context context, int layoutResource, List objects, String[] keys, int[] ids) {

        super(context, layoutResource, objects);
        this.context = context;
        this.layoutResource = layoutResource;
        this.keys = keys;
        this.ids = ids;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e("CustArrayAdapter", "getView");
        int index = (position > getCount()) ? getCount() : position;

        final WifiSimple item = (WifiSimple) getItem(index);

        LinearLayout layout;

        // A new row gets a fresh LinearLayout root and the layout is inflated into it, so every
        // row this adapter returns is a LinearLayout, which the cast of convertView below relies
        // on.
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }


        boolean iscurrent = item.isCurrent();
        Log.e("CustArrayAdapter", "iscurrent " + iscurrent);
        // The connect button's listener is attached only for the current item; on a recycled row
        // it is made invisible and unclickable, so a listener left from an earlier item cannot
        // fire. A layout with no Button under R.id.connect falls into the empty catch and the row
        // is drawn without it.
        try {
            Button connectBut = (Button) layout.findViewById(R.id.connect);
            connectBut.setVisibility(iscurrent ? View.VISIBLE : View.INVISIBLE) ;
            connectBut.setClickable(iscurrent);
            if (iscurrent) {
                connectBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.connect(context);
                        EventTracker.sendEvent("Main",
                                "buttonclick",
                                WifiUtils.joinWithUnderscore("wifiListItem", "connect"), 0L);

                    }
                });
            }
        } catch (Exception e) {
        }

        String wifiType = (String) item.getFieldValue(context, R.id.type);
        CustWifiType wifiTypeView = (CustWifiType) layout.findViewById(R.id.wifi_type);
        wifiTypeView.setType(wifiType);

        // Each badge is VISIBLE when either the network's flag or the user's own flag, passed
        // through nullToFalse, is true, and GONE otherwise so it takes no space in the row.
        layout.findViewById(R.id.registration_required).setVisibility((WifiUtils.nullToFalse(item.getRegistration()) || WifiUtils.nullToFalse(item.getMyRegistration())) ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.time_limited).setVisibility((WifiUtils.nullToFalse(item.getTimeLimited()) || WifiUtils.nullToFalse(item.getMyTimeLimited())) ? View.VISIBLE : View.GONE);


        // getFieldValue for R.id.secure must return a non-null Boolean, because it is unboxed
        // here.
        boolean secure = (Boolean) item.getFieldValue(context, R.id.secure);
        ImageView secureImage = (ImageView) layout.findViewById(R.id.secure);
        secureImage.setImageResource(secure ? R.drawable.padlock_closed : R.drawable.padlock_open);


        // Type and secure are skipped because they were drawn above as an icon and a custom view,
        // not as text. Concatenating with "" turns a null value into "null", and the text "-999"
        // is shown as empty. A failure for one id is logged and the loop moves on to the next.
        for (int id : ids) {
            String v = "" + item.getFieldValue(context, id);
            if (id != R.id.type && id != R.id.secure) {
                try {
                    TextView tv = (TextView) layout.findViewById(id);
                    tv.setText((((String) v).equals("-999") ? "" : "" + v));
                } catch (Exception e) {
                    Log.e("CustArrayAdapter", "Exception finding/casting TextView", e);
                }
            }
        }


        return layout;

    }

}
