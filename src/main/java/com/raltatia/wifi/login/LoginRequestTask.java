/*
 * Changes the user's password on a worker thread. The three strings given to execute reach
 * request, which calls ApiConfig.changeUserPassword. onPostExecute hands the reply, or null after
 * an IOException, to the TextListener on the main thread. Unlike the Context-based tasks, it takes
 * no Context.
 */
package com.raltatia.wifi.login;

import android.os.AsyncTask;

import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class LoginRequestTask extends AsyncTask {
    private static final String tag = LoginRequestTask.class.getSimpleName();
    private TextListener callback;

    @Override
    protected Object doInBackground(Object[] p) {
        // Parameters must be a String[] of old password, new password and access token, or the
        // cast fails.
        return request(java.util.Arrays.copyOf(p, p.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String)result);
    }

    public LoginRequestTask(TextListener callback) {
        this.callback = callback;
    }

    /**
     * Reads exactly params[0] through params[2]: extra values are ignored, and fewer than three
     * throw before the network call.
     */
    protected String request(String... params) {
        MessageUtils.logTagged(tag, "doInBackground");
        String result = null;
        String old = params[0];
        String password1 = params[1];
        String password2 = params[2];
        try {
            result = ApiConfig.changeUserPassword(old, password1, password2);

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
