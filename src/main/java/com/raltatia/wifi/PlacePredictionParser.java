/*
 * Turns a JSON object holding a "predictions" array into a list of maps with "description", "_id"
 * and "reference" keys. parsePredictions fetches the array, parsePredictionArray walks it and
 * parsePrediction reads each element. Elements that fail to parse are dropped without stopping the
 * rest. For example, three predictions where the second lacks "reference" give a list of two maps.
 */
package com.raltatia.wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacePredictionParser {
    /**
     * If "predictions" is missing, an empty list is returned.
     */
    public List<HashMap<String, String>> parsePredictions(JSONObject predictions) {
        JSONArray predictionArray = null;
        try {
            predictionArray = predictions.getJSONArray("predictions");
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<HashMap<String, String>>();
        }
        return parsePredictionArray(predictionArray);
    }

    /**
     * Keeps the input order of the predictions that parse. The result may be shorter than the
     * array but is never null.
     */
    private List<HashMap<String, String>> parsePredictionArray(JSONArray predictionArray) {
        int numberOfPredictions = predictionArray.length();
        List<HashMap<String, String>> predictionsList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < numberOfPredictions; i++) {
            try {
                HashMap<String, String> predictionDetails = parsePrediction((JSONObject)predictionArray.get(i));
                if (!predictionDetails.isEmpty()) {
                    predictionsList.add(predictionDetails);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return predictionsList;
    }

    /**
     * The map is filled only when all three fields are present. If any is missing, an empty map is
     * returned and the caller skips it.
     */
    private HashMap<String, String> parsePrediction(JSONObject prediction) {
        String predictionDescription;
        String predictionID;
        String predictionReference;

        HashMap<String, String> predictionDetails = new HashMap<String, String>();

        try {
            predictionDescription = prediction.getString("description");
            predictionID = prediction.getString("id");
            predictionReference = prediction.getString("reference");

            // All three values are read before any put, so a missing field leaves the map entirely
            // empty rather than half filled.
            predictionDetails.put("description", predictionDescription);
            // The JSON "id" is stored under the key "_id".
            predictionDetails.put("_id", predictionID);
            predictionDetails.put("reference", predictionReference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return predictionDetails;
    }
}
