package com.raltatia.wifi;

import android.content.Context;

import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifi.utils.WifiUtils;

/**
 * The key to the Wi-Fi classification: each access type in the colour it has on the map.
 */
public class InfoWindowHtml {

    public String getHtml(Context context) {
        StringBuilder html = new StringBuilder();
        for (String type : new String[] {"free", "paid", "private", "unknown"}) {
            int color = WifiSimple.colorForType(context.getResources(), type) & 0xffffff;
            html.append(html.length() == 0 ? "" : "<br/>")
                    .append(String.format("<font color=\"#%06x\"><b>&#9632;</b></font> ", color))
                    .append(context.getString(WifiUtils.getAccessLabelRes(type)));
        }
        return html.toString();
    }
}
