/*
 * Shows either an account-creation and sign-in panel or the signed-in user's profile, stats and
 * settings list, and drives a Google+ sign-in that ends in a server token. onCreate wires the
 * views and buttons. The child activities for account creation, sign in, profile editing and the
 * leaderboard report back through onActivityResult, keyed by fixed request codes. For Google+
 * logins the GoogleApiClient connects, onConnected checks the GET_ACCOUNTS permission, and
 * fetchToken runs TokenTask, which gets a Google token, trades it for a server token in
 * fetchServerToken and, on success, shows the profile. Email logins call loadProfile instead,
 * which reads name, picture, country, points, rank and country list from the server response.
 */
package com.raltatia.wifi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.raltatia.wifi.R;
import com.raltatia.wifi.adapters.SettingsAdapter;
import com.raltatia.wifi.callbacks.CompletionListener;
import com.raltatia.wifi.callbacks.TextCallback;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.login.PairRequestTask;
import com.raltatia.wifi.models.NamedCount;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.CircleTransform;
import com.raltatia.wifi.utils.WifiUtils;
import com.raltatia.wifi.utils.MessageUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that offers account creation and sign in, and displays the user's profile
 * once signed in.
 */
public class MyProfileActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Tag passed to every MessageUtils logging call in this class.
     */
    private static final String TAG = MyProfileActivity.class.getSimpleName();
    /**
     * Static, so it counts onCreate calls across every instance in the process and is never reset
     * per activity; it is only logged.
     */
    private static int launchCounter = 0;

    private Context context;
    private ImageView profilePicture;
    private RelativeLayout pictureLoadingLayout;
    private RelativeLayout createAccountSection;
    private RelativeLayout profileSection;
    private RelativeLayout statsLayout;
    private ScrollView scrollView;
    private Button createAccountButton;
    private Button signInButton;
    private Button logoutButton;
    private TextView viewProfileText;
    /**
     * Starts as email login and is overwritten from the "login_method" extra when request 100 or
     * 200 returns RESULT_OK; its value then picks between the email and Google+ paths.
     */
    private ApiConfig.LoginMethod loginMethod = ApiConfig.LoginMethod.LOGIN_BY_EMAIL;

    // Stats
    private TextView hotspotCountView;
    private TextView rankView;
    /**
     * Replaced only when a 200 response carries content.stats.rankings.global. The rank view is
     * only written after that parse succeeds, so this starting value is never shown by this code.
     */
    private int globalRank = Integer.MAX_VALUE;//start with a very big value
    /**
     * Read from content.stats.points.global and written into hotspotCountView as plain text, for
     * example 12 becomes "12".
     */
    private int globalPoints = 0;

    // G+
    private GoogleApiClient googleApiClient;
    /**
     * Raised by signInWithGplus and lowered in onConnected, or when the resolution activity
     * (request 300) returns without RESULT_OK. onConnectionFailed only starts a resolution while
     * this is true.
     */
    private boolean signingInWithGplus;
    /**
     * Blocks a second resolution while one is already showing. resolveSignInError raises it; it is
     * lowered when request 300 returns or when the resolution intent cannot be sent.
     */
    private boolean isResolvingError;
    /**
     * Last connection failure seen while not resolving, kept so resolveSignInError can start its
     * resolution later.
     */
    private ConnectionResult connectionResult;
    /**
     * Static, so it is shared by every instance. TokenTask writes it on its worker thread and
     * clearLocalSession resets it to null.
     */
    private static String googleToken;
    /**
     * Static as well. TokenTask assigns it the result of fetchServerToken; clearLocalSession sets
     * it to an empty string rather than null.
     */
    private static String serverToken;
    /**
     * Defaults to "" when no "calling_activity" extra arrived. It is forwarded to SignInActivity
     * and compared with the value that activity sends back, to decide whether to finish.
     */
    private String callingActivity = "";
    /**
     * Filled with the keys of content.stats.points by loadProfile or loadStats. The same list
     * object is cleared and refilled, and the leaderboard receives whatever it holds at the moment
     * of the click.
     */
    private ArrayList<String> countryList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        MessageUtils.logTagged(TAG, "[onCreate]");

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarCreateAccount);
        // The title comes from the create-account string even when the profile is shown.
        toolbar.setTitle(R.string.title_activity_create_account);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar back arrow finishes with the same slide animation pair as onBackPressed, so
        // both exits look alike.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });

        // The activity itself is kept as context. Listeners use it, and TokenTask casts it back to
        // Activity to start the consent screen.
        this.context = this;
        launchCounter++;
        MessageUtils.logTagged(TAG, "------------------------ launchCounter: " + launchCounter);

        // Get any incoming intent
        Intent intent = getIntent();
        // The extra is optional; without it callingActivity stays "", and the finish check after
        // sign in can never match.
        if (intent != null) {
            if (intent.hasExtra("calling_activity")) {
                callingActivity = intent.getStringExtra("calling_activity");
            }
        }

        this.createAccountSection = (RelativeLayout) findViewById(R.id.layoutCreateAccountSection);
        this.profileSection = (RelativeLayout) findViewById(R.id.layoutProfileSection);

        // Initially hide both the create account and profile sections
        this.pictureLoadingLayout = (RelativeLayout) findViewById(R.id.pbPictureLoading);
        // The loading overlay starts visible. For logged-in users it stays up until
        // loadProfilePicture hides it; for logged-out users it is hidden right below.
        this.pictureLoadingLayout.setVisibility(View.VISIBLE);
        this.createAccountSection.setVisibility(View.GONE);
        this.profileSection.setVisibility(View.INVISIBLE);

        // Determine whether to show the profile section based on login
        if (ApiConfig.isLoggedIn(context)) {
            // Logged in: the profile shows at once with the overlay still up. The data itself is
            // loaded by showSignedInView from onResume, which runs after onCreate.
            this.createAccountSection.setVisibility(View.GONE);
            this.profileSection.setVisibility(View.VISIBLE);
        } else {
            // Logged out: overlay and profile are hidden and only the create-account panel shows.
            this.pictureLoadingLayout.setVisibility(View.GONE);
            this.createAccountSection.setVisibility(View.VISIBLE);
            this.profileSection.setVisibility(View.GONE);
        }

        // Profile photo
        this.profilePicture = (ImageView) findViewById(R.id.ivProfilePicture);
        // Opens profile editing with request code 400. Result code 1000 from that activity is
        // handled as a logout in onActivityResult.
        this.profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditProfileActivity.class);
                startActivityForResult(intent, 400);
            }
        });

        // View profile text
        this.viewProfileText = (TextView) findViewById(R.id.tvViewProfile);
        // Same destination and request code as tapping the picture, so both paths share one result
        // branch.
        this.viewProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditProfileActivity.class);
                startActivityForResult(intent, 400);
            }
        });

        // Create account
        this.createAccountButton = (Button) findViewById(R.id.btCreateAccount);
        // Request code 100. The result handler reads RESULT_OK, RESULT_CANCELED and the custom
        // code 9999.
        this.createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this, CreateAccountActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // Sign in
        this.signInButton = (Button) findViewById(R.id.btSignIn);
        this.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards this activity's own calling_activity value so SignInActivity can hand
                // it back with its result (request 200).
                Intent intent = new Intent(MyProfileActivity.this, SignInActivity.class);
                intent.putExtra("calling_activity", callingActivity);
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
            }
        });

        // Log out
        this.logoutButton = (Button) findViewById(R.id.btLogout);
        // The logout order is: sign out of Google and clear the session, store the "no_picture"
        // marker, then animate back to the signed-out panel. clearLocalSession runs twice on this
        // path, once through each of the first two calls.
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If google+ is connected sign out from there as well
                signOutGoogle();

                // Clear Picture
                clearPicture();

                // Show Create Profile view
                showSignedOutView();
            }
        });

        // Stats
        this.statsLayout = (RelativeLayout) findViewById(R.id.layoutStats);
        // Opens the leaderboard with a copy of the current country list. Request 600 is only
        // logged on return.
        this.statsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LeaderboardActivity.class);
                intent.putStringArrayListExtra("country_list", countryList);
                startActivityForResult(intent, 600);
                overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
            }
        });

        // Hotspot count
        this.hotspotCountView = (TextView) findViewById(R.id.tvHotspotCount);

        // Rank
        this.rankView = (TextView) findViewById(R.id.tvRank);

        // Google+
        this.googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // Setup settings panel
        final ArrayList<NamedCount> settingItems = new ArrayList<NamedCount>();
        // The adapter is backed by settingItems; entries are added through settingsAdapter.add in
        // the loop below.
        final SettingsAdapter settingsAdapter
                = new SettingsAdapter(this, settingItems);
        final ListView listView = (ListView)findViewById(R.id.lvSettingsItems);
        listView.setAdapter(settingsAdapter);
        // Matches the tapped row's name against the same string resources used to build the list,
        // so labels and destinations stay paired. A name that matches none of them does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedItem = ((NamedCount) listView.getItemAtPosition(position)).name;
                if (selectedItem.equals(getString(R.string.setting_favourites))) {
                    startActivity(new Intent(MyProfileActivity.this, FavouritesActivity.class));
                    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                } else
                if (selectedItem.equals(getString(R.string.setting_history))) {
                    startActivity(new Intent(MyProfileActivity.this, HistoryActivity.class));
                    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                } else
                if (selectedItem.equals(getString(R.string.settings))) {
                    startActivity(new Intent(MyProfileActivity.this, SettingsActivity.class));
                    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                } else
                if (selectedItem.equals(getString(R.string.setting_about))) {
                    startActivity(new Intent(MyProfileActivity.this, AboutActivity.class));
                    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                } else
                if (selectedItem.equals(getString(R.string.setting_support))) {
                    startActivity(new Intent(MyProfileActivity.this, SupportActivity.class));
                    overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                }
            }
        });
        // Labels and icons are parallel arrays: index i of one pairs with index i of the other.
        // The loop bounds use the label count, so icons must be at least as long and in the same
        // order.
        String[] settingsListItems = new String[] {
                getString(R.string.setting_favourites),
                getString(R.string.setting_history),
                getString(R.string.settings),
                getString(R.string.setting_about),
                getString(R.string.setting_support)
        };
        int[] icons = new int[] {
                R.drawable.ic_favourite_star,
                R.drawable.ic_history,
                R.drawable.ic_settings,
                R.drawable.ic_info,
                R.drawable.ic_support
        };
        for (int i = 0; i < settingsListItems.length; i++) {
            settingsAdapter.add(new NamedCount(settingsListItems[i], icons[i]));
        }

        // Any failure while getting or showing the version is only logged, and the version view
        // keeps its layout text.
        try {
            TextView versionView = (TextView) findViewById(R.id.tvVersion);
            versionView.setText("v." + WifiUtils.getVersionLabel(context));
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        this.scrollView = (ScrollView) findViewById(R.id.svMyProfile);
        ViewTreeObserver vto = this.scrollView.getViewTreeObserver();
        // One-shot listener. After the first layout it scrolls to the top, then removes itself in
        // finally so it runs once even if scrolling throws. Before Jelly Bean the removal method
        // had the older name.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    scrollView.smoothScrollTo(0, 0);
                } catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                } finally {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        MessageUtils.logTagged(TAG, "[onStart]");

        // Connect to Google+
        if (ApiConfig.isLoggedWithGooglePlus(context)) {
            // Connects only when ApiConfig records a Google+ login. A fresh Google+ sign-in
            // connects through signInWithGplus instead.
            this.googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        MessageUtils.logTagged(TAG, "[onStop]");

        // Disconnects only a connected client; a client still connecting is left alone.
        if (this.googleApiClient.isConnected()) {
            this.googleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        MessageUtils.logTagged(TAG, "onActivityResult for requestCode: " + requestCode);
        MessageUtils.logTagged(TAG, "resultCode: " + resultCode);

        // Request codes: 100 create account, 200 sign in, 300 Play Services resolution, 400 edit
        // profile, 500 token consent screen, 600 leaderboard. 700 is the permission request,
        // handled in onRequestPermissionsResult.
        switch (requestCode) {
            // Back from CreateAccountActivity. RESULT_OK carries a login method, 9999 means the
            // account was created and the user is logged in directly, and RESULT_CANCELED is only
            // logged.
            case 100:
                // Requested from account creation
                if (resultCode == RESULT_OK) {
                    // Determine the log in method
                    loginMethod = (ApiConfig.LoginMethod) intent.getSerializableExtra("login_method");

                    // Continue according to the log in method
                    switch (loginMethod) {
                        // Email login: showSignedInView swaps the panels and calls loadProfile
                        // with the stored credentials.
                        case LOGIN_BY_EMAIL:
                            // Perform login steps in this activity

                            // Show me caring and concerned user
                            showSignedInView();

                            break;
                        // Google+ login: signInWithGplus connects, and the flow continues in
                        // onConnected or onConnectionFailed. The just-logged-out flag is lowered
                        // so onConnected does not return early.
                        case LOGIN_BY_GPLUS:
                            // Start Google Plus+ sign in flow
                            signInWithGplus();

                            // Make sure flag is down
                            ApiConfig.setJustLoggedOut(context, false);

                            break;
                    }

                    // Hide the create hotspot tile in the activity calling signing in
                    WifiSettings.setJustLogged(context, true);
                } else if (resultCode == RESULT_CANCELED) {
                    MessageUtils.logTagged(TAG, "Back from CreateAccountActivity - RESULT_CANCELED");
                } else if (resultCode == 9999) {
                    // The 9999 result shows the signed-in view without reading any login_method
                    // extra.
                    MessageUtils.showSnackbar(this, R.id.layoutCreateAccountSection, getString(R.string.account_created));
                    showSignedInView();

                    // Hide the create hotspot tile in the activity calling signing in
                    WifiSettings.setJustLogged(context, true);
                }
                break;
            // Back from SignInActivity. It takes the same login-method paths as request 100, then
            // may finish this activity.
            case 200:
                // Requested from sign in
                if (resultCode == RESULT_OK) {
                    // Determine the log in method
                    loginMethod = (ApiConfig.LoginMethod) intent.getSerializableExtra("login_method");

                    // Continue according to the log in method
                    switch (loginMethod) {
                        case LOGIN_BY_EMAIL:
                            // Perform login steps in this activity

                            // Show me caring and concerned user
                            showSignedInView();

                            break;
                        case LOGIN_BY_GPLUS:
                            // Start Google Plus+ sign in flow
                            signInWithGplus();

                            // Make sure flag is down
                            ApiConfig.setJustLoggedOut(context, false);

                            break;
                    }

                    // Hide the create hotspot tile in the activity calling signing in
                    WifiSettings.setJustLogged(context, true);

                    // Close if opened by a logged out action like adding a bookmark
                    if (intent != null) {
                        // Finishes only when the returned calling_activity is non-empty and equals
                        // the value this activity was started with. For example, both equal to the
                        // same name leads to finish; a returned "" keeps this screen open.
                        if (intent.hasExtra("calling_activity")) {
                            String callingActivity = intent.getStringExtra("calling_activity");
                            if (callingActivity != null && callingActivity.length() > 0) {
                                if (callingActivity.equals(this.callingActivity)) {
                                    finish();
                                }
                            }
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    MessageUtils.logTagged(TAG, "Back from SingInActivity - RESULT_CANCELED");
                }
                break;
            // Result of the Play Services resolution started with 300. On failure the Google+
            // sign-in attempt is dropped. In every case isResolvingError is cleared and the client
            // reconnects unless it is already connecting, so a success leads on to onConnected.
            case 300:
                MessageUtils.logTagged(TAG, "Back from REQUEST_GOOGLE_PLUS_SIGN_IN");

                if (resultCode != RESULT_OK) {
                    signingInWithGplus = false;
                }

                isResolvingError = false;
                if (!googleApiClient.isConnecting()) {
                    googleApiClient.connect();
                }
                break;
            case 400:
                // Result code 1000 from EditProfileActivity is treated as a logout. The
                // just-logged-out flag is raised first because signOutGoogle reconnects the
                // client, and onConnected returns early while that flag is set, so no token fetch
                // follows.
                if (resultCode == 1000) {
                    // Make sure we don't reload profile until we restart
                    ApiConfig.setJustLoggedOut(context, true);

                    // Sign out from Google+ Remove local session
                    signOutGoogle();

                    // Clear local picture
                    clearPicture();

                    // Reset flags
                    WifiSettings.setJustLogged(context, false);
                    // Both stored flags are reset so other screens stop treating the user as
                    // logged in with favourites.
                    WifiSettings.setHasFavourites(context, false);

                    // Show me unsupportive and ready for love user
                    showSignedOutView();
                }
                break;
            // Back from the consent screen that TokenTask starts on UserRecoverableAuthException.
            // On RESULT_OK it retries the token at once if connected. Otherwise it connects, and
            // onConnected repeats the permission check and fetch.
            case 500:
                // Back from the Google token consent screen
                if (resultCode == RESULT_OK) {
                    if (googleApiClient.isConnected()) {
                        fetchToken();
                    } else if (!googleApiClient.isConnecting()) {
                        googleApiClient.connect();
                    }
                }
                break;
            // Nothing is refreshed on return from the leaderboard; onResume still reloads the
            // profile.
            case 600:
                MessageUtils.logTagged(TAG, "Back from Leaderboard");

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 700 is the request code used in checkAccountPermission. An interrupted request delivers
        // empty arrays, so the length check counts that as refused.
        if (requestCode == 700) {
            boolean accepted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

            if (accepted) {
                fetchToken();
            } else {
                MessageUtils.showSnackbar(context, R.id.layoutMyProfile, getString(R.string.permission_missing_get_account_error));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide used when screens are opened from here.
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MessageUtils.logTagged(TAG, "[onPause]");
    }

    @Override
    protected void onResume() {
        super.onResume();

        MessageUtils.logTagged(TAG, "[onResume]");

        // Runs on every return to this screen, including from child activities, so a logged-in
        // profile and its stats are refetched each time.
        if (ApiConfig.isLoggedIn(context)) {
            showSignedInView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_account, menu);

        // Returning true shows the inflated menu. onOptionsItemSelected just defers to the
        // superclass, and the back arrow is handled by the toolbar listener.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps panels with fades (1000 ms out, 500 ms in) and then loads the profile from the server.
     * The create-account panel is set GONE straight after its fade starts.
     */
    private void showSignedInView() {
        // Hide create account section and show profile instead
        AnimationHelper.fadeOutViews(1000, new View[]{this.createAccountSection});
        this.createAccountSection.setVisibility(View.GONE);
        AnimationHelper.fadeInViews(500, new View[]{this.profileSection});

        // Load the saved profile
        loadProfile();
    }

    @Override
    public void onConnected(Bundle bundle) {
        MessageUtils.logTagged(TAG, "++ onConnected()");

        // Skip while the user has just logged out
        if (ApiConfig.hasJustLoggedOut(context)) {
            return;
        }

        // Clear flag
        signingInWithGplus = false;

        if (!ApiConfig.isLoggedWithGooglePlus(context)) {
            // Show Snackbar about signed in
            MessageUtils.showSnackbar(this, R.id.layoutMyProfile, getString(R.string.signed_in_to_google_plus));
        }

        // Avoid intro screens next time the app starts
        SharedPreferences sp = getSharedPreferences("default", Context.MODE_PRIVATE);
        sp.edit().putBoolean("never_signed_in", false).apply();

        checkAccountPermission();
    }

    /**
     * Runs TokenTask. Its callback fires on the main thread through onPostExecute. A non-empty
     * token fades in the profile, loads the Google+ person and the server stats, and records the
     * Google+ login; null or "" only shows a snackbar.
     */
    private void fetchToken() {
        TokenTask task = new TokenTask(new TextCallback() {
            @Override
            public void onTextResult(String token) {
                MessageUtils.logMessage("========== token ready");

                if (token != null && token.length() > 0) {
                    // Show profile view
                    AnimationHelper.fadeOutViews(500, new View[]{createAccountSection});
                    createAccountSection.setVisibility(View.GONE);
                    AnimationHelper.fadeInViews(800, new View[]{profileSection});

                    // Load profile
                    loadGooglePlusProfile();

                    // Load stats
                    loadStats();

                    // Set logged in flag
                    ApiConfig.setLoggedWithGooglePlus(context, true);
                } else {
                    MessageUtils.showSnackbar(context, R.id.layoutMyProfile, "Can't log in right now.");
                }
            }
        });
        task.execute();
    }

    /**
     * permission here is true when GET_ACCOUNTS is NOT granted. In that case a request with code
     * 700 is made and onRequestPermissionsResult calls fetchToken if it is granted; otherwise the
     * token is fetched directly.
     */
    private void checkAccountPermission() {
        // Only continue with account operations with permissions
        boolean permission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED;
        if (permission) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.GET_ACCOUNTS"},
                    700);
        } else {
            // Execute with desired results
            fetchToken();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        MessageUtils.logTagged(TAG, "onConnectionSuspended()");

        // Attempt to reconnect
        this.googleApiClient.connect();
    }

    /**
     * Sends the stored email and access token through PairRequestTask and handles only a 200
     * status; any other status is ignored without a message. content.fullname, picture_url and
     * country_code are required, and a missing one throws into the outer catch, skipping
     * everything after it, stats included.
     */
    private void loadProfile() {
        // Load the profile from the server
        final String email = ApiConfig.getEmail(context);
        String password = ApiConfig.getAccessToken(context);
        PairRequestTask task = new PairRequestTask(new TextListener() {
            @Override
            public void onText(String responseString) {
                MessageUtils.logTagged(TAG, "Response: " + responseString);

                try {
                    switch (ApiConfig.getStatusCode(responseString)) {
                        // Only this case is handled; the switch has no default.
                        case HttpURLConnection.HTTP_OK: // 200
                            // Get user object
                            JSONObject responseObject = new JSONObject(responseString);
                            String fullName = responseObject.getJSONObject("content").getString("fullname");

                            // Set name
                            TextView name = (TextView) findViewById(R.id.tvProfileName);
                            name.setText(fullName);

                            // Set profile picture
                            String pictureUrl = responseObject.getJSONObject("content").getString("picture_url");
                            // Also hides the loading overlay when the picture finishes or fails.
                            loadProfilePicture(pictureUrl, profilePicture);

                            // Get user country code
                            String countryCode = responseObject.getJSONObject("content").getString("country_code");

                            // Save details to preferences
                            ApiConfig.saveUserDetails(context, fullName, email, countryCode);
                            ApiConfig.saveProfileImageUrl(context, pictureUrl);

                            // save plus picture if found
                            if (!responseObject.getJSONObject("content").isNull("social_profiles")) {
                                String pictureUrlPlus = responseObject.getJSONObject("content")
                                        .getJSONObject("social_profiles")
                                        .getJSONObject("google")
                                        .getString("picture");
                                ApiConfig.saveGooglePlusUrl(context, pictureUrlPlus);
                            }

                            // Points and rank are parsed in separate try blocks, so a missing
                            // points object still lets the rank show, and the reverse.
                            if (!responseObject.getJSONObject("content").isNull("stats")) {
                                // Get points or points so far & global ranking
                                try {
                                    globalPoints = responseObject.getJSONObject("content").getJSONObject("stats")
                                            .getJSONObject("points").getInt("global");

                                    if (hotspotCountView != null) {
                                        hotspotCountView.setText("" + globalPoints);
                                    }

                                    // Get list of countries
                                    Iterator<String> keys = responseObject
                                            .getJSONObject("content")
                                            .getJSONObject("stats")
                                            .getJSONObject("points")
                                            .keys();

                                    // Cleared before refilling, because onResume reloads each time
                                    // and would otherwise add the same keys again.
                                    countryList.clear();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        countryList.add(key);
                                    }
                                    // The list holds every key of the points object, "global"
                                    // included, in reverse order of iteration. For example, keys
                                    // read as global, GB, FR become FR, GB, global.
                                    Collections.reverse(countryList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    globalRank = responseObject.getJSONObject("content")
                                            .getJSONObject("stats")
                                            .getJSONObject("rankings")
                                            .getInt("global");

                                    if (rankView != null) {
                                        rankView.setText("#"
                                                + globalRank);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        task.execute(email, password);
    }

    /**
     * Same request and stats parsing as loadProfile, without the name, picture and country steps.
     * It is used after a Google+ token, where loadGooglePlusProfile supplies those instead.
     */
    private void loadStats() {
        String email = ApiConfig.getEmail(context);
        String password = ApiConfig.getAccessToken(context);
        PairRequestTask task = new PairRequestTask(new TextListener() {
            @Override
            public void onText(String responseString) {
                MessageUtils.logTagged(TAG, "Response: " + responseString);

                try {
                    switch (ApiConfig.getStatusCode(responseString)) {
                        case HttpURLConnection.HTTP_OK: // 200
                            // Get user object
                            JSONObject responseObject = new JSONObject(responseString);

                            if (!responseObject.getJSONObject("content").isNull("stats")) {
                                // Get points or points so far & global ranking
                                try {
                                    globalPoints = responseObject.getJSONObject("content").getJSONObject("stats")
                                            .getJSONObject("points").getInt("global");

                                    if (hotspotCountView != null) {
                                        hotspotCountView.setText("" + globalPoints);
                                    }

                                    // Get list of countries
                                    Iterator<String> keys = responseObject
                                            .getJSONObject("content")
                                            .getJSONObject("stats")
                                            .getJSONObject("points")
                                            .keys();

                                    countryList.clear();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        countryList.add(key);
                                    }
                                    Collections.reverse(countryList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    globalRank = responseObject.getJSONObject("content").getJSONObject("stats")
                                            .getJSONObject("rankings").getInt("global");

                                    if (rankView != null) {
                                        rankView.setText("#"
                                                + globalRank);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        task.execute(email, password);
    }

    /**
     * Reads the current Google+ person and account name from the connected client. It shows the
     * name, saves name, account name, stored country code and a resized photo URL, then loads the
     * picture. Any exception along the way is only printed.
     */
    private void loadGooglePlusProfile() {
        try {
            if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                String personName = currentPerson.getDisplayName();
                String personPhotoUrl = currentPerson.getImage().getUrl();
                currentPerson.getId();

                String accountName = Plus.AccountApi.getAccountName(googleApiClient);

                // Set name
                TextView name = (TextView) findViewById(R.id.tvProfileName);
                name.setText(personName);

                // Get profile picture and scale down for performance
                String urlText = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + "150";
                urlText = WifiUtils.withThumbnailSize(urlText);

                // Grab coutry code
                String countryCode = ApiConfig.getCountryCode(context);

                // Save details to preferences
                ApiConfig.saveProfileImageUrl(context, urlText);
                // The account name is saved in the slot where loadProfile stores the email, and
                // the country code is the one already stored, since Google+ supplies none here.
                ApiConfig.saveUserDetails(context, personName, accountName, countryCode);
                ApiConfig.setLoggedWithGooglePlus(context, true);
                ApiConfig.saveGooglePlusUrl(context, urlText);

                loadProfilePicture(urlText, this.profilePicture);
            } else {
                MessageUtils.showSnackbar(context, R.id.layoutMyProfile, "No person info available");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay and hides the image while loading. A null URL or the "no_picture" marker
     * goes straight to the default person icon. Otherwise Picasso fits the image and applies
     * CircleTransform(110, true), and both success and error hide the overlay; an error also shows
     * the default icon.
     */
    private void loadProfilePicture(String pictureUrl, final ImageView imageView) {
        this.pictureLoadingLayout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        imageView.setBackgroundResource(0);

        // "no_picture" is the marker stored by clearPicture, so a signed-out profile never
        // attempts a download.
        if (pictureUrl != null && !pictureUrl.equals("no_picture")) {
            int diam = 110;
            Picasso pic = Picasso.with(this);
            // Turns off Picasso's debug corner markers on the loaded image.
            pic.setIndicatorsEnabled(false);
            pic.load(pictureUrl)
                    .fit()
                    .transform(new CircleTransform(diam, true))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setVisibility(View.VISIBLE);
                            pictureLoadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            imageView.setBackgroundResource(R.drawable.ic_person_white_48dp);
                            imageView.setVisibility(View.VISIBLE);
                            pictureLoadingLayout.setVisibility(View.GONE);
                        }
                    });
        } else {
            imageView.setBackgroundResource(R.drawable.ic_person_white_48dp);
            imageView.setVisibility(View.VISIBLE);
            this.pictureLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        MessageUtils.logTagged(TAG, "onConnectionFailed()");

        if (!result.hasResolution() && !isFinishing()) {
            // Show the localized error dialog
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else {
            if (!isResolvingError) {
                this.connectionResult = result;

                if (signingInWithGplus) {
                    resolveSignInError();
                }
            }
        }
    }

    /**
     * Marks the sign-in as active before connecting, so a connection failure is resolved rather
     * than just stored. An already connected client gets no further call here.
     */
    private void signInWithGplus() {
        MessageUtils.logTagged(TAG, "SignInWithGplus()");

        signingInWithGplus = true;

        if (!this.googleApiClient.isConnected()) {
            this.googleApiClient.connect();
        }
    }

    // Sign out and disconnect
    private void signOutGoogle() {
        // Clears the session and the Google+ flag. Then, only for a connected client, it clears
        // the default account and disconnects and reconnects; the reconnect calls onConnected,
        // which returns early only while the just-logged-out flag is set.
        clearLocalSession();

        // Update saved details
        ApiConfig.setLoggedWithGooglePlus(context, false);

        // Clear the default account, then disconnect and reconnect
        if (this.googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(this.googleApiClient);
            this.googleApiClient.disconnect();
            this.googleApiClient.connect();
        }
    }

    /**
     * Stores the "no_picture" marker that loadProfilePicture reads as no image, after resetting
     * the session again.
     */
    private void clearPicture() {
        clearLocalSession();

        // Update saved details
        ApiConfig.saveProfileImageUrl(context, "no_picture");
    }

    // Reverse sign in side effects
    private void showSignedOutView() {
        // The panels are swapped only after the profile fade-out completes, inside the callback,
        // so the two sections never show together. The snackbar is anchored to the profile
        // section.
        AnimationHelper.fadeOutViewsWithCallback(500, new View[]{this.profileSection}, new CompletionListener() {
            @Override
            public void onComplete() {
                profileSection.setVisibility(View.GONE);
                createAccountSection.setVisibility(View.VISIBLE);
                profilePicture.setBackgroundResource(0);
                AnimationHelper.fadeInViews(500, new View[]{createAccountSection});

                // Inform user
                MessageUtils.showSnackbar(context, R.id.layoutProfileSection, getString(R.string.status_signed_out));
            }
        });
    }

    /**
     * Starts the stored resolution only if it exists and still has one; the outcome returns as
     * request 300.
     */
    private void resolveSignInError() {
        MessageUtils.logTagged(TAG, "resolveSignInError()");

        if (this.connectionResult != null && this.connectionResult.hasResolution()) {
            try {
                isResolvingError = true;
                // The flag is raised before the call so a failure reported meanwhile does not
                // start a second resolution.
                this.connectionResult.startResolutionForResult(this, 300);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                isResolvingError = false;
                this.googleApiClient.connect();
            }
        }
    }

    /**
     * Resets both static tokens (Google to null, server to ""), writes an empty access token, then
     * clears it, and lowers the Google+ flag.
     */
    private void clearLocalSession() {
        googleToken = null;
        serverToken = "";
        ApiConfig.saveAccessToken(context, "");
        ApiConfig.clearAccessToken(context);
        ApiConfig.setLoggedWithGooglePlus(context, false);
    }

    /**
     * Runs on TokenTask's worker thread, since it does network I/O. When already logged in, it
     * returns the stored access token without calling the server. Otherwise it POSTs the Google
     * token to base URL + "auth/google/" and reads the server token from the response; any
     * exception left over is only logged, and whatever serverToken holds then is returned, often
     * null.
     */
    private String fetchServerToken(String googleToken) {
        String serverToken = null;

        // Return saved token if we already have one
        if (ApiConfig.isLoggedIn(context)) {
            return ApiConfig.getAccessToken(context);
        }

        // Default behaviour
        try {
            JSONObject responseObject = null;
            try {
                // Ask the server for a token
                JSONObject requestObject = new JSONObject();
                requestObject.put("access_token", googleToken);
                // Each request failure is printed and leaves responseObject null. The null then
                // ends in the outer catch, and null is returned.
                responseObject = ApiClient.sendRequest(ApiConfig.getBaseUrl() + "auth/google/", "POST", requestObject, googleToken, false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ResponseException e) {
                e.printStackTrace();
            } catch (ApiClient.RequestException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Recover the token from the response
                if (responseObject != null && responseObject.has("key")) {
                    // Lookup order: top-level "key", then content.googleToken.key, then
                    // content.token.key. For example, {"key":"abc"} yields "abc", and
                    // {"content":{"token":{"key":"abc"}}} yields "abc" as well.
                    serverToken = responseObject.getString("key");
                }
                if (serverToken == null) {
                    if (responseObject.getJSONObject("content").has("googleToken")) {
                        serverToken = responseObject.getJSONObject("content").getJSONObject("googleToken").getString("key");
                    } else {
                        serverToken = responseObject.getJSONObject("content").getJSONObject("token").getString("key");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return serverToken;
    }

    // Get the Google+ token, we then need to ask our server for a token
    private class TokenTask extends AsyncTask<Void, Void, String> {
        private TextCallback callback;

        public TokenTask(TextCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestGoogleToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            deliverToken(token);
        }

        /**
         * Starts by resetting googleToken, then asks GoogleAuthUtil for an "oauth2:" token for the
         * client's account. Every caught failure is logged and leaves googleToken null. A
         * recoverable one also opens its consent screen with request code 500, whose RESULT_OK
         * triggers a retry.
         */
        protected String requestGoogleToken(Void... params) {
            googleToken = null;
            try {
                String scope = "oauth2:" + Plus.SCOPE_PLUS_LOGIN;
                String accountName = Plus.AccountApi
                        .getAccountName(googleApiClient);

                googleToken = GoogleAuthUtil.getToken(context, accountName, scope);

            } catch (IOException e) {
                MessageUtils.logInfo(TAG, e.toString());
            } catch (UserRecoverableAuthException e) {
                // Let the user recover
                MessageUtils.logInfo(TAG, e.toString());

                Intent recover = e.getIntent();
                ((Activity)context).startActivityForResult(recover, 500);
            } catch (GoogleAuthException e) {
                // Unrecoverable failure
                MessageUtils.logInfo(TAG, e.toString());
            } catch (IllegalStateException e) {
                MessageUtils.logInfo(TAG, "Is the client not connected? Exception: " + e.getMessage());
            }

            // Now ask server for a token with the token we have from Google+
            serverToken = fetchServerToken(googleToken);
            // Whatever came back is stored as the access token, null or empty included.
            ApiConfig.saveAccessToken(context, serverToken);

            // The Google token is returned, not the server token, and only when a server token
            // was obtained as well.
            return (serverToken != null && serverToken.length() > 0) ? googleToken : null;
        }

        /**
         * Called from onPostExecute, so the callback runs on the main thread and may touch views.
         */
        protected void deliverToken(String token) {
            this.callback.onTextResult(token);
        }
    }
}
