/*
 * Fetches favourites from the server off the main thread using the first execute argument and
 * passes the reply, as JSON object text, to a TextListener.
 */
package com.raltatia.wifi.tasks;

import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<String, Void, String> {

    private static final String tag = JsonFetchTask.class.getSimpleName();
    private TextListener listener;

    public JsonFetchTask(TextListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... ssids) {
        return fetchJson(ssids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected String fetchJson(String... ssids) {
        try {

            // At least one argument is required, since ssids[0] is read without a length check.
            String result = ApiConfig.getFavourites(ssids[0]);
            if (result != null) {
                // Re-parsing rejects a reply that is not a JSON object; the JSONException is
                // logged and null is delivered.
                JSONObject response = new JSONObject(result);

                return response.toString();

            }

        } catch (IOException e) {
            MessageUtils.logError(tag, e);
        } catch (JSONException e) {
            MessageUtils.logError(tag, e);
        }

        return null;
    }

    protected void deliverResult(String json) {
        if (listener != null) {
            listener.onText(json);
        }
    }
}
