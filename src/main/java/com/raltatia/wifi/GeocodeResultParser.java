/*
 * Reads a latitude, longitude and formatted address from the "result" object of a JSON geocode
 * response and returns them as strings in a single map inside a one-element list. Any parse
 * failure is printed and the default values are kept.
 */
package com.raltatia.wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeResultParser {
    public List<HashMap<String, String>> parseGeocodeResponse(JSONObject geocodeResponse) {
        // These are the values used when parsing fails part way: the coordinates become "0.0" and
        // the address the empty string, while fields read before the failure keep their parsed
        // values.
        Double geocodeLat = 0.0;
        Double geocodeLng = 0.0;
        String geocodeFormattedAddress = "";

        HashMap<String, String> locationDetails = new HashMap<String, String>();
        List<HashMap<String, String>> locationDetailKVPList = new ArrayList<HashMap<String, String>>();

        try {
            // Coordinates are read as numbers, so whole-number values parsed as Integer also work;
            // the general catch below handles other failures.
            geocodeLat = geocodeResponse.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat");
            geocodeLng = geocodeResponse.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            geocodeFormattedAddress = (String) geocodeResponse.getJSONObject("result").get("formatted_address");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e. printStackTrace();
        }

        locationDetails.put("lat", Double.toString(geocodeLat));
        locationDetails.put("lng", Double.toString(geocodeLng));
        locationDetails.put("formatted_address", geocodeFormattedAddress);

        // The list always holds exactly one map, even when parsing failed.
        locationDetailKVPList.add(locationDetails);
        return locationDetailKVPList;
    }

}
