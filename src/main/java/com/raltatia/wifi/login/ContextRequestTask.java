/*
 * Logs in with email and password in the background. doInBackground copies the two strings given
 * to execute into a String[] for request, which calls ApiConfig.loginWithEmail with the
 * constructor's Context. The result reaches the TextListener through onPostExecute and deliver.
 */
package com.raltatia.wifi.login;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class ContextRequestTask extends AsyncTask {
    private static final String tag = ContextRequestTask.class.getSimpleName();
    private TextListener callback;
    private Context context;

    @Override
    protected Object doInBackground(Object[] p) {
        return request(java.util.Arrays.copyOf(p, p.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String)result);
    }

    public ContextRequestTask(Context c, TextListener callback) {
        this.context = c;
        this.callback = callback;
    }

    /**
     * Reads params[0] as the email and params[1] as the password. An IOException becomes a null
     * result, and deliver still passes that null to the listener.
     */
    protected String request(String... params) {
        MessageUtils.logTagged(tag, "doInBackground()");
        String result;
        String email = params[0];
        String password = params[1];
        try {
            result = ApiConfig.loginWithEmail(context, email, password);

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
