/*
 * Fetches the hotspot list for a location query off the main thread and hands the "content" array,
 * as JSON text, to a TextListener. The URL comes from ApiConfig.buildHotspotsUrl. The request goes
 * through ApiClient with a refresh flag taken from the first execute argument. onPostExecute
 * passes the result to the listener unless the task was cancelled, and each failure path, from a
 * null URL to a parse error, yields null.
 */
package com.raltatia.wifi.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.LocationQuery;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentArrayTask extends AsyncTask<Boolean, Void, String> {

    private static final String tag = ContentArrayTask.class.getSimpleName();

    private TextListener listener;
    private Context context;
    private LocationQuery request;


    public ContentArrayTask(Context context, LocationQuery request, TextListener listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Boolean... booleans) {
        return fetchContent(booleans);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    /**
     * Callers must execute with at least one Boolean: booleans[0] is read unguarded, and an empty
     * array throws outside the caught exception types.
     */
    protected String fetchContent(Boolean... booleans) {

        MessageUtils.logTagged(tag, "[doInBackground]");

        // A task cancelled before this point skips the network call and returns null.
        if (!isCancelled()) {

            URL url = ApiConfig.buildHotspotsUrl(request);

            if (url != null) {
                try {

                    boolean refresh = booleans[0];

                    JSONObject response = ApiClient.getRequest(context, url, refresh);

                    if (response != null) {

                        MessageUtils.logTagged(tag, "server response: " + response);

                        try {
                            // A response without a "content" array throws JSONException, which is
                            // logged and falls through to null.
                            JSONArray j = response.getJSONArray("content");
                            if (j != null) return j.toString();
                        } catch ( JSONException e) {
                            MessageUtils.logError(tag, e);
                        }

                    } else {

                        MessageUtils.logTagged(tag, "server response: null");

                    }

                } catch (IOException e) {
                    MessageUtils.logError(tag, e);
                } catch (ApiClient.ResponseException e) {
                    MessageUtils.logError(tag, e);
                } catch (ApiClient.RequestException e) {
                    MessageUtils.logError(tag, e);
                }

            }

        }
        return null;
    }




    protected void deliverResult(String json) {
        // Cancellation is checked again here so no result is delivered after cancel.
        if (listener != null && !isCancelled()) {
            listener.onText(json);
        }
    }
}
