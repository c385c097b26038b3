/*
 * Registers an account by email on a worker thread. The four strings given to execute reach
 * request through doInBackground, and request calls ApiConfig.registerWithEmail with the stored
 * Context. onPostExecute passes the reply string to the TextListener on the main thread.
 */
package com.raltatia.wifi.login;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.callbacks.TextListener;

import java.io.IOException;

public class ContextQuadRequestTask extends AsyncTask {
    private static final String tag = ContextQuadRequestTask.class.getSimpleName();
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

    public ContextQuadRequestTask(Context c, TextListener callback) {
        this.context = c;
        this.callback = callback;
    }

    /**
     * Expects first name, last name, email and password in that order. It returns null both when
     * params is null and when the call throws IOException, so the listener cannot tell these two
     * cases apart.
     */
    protected String request(String... params) {
        MessageUtils.logTagged(tag, "doInBackground()");
        if (params !=  null) {
            String firstName = params[0];
            String lastName = params[1];
            String email = params[2];
            String password = params[3];
            try {
                return ApiConfig.registerWithEmail(context, firstName, lastName, email, password);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    protected void deliver(String string) {
        super.onPostExecute(string);
        callback.onText(string);
    }
}
