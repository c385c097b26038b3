package com.raltatia.wifi;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Comment;
import com.raltatia.wifi.datareception.WifiSimple;
import com.raltatia.wifi.login.ApiConfig;

import java.net.URL;

import org.json.JSONObject;

/**
 * Posts comments on hotspots.
 */
public class CommentSender {

    /**
     * Posts one comment of the signed-in user to the hotspot's comments and tells how it went.
     */
    public static class SendComment extends AsyncTask<Void, Void, Integer> {
        private final Context context;
        private final WifiSimple wifi;
        private final String text;

        public SendComment(Context context, WifiSimple wifi, String text) {
            this.context = context;
            this.wifi = wifi;
            this.text = text;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                URL url = wifi.getCommentsUrlParsed();
                if (url == null) {
                    url = new URL(wifi.getHotspotUrlBase() + "/comments/?format=json&device_type=android");
                }
                JSONObject result = ApiClient.postData(context, url, new Comment(text, context).toJson(), true);
                return result == null ? null : ApiConfig.getStatusCode(result.toString());
            } catch (ApiClient.ResponseException e) {
                // Refused: 401 or 403.
                return 401;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            int message = status == null ? R.string.no_network
                    : status / 100 == 2 ? R.string.thankyou_contribution
                    : status == 401 || status == 403 ? R.string.error_authenticating : R.string.no_network;
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
