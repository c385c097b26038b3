/*
 * Queries hotspot info from a given endpoint with a map of query parameters off the main thread
 * and passes the raw reply text to a TextListener. The reply is not parsed, so whatever
 * ApiConfig.getHotspotInfo returns reaches the listener unchanged. The listener gets null on a
 * missing context, empty parameters or any exception.
 */
package com.raltatia.wifi.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;
import java.util.Map;

public class ParamWifiInfoTask extends AsyncTask<Void, Void, String> {

    private Map<String, String> params;
    private static final String tag = ParamWifiInfoTask.class.getSimpleName();
    private TextListener listener;
    private Context context;
    private String endpoint;

    public ParamWifiInfoTask(Context context, Map<String, String> params,
                             String endpoint, TextListener listener) {
        this.context = context;
        this.params = params;
        this.endpoint = endpoint;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return queryWifiInfoWithParams(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected String queryWifiInfoWithParams(Void... clean) {
        // A null or empty map returns null without contacting the server.
        if (context == null || params == null || params.size() == 0) return null;

        String response = null;

        try {
            MessageUtils.logTagged(tag, ".....................................");
            MessageUtils.logTagged(tag, "Querying server for wifi info...");
            response = ApiConfig.getHotspotInfo(params, this.endpoint);
            MessageUtils.logTagged(tag, "Response: " + response);
            MessageUtils.logTagged(tag, ".....................................");

        } catch (IOException e) {
            MessageUtils.logError(tag, e);
        } catch (Exception e) {
            MessageUtils.logError(tag, e);
        }

        return response;
    }




    protected void deliverResult(String json) {
        if (listener != null) {
            listener.onText(json);
        }
    }
}
