/*
 * Adds or removes a favourite on the server off the main thread and passes the server's JSON
 * reply, as text, to a TextListener. The three execute arguments are the action, the token and the
 * SSID, in that order.
 */
package com.raltatia.wifi.tasks;

import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteTask extends AsyncTask<String, Void, String> {

    private static final String tag = FavouriteTask.class.getSimpleName();
    private TextListener listener;


    public FavouriteTask(TextListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        return performFavourite(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Needs at least three arguments and a non-null action, since the switch reads the action
     * directly.
     */
    protected String performFavourite(String... params) {
        try {
            String result = null;
            String action = params[0];
            String token = params[1];
            String ssid = params[2];

            String apiResponse = null;
            // An action matching neither case leaves apiResponse null, so the listener gets null.
            switch(action) {
                case "wm.action.add_favourite":
                    apiResponse = ApiConfig.addFavourite(ssid, token);
                    break;

                case "wm.action.delete_favourite":
                    apiResponse = ApiConfig.removeFavourite(ssid, token);
                    break;

            }
            if (apiResponse != null) {
                // Parsing and re-serialising checks that the reply is a JSON object; a reply that
                // is not raises JSONException and yields null.
                JSONObject response = new JSONObject(apiResponse);
                result = response.toString();
            }

            return result;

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
