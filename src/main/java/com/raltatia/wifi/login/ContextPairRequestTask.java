/*
 * Runs a profile-picture update off the main thread. The two strings given to execute are copied
 * into a String[] by doInBackground and passed to request, which calls
 * ApiConfig.updateProfilePicture with the Context kept from the constructor. onPostExecute then
 * hands the reply to the TextListener through deliver.
 */
package com.raltatia.wifi.login;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class ContextPairRequestTask extends AsyncTask {
    private static final String tag = ContextPairRequestTask.class.getSimpleName();
    private TextListener callback;
    private Context context;

    @Override
    protected Object doInBackground(Object[] p) {
        return request(java.util.Arrays.copyOf(p, p.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String) result);
    }

    public ContextPairRequestTask(Context c, TextListener callback) {
        this.callback = callback;
        this.context = c;
    }

    /**
     * Reads params[0] as the email and params[1] as the image URL; fewer than two throws on the
     * worker thread. An IOException is printed and becomes a null result, which the listener still
     * receives.
     */
    protected String request(String... params) {
        String result;
        try {
            String email = params[0];
            String imageURL = params[1];
            result = ApiConfig.updateProfilePicture(context, email, imageURL);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    protected void deliver(String string) {
        super.onPostExecute(string);
        callback.onText(string);
    }
}
