/*
 * Drives Google sign-in and turns the Google OAuth token into a server key, kept in the static
 * accessToken and under access_token in the default preferences. The view constructors find the
 * login widgets and build a GoogleApiClient with the Plus scopes. After connectApiClient,
 * onConnected updates the views, loads the profile picture and fetches the token for
 * exchangeTokenWithServer, while onConnectionFailed and startSignIn walk through resolution
 * dialogs. verifyAccessToken later checks the stored key with the server through CheckAccessToken.
 * googleToken, accessToken, appContext and checkedThisSession are static and shared by all
 * instances. appContext must be an Activity wherever a dialog or result activity is launched.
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
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.data.ApiClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in helper that binds login views to an API client.
 */
public class MasterLogin extends ActionBarActivity
        implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {

    final String tag = this.getClass().getSimpleName();

    /**
     * Static across instances. onConnected(Bundle) resets it to false, and the else branch of
     * verifyAccessToken sets it to true. From then on, verifyAccessToken resolves at once without
     * asking the server.
     */
    private static boolean checkedThisSession = false;

    private SignInButton signInButton;
    private Button signOutButton;
    private Button revokeButton;
    private View loggedInSection;
    private View hideButtonsSection;
    TextView statusText;
    private RelativeLayout progressSection;

    private ImageView userImage;
    private TextView loggedInAsText;

    View userImageBorder;
    private Runnable retryCallback;
    private Runnable failureCallback;

    /**
     * Static; the background task in onConnected(Bundle) sets it, and sign-out clears it.
     * exchangeTokenWithServer posts this value.
     */
    static String googleToken;
    GoogleApiClient apiClient;

    /* Sign-in progress: 0 none, 1 sign in requested, 2 resolution in progress. */
    int signInProgress;

    //This is the PendingIntent that can be used to resolve a ConnectionResult.
    private PendingIntent resolutionIntent;

    /**
     * Holds the code of the last failure kept by onConnectionFailed. startSignIn and
     * onCreateDialog read it to choose a Play Services dialog.
     */
    int errorCode;
    /**
     * Request code for the recovery activity started when getToken needs user action.
     */
    static int signInRequestCode = 9001;

    /**
     * Faded in together on connect and out on sign-out. The array holds whatever findViewById
     * returned, so entries may be null.
     */
    private View[] loggedInViews;

    /**
     * Empty after sign-out and null while CheckAccessToken re-exchanges a rejected key.
     * verifyAccessToken reloads it from preferences when it is null or empty.
     */
    private static String accessToken;

    /**
     * Replaced by every constructor and by each verifyAccessToken call, so the latest caller's
     * context serves preferences, Picasso and the casts to Activity for all instances.
     */
    static Context appContext;

    /**
     * Leaves every field unset, apiClient included. The client exists only after one of the view
     * constructors has run.
     */
    public MasterLogin() {

    }

    public MasterLogin(View thisView, Bundle savedInstanceState, Context context) {
        initViews(thisView, savedInstanceState, context, null, null);
    }

    public MasterLogin(View thisView, Bundle savedInstanceState, Context context,
                       Runnable retry,
                       Runnable failure) {
        initViews(thisView, savedInstanceState, context, retry, failure);
    }

    /**
     * The two try blocks fail separately, so a null view skips only the rest of its own block.
     * With a null view, as CheckAccessToken passes, both blocks fail at once. Only the saved
     * progress, callbacks, appContext and apiClient are then set.
     */
    private void initViews(View thisView, Bundle savedInstanceState,
                           Context context,
                           Runnable retry,
                           Runnable failure) {
        try {
            signInButton = (SignInButton) thisView.findViewById(R.id.sign_in_button);
            statusText = (TextView) thisView.findViewById(R.id.sign_in_status);
            signOutButton = (Button) thisView.findViewById(R.id.sign_out_button);
            signInButton.setOnClickListener(this);
            signOutButton.setOnClickListener(this);
            revokeButton.setOnClickListener(this);
        } catch (Exception e) {}

        // Sign-ed in
        try {
            loggedInSection = thisView.findViewById(R.id.login_section_logged_in);
            userImage = (ImageView) thisView.findViewById(R.id.user_image);
            loggedInAsText = (TextView) thisView.findViewById(R.id.logged_in_as);
            userImageBorder = thisView.findViewById(R.id.user_image_border);
            hideButtonsSection = thisView.findViewById(R.id.login_section_hide_buttons);
            loggedInViews = new View[]{
                    loggedInSection,
                    loggedInAsText,
                    statusText,
                    signOutButton,
                    userImage,
                    userImageBorder};
            progressSection = (RelativeLayout) thisView.findViewById(R.id.login_section_progress);
        } catch (Exception e) {
            Log.e("JCIM", "logged_in_views init", e);
        }

        // Restore from our saved instance.
        if (savedInstanceState != null) {
            // Restores the value written by saveState, with 0 when the key is absent.
            signInProgress = savedInstanceState.getInt("sign_in_progress",
                    0);
        }
        retryCallback = retry;
        failureCallback = failure;
        appContext = context;
        // Built last, after appContext is set. The client reports connection events to this
        // instance.
        apiClient = buildApiClient(appContext);
    }

    /**
     * Builds the API client with the Google+ API and its scopes.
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

    public void connectApiClient() {
        // Calls made while a connection is already in progress are ignored.
        if (!this.apiClient.isConnecting()) {
            this.apiClient.connect();
        }
    }

    public void disconnectApiClient() {
        if (this.apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
    }

    /**
     * Save the state to bundle can be used to restore it in the event the Activity needs to
     * restart.
     */
    public void saveState(Bundle savedInstanceState) {
        savedInstanceState.putInt("sign_in_progress", signInProgress);
    }

    @Override
    public void onClick(View view) {
        // Both buttons are ignored whenever apiClient.isConnecting() returns true.
        if (!this.apiClient.isConnecting()) {
            switch (view.getId()) {
                case R.id.sign_in_button:
                    statusText.setText("Signing in");
                    startSignIn();
                    break;
                case R.id.sign_out_button:
                    // Sign-out clears the static Google token, the static server key and the
                    // stored preference. A later verifyAccessToken then finds an empty key and
                    // runs resolveCallback without asking the server.
                    googleToken = null;
                    Log.e("atoken", "set to empty on sign out");

                    accessToken = "";
                    SharedPreferences prefs =
                            this.appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
                    prefs.edit().putString("access_token", "").commit();

                    // The default account is cleared before the disconnect and reconnect, so the
                    // next connection has to choose an account again.
                    Plus.AccountApi.clearDefaultAccount(apiClient);
                    this.apiClient.disconnect();
                    this.apiClient.connect();
                    try {
                        AnimationHelper.applyVisibilityWithAlpha(loggedInViews, false, true);
                        hideButtonsSection.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        Log.e("JCIM", "showHideAllViewsInArray hide", e);
                    }

                    break;
            }
        }
    }

    /**
     * Forces a size parameter of 150. photo.jpg becomes photo.jpg?sz=150. photo.jpg?sz=50&x=1 also
     * becomes photo.jpg?sz=150, because the pattern removes everything from ?sz= to the end.
     */
    private static String withImageSize(String url) {
        int sizeIndex = url.indexOf("?sz=");
        if (sizeIndex < 0) {
            url += "?sz=150";
        } else {
            url = url.replaceAll("\\?sz=.*", "?sz=150");
        }
        return url;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(tag, "onConnected");

        // Resetting the session flag and never_signed_in makes the next verifyAccessToken call
        // check the key with the server instead of resolving at once.
        checkedThisSession = false;

        appContext.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("never_signed_in", false).commit();

        try {
            // Update the user interface to reflect that the user is signed in.
            signInButton.setEnabled(false);
        } catch (Exception e) {

        }

        try {
            signOutButton.setEnabled(true);
            revokeButton.setEnabled(true);
        } catch (Exception e) {

        }
        try {
            AnimationHelper.applyVisibilityWithAlpha(loggedInViews, true, true);
            AnimationHelper.applyVisibilityWithAlpha(
                    new View[]{progressSection}, false, false);
            Log.d("JCIM", "showHideAllViewsInArray show!");
        } catch (Exception e) {
            Log.e("JCIM", "showHideAllViewsInArray show", e);
        }

        // Retrieve some profile information to personalize our app for the user.
        Person currentUser =
                Plus.PeopleApi.getCurrentPerson(apiClient);
        try {
            // Any failure here, including a null person, is swallowed and leaves the status text
            // as it was.
            String displayName = currentUser.getDisplayName();
            statusText.setText(displayName);
        } catch (Exception e) {
        }

        try {
            Person.Image profile =
                    currentUser.getImage();
            if (profile.hasUrl()) {
                String imgUrl = profile.getUrl();
                imgUrl = withImageSize(imgUrl);
                Log.i(tag, "Adjusted img url " + imgUrl);
                // The adjusted URL is also saved under user_image, written in the background
                // through apply.
                appContext.getSharedPreferences("default", Context.MODE_PRIVATE)
                        .edit()
                        .putString("user_image", imgUrl)
                        .apply();
                Picasso.with(appContext)
                        .load(imgUrl)
                        .fit()
                        .into(userImage,
                                new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        userImageBorder.setVisibility(View.VISIBLE);
                                    }
                                });
            } else {
                Log.d(tag, "User does not have a profile picture");
            }
        } catch (Exception e) {
            Log.e(tag, "Couldn't get user image ", e);
        }

        // Indicate that the sign in process is complete.
        signInProgress = 0;

        // Retrieve the oAuth 2.0 access token off the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Cleared before the fetch, so any of the caught failures leaves it null rather
                // than holding an earlier token.
                googleToken = null;
                try {
                    // getToken blocks on the network, which is why it runs in doInBackground. The
                    // scope string is oauth2: followed by the Plus login scope.
                    googleToken = GoogleAuthUtil.getToken(appContext,
                            Plus.AccountApi.getAccountName(apiClient),
                            "oauth2:" + Plus.SCOPE_PLUS_LOGIN);
                } catch (IOException transientEx) {
                    Log.e(tag, transientEx.toString());
                } catch (UserRecoverableAuthException authEx) {
                    // Start the recovery activity supplied by the exception.
                    Log.e(tag, authEx.toString());
                    Intent recover = authEx.getIntent();
                    // The cast requires appContext to be an Activity. The recovery screen's result
                    // returns under signInRequestCode.
                    Activity act = (Activity) appContext;
                    act.startActivityForResult(recover, signInRequestCode);
                } catch (GoogleAuthException gaEx) {
                    Log.e(tag, gaEx.toString());
                } catch (IllegalStateException ise) {
                    Log.e(tag, "Is the client not connected? " + ise);
                }
                Log.i(tag, "G+ token retrieved");

                // Called only when the fetch produced a token.
                // JSONObject.put with a null value leaves the key out.
                if (googleToken != null) {
                    // The exchange runs on this background thread, so its network call and any
                    // failureCallback it triggers also run off the UI thread.
                    exchangeTokenWithServer();
                }

                return googleToken;
            }

            @Override
            protected void onPostExecute(String token) {
                // onTokenRetrieved only logs; the token is already held in googleToken.
                onTokenRetrieved(token);
            }

            protected void onTokenRetrieved(String token) {
                Log.i(tag, "Access token retrieved");
            }

        }.execute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        try {
            AnimationHelper.applyVisibilityWithAlpha(new View[]{progressSection}, false, false);
            hideButtonsSection.setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }
        Log.i(tag, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        // Error code 16 goes straight to failureCallback and keeps no resolution. Other codes are
        // ignored while a resolution is showing, that is, while signInProgress is 2.
        if (result.getErrorCode() == 16) {
            if (failureCallback != null) failureCallback.run();
        } else if (signInProgress != 2) {
            // The resolution and code are kept even when no sign-in was requested, so a later
            // sign-in click can use them through startSignIn.
            resolutionIntent = result.getResolution();
            errorCode = result.getErrorCode();
            // Code 4 also runs retryCallback when one was given. This happens before startSignIn,
            // so both can run for a single failure.
            if (result.getErrorCode() == 4 && retryCallback != null) {
                retryCallback.run();
            }
            if (signInProgress == 1) {
                startSignIn();
            }
        }

        // The user is shown as signed out whenever the connection fails.
        showSignedOutState();
    }

    /**
     * Tries three paths in order. It launches the kept resolution if there is one; otherwise it
     * shows the Play Services error dialog when errorCode is user-recoverable; otherwise it shows
     * dialog 0 on the Activity held in appContext.
     */
    private void startSignIn() {
        if (resolutionIntent != null) {
            // This is a login attempt started by the user. Attempt to resolve the error.
            try {
                // Set before launching, so failures that arrive meanwhile are ignored by
                // onConnectionFailed(result).
                signInProgress = 2;
                Activity act = (Activity) appContext;
                // Launched with request code 0, so the resolution's result reaches that Activity's
                // onActivityResult.
                act.startIntentSenderForResult(resolutionIntent.getIntentSender(),
                        0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was cancelled before it was sent. Retry connecting.
                Log.i(tag, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // Back to 1, so the next onConnectionFailed(result) calls startSignIn again.
                signInProgress = 1;
                apiClient.connect();
            }
        } else if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Continue attempting to resolve the connection failure using Google Play services.
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e(tag, "Google Play services resolution cancelled");
                            // Resetting to 0 means the next failure is kept again without starting
                            // another resolution on its own.
                            signInProgress = 0;
                            statusText.setText(R.string.status_signed_out);
                        }
                    }).show();
        } else {
            // Error could not be resolved.
            Activity act = (Activity) appContext;
            // Asks the Activity in appContext for dialog 0. onCreateDialog below supplies it when
            // that Activity is this instance.
            act.showDialog(0);
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult result) {
    }

    /**
     * One catch covers the whole block, so a null view stops the remaining updates. revokeButton
     * is null-checked so that its absence does not.
     */
    private void showSignedOutState() {
        try {
            // Update the user interface to reflect that the user is signed out.
            signInButton.setEnabled(true);
            signOutButton.setEnabled(false);
            if (revokeButton != null) {
                revokeButton.setEnabled(false);
            }

            statusText.setText(R.string.status_signed_out);
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once, whatever the suspension cause.
        this.apiClient.connect();
    }

    /**
     * May return null or an empty string, as set by the paths described on accessToken.
     */
    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Posts {"access_token": googleToken} to auth/google/ under the configured base URL and stores
     * the reply's key field. For example, a reply of {"key":"k1"} sets accessToken to k1 and
     * writes k1 to preferences. IOException and ResponseException run this instance's
     * failureCallback; request and JSON errors are only logged. Both callers run it on a
     * background thread.
     */
    final void exchangeTokenWithServer() {

        JSONObject authResponse = null;
        try {
            Log.e(tag, "using token");
            JSONObject googAuth = new JSONObject();
            googAuth.put("access_token", googleToken);
            // A missing response leaves authResponse null, and the stored key is then kept.
            authResponse = ApiClient.fetchJson(appContext, new URL(ApiConfig.getBaseUrl() + "auth/google/"), googAuth, false);

        } catch (IOException ex) {
            if (failureCallback != null) failureCallback.run();
            ex.printStackTrace();
        } catch (ApiClient.ResponseException ex) {
            if (failureCallback != null) failureCallback.run();
            ex.printStackTrace();
        } catch (ApiClient.RequestException e) {
            Log.d("postNewToServer", "OtherException", e);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (authResponse == null) {
            return;
        }

        try {
            // getString throws when key is absent, so the assignment is skipped. The static field
            // and the preference then keep whatever they held before this call.
            accessToken = authResponse != null ? authResponse.getString("key") : null;
            Log.e("atoken", "key " + (accessToken != null ? "received" : "null"));
            SharedPreferences prefs =
                    this.appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
            // commit writes synchronously, which suits the background threads this method runs on.
            prefs.edit().putString("access_token", accessToken).commit();
        } catch (Exception e) {
            Log.e("atoken", "Problem getting key", e);
            e.printStackTrace();
        }
    }

    /**
     * When never_signed_in is still at its default of true, or the session is already checked, it
     * marks the session checked and runs resolveCallback. Otherwise it takes the key from memory,
     * or from preferences when that is null or empty. An empty stored key runs resolveCallback,
     * and any other key goes to CheckAccessToken, which runs one of the three callbacks.
     * resolveCallback must not be null.
     */
    public void verifyAccessToken(final Context gainAccessToContextOnlyInMe,
                                  final Runnable resolveCallback,
                                  final Runnable failureCallback,
                                  final Runnable successCallback) {
        // The passed context replaces the shared static appContext for every instance.
        appContext = gainAccessToContextOnlyInMe;
        SharedPreferences prefs = appContext.getSharedPreferences("default", Context.MODE_PRIVATE);
        if (!checkedThisSession
                && !prefs.getBoolean("never_signed_in", true)) {
            Log.d("atoken", "access_token " + (accessToken != null ? "present" : "null"));
            if (accessToken == null || accessToken.equals("")) {
                accessToken = prefs.getString("access_token", "");
                Log.d("atoken", "access_token from prefs " + (accessToken.equals("") ? "empty" : "present"));
                if (accessToken.equals("")) {
                    resolveCallback.run();
                    return;
                }
            }

            // We seem to be signed in.
            // Check with the API if the key is valid.
            // If it is, then proceed right away,
            // otherwise give the connection thing a go.
            new CheckAccessToken(gainAccessToContextOnlyInMe,
                    resolveCallback, failureCallback, successCallback)
                    .execute();
        } else {
            checkedThisSession = true;
            resolveCallback.run();
        }

    }

    /**
     * As an inner class, it shares the static accessToken and calls the outer instance's
     * exchangeTokenWithServer. A failed re-exchange therefore runs the outer failureCallback
     * field, not the one stored here.
     */
    private class CheckAccessToken extends AsyncTask<Void, Void, Void> {

        /**
         * The outcome codes are plain ints: -1 for OK, 0 for network failure and 2 for unsure.
         * result starts at the OK value.
         */
        int result = -1;
        int resultOk = -1;
        int resultNetworkFailure = 0;
        int resultAuthFailure = 1;
        int resultUnsure = 2;
        Context context;
        Runnable resolveCallback;
        Runnable failureCallback;
        Runnable successCallback;

        public CheckAccessToken(final Context gainAccessToContextOnlyInMe,
                                final Runnable resolveCallback,
                                final Runnable failureCallback,
                                final Runnable successCallback) {
            context = gainAccessToContextOnlyInMe;
            this.resolveCallback = resolveCallback;
            this.failureCallback = failureCallback;
            this.successCallback = successCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL authUrl = new URL(ApiConfig.getBaseUrl() + "auth/user/");
                // The returned JSON is ignored; only whether getJson throws matters. A normal
                // return falls through to resultOk.
                ApiClient.getJson(context, authUrl, true);
            } catch (IOException e) {
                Log.e("atoken", "IOException NETWORK_FAILURE", e);

                e.printStackTrace();
                result = resultNetworkFailure;
                return null;
            } catch (ApiClient.ResponseException ex) {
                Log.e("atoken", "AuthenticationException 0", ex);
                // Clearing the key first lets the null test below tell whether the re-exchange
                // produced a new key.
                accessToken = null;

                exchangeTokenWithServer();

                if (accessToken == null) {
                    Log.e("atoken", "access_token still null", ex);
                    result = resultUnsure;
                } else {
                    Log.e("atoken", "access_token poplated", ex);
                    // The exchange has already stored this key; this writes the same value again
                    // through the task's context.
                    context.getSharedPreferences("default", Context.MODE_PRIVATE)
                            .edit()
                            .putString("access_token", accessToken)
                            .commit();
                    result = resultOk;
                }
                ex.printStackTrace();
                return null;
            } catch (ApiClient.RequestException e) {
                Log.d("postNewToServer", "OtherException", e);
                e.printStackTrace();
            }

            result = resultOk;
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            onTokenChecked(param);
        }

        protected void onTokenChecked(Void param) {
            // A network failure runs failureCallback, and unsure starts a new view-less
            // MasterLogin connection carrying resolveCallback and failureCallback. Every other
            // outcome runs successCallback when one is given. A network failure with no
            // failureCallback also ends in that last branch.
            if (result == resultNetworkFailure && failureCallback != null) {
                failureCallback.run();
            } else if (result == resultUnsure) {
                Log.d("atoken", "UNSURE_OF_TOKEN maybe reset");
                // The new instance builds its own apiClient against context and receives
                // onConnected or onConnectionFailed. It then fetches the token or handles the
                // failure without any views.
                new MasterLogin(null, null,
                        context, resolveCallback, failureCallback)
                        .connectApiClient();
            } else {
                if (successCallback != null) {
                    Log.d("atoken", "runnin no_problems_callback");
                    successCallback.run();
                }
                Log.d("atoken", "No problems with token");
            }
        }

    }

    /**
     * Only id 0, from the last path of startSignIn, is built here. Both of its branches return, so
     * nothing falls into default. Cancelling either dialog, or pressing the close button on the
     * custom one, resets signInProgress to 0 and shows the signed-out status.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    // Create a dialog provided by Google Play services for errors that
                    // can be resolved.
                    return GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.e(tag, "Google Play services resolution cancelled");
                                    signInProgress = 0;
                                    statusText.setText(R.string.status_signed_out);
                                }
                            }
                    );
                } else {
                    // No default Google Play Dialog could be found.
                    // Create a custom error dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.play_services_error)
                            .setPositiveButton(R.string.close,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Log.e(tag, "Google Play services error could not be "
                                                    + "resolved: " + errorCode);
                                            signInProgress = 0;
                                            statusText.setText(R.string.status_signed_out);
                                        }
                                    }
                            );
                    AlertDialog errorDialog = builder.create();
                    return errorDialog;
                }
            default:
                return super.onCreateDialog(id);
        }
    }

}
