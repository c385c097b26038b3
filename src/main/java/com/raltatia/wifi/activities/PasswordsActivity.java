package com.raltatia.wifi.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;
import com.raltatia.wifi.MyApplication;
import com.raltatia.wifi.R;
import com.raltatia.wifi.adapters.PasswordListAdapter;
import com.raltatia.wifi.tasks.WifiInfoTask;
import com.raltatia.wifi.tasks.HotspotPasswordTask;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.Details;
import com.raltatia.wifi.models.Suggestion;
import com.raltatia.wifi.models.config.PasswordUsedEvent;
import com.raltatia.wifi.models.config.ScanResultHolder;
import com.raltatia.wifi.models.config.WifiConfigAccessor;
import com.raltatia.wifi.models.realm.RealmString;
import com.raltatia.wifi.models.realm.WifiObject;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.utils.AnimationHelper;
import com.raltatia.wifi.utils.DialogHelper;
import com.raltatia.wifi.utils.WifiUtils;
import com.raltatia.wifi.utils.MessageUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordsActivity extends AppCompatActivity {

    public static final String TAG = PasswordsActivity.class.getSimpleName();

    private Context context;
    private List<Suggestion> passwords = new ArrayList<>();
    private Button addButton;
    private EditText passwordField;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RelativeLayout infoLayout;

    private String id;
    private String ssid;
    private String bssid;
    private String name;
    private String passwordsJson;
    private boolean inRange;
    private Realm realm;
    private WifiManager wifiManager;
    private PasswordsActivity.WifiStateReceiver receiver = new PasswordsActivity.WifiStateReceiver();
    private Hotspot2 currentNetwork;

    private String pendingPassword;
    private String lastPassword;
    private boolean awaitingConnection;
    private boolean connectPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwords);
        MessageUtils.logTagged(TAG, "[onCreate]");
        context = this;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        realm = Realm.getDefaultInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPasswords);
        toolbar.setTitle(R.string.title_activity_passwords);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
                finish();
                overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
            }
        });
        passwordField = (EditText) findViewById(R.id.etPassword);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s != null) && (s.length() > 0)) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Assigned after the text watcher is installed. This works because the watcher only fires
        // on edits, which can only happen once onCreate has returned.
        addButton = (Button) findViewById(R.id.btAddPassword);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String element = passwordField.getText().toString();
                WifiUtils.hideKeyboard(PasswordsActivity.this);
                // Checked again here because the button can still be clicked with empty text if it
                // was enabled by the watcher.
                if ((element != null) && (!element.isEmpty())) {
                    // Disabled until the server reply arrives, so a second submission cannot start
                    // while one is in flight. The reply re-enables it whatever the status.
                    addButton.setEnabled(false);
                    addPassword(element);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    MessageUtils.showSnackbar(
                            context,
                            R.id.rootPasswordActivity,
                            getString(R.string.password_cannot_be_empty)
                    );
                }
            }
        });
        WifiUtils.hideKeyboard(this);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("id")) {
                id = intent.getStringExtra("id");
            }
            if (intent.hasExtra("name")) {
                name = intent.getStringExtra("name");
            }
            if (intent.hasExtra("ssid")) {
                ssid = intent.getStringExtra("ssid");
            }
            if (intent.hasExtra("bssid")) {
                bssid = intent.getStringExtra("bssid");
            }
            if (intent.hasExtra("passwords")) {
                passwordsJson = intent.getStringExtra("passwords");
            }
            if (intent.hasExtra("in_range")) {
                inRange = intent.getBooleanExtra("in_range", false);
            }
            // Runs even when no "passwords" extra was given; a null input yields an empty list, so
            // passwords is never null after this.
            passwords = parsePasswords(passwordsJson);
        }
        infoLayout = (RelativeLayout) findViewById(R.id.rlPasswordInfo);
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootPasswordActivity);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, and passwords may later be replaced by
                // updateFromResponse. The info panel is only toggled while the list is empty.
                if (passwords.size() == 0) {
                    // A large gap between the window and the layout means the soft keyboard is shown
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    // The threshold is in raw pixels, not density-independent units. For example,
                    // a 1920 px root with a 1200 px layout gives a 720 px gap, so the info panel
                    // fades out.
                    if (heightDiff > 300) {
                        AnimationHelper.fadeOut(infoLayout, context);
                    } else {
                        AnimationHelper.fadeIn(infoLayout, context);
                    }
                } else {
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
        // Matches on both SSID and BSSID. When several rows match, the first result is used; with
        // no match, the network is built from the extras, so it can still be fetched and reported.
        RealmResults book = realm.where(WifiObject.class)
                .equalTo("ssid.value", ssid)
                .equalTo("bssid.value", bssid)
                .findAll();
        if (book.size() > 0) {
            currentNetwork = WifiUtils.toWifiNetwork((WifiObject) book.first());
        } else {
            currentNetwork = new Hotspot2();
            currentNetwork.setId(id);
            currentNetwork.setSsid(ssid);
            currentNetwork.setBssid(bssid);
        }
        recyclerView = (RecyclerView) findViewById(R.id.rvPasswordList);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the passwords list built above. updateFromResponse later hands it the
        // replacement list explicitly.
        adapter = new PasswordListAdapter(this, passwords, id, inRange);
        recyclerView.setAdapter(adapter);
        if ((passwords != null) && (passwords.size() > 0)) {
            AnimationHelper.fadeIn(recyclerView, context);
            infoLayout.setVisibility(View.GONE);
        }
        TextView tvOptOutLink = (TextView) findViewById(R.id.tvOptOutLink);
        tvOptOutLink.setText(Html.fromHtml(getString(R.string.opt_out_link)));
        tvOptOutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure building or launching the email chooser is logged and the tap does
                // nothing further.
                try {
                    String body = buildSupportBody(getString(R.string.opt_out_body));
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                            "info@company.example"
                    });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.opt_out_subject));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(emailIntent, ""));
                } catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                }
            }
        });
        // progressBar is only touched by click handlers and task callbacks, which run after
        // onCreate finishes assigning it here.
        progressBar = (ProgressBar) findViewById(R.id.pbPasswordAction);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The body is the caption, blank lines, then SSID, venue name, hotspot id, app version label
     * and user name. Unset fields appear as "null".
     */
    private String buildSupportBody(String caption) {
        StringBuilder builder = new StringBuilder();
        builder.append(caption);
        builder.append("\n\n\n\n");
        builder.append(getString(R.string.support_info_for_wifimapper_team));
        builder.append("\nSSID: ").append(ssid);
        builder.append("\nVenue: ").append(name);
        builder.append("\nID: ").append(id);
        builder.append("\nWM version: ").append(WifiUtils.getVersionLabel(context));
        builder.append("\nUser: ").append(ApiConfig.getFullname(context));
        return builder.toString();
    }

    @Override
    public void onBackPressed() {
        saveResult();
        finish();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver and the event bus subscription
        // are live only while the activity is in the foreground.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        // Registered on every resume and removed on every pause; registering here without the
        // matching unregister would leak the receiver.
        registerReceiver(receiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    /**
     * Returns a result only when a password list is known. The list may have been refreshed from
     * the server after an add, so the caller receives the newest copy.
     */
    private void saveResult() {
        if (passwordsJson != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("passwords", passwordsJson);
            setResult(RESULT_OK, returnIntent);
        }
    }

    private void addPassword(String password) {
        if ((password != null) && (!password.isEmpty())) {
            Details details = new Details();
            details.setAction("wm.action.hotspot_password.add");
            details.setAccessToken(ApiConfig.getAccessToken(context));
            details.setHotspotId(id);
            details.setPassword(password);
            new HotspotPasswordTask(details, new TextListener() {
                @Override
                public void onText(String result) {
                    MessageUtils.logTagged(TAG, "Server responded with: " + result);
                    addButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    int status = ApiConfig.getStatusCode(result);
                    switch (status) {
                        // Only HTTP 201 Created counts as success; every other code, including
                        // other 2xx codes, goes to showError.
                        case 201:
                            onPasswordAdded();
                            break;
                        default:
                            showError(result);
                            break;
                    }
                }
            }).execute();
        }
    }

    private List<Suggestion> parsePasswords(String result) {
        List<Suggestion> items = new ArrayList<>();
        if (result != null) {
            try {
                JSONArray passwordsArr = new JSONArray(result);
                if (passwordsArr != null) {
                    // Replaces passwordsJson with the re-serialized array. It changes only when
                    // the input parses as a JSON array; otherwise the old value stays and an empty
                    // list is returned.
                    passwordsJson = passwordsArr.toString();
                    // If one element fails to convert, the loop stops at that element. The items
                    // already added are still returned.
                    for (int i = 0; i < passwordsArr.length(); i++) {
                        JSONObject obj = passwordsArr.getJSONObject(i);
                        Suggestion suggestion = new Suggestion(obj);
                        items.add(suggestion);
                    }
                }
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }
        return items;
    }

    /**
     * Reloads the hotspot after a successful add, stores it in Realm, refreshes the password list
     * from the same response, and records that a password was added.
     */
    private void fetchWifiObject() {
        URL url = currentNetwork.buildHotspotUrl();
        WifiInfoTask task = new WifiInfoTask(context, url, new TextListener() {
            @Override
            public void onText(String result) {
                MessageUtils.logTagged(TAG, "Server response: " + result);
                try {
                    WifiObject wifiObject = parseWifiObject(result);
                    // The write runs between the transaction calls on either side of it; the list
                    // refresh happens only after that.
                    realm.beginTransaction();
                    WifiObject realmObject = realm.copyToRealmOrUpdate(wifiObject);
                    realm.commitTransaction();
                    updateFromResponse(result);
                    WifiSettings.setPasswordAdded(context, true);
                    ((MyApplication) getApplication()).addRefreshKey(bssid);
                } catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                }
            }
        });
        task.execute();
    }

    /**
     * Never returns null. Any parse failure or empty input yields a new, empty WifiObject.
     */
    private WifiObject parseWifiObject(String result) {
        WifiObject model;
        if (result != null && result.length() != 0) {
            // The response's "content" object is wrapped in a one-element array so it can be
            // parsed as a List of WifiObject. If "content" is missing, the array is empty and the
            // fallback object is returned.
            JSONArray contentArray = new JSONArray();
            try {
                JSONObject jsonObject = new JSONObject(result);
                contentArray.put(jsonObject.getJSONObject("content"));
            } catch (JSONException e) {
                MessageUtils.logError(TAG, e);
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
            Type listType = new TypeToken<RealmList<RealmString>>() {
            }.getType();
            Gson jsonConverter = new GsonBuilder()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                            // Fields declared by io.realm.RealmObject are skipped, so Gson never
                            // tries to build them.
                            return fieldAttributes.getDeclaringClass().equals(RealmObject.class);
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> aClass) {
                            return false;
                        }
                    })
                    // String lists arrive as plain JSON string arrays
                    .registerTypeAdapter(listType, new TypeAdapter<RealmList<RealmString>>() {
                        @Override
                        public void write(JsonWriter out, RealmList<RealmString> list) {
                        }

                        @Override
                        public RealmList<RealmString> read(JsonReader in) throws IOException {
                            RealmList<RealmString> list = new RealmList<>();
                            // Expects a plain array of strings, for example ["a","b"] becoming two
                            // RealmString entries. A nested object or number in the array throws
                            // and falls through to the fallback.
                            in.beginArray();
                            while (in.hasNext()) {
                                String item = in.nextString();
                                list.add(new RealmString(item));
                            }
                            in.endArray();
                            return list;
                        }
                    }).create();
            try {
                Type source = new TypeToken<List<WifiObject>>() {
                }.getType();
                List<WifiObject> wifiList = jsonConverter.fromJson(contentArray.toString(), source);
                // Only the first element is used; with the one-element wrapping above, that is the
                // content object.
                if (wifiList != null && wifiList.size() > 0) {
                    return wifiList.get(0);
                }
            } catch (JsonSyntaxException e) {
                MessageUtils.logError(TAG, e);
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
            model = new WifiObject();
        } else {
            MessageUtils.logTagged(TAG, "Can't create WifiObject list. Input JSONArray is null or empty");
            model = new WifiObject();
        }
        return model;
    }

    private void updateFromResponse(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            JSONObject content = obj.getJSONObject("content");
            // Throws if "content" or "passwords" is missing, in which case the list, adapter and
            // passwordsJson all stay as they were.
            JSONArray items = content.getJSONArray("passwords");
            passwordsJson = items.toString();
            passwords = parsePasswords(passwordsJson);
            ((PasswordListAdapter) adapter).updateItems(passwords);
            // An empty refreshed list leaves the visibility of the list and the info panel as it
            // was.
            if ((passwords != null) && (passwords.size() > 0)) {
                AnimationHelper.fadeIn(recyclerView, context);
                infoLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            MessageUtils.logError(TAG, e);
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
    }

    private void onPasswordAdded() {
        try {
            MessageUtils.showSnackbar(
                    context,
                    R.id.rootPasswordActivity,
                    "Thanks " + ApiConfig.getFullname(context) + " for contribution. Your password has been added!"
            );
            WifiUtils.hideKeyboard(this);
            passwordField.setText("");
            fetchWifiObject();
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
    }

    private void showError(String result) {
        // An empty or null reply means no usable server response, so a generic retry-later message
        // is shown.
        if ((result == null) || (result.isEmpty())) {
            MessageUtils.showSnackbar(
                    context,
                    R.id.rootPasswordActivity,
                    getString(R.string.error_submitting_password_try_again_later)
            );
        } else {
            MessageUtils.logTagged(TAG, result);
            String status = ApiConfig.getStatus(result);
            // A null status becomes an empty string so the switch cannot throw. The match is
            // case-insensitive through uppercasing.
            status = (status != null) ? status.toUpperCase() : "";
            switch (status) {
                case "UNAUTHORIZED":
                    MessageUtils.showSnackbar(
                            context,
                            R.id.rootPasswordActivity,
                            getString(R.string.login_first)
                    );
                    break;
                // Any other status is shown in its uppercased form as the message, which may be an
                // empty string.
                default:
                    MessageUtils.showSnackbar(
                            context,
                            R.id.rootPasswordActivity,
                            status
                    );
            }
        }
    }

    private void handleDetailedState(NetworkInfo.DetailedState aState) {
        try {
            // SCANNING and null states are ignored; all other states except CONNECTED only log.
            if (aState != null && aState != NetworkInfo.DetailedState.SCANNING) {
                if (aState == NetworkInfo.DetailedState.CONNECTING) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.CONNECTING");
                } else if (aState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.OBTAINING_IPADDR");
                } else if (aState == NetworkInfo.DetailedState.CONNECTED) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.CONNECTED");
                    // Both flags must be set. A CONNECTED broadcast for a network joined without a
                    // password from this screen, or before the supplicant completed, reports
                    // nothing.
                    if ((connectPending) && (awaitingConnection)) {
                        Hotspot2 userNetwork = new Hotspot2(wifiManager);
                        // Compares SSIDs only, so any BSSID of the same network name counts as a
                        // match. Both flags are cleared before reporting, so repeated CONNECTED
                        // broadcasts report success once.
                        if (userNetwork.getSsid().equals(currentNetwork.getSsid())) {
                            connectPending = false;
                            awaitingConnection = false;
                            WifiUtils.reportConnectionSuccess(context, currentNetwork, pendingPassword);
                            ((PasswordListAdapter) adapter).stopAtFinalFrame();
                        }
                    }
                } else if (aState == NetworkInfo.DetailedState.DISCONNECTING) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.DISCONNECTING");
                } else if (aState == NetworkInfo.DetailedState.DISCONNECTED) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.DISCONNECTED");
                } else if (aState == NetworkInfo.DetailedState.FAILED) {
                    MessageUtils.logTagged(TAG, "[--]     aState == DetailedState.FAILED");
                }
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
    }

    @Subscribe
    public void OnPasswordUsed(PasswordUsedEvent event) {
        // pendingPassword holds the password's id, which is the value later sent with the success
        // or failure report. lastPassword holds the password text.
        pendingPassword = event.getPasswordId();
        lastPassword = event.getPassword();
        awaitingConnection = true;
    }

    @Subscribe
    public void OnConnectingWithPassword(ScanResultHolder event) {
        // Marks an attempt as pending without updating pendingPassword, so a report that follows
        // uses whatever id was stored last.
        awaitingConnection = true;
    }

    @Subscribe
    public void OnUnableToConfigureWifi(WifiConfigAccessor event) {
        WifiConfiguration config = event.getConfig();
        // A null config logs as "null" rather than a network id; the dialog and animation stop
        // happen either way.
        MessageUtils.logTagged(TAG, "OnUnableToConfigureWifi: " + ((config != null) ? config.networkId : config));
        DialogHelper.showWifiConfigError((Context) this);
        ((PasswordListAdapter) adapter).stopAnimation();
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        private final String tag = WifiStateReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MessageUtils.logTagged(tag, "[--] [onReceive] Action: " + action);
            if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
                // The detailed state computed from the supplicant extra is not kept or passed on;
                // only the STATE_CHANGE branch below drives handleDetailedState.
                WifiInfo.getDetailedStateOf((SupplicantState) intent.getParcelableExtra("connected"));
            } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                handleDetailedState(detailedState);
            } else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
                MessageUtils.logTagged(tag, "[--] >> SUPPLICANT_STATE_CHANGED_ACTION");
                SupplicantState supl_state = (SupplicantState) intent.getParcelableExtra("newState");
                switch (supl_state) {
                    case ASSOCIATED:
                        MessageUtils.logTagged(tag, "[--] ASSOCIATED");
                        break;
                    case ASSOCIATING:
                        MessageUtils.logTagged(tag, "[--] ASSOCIATING");
                        break;
                    case COMPLETED:
                        MessageUtils.logTagged(tag, "[--] Completed");
                        // Sets the first of the two flags checked on CONNECTED. A connection
                        // counts as a success only when the supplicant has reached COMPLETED and a
                        // password-use event has set awaitingConnection.
                        connectPending = true;
                        break;
                    case DISCONNECTED:
                        MessageUtils.logTagged(tag, "[--] Disconnected");
                        break;
                    case DORMANT:
                        MessageUtils.logTagged(tag, "[--] DORMANT");
                        break;
                    case FOUR_WAY_HANDSHAKE:
                        MessageUtils.logTagged(tag, "[--] FOUR_WAY_HANDSHAKE");
                        break;
                    case GROUP_HANDSHAKE:
                        MessageUtils.logTagged(tag, "[--] GROUP_HANDSHAKE");
                        break;
                    case INACTIVE:
                        MessageUtils.logTagged(tag, "[--] INACTIVE");
                        break;
                    case INVALID:
                        MessageUtils.logTagged(tag, "[--] INVALID");
                        break;
                    case SCANNING:
                        MessageUtils.logTagged(tag, "[--] SCANNING");
                        break;
                    case UNINITIALIZED:
                        MessageUtils.logTagged(tag, "[--] UNINITIALIZED");
                        break;
                    default:
                        MessageUtils.logTagged(tag, "[--] Unknown");
                }
                int supl_error = intent.getIntExtra("supplicantError", -1);
                // A supplicantError of 1 matches WifiManager.ERROR_AUTHENTICATING. Any other
                // value, including the -1 default when the extra is absent, is ignored.
                if (supl_error == 1) {
                    MessageUtils.logTagged(tag, "[--] ERROR_AUTHENTICATING!");
                    MessageUtils.logTagged(tag, "[--] Tried to connect to " + currentNetwork.getSsid());
                    MessageUtils.showToast(context, getString(R.string.error_authenticating));
                    // Failure is reported and the list animation reset only while a password
                    // attempt is pending. The toast above is shown on every authentication error.
                    if (awaitingConnection) {
                        awaitingConnection = false;
                        WifiUtils.reportConnectionFailure(PasswordsActivity.this.context, currentNetwork, pendingPassword);
                        ((PasswordListAdapter) adapter).stopAtFirstFrame();
                        // The config error dialog appears only when the stored last network id is
                        // -1. Otherwise the failure report and animation reset are the whole
                        // response.
                        if (WifiSettings.getLastNetworkId(context) == -1) {
                            DialogHelper.showWifiConfigError((Context) PasswordsActivity.this.context);
                        }
                    }
                }
            }
        }
    }
}
