/*
 * Hosts the login screen and ties a GoogleSignInHelper to the Activity lifecycle. onCreate builds
 * the helper over the decor view, onStart and onStop connect and disconnect it, and
 * onSaveInstanceState stores its progress. On a RESULT_OK result the helper reconnects and the
 * waiting LoginCallbacks fire; any result closes the screen half a second later.
 */
package com.raltatia.wifi.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.raltatia.wifi.R;

import java.util.ArrayList;

public class LoginDialogue extends Activity {

    /**
     * This is static, so it outlives the Activity, and each onCreate replaces it.
     */
    private static GoogleSignInHelper googleSignIn;
    public interface LoginCallback {
        void onComplete();
    }

    private static ArrayList<LoginCallback> callbacks = new ArrayList<>();

    /**
     * Runs at most once per completion, because fireCallbacks clears it after calling it. Entries
     * in callbacks are never removed here, so they run on every completion.
     */
    private static LoginCallback currentCallback;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login_dialogue);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             LoginDialogue.this.finish();
                                                         }
                                                     }
        );
        googleSignIn = new GoogleSignInHelper(getWindow().getDecorView(),
                bundle, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleSignIn.connect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        googleSignIn.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleSignIn.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(resultCode) {
            case RESULT_OK:
                googleSignIn.connect();
                fireCallbacks();
                break;
        }
        // Close after 500ms
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                LoginDialogue.this.finish();
            }
        }, 500);
    }

    private static void fireCallbacks() {
        if (currentCallback != null) {
            currentCallback.onComplete();
            currentCallback = null;
        }
        // Synchronizes on the list itself, so code that edits callbacks must hold the same lock
        // for the loop to be protected.
        synchronized(callbacks) {
            for (LoginCallback callback : callbacks) {
                callback.onComplete();
            }
        }
    }
}
