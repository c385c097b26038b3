/*
 * Fetches wifi info from a fixed URL off the main thread and passes the reply, as text, to a
 * TextListener. It passes null on a missing context or URL or on any exception.
 */
package com.raltatia.wifi.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;

import java.net.URL;

import org.json.JSONObject;

public class WifiInfoTask extends AsyncTask<Void, Void, String> {

    private static final String tag = WifiInfoTask.class.getSimpleName();
    private TextListener listener;
    private Context context;
    private URL url;

    public WifiInfoTask(Context context, URL url, TextListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return queryWifiInfo(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected String queryWifiInfo(Void... clean) {
        if (context == null || url == null) return null;

        String result = null;

        try {
            // The refresh flag follows the login state, so it is true exactly when the user is
            // logged in.
            boolean refresh = ApiConfig.isLoggedIn(context);
            MessageUtils.logTagged(tag, ".....................................");
            MessageUtils.logTagged(tag, "Querying server for wifi info...");
            JSONObject response = ApiClient.getRequest(context, url, refresh);
            MessageUtils.logTagged(tag, "Response: " + response);
            MessageUtils.logTagged(tag, ".....................................");
            // A null response throws here and is caught below, so the listener gets null.
            result = response.toString();

        } catch (Exception e) {
            MessageUtils.logError(tag, e);
        }

        return result;
    }




    protected void deliverResult(String json) {
        if (listener != null) {
            listener.onText(json);
        }
    }
}
