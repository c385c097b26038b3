/*
 * Answers searches from a place search box by calling remote autocomplete and details JSON
 * services synchronously, on the thread that calls query, and returns in-memory MatrixCursors.
 * query uses the first path segment to choose among suggestion rows, resolving typed text to its
 * top prediction, and a details lookup by reference. findPredictions and fetch feed both paths,
 * and a failed fetch gives an empty cursor. Writes are refused.
 */
package com.raltatia.wifi;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Place search for Main's SearchView, on the places autocomplete and details web services:
 * suggestions while typing (description, with the place reference as intent data), a search for
 * typed text (SEARCH_URI) and a place's details (DETAILS_URI). The search and details cursors have
 * the columns _id, lat, lng (as strings).
 */
public class PlaceProvider extends ContentProvider {

    /**
     * Must match the authority the provider is declared under, or neither URI below reaches it.
     */
    public static final String AUTHORITY = "com.raltatia.wifi.PlaceProvider";
    public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
    public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");

    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final String API_KEY = "YOUR_PLACES_API_KEY";
    private static final String TAG = "PlaceProvider";

    /**
     * Nothing to prepare, since every query opens its own connections.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0]
                : uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
        if (SearchManager.SUGGEST_URI_PATH_QUERY.equals(path)) {
            // _id is the prediction's position in the list.
            MatrixCursor suggestions = new MatrixCursor(new String[] {BaseColumns._ID,
                    SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
            List<HashMap<String, String>> predictions = findPredictions(query);
            for (int i = 0; i < predictions.size(); i++) {
                suggestions.addRow(new Object[] {i, predictions.get(i).get("description"),
                        predictions.get(i).get("reference")});
            }
            return suggestions;
        }
        // Holds at most one row. Unresolved text, a failed fetch or an empty address leaves it
        // empty.
        MatrixCursor places = new MatrixCursor(new String[] {BaseColumns._ID, "lat", "lng"});
        String reference = query;
        // equals compares the whole URI, so only the bare SEARCH_URI resolves text through a
        // prediction. DETAILS_URI, or any other path, uses the query itself as the reference.
        if (uri.equals(SEARCH_URI)) {
            // The best prediction for the typed text stands for the place.
            List<HashMap<String, String>> predictions = findPredictions(query);
            reference = predictions.isEmpty() ? null : predictions.get(0).get("reference");
        }
        if (reference != null) {
            JSONObject details = fetch(PLACES_URL + "details/json?reference=" + encode(reference)
                    + "&key=" + API_KEY);
            if (details != null) {
                HashMap place = (HashMap) new PlaceDetailsJSONParser().parsePlaceDetails(details).get(0);
                // A row is added only when the details carry a non-empty formatted address; lat
                // and lng pass through as the parser's strings.
                if (!"".equals(place.get("formatted_address"))) {
                    places.addRow(new Object[] {0, place.get("lat"), place.get("lng")});
                }
            }
        }
        return places;
    }

    private List<HashMap<String, String>> findPredictions(String text) {
        // Null or empty text returns an empty list without any request, and so does a reply
        // without a predictions key.
        JSONObject result = text == null || text.isEmpty() ? null
                : fetch(PLACES_URL + "autocomplete/json?input=" + encode(text) + "&key=" + API_KEY);
        return result == null || !result.has("predictions")
                ? new java.util.ArrayList<HashMap<String, String>>()
                : new PlacePredictionParser().parsePredictions(result);
    }

    /**
     * Falls back to the raw text if encoding throws.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The service's JSON answer, or null when it can't be reached. */
    private static JSONObject fetch(String url) {
        // An error response makes getInputStream throw, and that case returns null through the
        // catch, as do unreachable hosts and bodies that are not JSON.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole body into memory in 4096-byte chunks, then decodes it as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "place search failed", e);
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * The provider is read-only: insert, delete and update all throw.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
