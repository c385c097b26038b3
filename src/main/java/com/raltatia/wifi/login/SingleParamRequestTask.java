/*
 * Requests a password reset for one email in the background. request calls
 * ApiConfig.requestPasswordReset with the constructor's Context, and deliver passes the reply, or
 * null after an IOException, to the TextListener.
 */
package com.raltatia.wifi.login;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class SingleParamRequestTask extends AsyncTask {
    private static final String tag = SingleParamRequestTask.class.getSimpleName();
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

    public SingleParamRequestTask(Context c, TextListener callback) {
        this.callback = callback;
        this.context = c;
    }

    protected String request(String... params) {
        String result;
        String email = params[0];
        try {
            result = ApiConfig.requestPasswordReset(context, email);

        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /**
     * Clears context before the listener runs, so the finished task no longer holds it. An
     * AsyncTask executes only once, so request never needs it again.
     */
    protected void deliver(String string) {
        super.onPostExecute(string);
        context = null;
        callback.onText(string);
    }
}
