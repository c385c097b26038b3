/*
 * Builds a leaderboard URL from a NetworkInfo2 request, fetches it off the main thread with
 * refresh always on, and passes the reply as text to a TextListener. The execute arguments are not
 * used.
 */
package com.raltatia.wifi.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.NetworkInfo2;

import java.io.IOException;
import java.net.URL;

import org.json.JSONObject;

public class UrlFetchTask extends AsyncTask<String, Void, String> {

    private static final String tag = UrlFetchTask.class.getSimpleName();
    private TextListener listener;
    private Context context;
    private NetworkInfo2 request;

    public UrlFetchTask(Context context, NetworkInfo2 request, TextListener listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... ssids) {
        return fetchUrl(ssids);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected String fetchUrl(String... ssids) {
        try {

            // A null URL skips the request and yields null.
            URL url = ApiConfig.buildLeaderboardUrl(request);

            if (url != null) {
                JSONObject response = ApiClient.getRequest(context, url, true);

                return response.toString();

            }

        } catch (IOException e) {
            // Errors go to printStackTrace rather than MessageUtils. Only IOException and
            // ApiClient's two exception types are caught, after which the method returns null.
            e.printStackTrace();
        } catch (ApiClient.ResponseException e) {
            e.printStackTrace();
        } catch (ApiClient.RequestException e) {
            e.printStackTrace();
        }

        return null;
    }




    protected void deliverResult(String json) {
        if (listener != null) {
            listener.onText(json);
        }
    }
}
