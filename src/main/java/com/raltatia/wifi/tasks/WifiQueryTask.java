/*
 * Fetches a hotspot from a URL off the main thread, parses its "content" object into a Hotspot and
 * passes it to a WifiQueryCallback. The background step keeps its result in the parsedDetails
 * field rather than returning it. onPostExecute then reads that field on the main thread, so the
 * callback gets null whenever the request or parse failed.
 */
package com.raltatia.wifi.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Hotspot;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiQueryTask extends AsyncTask<Void, Void, Void> {

    private static final String tag = WifiQueryTask.class.getSimpleName();

    private URL url;
    private boolean refresh;
    private WifiQueryCallback callback;
    private Context context;

    /**
     * Written by queryWifi and read by deliverResult; stays null if any step fails.
     */
    private Hotspot parsedDetails;

    public WifiQueryTask(Context context, URL url, boolean refresh, WifiQueryCallback callback) {
        this.context = context;
        this.url = url;
        this.refresh = refresh;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return queryWifi(voids);
    }

    @Override
    protected void onPostExecute(Void voids) {
        deliverResult(voids);
    }

    /**
     * Every exception is caught and logged, so the method always returns null and the outcome
     * lives only in parsedDetails.
     */
    protected Void queryWifi(Void... voids) {

        try {
            JSONObject response = ApiClient.getRequest(context, url, refresh);

            MessageUtils.logTagged(tag, "Server response to WIFI query: " + response);

            JSONObject j = response.getJSONObject("content");
            parsedDetails = new Hotspot(j);

        } catch (IOException e) {
            MessageUtils.logError(tag, e);
        } catch (JSONException e) {
            MessageUtils.logError(tag, e);
        } catch (ApiClient.ResponseException e) {
            MessageUtils.logError(tag, e);
        } catch (ApiClient.RequestException e) {
            MessageUtils.logError(tag, e);
        } catch (Exception e) {
            MessageUtils.logError(tag, e);
        }

        return null;
    }




    protected void deliverResult(Void voids) {
        if (callback != null) {
            callback.onResult(parsedDetails);
        }
    }

    /**
     * Receives the parsed hotspot, or null when the fetch or parse failed.
     */
    public interface WifiQueryCallback {
        public void onResult(Hotspot hotspot);
    }
}
