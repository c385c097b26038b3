/*
 * Updates the user's details off the main thread. execute takes first name, last name, username
 * and email; request passes them in that order to ApiConfig.updateUserDetails, and the reply
 * reaches the TextListener through onPostExecute.
 */
package com.raltatia.wifi.login;

import android.os.AsyncTask;

import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class QuadRequestTask extends AsyncTask {
    private static final String tag = QuadRequestTask.class.getSimpleName();
    private TextListener callback;

    @Override
    protected Object doInBackground(Object[] p) {
        return request(java.util.Arrays.copyOf(p, p.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String)result);
    }

    public QuadRequestTask(TextListener callback) {
        this.callback = callback;
    }

    /**
     * Takes the username third and the email fourth, whereas ContextQuadRequestTask reads the
     * email third. An IOException yields null.
     */
    protected String request(String... params) {
        String result;
        String first = params[0];
        String last = params[1];
        String username = params[2];
        String email = params[3];
        try {
            result = ApiConfig.updateUserDetails(first, last, username, email);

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
