/*
 * Fetches a user by email and password in the background. The strings given to execute pass
 * through doInBackground to request, which calls ApiConfig.getUser. deliver then forwards the
 * reply to the TextListener on the main thread.
 */
package com.raltatia.wifi.login;

import android.os.AsyncTask;

import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class PairRequestTask extends AsyncTask {
    private static final String tag = PairRequestTask.class.getSimpleName();
    private TextListener callback;

    @Override
    protected Object doInBackground(Object[] p) {
        return request(java.util.Arrays.copyOf(p, p.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String)result);
    }

    public PairRequestTask(TextListener callback) {
        this.callback = callback;
    }

    /**
     * An IOException is printed and turned into null, so the listener gets null for any network
     * failure. A missing params[1] throws instead.
     */
    protected String request(String... params) {
        MessageUtils.logTagged(tag, "doInBackground");
        String result;
        String email = params[0];
        String password = params[1];
        try {
            result = ApiConfig.getUser(email, password);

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
