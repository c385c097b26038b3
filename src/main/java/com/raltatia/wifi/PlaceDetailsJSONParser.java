package com.raltatia.wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsJSONParser {

	/**
	 * Always returns a list with one map of string values for lat, lng and formatted_address. On
	 * any error, the address is empty and lat or lng keep 0.0 if they were not read. An integer
	 * value such as "lat": 51 is read as 51.0.
	 */
	public List parsePlaceDetails(JSONObject jObject){

		Double lat = 0.0;
        Double lng = 0.0;
        String formattedAddress;
        List places = new ArrayList();
        HashMap place = new HashMap();

        try {

            lat = jObject.getJSONObject("result")
                    .getJSONObject("geometry")
                    .getJSONObject("location")
                    .getDouble("lat");

            lng = jObject.getJSONObject("result")
                    .getJSONObject("geometry")
                    .getJSONObject("location")
                    .getDouble("lng");

            formattedAddress = (String) jObject.getJSONObject("result").get("formatted_address");

        } catch (JSONException e) {
            e.printStackTrace();
            formattedAddress = "";
        }catch (Exception e){
            e.printStackTrace();
            formattedAddress = "";
        }

        /** Creating a HashMap for the place details */
        place.put("lat", Double.toString(lat));
        place.put("lng", Double.toString(lng));
        place.put("formatted_address", formattedAddress);

        /** Adding the place details to the places list */
        places.add(place);

        return places;

    }
}
