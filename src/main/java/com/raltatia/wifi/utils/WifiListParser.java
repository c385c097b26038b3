/*
 * Turns a JSON response whose "content" array holds hotspot objects into a list of Hotspot2, one
 * per element, in order. A null response yields an empty list. A JSONException ends parsing and
 * returns the hotspots built before it.
 */
package com.raltatia.wifi.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.raltatia.wifi.data.Hotspot2;

public class WifiListParser {

    private static final String logTag = WifiListParser.class.getSimpleName();

    public static ArrayList<Hotspot2> parseWifiList(String response) {
        ArrayList<Hotspot2> hotspots = new ArrayList<>();
        if (response != null) {
            try {
                JSONObject response0 = new JSONObject(response);
                JSONArray content = response0.getJSONArray("content");
                for (int i = 0; i < content.length(); ++i) {
                    JSONObject hotspotJson = content.getJSONObject(i);
                    hotspots.add(new Hotspot2(hotspotJson));
                }
            } catch (JSONException e) {
                MessageUtils.logTagged(logTag, e);
            }
        }
        return hotspots;
    }
}
