/*
 * Holds a hotspot together with its venue details, built from a Cursor, from a Bundle, or from a
 * server JSON object. The JSON constructor reads each key in its own try block, so a missing or
 * mistyped key leaves only that field unset and parsing continues; the optional "foursquare_data"
 * object supplies the venue name, category and picture list. QueryForDetail fetches the detail URL
 * of a given WifiSimple in the background, parses the response's "content" object into a new
 * WifiAndVenue, and on the UI thread hands it to whichever receiver its constructor stored.
 * fillIntent writes the picture list under "pics", the key the Bundle constructor reads back.
 */
package com.raltatia.wifi.datareception;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.raltatia.wifi.Venue;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.login.ApiConfig;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// hotspot plus the extra venue data from foursquare
public class WifiAndVenue extends WifiSimple {

    private String firstSeen;
    private String lastSeen;
    private float signalStrength;
    private String venueAddress;
    private String phone;
    private String website;
    private String hours;
    private String venueName2;
    /**
     * Picture URLs as strings; the JSON constructor refills it, and the Bundle constructor
     * replaces it with the bundle's list, which is null when "pics" is absent.
     */
    private ArrayList pictures = new ArrayList<String>();
    private float rating;
    private float speed;
    private float uploadScore;
    private float latencyScore;
    private float qualityScore;
    private String summary;
    public WifiAndVenue(Cursor c) {
        loadFromCursor(c);
    }
    public WifiAndVenue(Bundle bundle) {
        // "pics" matches the key fillIntent writes, so an intent filled by one instance rebuilds
        // the picture list here.
        super.loadFromBundle(bundle);
        pictures = bundle.getStringArrayList("pics");
    }
    // parse the JSON
    public WifiAndVenue(JSONObject jsonObject) {
        empty = false;
        // Every field below follows the same pattern: a failed read prints a trace and leaves the
        // field at its previous value, so a partial record still yields an object.
        try {
            // The API names a hotspot's networks by one name or by a list of them (first counts).
            bssid = jsonObject.optJSONArray("bssid") != null ? jsonObject.getJSONArray("bssid").getString(0) : jsonObject.getString("bssid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            ssid = jsonObject.optJSONArray("ssid") != null ? jsonObject.getJSONArray("ssid").getString(0) : jsonObject.getString("ssid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            latitude = jsonObject.getDouble("latitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            longitude = jsonObject.getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            firstSeen = jsonObject.getString("first_seen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            lastSeen = jsonObject.getString("last_seen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            password = jsonObject.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            setType(jsonObject.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            commentsUrl = jsonObject.getString("comments");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            noUsers = jsonObject.getInt("no_users");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The review count is stored in visibleCount, which getVisibleCount returns.
            visibleCount = jsonObject.getInt("no_reviews");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            qualityScore = (float) jsonObject.getDouble("quality_score");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            performance = (float) jsonObject.getDouble("performance_index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            security = jsonObject.getString("security");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            secure = jsonObject.getBoolean("secure");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // When "attributes" is missing, extraAttributes keeps whatever value it had before.
            extraAttributes =parseAttributes(jsonObject.getJSONArray("attributes"));
        } catch (JSONException e) {
            Log.e("sugg1", "hhmm",e);
            e.printStackTrace();
        }

        try {
            JSONObject suggestionRoot = jsonObject.getJSONObject("my_last_suggestion");
            Log.d("sugg", "my_last_suggestion");
            JSONObject content = suggestionRoot.getJSONObject("content");
            // lastSuggestion is created only after both "my_last_suggestion" and its "content"
            // exist; if the type or the inner "attributes" is missing, it stays assigned with
            // those parts unset.
            lastSuggestion = new MyLastSuggestion();
            lastSuggestion.type = content.getString("type");
            Log.d("sugg", "my_last_suggestion " +  lastSuggestion.type);
            lastSuggestion.attributes = parseAttributes(content.getJSONArray("attributes"));
        } catch (JSONException e) {
            Log.e("sugg", "hhmm",e);
            e.printStackTrace();
        }


        try {

                // get throws JSONException for a missing key, and the cast throws
                // ClassCastException for a non-object value such as JSON null; the outer catch
                // handles both.
                JSONObject foursquareData = (JSONObject) jsonObject.get("foursquare_data");
                Log.e("4sqobj", foursquareData.toString());
                try {
                    venueName2 = foursquareData.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    placeType = foursquareData.getString("category");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            try {
                // For an empty array the loop leaves pictures empty, then getString(0) throws, so
                // picUrl and sortIndex stay unset.
                JSONArray pics = foursquareData.getJSONArray("pictures");
                if (pics != null) {
                    pictures.clear();
                    for (int ix = 0; ix < pics.length(); ix++) {
                        pictures.add(pics.get(ix).toString());
                    }
                }
                Log.e("JR", "pics " + pics);
                picUrl = normalizePictureUrl(pics.getString(0));
                // sortIndex is the picture count; for example, three pictures give 3.
                sortIndex = pics.length();
                Log.e("JR", "pics yes! " + pics);
            } catch (JSONException e) {
                Log.e("JR", "pics problem0 ", e);
                e.printStackTrace();
            }

        } catch (Exception e) {
            // a missing foursquare record is not an error
            Log.e("JR", "pics problem ", e);
        }


    }
    public String getFirstSeen() {return firstSeen;}

    public String getLastSeen() {return lastSeen;}

    public float getSignalStrength() {return signalStrength;}

    @Override
    public String getSecurity() {return security;}
    @Override
    public void setSecurity(String s) {security = s;}
    public String getVenueAddress() {return venueAddress;}

    public String getPhone() {return phone;}

    public String getWebsite() {return website;}

    public String getHours() {return hours;}

    @Override
    public String getPassword() {return password;}
    @Override
    public void setPassword(String s) {password = s;}
    @Override
    public boolean isSecure() {return secure;}
    @Override
    public void setSecure(boolean b) {secure = b;}

    @Override
    public String getType() {return type;}

    @Override
    public String getPlaceType() {return placeType;}
    @Override
    public void setPlaceType(String s) {placeType = s;}

    public ArrayList getPictures() {return pictures;}

    public String getVenueName() {return venueName2;}

    @Override
    public int getNoConnections() {return noConnections;}
    @Override
    public void setNoConnections(int i) {noConnections = i;}

    @Override
    public int getVisibleCount() {return visibleCount;}

    public float getRating() {return rating;}



    public float getSpeed() {return speed;}

    public float getUploadScore() {return uploadScore;}

    public float getLatencyScore() {return latencyScore;}


    public String getSummary() {return summary;}

    /**
     * Fetches one hotspot's full details off the UI thread; each constructor stores exactly one of
     * the three receivers, and deliverResult calls every receiver that is not null.
     */
    public static class QueryForDetail extends AsyncTask<Void, Void, Void> {

        private WifiCallBack callback;
        private WifiSimple.ReceiverWithOtherClient otherClient;
        private VoidDetailReceiver detailReceiver;
        WifiAndVenue venue;
        private String hotspotId;
        private ArrayList pictureList = new ArrayList<String>();
        private WifiSimple wifi;
        private Context context;

        /**
         * Main constructor; the other two pass a null WifiCallBack through it and then set their
         * own receiver.
         */
        public QueryForDetail(Context context, WifiCallBack callback, WifiSimple wifi) {
            // remember the callbacks
            this.context = context;

            this.callback = callback;
            this.wifi = wifi;
        }

        public QueryForDetail(Context context, WifiSimple.ReceiverWithOtherClient otherClient, WifiSimple wifi) {
            this(context, (WifiCallBack) null, wifi);
            this.otherClient = otherClient;
        }

        public QueryForDetail(Context context, VoidDetailReceiver detailReceiver, WifiSimple wifi) {
            this(context, (WifiCallBack) null, wifi);
            this.detailReceiver = detailReceiver;
        }

        protected Void doInBackground(Void... args) {
            JSONObject data = null;
            Log.e("QueryWeatherAPI",""+buildDetailUrl(hotspotId));
            try {
                // The URL comes from the WifiSimple passed in; any fetch failure leaves data null
                // and the task ends with venue null.
                data = ApiClient.getJson(context, this.wifi.getDetailUrl(),true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ResponseException e) {
                e.printStackTrace();
            } catch (ApiClient.RequestException e) {
                Log.d("postNewToServer", "OtherException", e);
                e.printStackTrace();
            }
            if (data == null) {
                return null;
            } else {
                JSONObject content;
                try {
                    // A missing "content" object ends the task with venue still null.
                    content = data.getJSONObject("content");
                    Log.e("JC", content.toString());
                } catch (JSONException e) {
                    return null;
                }
                if (content == null) {
                    return null;
                } else {
                    venue = new WifiAndVenue(content);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so every receiver is called there.
         */
        protected void onPostExecute(Void results) {
            deliverResult(results);
        }

        /**
         * When the fetch or the parse failed, venue is null and no receiver is called at all.
         */
        protected void deliverResult(Void results) {
            if (venue != null) {
                if (callback != null) callback.onDetailLoaded(venue);
                if (otherClient != null) otherClient.receiveIt(venue);
                // This receiver gets the original WifiSimple it asked about, not the parsed
                // object, plus a Venue built from the parsed picture list.
                if (detailReceiver != null) detailReceiver.receiveWifiAndVenue(wifi, new Venue(context, venue.getPictures()));
            }
        }
        private static URL buildDetailUrl(String hotspotId) {
            URL result = null;
            try {
                // For example, id 42 gives base + "hotspots/42/?format=json&device_type=android".
                String url_string = ApiConfig.getBaseUrl() + "hotspots/" + hotspotId + "/?format=json&device_type=android";
                Log.i("QueryWeatherAPI", "url_string " + url_string);
                result = new URL(url_string);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return result;
        }


        /**
         * Receives the parsed hotspot on the UI thread.
         */
        public static interface WifiCallBack {
            public void onDetailLoaded (WifiAndVenue venue);
        }
    }


    /** Receives a hotspot's details as the hotspot asked for and its venue. */
    public interface VoidDetailReceiver {
        void receiveWifiAndVenue(WifiSimple from, Venue venue);
    }

    private class PatchWifiClass extends AsyncTask<Void,Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }
    }

    /**
     * The lazy ".*?" stops at the next slash, and replaceAll rewrites every match; for example,
     * ".../general/original/a.jpg" becomes ".../general/100/a.jpg". A null argument throws
     * NullPointerException.
     */
    public static String normalizePictureUrl(String pictureUrl) {
        // ask for the 100 pixel version
        return pictureUrl.replaceAll("general/.*?/", "general/100/");
    }

    @Override
    public float getQualityScore() {
        return qualityScore;
    }

    @Override
    public Intent fillIntent(Intent intent) {
        intent = super.fillIntent(intent);
        // The raw list is passed unchecked as an ArrayList<String>; "pics" is read back by the
        // Bundle constructor.
        intent.putStringArrayListExtra("pics",pictures);
        return intent;
    }
}
