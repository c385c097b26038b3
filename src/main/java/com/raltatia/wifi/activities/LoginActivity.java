/*
 * Shows the sign-in settings screen and ties a GoogleSignInHelper to the activity lifecycle: the
 * helper is built in onCreate, connected in onStart, disconnected in onStop and asked to save
 * state along with the instance state. When a request with code 0 returns, the helper reconnects
 * and each registered LoginCallback is told. The screen also binds a checkbox to the WifiSettings
 * data collection flag and opens MissionDetail from a details view.
 */
package com.raltatia.wifi.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltatia.wifi.MissionDetail;
import com.raltatia.wifi.R;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.login.GoogleSignInHelper;

import java.util.ArrayList;

/**
 * Activity which displays login screen to the user.
 */
public class LoginActivity extends AppCompatActivity{
    /**
     * Static, so each onCreate replaces it, and the lifecycle methods act on the latest instance.
     */
    private static GoogleSignInHelper loginManager;
    /**
     * Listeners told after a sign-in result; the list is static, so it outlives any single
     * activity instance.
     */
    private static ArrayList<LoginCallback> callbacks = new ArrayList<LoginCallback>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API level 14 and above gets the high layout; older devices get settings_with_login2.
        if (Build.VERSION.SDK_INT > 13) {
            setContentView(R.layout.settings_with_login_high);
        } else {
            setContentView(R.layout.settings_with_login2);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Takes the decor view, so it is created after setContentView; onStart and onStop rely on
        // it being set here.
        loginManager = new GoogleSignInHelper(getWindow().getDecorView(), savedInstanceState, this);
        CheckBox automaticCollection = (CheckBox) findViewById(R.id.automatic_collection);
        // The box shows and changes the same data collection setting as SettingsActivity's box; it
        // is on until the user unchecks it. The value is saved on each toggle.
        automaticCollection.setChecked(WifiSettings.isDataCollection(this));
        automaticCollection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                WifiSettings.setDataCollection(LoginActivity.this, b);
            }
        });
        View viewFlow = findViewById(R.id.view_details);
        viewFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(LoginActivity.this, MissionDetail.class);
                startActivity(intent);
                // Zero animation resources turn off the transition.
                overridePendingTransition(0,0);
            }
        });
        // INVISIBLE hides the button but keeps its space in the layout.
        findViewById(R.id.sign_out_button).setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        loginManager.connect();
      }

    @Override
    protected void onStop() {
        super.onStop();
        loginManager.disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        loginManager.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("JRR", "requestCode " + requestCode);
        Log.e("JRR", "resultCode " + resultCode);
        // Only request code 0 is handled, and the result code is not checked, so a cancelled
        // sign-in still reconnects and notifies listeners.
        switch (requestCode) {
            case 0: // sign-in request
                loginManager.connect();
                notifyCallbacks();
                break;
            default:
                break;
        }
    }

    /**
     * Calls each registered listener in list order, on the calling thread.
     */
    private static void notifyCallbacks() {
        for (LoginCallback loginCallback : callbacks) {
            loginCallback.onLoginChanged();
        }
    }

    public interface LoginCallback {
        void onLoginChanged();
    }
}
