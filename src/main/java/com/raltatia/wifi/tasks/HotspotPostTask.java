/*
 * Posts a hotspot's JSON form to the server's hotspots endpoint off the main thread and passes the
 * reply, as text, to a TextListener. postHotspot returns null before any request when the context,
 * details or hotspot id is missing or the id is empty. It also returns null on any exception, so a
 * listener receives either the reply text or null.
 */
package com.raltatia.wifi.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HotspotPostTask extends AsyncTask<Void, Void, String> {

    private static final String tag = HotspotPostTask.class.getSimpleName();
    private Context context;
    private TextListener listener;
    private Hotspot2 details;
    private String hotspotId;

    public HotspotPostTask(Hotspot2 details, Context context, String hotspotId, TextListener listener) {
        this.details = details;
        this.context = context;
        this.hotspotId = hotspotId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return postHotspot(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String postHotspot(Void... params) {

        MessageUtils.logTagged(tag, "[doInBackground]");

        // An empty hotspotId counts as missing, just as null does.
        if (context == null || details == null || hotspotId == null || hotspotId.length() == 0) return null;

        String result = null;

        try {

            // The endpoint is the base URL with "hotspots/" appended directly, so the base must
            // already end with a separator.
            URL url = new URL(ApiConfig.getBaseUrl() + "hotspots/");

            JSONObject response = ApiClient.postRequest(context, url, details.toJson(), true);

            MessageUtils.logTagged(tag, "[" + details.getVenueName() + " posted to server]");
            MessageUtils.logTagged(tag, "Result : " + response);

            // A null response makes toString throw; the catch-all Exception below logs it and the
            // task yields null.
            result = response.toString();


        } catch (MalformedURLException e) {
            MessageUtils.logError(tag, e);

        } catch (ApiClient.ResponseException e) {
            MessageUtils.logError(tag, e);

        } catch (IOException e) {
            MessageUtils.logError(tag, e);

        } catch (ApiClient.RequestException e) {
            MessageUtils.logError(tag, e);

        } catch (Exception e) {
            MessageUtils.logError(tag, e);

        }

        return result;
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onText(result);
        }
    }

}
