/*
 * Drives Google sign-in through a GoogleApiClient with the Plus API and binds the result to views
 * found under a parent layout. The constructor binds the views, restores the sign-in state and
 * builds the client; connect() starts the connection. On success, onConnected shows the user
 * views, loads the profile photo with Picasso and, on a background task, fetches an OAuth token
 * that exchangeToken posts to the backend, saving the returned key as "access_token" in the
 * "default" preferences. On failure, onConnectionFailed keeps the resolution and error code, which
 * startSignIn later uses to open the resolution screen or an error dialog. signInProgress moves
 * between 0, 1 and 2 across these callbacks and survives restarts through saveState and the
 * bundle.
 */
package com.raltatia.wifi.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.raltatia.wifi.R;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInHelper extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {

    private final String logTag = this.getClass().getSimpleName();
    // Provides client the entry point to Google APIs
    private GoogleApiClient apiClient;

    // 0 = idle, 1 = sign in pending, 2 = resolution in progress
    private int signInProgress;
    // Handles SignIn acttion
    private PendingIntent resolution;
    /**
     * Error code of the last connection failure, kept so startSignIn and onCreateDialog can choose
     * between the Play services error dialog and a plain message.
     */
    private int errorCode;

    private SignInButton signInButton;
    private Button signOutButton;
    private Button disconnectButton;
    private TextView statusText;

    private View hideButtonsSection;
    private RelativeLayout progressSection;
    private View loggedInSection;
    private ImageView userImage;
    private TextView loggedInAs;
    private View userImageBorder;
    /**
     * Views faded in together by onConnected and faded out together on sign-out; whatever ends up
     * in it when initViews runs is what AnimationHelper receives.
     */
    private View[] allViews;

    /**
     * Static, so every instance shares the context from the latest initViews call; startSignIn and
     * the token recovery cast it to Activity, so it has to be an Activity for those paths to work.
     */
    private static Context appContext;

    /**
     * Request code used when the token fetch starts the recovery intent from a
     * UserRecoverableAuthException.
     */
    private static int signInRequestCode = 9001;
    /**
     * OAuth token from GoogleAuthUtil; the background fetch resets it to null before each attempt
     * and sign-out clears it, so exchangeToken only sees a freshly fetched value.
     */
    private static String googleToken;
    /**
     * Backend key from exchangeToken, mirrored into the "access_token" preference; sign-out sets
     * it to an empty string rather than null.
     */
    private static String accessToken;

    private static boolean signInFlag = false;

    /**
     * Optional hooks: onSignedIn runs on connection error code 4, while onFailed runs on error
     * code 16 or when the token exchange fails; each use checks for null first.
     */
    private Runnable onSignedIn;
    private Runnable onFailed;

    /**
     * Sets up no views and no client; connect, disconnect and the click handler rely on the
     * three-argument constructor having built apiClient.
     */
    public GoogleSignInHelper() {
    }

    /**
     * Passes null for both hooks, so instances made this way never run onSignedIn or onFailed.
     */
    public GoogleSignInHelper(View parent, Bundle bundle, Context context) {
        initViews(parent, bundle, context, null, null);
    }

    /**
     * The views are bound in two separate try blocks, so an exception in the button group does not
     * keep the user views from being bound; a failing line does leave the rest of its own group
     * unset.
     */
    private void initViews(View parent, Bundle bundle, Context context,
                           Runnable onSignedIn, Runnable onFailed) {
        try {
            // Initialize views -- login selection
            signInButton = (SignInButton) parent.findViewById(R.id.sign_in_button);
            statusText = (TextView) parent.findViewById(R.id.sign_in_status);
            signOutButton = (Button) parent.findViewById(R.id.sign_out_button);
            // Set on click listeners
            signInButton.setOnClickListener(this);
            signOutButton.setOnClickListener(this);
            disconnectButton.setOnClickListener(this);
        } catch (Exception e) {

        }
        try {
            // Initialize views -- user data & statsu
            loggedInSection = parent.findViewById(R.id.login_section_logged_in);
            userImage = (ImageView) parent.findViewById(R.id.user_image);
            loggedInAs = (TextView) parent.findViewById(R.id.logged_in_as);
            userImageBorder = (View) parent.findViewById(R.id.user_image_border);
            hideButtonsSection = parent.findViewById(R.id.login_section_hide_buttons);
            allViews = new View[]{
                    loggedInSection
                    , loggedInAs
                    , statusText
                    , signOutButton
                    , userImage
                    , userImageBorder
            };
            progressSection = (RelativeLayout) parent.findViewById(R.id.login_section_progress);
        } catch (Exception e) {
            Log.e(logTag, "logged_in_views init", e);
        }
        // A null bundle means a fresh start, so signInProgress keeps its default of 0.
        if (bundle != null) {
            signInProgress = bundle.getInt("sign_in_progress", 0);
        }
        this.onSignedIn = onSignedIn;
        this.onFailed = onFailed;
        appContext = context;
        // The client is built last, after appContext is set, because buildApiClient uses that
        // context and registers this instance for every callback.
        apiClient = buildApiClient(appContext);
    }

    /**
     * Both scopes and the Plus API are requested on one client, so a single connect covers the
     * profile read in onConnected and the token scope in the fetch.
     */
    private GoogleApiClient buildApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }

    public void connect() {
        // Skips the call while a connection is already under way, so a second connect does not
        // restart it.
        if (!apiClient.isConnecting()) apiClient.connect();
    }

    public void disconnect() {
        if(apiClient.isConnected()) apiClient.disconnect();
    }

    /**
     * Must use the same "sign_in_progress" key that initViews reads back from the bundle.
     */
    public void saveState(Bundle outState) {
        outState.putInt("sign_in_progress", signInProgress);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored entirely while the client is connecting.
        if (!apiClient.isConnecting()) {
            switch (v.getId()) {
                case R.id.sign_in_button:
                    statusText.setText("Signing in");
                    startSignIn();
                    break;
                case R.id.sign_out_button:
                    // Sign-out clears both tokens and writes the empty key synchronously with
                    // commit; the default account is then cleared before disconnect and connect,
                    // so the reconnect starts without a remembered account.
                    googleToken = null;
                    accessToken = "";
                    SharedPreferences sf = appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putString("access_token", accessToken);
                    editor.commit();
                    Plus.AccountApi.clearDefaultAccount(apiClient);
                    apiClient.disconnect();
                    apiClient.connect();
                    try {
                        AnimationHelper.applyVisibilityWithAlpha(allViews, false, true);
                        hideButtonsSection.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        Log.e(logTag, "showHideAllViewsInArray hide", e);

                    }
                    break;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(logTag, "onConnected");
        // Marks in the preferences that a sign-in has succeeded at least once.
        signInFlag = false;
        SharedPreferences sf = appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
        sf.edit().putBoolean("never_signed_in", false).commit();
        try {
            // Each widget update is wrapped on its own, so a missing button does not stop the rest
            // of onConnected.
            signInButton.setEnabled(false);
        } catch (Exception e) { }
        try {
            signOutButton.setEnabled(true);
            disconnectButton.setEnabled(true);
        } catch (Exception e) { }
        // Signed in: show the user views and hide the progress section
        try {
            AnimationHelper.applyVisibilityWithAlpha(allViews, true, true);
            AnimationHelper.applyVisibilityWithAlpha(
                    new View[] {progressSection},false, false);
            Log.i(logTag, "showHideAllViewsInArray show!");
        } catch (Exception e) { Log.e(logTag, "showHideAllViewsInArray show", e); }
        // If no person is returned, the following try blocks catch the resulting exception and
        // skip the name and photo.
        Person person = Plus.PeopleApi.getCurrentPerson(apiClient);
        try {
            statusText.setText(person.getDisplayName());
        } catch (Exception e) { }
        try {
            Person.Image image = person.getImage();
            if (image.hasUrl()) {
                // The URL is passed through WifiUtils.withThumbnailSize and stored as "user_image"
                // before loading; the border becomes visible only after Picasso reports a
                // successful load.
                String personPhotoUrl = WifiUtils.withThumbnailSize(image.getUrl());
                appContext.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString("user_image", personPhotoUrl).apply();
                Picasso.with(appContext).load(personPhotoUrl).fit().into(userImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        userImageBorder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                Log.d(logTag ,"User does not have a profile picture");
            }
        } catch (Exception e) {
            Log.e(logTag,"Couldn't get user image ", e);
        }
        // The state goes back to idle before the token fetch, so a later connection failure is not
        // treated as an in-progress resolution.
        signInProgress = 0;
        // The token fetch and the backend call run on a background thread. The raw AsyncTask gets
        // the Void[0] array passed straight through by execute, so the (Void[]) cast in
        // doInBackground holds.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params1) {
                return this.getToken((Void[]) params1);
            }

            @Override
            protected void onPostExecute(Object result) {
                logToken((String)result);
            }

            protected String getToken(Void... params) {
                googleToken = null;
                try {
                    // GoogleAuthUtil expects the scope prefixed with "oauth2:", giving "oauth2:"
                    // followed by the Plus login scope.
                    String scope = "oauth2:" + Plus.SCOPE_PLUS_LOGIN;
                    String accountName = Plus.AccountApi.getAccountName(apiClient);
                    googleToken = GoogleAuthUtil.getToken(appContext, accountName, scope);
                } catch (IOException e) {
                    Log.e(logTag, e.toString());

                } catch (UserRecoverableAuthException e) {
                    Log.e(logTag, e.toString());
                    // The recovery screen is launched with request code 9001; googleToken stays
                    // null on this path, so no exchange happens until a later fetch succeeds.
                    Intent recover = e.getIntent();
                    ((Activity)appContext).startActivityForResult(recover, signInRequestCode);

                } catch (GoogleAuthException e) {
                    Log.e(logTag, e.toString());

                } catch (IllegalStateException e) {
                    Log.e(logTag, "Is the client not connected?", e);
                }
                // Runs only when a token was obtained
                if (googleToken != null) {
                    exchangeToken();
                }
                return googleToken;
            }

            protected void logToken(String string) {
                // Logs only whether a token exists, never its value.
                Log.i(logTag, "Access token retrieved:" + (string != null));
            }

        }.execute(new Void[0]);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away whenever the connection is suspended.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        try {
            AnimationHelper.applyVisibilityWithAlpha(new View[] {progressSection},false, false);
            hideButtonsSection.setVisibility(View.INVISIBLE);
        } catch (Exception e) { }
        // Error code 16 only runs onFailed. Any other code is recorded unless a resolution is
        // already showing (state 2), so a failure that arrives meanwhile does not replace the
        // pending resolution. State 1 means an earlier launch failed, so sign-in is retried at
        // once. showSignedOut runs on every path.
        if (result.getErrorCode() == 16) {
            if (onFailed != null) onFailed.run();
        } else if (signInProgress != 2) {
            resolution = result.getResolution();
            errorCode = result.getErrorCode();
            if (result.getErrorCode() == 4) {
                if (onSignedIn != null) onSignedIn.run();
            }
            if (signInProgress == 1) {
                startSignIn();
            }
        }
        showSignedOut();
    }

    /**
     * With a stored resolution, the state becomes 2 and the resolution screen opens with request
     * code 0. If the intent cannot be sent, the state drops to 1 and the client reconnects, so
     * onConnectionFailed gets a fresh resolution and calls back here. Without a resolution,
     * errorCode decides between the Play services dialog and a toast; cancelling the dialog
     * returns the state to 0.
     */
    public void startSignIn() {
        if (resolution != null) {
            try {
                signInProgress = 2;
                ((Activity)appContext).startIntentSenderForResult(resolution.getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(logTag, "Sign in intent could not be sent: ", e);
                signInProgress = 1;
                apiClient.connect();
            }
        } else {
            try {
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) appContext, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.i(logTag, "Google Play services resolution cancelled");
                            signInProgress = 0;
                            statusText.setText(R.string.status_signed_out);
                        }
                    }).show();
                } else {
                    Toast.makeText(appContext, R.string.problem_logging_in, Toast.LENGTH_LONG).show();


                }
            } catch (Exception e) {
                // Any other exception on this path, for example a context that is not an Activity,
                // ends in the same toast.
                Toast.makeText(appContext, R.string.problem_logging_in, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult people) {

    }

    /**
     * disconnectButton is checked for null while the other widgets are not, so a missing one of
     * those skips the remaining updates through the catch.
     */
    private void showSignedOut() {
        try {
            signInButton.setEnabled(true);
            signOutButton.setEnabled(false);
            if (disconnectButton != null) disconnectButton.setEnabled(false);
            statusText.setText(R.string.status_signed_out);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the Google token to auth/google/ and stores the returned key as "access_token";
     * a reply without a key stores null; no reply keeps the stored key.
     */
    private void exchangeToken() {
        // Only IOException and ResponseException run onFailed; the other two exceptions are just
        // logged. In all four cases response stays null and the method returns early.
        JSONObject response = null;
        try {
            MessageUtils.logTagged(logTag, "using token " + (googleToken != null));
            JSONObject body = new JSONObject();
            body.put("access_token", googleToken);
            response = ApiClient.postObject(appContext, ApiConfig.getBaseUrl() + "auth/google/", body, false);
        } catch (IOException e) {
            if (onFailed != null) onFailed.run();
            e.printStackTrace();
        } catch (ApiClient.ResponseException r) {
            if (onFailed != null) onFailed.run();
            r.printStackTrace();
        } catch (ApiClient.RequestException e) {
            MessageUtils.logTagged("OtherException", e.getMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no reply at all (for example no network) the stored key is kept.
        if (response == null) {
            return;
        }
        try {
            // Example: {"key":"abc"} stores "abc", and {"content":{"token":{"key":"xyz"}}} stores
            // "xyz"; a reply with neither throws JSONException below, and null is stored.
            accessToken = response.optString("key", null);
            try {
                // Falls back to the nested content/token object when there is no top-level key.
                if (accessToken == null) {
                    accessToken = response.getJSONObject("content").getJSONObject("token").getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                accessToken = null;
            }
            // Uses apply, so this write completes asynchronously, unlike the commit calls on
            // sign-out and in onConnected.
            appContext.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString("access_token", accessToken).apply();
        } catch (Exception e) {
            MessageUtils.logError("Problem getting key", e);
            e.printStackTrace();
        }
    }

    /**
     * Dialog id 0 shows the Play services dialog for recoverable codes and a close-only alert
     * otherwise; both cancelling and closing reset the state to 0 and show the signed-out status.
     * Case 0 always returns, so it never falls through to default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 0:
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    return GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e(logTag, "Google Play services resolution cancelled");
                            signInProgress = 0;
                            statusText.setText(R.string.status_signed_out);
                        }
                    });
                } else {
                    return new AlertDialog.Builder(this).setMessage(R.string.play_services_error).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e(logTag, "Google Play services error could not be resolved: " + errorCode);
                            signInProgress = 0;
                            statusText.setText(R.string.status_signed_out);
                        }
                    }).create();
                }
            default:
                return super.onCreateDialog(id);
        }
    }

}
