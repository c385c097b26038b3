package com.raltatia.wifi;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Comment;
import com.raltatia.wifi.datareception.WifiSimple;

import java.net.URL;

/**
 * Posts comments on hotspots.
 */
public class CommentSender {

    /**
     * Posts one comment of the signed-in user to the hotspot's comments and tells whether it went.
     */
    public static class SendComment extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final WifiSimple wifi;
        private final String text;

        public SendComment(Context context, WifiSimple wifi, String text) {
            this.context = context;
            this.wifi = wifi;
            this.text = text;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL url = wifi.getCommentsUrlParsed();
                if (url == null) {
                    url = new URL(wifi.getHotspotUrlBase() + "/comments/?format=json&device_type=android");
                }
                return ApiClient.postData(context, url, new Comment(text, context).toJson(), true) != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            Toast.makeText(context, sent ? R.string.thankyou_contribution : R.string.no_network,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
