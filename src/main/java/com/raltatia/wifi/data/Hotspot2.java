/*
 * Models one Wi-Fi hotspot as the app sees it, gathering data from the live connection, scan
 * results, local database rows, server JSON and intent bundles into one mutable object. The
 * loaders fill the fields. putExtras writes them back under the same keys that loadFromBundle
 * reads, so an instance can be rebuilt on another screen. The connect methods first try to
 * re-enable a configured network with the same SSID. Failing that, they add an open network
 * directly, or build a WEP or WPA configuration from a typed or stored password and hand it to
 * WifiManager, posting EventBus events when steps fail. The WifiManager, cached Resources, device
 * location, listener list and connect2's password field are static and shared by every instance.
 */
package com.raltatia.wifi.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.raltatia.wifi.PlaceCategoryMapper;
import com.raltatia.wifi.R;
import com.raltatia.wifi.activities.WifiDetailsActivity;
import com.raltatia.wifi.activities.WifiStatsDialogueActivity;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.comparators.ResultOrderComparators;
import com.raltatia.wifi.datacollection.DistanceFormatter;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.Suggestion;
import com.raltatia.wifi.models.config.ScanResultHolder;
import com.raltatia.wifi.models.config.WifiConfigAccessor;
import com.raltatia.wifi.models.config.WifiConfigHolder;
import com.raltatia.wifi.models.config.WifiConfigWrapper;
import com.raltatia.wifi.models.realm.Password;
import com.raltatia.wifi.helpers.WifiSettings;
import com.raltatia.wifi.utils.WifiUtils;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.raltatia.wifi.utils.MessageUtils.logError;
import static com.raltatia.wifi.utils.MessageUtils.logTagged;
import static com.raltatia.wifi.utils.MessageUtils.showSnackbar;

/**
 * Holds every per-hotspot value as plain mutable state; a constructor picks the loader, and the
 * other members read these fields to build views, intents, JSON and Wi-Fi configurations.
 */
public class Hotspot2 {

    private static final String TAG = Hotspot2.class.getSimpleName();
    /**
     * Static, so every instance shares one WifiManager. The WifiManager constructor replaces it
     * for all instances, and the connect and forget methods fill it lazily from the application
     * context when it is still null.
     */
    private static WifiManager wifiManager;
    /**
     * Within this class it is written only by the two update methods: set by
     * updateFromConnectionInfo and cleared by updateFromScanResult.
     */
    protected boolean fromConnectionInfo;
    /**
     * Static and reassigned each time connect2 builds its secure-network dialog. The listeners
     * created in connect2 read this field rather than a local, so they act on the field of the
     * most recent connect2 dialog; showPasswordDialog uses its own local field instead.
     */
    private static EditText passwordField;
    protected boolean favourite;
    protected String favouritedDate;

    /**
     * True for the hotspot built from the live connection; both distance methods treat a current
     * hotspot whose latitude is exactly 0 as having no position.
     */
    protected boolean current = false;
    protected String pictureUrl = "";
    protected String commentsUrl;
    protected int nrConnections;
    protected int nrUsers;
    /**
     * getBssid maps a null value to the empty string, because loadFromBundle and setBssid can
     * store null here.
     */
    protected String bssid = "";
    protected int rank;
    protected int hotspotCount;
    protected String ssid;
    /**
     * setType and getType both fold null into unknown, and the isPaid, isFree, isUnknownType and
     * isPrivate checks compare this value ignoring case.
     */
    protected String type = "unknown";
    /**
     * Filled from the first Context passed to getResources and reused for every later call,
     * whatever context those calls pass.
     */
    private static Resources resources;

    /**
     * Boxed so it can be unset before any attempt; it holds the last id returned by addNetwork, or
     * the current connection's id read in disconnect2.
     */
    private Integer networkId;
    /**
     * Assigned only when a password dialog is actually shown; the Connect and Cancel listeners
     * dismiss whatever dialog this field holds when they are clicked.
     */
    private AlertDialog connectDialog;
    protected boolean notConnected = false;
    /**
     * An empty value or the text null counts as no password; loadPassword then looks one up in
     * HotspotDatabase and caches the result here.
     */
    protected String password = "";
    /**
     * Raw password array from the server, from parseReviews, or parsed from the PASSWORDS bundle
     * string; putExtras sends it on as JSON text.
     */
    protected JSONArray passwords;
    /**
     * Null means unknown; tryConnect2 uses the stored passwords only when this is exactly true and
     * passwordModels is non-empty.
     */
    protected Boolean hasPasswords;
    protected Boolean passwordSharingDisabled;
    /**
     * The user's own classification; it stays null until loaded from JSON or a bundle, or created
     * lazily by one of the setMy setters.
     */
    protected MySuggestion mySuggestion;
    /**
     * Venue name shown by getVenueName; setSsid seeds it with the first SSID it sees, and JSON or
     * setFoursquareName can overwrite it.
     */
    protected String foursquareName;
    protected List<String> tags;
    protected List<Password> passwordModels;
    protected String firstSeen;
    protected String lastSeen;
    protected int level;
    /**
     * Built once on the first getLocation call and then returned unchanged.
     */
    private LatLng location;
    protected double latitude;
    protected double longitude;
    /**
     * Capability text such as [WPA2-PSK-CCMP][ESS]; the connect code checks it for the substring
     * WEP and treats every other non-null value as WPA.
     */
    protected String security;
    protected String placeType;   // Place-type

    /**
     * Filled from a scan result or JSON and written out only by toJson.
     */
    protected float frequency;

    /**
     * Null means no measurement; getQualityLabel then returns the unknown label.
     */
    protected Float performanceIndex = null;
    /**
     * Last value stored by computeDistance or computeDistanceForLine; updateFromScanResult resets
     * it to 0.
     */
    protected int distance;
    protected float quality;

    protected String statusText;

    /**
     * Set true by the scan-result update and the WifiManager constructor; also restored from
     * bundles as is_act.
     */
    protected boolean active = false;

    /**
     * setSecurity can only turn this on (for non-empty capabilities other than exactly [ESS]); it
     * becomes false again only through setSecure, loadFromBundle or loadFromJson.
     */
    protected boolean secure;

    /**
     * Sent by toJson as latitude and longitude and carried in bundles as REAL_LAT and REAL_LNG;
     * the distance methods use latitude and longitude instead.
     */
    protected double realLatitude;
    protected double realLongitude;

    /**
     * Counts from the server JSON fields suggestions_agreed and suggestions_total, carried through
     * intents unchanged.
     */
    protected int suggestionsAgreed;
    protected int suggestionsTotal;

    /**
     * Starts with both flags false and is replaced wholesale by loadFromJson when the JSON carries
     * an attributes array.
     */
    protected SuggestionAttributes suggestionAttributes = new SuggestionAttributes();
    protected boolean fromApi = false;    // determines whether it was built from an Api json

    // url
    protected String hotspotUrl;
    protected String hotspotId;
    protected String websiteUrl;

    /**
     * Null unless filled by loadFromCursor or by a bundle carrying all six usage keys; the usage
     * cases in getValueForView dereference it.
     */
    protected UsageStats usageStats;

    /**
     * Device location shared by all instances; setMyLocation ignores null, so the last known value
     * is kept.
     */
    protected static LatLng myLocation;

    /**
     * Static, so every registered listener hears every instance's connect2 call.
     */
    private static ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Filled by parseReviews, which only appends; setPasswordSuggestions clears it first.
     */
    protected List<Suggestion> reviews = new ArrayList<Suggestion>();

    public List<Suggestion> getReviews() {
        return reviews;
    }

    //implement Update Listener
    public interface Listener {
        /**
         * Called by notifyListeners at the start of connect2, on the caller's thread.
         */
        void onUpdate();
    }

    /**
     * Leaves every field at its default; callers fill the object through setters or one of the
     * load methods.
     */
    public Hotspot2() {
    }

    /**
     * Only notConnected is set; every other field keeps its default.
     */
    public Hotspot2(boolean notConnected) {
        this.notConnected = notConnected;
    }

    /**
     * Replaces the shared static WifiManager for all instances, then reads the live connection.
     * active is set true even when the connection info marks the object notConnected.
     */
    public Hotspot2(WifiManager wifiManager) {
        Hotspot2.wifiManager = wifiManager;
        updateFromConnectionInfo(Hotspot2.wifiManager.getConnectionInfo());
        active = true;
    }

    /**
     * loadFromBundle returns at once on a null bundle, leaving the defaults in place.
     */
    public Hotspot2(Bundle bundle) {
        loadFromBundle(bundle);
    }

    /**
     * fromApi is set before parsing, so it stays true even if every JSON field fails to load.
     */
    public Hotspot2(JSONObject json) {
        fromApi = true;
        loadFromJson(json);
    }

    /**
     * Copies SSID and BSSID of the live connection. A null info, a null BSSID or the zero-address
     * BSSID checked below only sets notConnected and returns, leaving ssid, bssid and current
     * untouched.
     */
    public void updateFromConnectionInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null || wifiInfo.getBSSID() == null || wifiInfo.getBSSID().equals(
                "00:00:00:00:00:00")) {
            notConnected = true;
            return;
        }
        notConnected = false;
        try {
            // The platform reports a text SSID wrapped in quotes, so the quotes are removed, and a
            // quoted Cafe becomes Cafe. A null SSID throws here and is stored as the empty string.
            setSsid(wifiInfo.getSSID().replace("\"", ""));
        } catch (Exception e) {
            setSsid("");
        }
        try {
            // If storing the BSSID throws, an existing value is kept; the empty string is written
            // only when none was set.
            setBssid(wifiInfo.getBSSID());
        } catch (Exception e) {
            if (bssid == null) {
                setBssid("");
            }
        }

        // These flags mark the object as the live connection, which computeDistance uses to skip
        // the location check.
        fromConnectionInfo = true;
        current = true;
    }

    /**
     * Overwrites identity and signal fields from a scan result and clears current and
     * fromConnectionInfo. setSecurity can only turn secure on, so a secure flag set earlier
     * survives an open scan result.
     */
    public void updateFromScanResult(ScanResult sr) {

        notConnected = false;
        current = false;
        fromConnectionInfo = false;
        active = true;

        // Distance is reset here and recomputed only when a distance method is called.
        setDistance(0);
        setBssid(sr.BSSID);
        setSsid(sr.SSID);
        setLevel(sr.level);
        setSecurity(sr.capabilities);
        frequency = sr.frequency;
    }

    /**
     * Stores the array in passwords and appends one Suggestion per element to reviews without
     * clearing it. A null array adds nothing, and a JSONException partway leaves the earlier
     * elements appended.
     */
    public void parseReviews(JSONArray jsonArray) {
        try {
            passwords = jsonArray;
            if(passwords != null)
            {
                for (int i=0;i<passwords.length();i++){
                    JSONObject obj = passwords.getJSONObject(i);
                    reviews.add(new Suggestion(obj));
                }
            }


        } catch (JSONException e) {
            logError(TAG, e);
        }
    }

    /**
     * Tries a configured network with the same SSID first. If that does not fully succeed, a
     * secure hotspot gets a stored password or the dialog, and an open hotspot is added as a new
     * configuration and connected.
     */
    public void tryConnect2(Context context) {
        logTagged(TAG, "[--] tryConnect()");

        // Fills the shared manager from the application context when no earlier call has set it.
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // Unlike connect2, which switches Wi-Fi on itself, this stops and tells the user.
        if (!wifiManager.isWifiEnabled()) {
            showSnackbar(context, R.id.rootMainActivity, "Enable Wifi first");
            return;
        }

        boolean ok = false;
        // getConfiguredNetworks can return null, in which case nothing matches and ok stays false.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) {
            // nothing to do
        } else {
            for (WifiConfiguration i : list) {
                String ssid = null;
                // Configured SSIDs are stored quoted, so the quotes are stripped before comparing
                // with the bare SSID held in this object.
                if (i.SSID != null) {
                    ssid = i.SSID.replace("\"", "");
                }

                // Only the first entry with a matching SSID is tried; both outcomes below break
                // out of the loop.
                if (this.ssid != null && ssid != null && ssid.equals(this.ssid)) {
                    logTagged(TAG, ":: SSID found in configured networks: " + this.ssid);
                    // enableNetwork with true asks the platform to connect to this network and
                    // disable the others; ok becomes true only when all four calls report success.
                    boolean disc2 = wifiManager.disconnect();
                    boolean enabled = wifiManager.enableNetwork(i.networkId, true);
                    boolean reconn2 = wifiManager.reconnect();
                    boolean saved2 = wifiManager.saveConfiguration();

                    if (disc2 && enabled && reconn2 && saved2) {
                        ok = true;
                    }

                    if (ok) {
                        logTagged(TAG, "Enabled network ID OK");
                        break;
                    }

                    // Reached when one of the four calls failed: the entry is posted as an event
                    // and the loop ends. Because ok stays false, the fallback below still runs.
                    EventBus.getDefault().post(new WifiConfigWrapper(i));
                    break;
                }
            }
        }

        if (!ok) {
            if (secure == true) {
                // Takes the first stored password only when hasPasswords is exactly true and
                // passwordModels has at least one entry; any other state opens the password
                // dialog.
                if (hasPasswords != null && hasPasswords == true && passwordModels != null && passwordModels.size() > 0) {
                    // Take the first password...
                    connectWithPassword2(context, passwordModels.get(0).getText());
                } else {
                    showPasswordDialog(context);
                }
            } else {
                // Open network: no key management, a quoted SSID and the BSSID pinned, so the
                // configuration targets this access point.
                WifiConfiguration config = new WifiConfiguration();
                config.status = WifiConfiguration.Status.ENABLED;
                config.BSSID = this.bssid;
                config.SSID = "\"" + this.ssid + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                // addNetwork returns -1 on failure; only a real id goes on to disconnect, enable
                // and reconnect.
                int netId = wifiManager.addNetwork(config);

                if (netId != -1) {
                    boolean b = wifiManager.disconnect();
                    logTagged(TAG, "[--] disconnect() = " + b);
                    b = wifiManager.enableNetwork(netId, true);
                    logTagged(TAG, "[--] enableNetwork() = " + b);
                    b = wifiManager.reconnect();
                    logTagged(TAG, "[--] reconnect() = " + b);
                } else {
                    logTagged(TAG, "[--] addNetwork() for open wifi returned -1!!!!");
                    // The failed configuration is posted so another part of the app can handle the
                    // failure.
                    EventBus.getDefault().post(new WifiConfigAccessor(config));
                }

            }
        }
    }

    /**
     * Notifies listeners, makes sure Wi-Fi is on, then connects an open network directly. For a
     * secure network it prepares the password dialog, tries configured networks with the same
     * SSID, and shows the dialog only when none of them could be enabled.
     */
    public void connect2(Context context) {
        logTagged(TAG, "connect()");

        // Listeners run before any Wi-Fi work and on the calling thread, so a slow listener delays
        // the connection attempt.
        notifyListeners();

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // Wi-Fi is switched on without waiting for it to come up before the calls below.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // This configuration is used only by the open-network branch; the dialog's Connect handler
        // builds its own.
        final WifiConfiguration config = new WifiConfiguration();
        config.status = WifiConfiguration.Status.ENABLED;
        config.BSSID = this.bssid;
        config.SSID = "\"" + this.ssid + "\"";
        config.priority = 1;

        if (!secure) {
            //Open Wifi
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // The open branch enables the new network without the disconnect, reconnect and save
            // calls the secure branch makes.
            int netId = wifiManager.addNetwork(config);

            if (netId != -1) {
                wifiManager.enableNetwork(netId, true);
            } else {
                logTagged(TAG, "not secure hotspot - addNetwork() failed");
                logTagged(TAG, "addNetwork() for open wifi returned -1!!!!");
                EventBus.getDefault().post(new WifiConfigAccessor(config));
            }
        } else {

            // The dialog is assembled before the configured-network check below, even when it ends
            // up not being shown.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The context must be an Activity for this cast, otherwise a ClassCastException is
            // thrown.
            RelativeLayout alertDialogView = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.connect_dialog_view, null);
            builder.setView(alertDialogView);

            // Writes the shared static field, which the listeners below read when they run.
            passwordField = (EditText) alertDialogView.findViewById(R.id.password);
            CheckBox showPwd = (CheckBox) alertDialogView.findViewById(R.id.show_password);
            Button connect = (Button) alertDialogView.findViewById(R.id.btConnectToggle);
            Button cancel = (Button) alertDialogView.findViewById(R.id.cancel_button);
            TextView ssidTitle = (TextView) alertDialogView.findViewById(R.id.title);
            ssidTitle.setText(ssid);

            passwordField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Dispatches a synthetic down and up pair at the field's origin 200 ms after
                    // setup, delivered through the field's own message queue.
                    passwordField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    passwordField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);

            //set on checked change listener
            showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows plain text; unchecked adds the password variation, which masks
                    // the characters.
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | (isChecked ? 0 : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
            });

            passwordField.setHint(R.string.password);

            // May query HotspotDatabase by BSSID and cache the result in password.
            String passwordStr = loadPassword(context, this);


            if (passwordStr != null) {
                // Only a real password pre-fills the field; the text null counts as none.
                if (!passwordStr.equals("") && !passwordStr.equals("null")) {
                    passwordField.setText(passwordStr);
                }
            } else {
                passwordField.setHint(R.string.password);
            }

            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception in the handler, including a null connectDialog, is logged and
                    // the dialog stays open.
                    try {
                        logTagged(TAG, "AlertDialog onClick connect");
                        // Built at click time, so it uses the ssid, bssid and security values held
                        // when the button is pressed.
                        final WifiConfiguration config = new WifiConfiguration();
                        config.SSID = "\"" + ssid + "\"";
                        config.BSSID = bssid;
                        config.status = WifiConfiguration.Status.ENABLED;
                        // Trimmed, so the length checks below apply to the text without
                        // surrounding spaces.
                        final String startPass = passwordField.getText().toString().trim();
                        // With a null security value no key settings are added, and the code still
                        // saves and adds the network as built.
                        if (security == null) {
                            logTagged(TAG, "security null");
                        } else if (security.contains("WEP")) {
                            //WEP
                            if (startPass.length() < 5) {
                                // The toast and return leave the dialog open so the user can
                                // correct the key.
                                Toast.makeText(context, R.string.password_need_to_be_5, Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Exactly 10, 26 or 64 hex digits are passed through unquoted as a hex key.
                            // Anything else is quoted so the platform reads it as an ASCII key;
                            // for example, abcde becomes "abcde".
                            Pattern HEX_PATTERN = Pattern.compile("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{64}");
                            if (HEX_PATTERN.matcher(startPass).matches()) {
                                config.wepKeys[0] = startPass;
                            } else {
                                config.wepKeys[0] = "\"" + startPass + "\"";
                            }
                            // Key slot 0 holds the key and is selected as the transmit key.
                            config.wepTxKeyIndex = 0;
                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            // Shared-key authentication is selected for WEP, together with every
                            // group cipher listed above.
                            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                        } else {
                            //WPA
                            if (startPass.length() < 8) {
                                // WPA passphrases need at least 8 characters; shorter input keeps
                                // the dialog open.
                                Toast.makeText(context, R.string.password_need_to_be_8, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The passphrase is wrapped in quotes, as WifiConfiguration expects
                            // for ASCII keys: secret123 is stored as "secret123" including the
                            // quote marks.
                            config.preSharedKey = "\"".concat(startPass).concat("\"");

                            // Both WPA and RSN protocols are allowed, so WPA and WPA2 access
                            // points accept the configuration.
                            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        }
                        // Stored in the field before saving, because saveToDatabase writes this
                        // object.
                        password = startPass;

                        // Saved before addNetwork, so the password is kept even when adding the
                        // network fails.
                        saveToDatabase(context);

                        // The result is kept in networkId; -1 means the platform refused the
                        // configuration.
                        networkId = wifiManager.addNetwork(config);

                        if (networkId != -1) {
                            // Records the new id through WifiSettings before connecting.
                            WifiSettings.setLastNetworkId(context, networkId);

                            wifiManager.disconnect();
                            wifiManager.enableNetwork(networkId, true);
                            wifiManager.reconnect();
                            wifiManager.saveConfiguration();
                            // The dialog closes only after a successful add; failures keep it
                            // open.
                            connectDialog.dismiss();

                        } else {
                            logTagged(TAG, "Error addNetwork() --> returned -1");
                            EventBus.getDefault().post(new WifiConfigAccessor(config));
                            // On failure the configuration is posted as an event and the field's
                            // hint is changed, with the dialog left open.
                            passwordField.setHint("Error...");
                            passwordField.invalidate();
                        }
                    } catch (Exception exp) {
                        logError(TAG, exp);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses whatever dialog connectDialog holds at click time.
                    connectDialog.dismiss();
                }
            });

            // if a configured network with this SSID can be enabled, the password dialog is not shown
            boolean pd_needed = true;
            // Every configured entry with this SSID is enabled in turn, since the loop has no
            // break. The dialog is skipped if any entry reports success on enable, reconnect and
            // save; the disconnect result is not checked here.
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null) {
                for (WifiConfiguration i : list) {

                    String ssid = null;
                    if (i.SSID != null) {
                        ssid = i.SSID.replace("\"", "");
                    }

                    if (this.ssid != null && ssid != null && ssid.equals(this.ssid)) {
                        logTagged(TAG, ":: SSID found in configured networks: " + this.ssid);
                        logTagged(TAG, ":: wifi network status before enabling: " + i.status);

                        wifiManager.disconnect();
                        boolean enabled = wifiManager.enableNetwork(i.networkId, true);
                        boolean reconn2 = wifiManager.reconnect();
                        boolean saved2 = wifiManager.saveConfiguration();

                        if (enabled && reconn2 && saved2) {
                            pd_needed = false;
                        }
                    }
                }
            }

            // The dialog is shown first, then its window attributes are copied and given the
            // height from connect_dialog_height.
            if (pd_needed) {
                connectDialog = builder.create();
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                connectDialog.show();
                lp.copyFrom(connectDialog.getWindow().getAttributes());
                lp.height = (int) getResources(context).getDimension(R.dimen.connect_dialog_height);
                connectDialog.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Same configured-network attempt as tryConnect2. When it does not fully succeed, a
     * configuration is built from the given password and the capabilities looked up again, then
     * added and connected, with an EventBus event reporting the outcome.
     */
    public void connectWithPassword2(Context context, String password) {
        logTagged(TAG, "connectWithPassword()");

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        // Stops when Wi-Fi is off instead of switching it on.
        if (!wifiManager.isWifiEnabled()) {
            showSnackbar(context, R.id.rootMainActivity, "Enable Wifi first");
            return;
        }

        boolean ok = false;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null) {
            // nothing to do
        } else {
            for (WifiConfiguration i : list) {
                String ssid = null;
                if (i.SSID != null) {
                    ssid = i.SSID.replace("\"", "");
                }

                // The first matching entry is tried. Full success ends the method's work; a
                // failure posts the entry and falls through to add a new configuration.
                if (this.ssid != null && ssid != null && ssid.equals(this.ssid)) {
                    logTagged(TAG, ":: SSID found in configured networks: " + this.ssid);
                    boolean disc2 = wifiManager.disconnect();
                    boolean enabled = wifiManager.enableNetwork(i.networkId, true);
                    boolean reconn2 = wifiManager.reconnect();
                    boolean saved2 = wifiManager.saveConfiguration();

                    if (disc2 && enabled && reconn2 && saved2) {
                        ok = true;
                    }

                    if (ok) {
                        logTagged(TAG, "Enabled network ID OK");
                        break;
                    }

                    EventBus.getDefault().post(new WifiConfigWrapper(i));
                    break;
                }
            }
        }

        if (!ok) {
            // priority is 1 here, as in connect2, while tryConnect2's open configuration leaves it
            // unset.
            WifiConfiguration config = new WifiConfiguration();
            config.status = WifiConfiguration.Status.ENABLED;
            config.BSSID = this.bssid;
            config.SSID = "\"" + this.ssid + "\"";
            config.priority = 1;

            // The loop's local ssid is out of scope here, so the field is used. The fresh
            // capabilities are stored through setSecurity, which can turn secure on.
            String capab = WifiUtils.getCapabilities(context, wifiManager, ssid);
            setSecurity(capab);

            // With no capabilities found, the configuration is added without key settings.
            if (capab == null) {
                logTagged(TAG, "security null");
            } else if (capab.contains("WEP")) {
                //WEP
                if (password.length() < 5) {
                    // The password argument must be non-null. Shorter than 5 characters returns
                    // after the toast, without adding anything.
                    Toast.makeText(context, R.string.password_need_to_be_5, Toast.LENGTH_LONG).show();
                    return;
                }

                Pattern HEX_PATTERN = Pattern.compile("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{64}");
                // The same key rule as the dialog: 10, 26 or 64 hex digits stay unquoted, anything
                // else is quoted as ASCII.
                if (HEX_PATTERN.matcher(password).matches()) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = "\"" + password + "\"";
                }
                // Same WEP slot, cipher and shared-key setup as the dialog path.
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            } else {
                //WPA
                if (password.length() < 8) {
                    // Shorter than 8 characters returns after the toast, without adding anything.
                    Toast.makeText(context, R.string.password_need_to_be_8, Toast.LENGTH_LONG).show();
                    return;
                }
                // Unlike the dialog path, the password is used untrimmed and is not saved to
                // HotspotDatabase.
                config.preSharedKey = "\"".concat(password).concat("\"");

                config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }


            // networkId is overwritten even when addNetwork returns -1.
            networkId = wifiManager.addNetwork(config);

            if (networkId != -1) {
                // Records the new id through WifiSettings before trying to connect.
                WifiSettings.setLastNetworkId(context, networkId);

                boolean disconnected = wifiManager.disconnect();
                boolean enabled = wifiManager.enableNetwork(networkId, true);
                boolean reconnected = wifiManager.reconnect();
                boolean saved = wifiManager.saveConfiguration();

                // All four calls succeeding posts this hotspot in a ScanResultHolder, and any
                // failure posts the configuration in a WifiConfigHolder; a -1 from addNetwork
                // posts a WifiConfigAccessor instead.
                if (disconnected && enabled && reconnected && saved) {
                    EventBus.getDefault().post(new ScanResultHolder(this));
                } else {
                    EventBus.getDefault().post(new WifiConfigHolder(config));
                }
            } else {
                //addNetwork returned -1
                EventBus.getDefault().post(new WifiConfigAccessor(config));
            }

        }
    }


    /**
     * Same password dialog as connect2's secure branch, but the field is a final local, so its
     * listeners are bound to this dialog. tryConnect2 calls it after its own configured-network
     * attempt, and the same scan is repeated here before deciding to show.
     */
    private void showPasswordDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The context must be an Activity for this cast.
        RelativeLayout alertDialogView = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.connect_dialog_view, null);
        builder.setView(alertDialogView);

        final EditText passwordField = (EditText) alertDialogView.findViewById(R.id.password);
        CheckBox showPwd = (CheckBox) alertDialogView.findViewById(R.id.show_password);
        Button connect = (Button) alertDialogView.findViewById(R.id.btConnectToggle);
        Button cancel = (Button) alertDialogView.findViewById(R.id.cancel_button);

        TextView ssidTitle = (TextView) alertDialogView.findViewById(R.id.title);
        ssidTitle.setText(ssid);

        passwordField.postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                passwordField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);

        //set on checked change listener
        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                        | (isChecked ? 0 : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });

        passwordField.setHint(R.string.password);

        // May fill password from HotspotDatabase, so a stored password pre-fills the field.
        String passwordStr = loadPassword(context, this);
        if (passwordStr != null) {
            if (!passwordStr.equals("") && !passwordStr.equals("null")) {
                passwordField.setText(passwordStr);
            }
        } else {
            passwordField.setHint(R.string.password);
        }

        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    logTagged(TAG, "AlertDialog onClick connect");
                    final WifiConfiguration config = new WifiConfiguration();
                    config.SSID = "\"" + ssid + "\"";
                    config.BSSID = bssid;
                    config.status = WifiConfiguration.Status.ENABLED;
                    // Trimmed text; the WEP minimum is 5 characters and the WPA minimum 8, as in
                    // connect2.
                    final String startPass = passwordField.getText().toString().trim();
                    if (security == null) {
                        logTagged(TAG, "security null");
                    } else if (security.contains("WEP")) {
                        //WEP
                        if (startPass.length() < 5) {
                            Toast.makeText(context, R.string.password_need_to_be_5, Toast.LENGTH_LONG).show();
                            return;
                        }

                        Pattern HEX_PATTERN = Pattern.compile("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{64}");
                        if (HEX_PATTERN.matcher(startPass).matches()) {
                            config.wepKeys[0] = startPass;
                        } else {
                            config.wepKeys[0] = "\"" + startPass + "\"";
                        }
                        config.wepTxKeyIndex = 0;
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    } else {
                        //WPA
                        if (startPass.length() < 8) {
                            Toast.makeText(context, R.string.password_need_to_be_8, Toast.LENGTH_LONG).show();
                            return;
                        }
                        config.preSharedKey = "\"".concat(startPass).concat("\"");

                        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    }
                    // Kept in the field so saveToDatabase writes it, before addNetwork runs.
                    password = startPass;

                    saveToDatabase(context);

                    // On success the id is recorded and the connection switched; on -1 an event is
                    // posted and the dialog stays open.
                    networkId = wifiManager.addNetwork(config);

                    if (networkId != -1) {
                        WifiSettings.setLastNetworkId(context, networkId);

                        wifiManager.disconnect();
                        wifiManager.enableNetwork(networkId, true);
                        wifiManager.reconnect();
                        wifiManager.saveConfiguration();
                        connectDialog.dismiss();

                    } else {
                        logTagged(TAG, "Error addNetwork() --> returned -1");
                        EventBus.getDefault().post(new WifiConfigAccessor(config));
                        passwordField.setHint("Error...");
                        passwordField.invalidate();
                    }
                } catch (Exception exp) {
                    logError(TAG, exp);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDialog.dismiss();
            }
        });

        // if a configured network with this SSID can be enabled, the password dialog is not shown
        boolean pd_needed = true;
        // Enables every configured entry with this SSID; any full success on enable, reconnect and
        // save suppresses the dialog.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration i : list) {

                String ssid = null;
                if (i.SSID != null) {
                    ssid = i.SSID.replace("\"", "");
                }

                if (this.ssid != null && ssid != null && ssid.equals(this.ssid)) {
                    logTagged(TAG, ":: SSID found in configured networks: " + this.ssid);
                    logTagged(TAG, ":: wifi network status before enabling: " + i.status);

                    wifiManager.disconnect();
                    boolean enabled = wifiManager.enableNetwork(i.networkId, true);
                    boolean reconn2 = wifiManager.reconnect();
                    boolean saved2 = wifiManager.saveConfiguration();

                    if (enabled && reconn2 && saved2) {
                        pd_needed = false;
                    }
                }
            }
        }

        // Shown only when no configured entry could be enabled; the height comes from
        // connect_dialog_height.
        if (pd_needed) {
            connectDialog = builder.create();
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            connectDialog.show();
            lp.copyFrom(connectDialog.getWindow().getAttributes());
            lp.height = (int) getResources(context).getDimension(R.dimen.connect_dialog_height);
            connectDialog.getWindow().setAttributes(lp);
        }
    }


    /**
     * Does nothing until another call has set the shared WifiManager. It disables the current
     * connection's network id, keeps that id in networkId, then disconnects.
     */
    public void disconnect2() {
        if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
            networkId = wifiManager.getConnectionInfo().getNetworkId();
            if (networkId != null) {
                wifiManager.disableNetwork(networkId);
                wifiManager.disconnect();
            }
        }
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getFavouritedDate() {
        return favouritedDate;
    }

    public void setFavouritedDate(String favouritedDate) {
        this.favouritedDate = favouritedDate;
    }

    public int getHotspotCount() {
        return hotspotCount;
    }

    public String getBssid() {
        // Callers never get null, even though setBssid and loadFromBundle can store it.
        return bssid == null ? "" : bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        // These two values are placeholders the platform can report instead of a real SSID, so
        // they read back as the empty string.
        if ("0x".equals(ssid) || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        return ssid;
    }

    public void setSsid(String ssid) {
        // Only the first SSID seeds the venue name; a name set earlier from JSON, a bundle or
        // setFoursquareName is kept.
        if (this.foursquareName == null) {
            this.foursquareName = ssid;
        }
        this.ssid = ssid;
        // A null SSID is stored as the empty string, so getEscapedSsid and the URL builders get
        // text.
        if (this.ssid == null) {
            this.ssid = "";
        }
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<Password> getPasswordModels() {
        return passwordModels;
    }

    public void setPasswordModels(List<Password> passwordModels) {
        this.passwordModels = passwordModels;
    }

    public String getHotspotUrl() {
        return hotspotUrl;
    }

    public void setHotspotUrl(String hotspotUrl) {
        this.hotspotUrl = hotspotUrl;
    }

    public String getHotspotId() {
        return hotspotId;
    }

    public void setHotspotId(String hotspotId) {
        this.hotspotId = hotspotId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getCommentsUrl() {
        return commentsUrl;
    }

    public void setCommentsUrl(String commentsUrl) {
        this.commentsUrl = commentsUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
        // For example [WPA2-PSK-CCMP][ESS] sets secure, while exactly [ESS] or an empty string
        // leaves it as it was.
        if (security != null && !security.equals("") && !security.equals("[ESS]")) {
            secure = true;
        }
    }

    public int getSuggestionsAgreed() {
        return suggestionsAgreed;
    }

    public void setSuggestionsAgreed(int suggestionsAgreed) {
        this.suggestionsAgreed = suggestionsAgreed;
    }

    public int getSuggestionsTotal() {
        return suggestionsTotal;
    }

    public void setSuggestionsTotal(int suggestionsTotal) {
        this.suggestionsTotal = suggestionsTotal;
    }

    /**
     * Returns the cached password, or looks one up by BSSID when it is empty, null or the text
     * null. The database result is stored even when it is null, so the lookup repeats on the next
     * call. The lookup uses the given hotspot, which may differ from this one.
     */
    public String loadPassword(Context context, Hotspot2 hotspot) {
        if (password == null || password.equals("") || password.equals("null")) {
            HotspotDatabase db = HotspotDatabase.getInstance(context);
            // Locks on the passed context while opening, reading and closing the database.
            synchronized (context) {
                db.open();
                password = db.getPasswordByBssid(hotspot);
                db.close();
            }
        }
        return password;
    }

    public String getPassword() {
        return password;
    }


    public boolean isSecure() {
        return secure;
    }


    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getType() {
        // Writes the normalized value back, so null or empty becomes unknown for the is-type
        // checks too.
        type = type == null ? "unknown" : type;
        type = type.equals("") ? "unknown" : type;
        return type;
    }

    public void setType(String type) {
        // The text null, as org.json returns for a JSON null, is treated like a real null; an
        // empty string is stored and mapped by getType.
        if (type == null || type.equals("null")) {
            this.type = "unknown";
        } else {
            this.type = type;
        }
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public int getNrConnections() {
        return nrConnections;
    }

    public int getNrUsers() {
        return nrUsers;
    }

    public void setNrUsers(int nrUsers) {
        this.nrUsers = nrUsers;
    }

    /**
     * Returns 0 for a current hotspot with latitude exactly 0, and 999 while no device location is
     * known; neither early return updates distance. Otherwise it stores and returns the value of
     * WifiUtils.distanceMeters between this hotspot and myLocation.
     */
    public int computeDistance() {
        if (current && latitude == 0) {
            return 0;
        }
        if (myLocation == null) {
            return 999;
        }
        setDistance(WifiUtils.distanceMeters(new LatLng(latitude, longitude), myLocation));
        return distance;
    }


    /**
     * Same as computeDistance, but both early cases return 9999 and are logged.
     */
    public int computeDistanceForLine() {
        if (current && latitude == 0) {
            Log.d(TAG, "getCurrDistanceForLine lat == 0");
            return 9999;
        }
        if (myLocation == null) {
            Log.d(TAG, "getCurrDistanceForLine myLocation == null");
            return 9999;
        }
        setDistance(WifiUtils.distanceMeters(new LatLng(latitude, longitude), myLocation));

        return distance;
    }


    public String getDistanceText(Context context) {
        // Recomputes the distance on every call, so the text follows the latest device location.
        computeDistance();
        return DistanceFormatter.formatDistance(distance, context);
    }


    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Later setLatitude or setLongitude calls do not change the cached LatLng.
     */
    public LatLng getLocation() {
        if (location == null) {
            location = new LatLng(getLatitude(), getLongitude());
        }
        return location;
    }

    /**
     * Maps a view id to the value shown in it; an id not listed returns the empty string.
     */
    public Object getValueForView(Context context, int vID) {
        Object obj = "";
        switch (vID) {
            case R.id.ssid:
                obj = getSsid();
                break;
            case R.id.venue:
                obj = getVenueName();
                break;
            case R.id.tvVenueName:
                obj = getVenueName();
                break;
            case R.id.type:
                obj = getType();
                break;
            case R.id.secure:
                obj = isSecure();
                break;
            case R.id.distance_one_line:
                obj = getDistanceText(context);
                break;
            case R.id.tvDistance:
                obj = getDistanceText(context);
                break;
            case R.id.time_connected:
                // These usage cases need usageStats to be loaded, through loadFromCursor or a
                // bundle with all usage keys.
                obj = usageStats.getTimeConnectedText();
                break;
            case R.id.data_use:
                obj = usageStats.getDataUsedText(context);
                break;
            case R.id.rating:
                obj = usageStats.getStarLabel(context);
                break;
            case R.id.nr_times:
                obj = usageStats.getSessionsText(context);
                break;
            case R.id.nr_users:
                obj = getNrUsers();
                break;
            case R.id.ivPlaceType:
                obj = getPlaceTypeIcon();
                break;
            default:
                break;
        }
        return obj;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(String timestampStr) {
        firstSeen = timestampStr;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String timestampStr) {
        lastSeen = timestampStr;
    }

    public void openDetails(Context context) {
        Intent intent = new Intent(context, WifiDetailsActivity.class);
        intent = putExtras(intent);
        context.startActivity(intent);
    }

    public void openDetailsAt(Context context, int vertical_offset) {
        Intent intent = new Intent(context, WifiDetailsActivity.class);
        intent.putExtra("position", vertical_offset);
        intent = putExtras(intent);
        context.startActivity(intent);
    }

    public void openStats(Context context) {
        Intent intent = new Intent(context, WifiStatsDialogueActivity.class);
        intent = putExtras(intent);
        context.startActivity(intent);
    }

    /**
     * Writes every field under the keys loadFromBundle reads. The lower-case first_seen and
     * last_seen hold usage times, separate from the upper-case FIRST_SEEN and LAST_SEEN strings.
     */
    public Intent putExtras(Intent intent) {
        intent.putExtra("SSID", getSsid());
        intent.putExtra("PLACE_TYPE", getPlaceType());
        intent.putExtra("TYPE", getType());
        intent.putExtra("NO_CONNECTIONS", getNrConnections());
        intent.putExtra("NO_USERS", getNrUsers());
        intent.putExtra("BSSID", getBssid());
        intent.putExtra("LATITUDE", getLatitude());
        intent.putExtra("LONGITUDE", getLongitude());
        intent.putExtra("FOUR_SQUARE_NAME", getVenueName());
        intent.putExtra("SECURE", isSecure());
        intent.putExtra("SECURITY", getSecurity());
        intent.putExtra("PIC_URL", getPictureUrl());
        intent.putExtra("COM_URL", getCommentsUrl());

        intent.putExtra("MY_TYPE", getMyType());
        intent.putExtra("MY_TIME_LIMITED", getMyTimeLimited());
        intent.putExtra("MY_REGISTRATION", getMyRegistration());
        intent.putExtra("TIME_LIMITED", getTimeLimited());
        intent.putExtra("REGISTRATION", getRegistration());
        // A Float argument selects the Serializable overload, so a null performance index is
        // stored as null.
        intent.putExtra("PERFORMANCE", getPerformanceIndex());
        intent.putExtra("REAL_LAT", getRealLatitude());
        intent.putExtra("REAL_LNG", getRealLongitude());

        intent.putExtra("is_act", isActive());
        intent.putExtra("is_cur", isCurrent());
        intent.putExtra("from_api", fromApi);

        // Usage keys are written only when usageStats exists; UsageStats(Bundle) needs all six of
        // them.
        if (usageStats != null) {
            intent.putExtra("tim", getUsageStats().getTimeConnected());
            intent.putExtra("w_by_rx", getUsageStats().getBytesRx());
            intent.putExtra("w_by_tx", getUsageStats().getBytesTx());
            intent.putExtra("nr_sessions", getUsageStats().getSessions());
            intent.putExtra("first_seen", getUsageStats().getFirstSeenTime());
            intent.putExtra("last_seen", getUsageStats().getLastSeenTime());
        }

        intent.putExtra("PIC_URL", getPictureUrl());
        intent.putExtra("HOTSPOT_ID", getHotspotId());
        intent.putExtra("HOTSPOT_URL", getHotspotUrl());
        intent.putExtra("SUGGESTIONS_AGREED", getSuggestionsAgreed());
        intent.putExtra("SUGGESTIONS_TOTAL", getSuggestionsTotal());
        intent.putExtra("IS_FAVOURITE", isFavourite());
        intent.putExtra("FAVOURITED_DATE", getFavouritedDate());
        // Sent as JSON text; loadFromBundle parses it back into a JSONArray.
        if (getPasswords() != null) {
            intent.putExtra("PASSWORDS", getPasswords().toString());
        }
        intent.putExtra("HAS_PASSWORDS", getHasPasswords());
        intent.putExtra("PASSWORD_SHARING_DISABLED", getPasswordSharingDisabled());
        intent.putExtra("FIRST_SEEN", getFirstSeen());
        intent.putExtra("LAST_SEEN", getLastSeen());
        intent.putExtra("LEVEL", getLevel());
        return intent;
    }

    /**
     * Each field is read in its own try, so a bad value skips only that field. A missing String
     * key stores null, while a missing number or flag throws on unboxing and leaves the field
     * unchanged.
     */
    protected void loadFromBundle(Bundle b) {

        if (b == null) {
            return;
        }

        try {
            // Assigned directly, so the quote stripping, null normalization and venue-name seeding
            // of setSsid do not apply.
            ssid = (String) b.get("SSID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            placeType = (String) b.get("PLACE_TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            type = (String) b.get("TYPE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Unboxing a missing or null value throws, and nrConnections keeps its previous value.
            nrConnections = (Integer) b.get("NO_CONNECTIONS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            nrUsers = (Integer) b.get("NO_USERS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bssid = (String) b.get("BSSID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            latitude = (Double) b.get("LATITUDE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            longitude = (Double) b.get("LONGITUDE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            foursquareName = (String) b.get("FOUR_SQUARE_NAME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // secure is restored as sent, so a false value here overrides a secure flag set
            // earlier.
            secure = (Boolean) b.get("SECURE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            security = (String) b.get("SECURITY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pictureUrl = (String) b.get("PIC_URL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            commentsUrl = (String) b.get("COM_URL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            suggestionAttributes.timeLimited = (Boolean) b.get("TIME_LIMITED");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            suggestionAttributes.registration = (Boolean) b.get("REGISTRATION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            performanceIndex = (Float) b.get("PERFORMANCE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Casting the Object to double needs a stored Double; a missing key throws and is
            // caught.
            realLatitude = (double) b.get("REAL_LAT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            realLongitude = (double) b.get("REAL_LNG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            active = (boolean) b.get("is_act");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            current = (boolean) b.get("is_cur");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fromApi = (boolean) b.get("from_api");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // mySuggestion is created only when MY_TYPE is present. A missing attribute flag then
            // throws after the type is set, leaving that flag false.
            String mySuggestionType = (String) b.get("MY_TYPE");
            if (mySuggestionType != null) {
                mySuggestion = new MySuggestion();
                mySuggestion.type = mySuggestionType;
                mySuggestion.attributes.timeLimited = (Boolean) b.get("MY_TIME_LIMITED");
                mySuggestion.attributes.registration = (Boolean) b.get("MY_REGISTRATION");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            favourite = (boolean) b.get("IS_FAVOURITE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            favouritedDate = (String) b.get("FAVOURITED_DATE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Throws when any usage key is missing, leaving usageStats as it was; a freshly built
            // object keeps null.
            usageStats = new UsageStats(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hotspotUrl = (String) b.get("HOTSPOT_URL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hotspotId = (String) b.get("HOTSPOT_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            suggestionsAgreed = (Integer) b.get("SUGGESTIONS_AGREED");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            suggestionsTotal = (Integer) b.get("SUGGESTIONS_TOTAL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing key makes the JSONArray constructor throw, leaving passwords unchanged.
            String str = (String) b.get("PASSWORDS");
            passwords = new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hasPasswords = (Boolean) b.get("HAS_PASSWORDS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            passwordSharingDisabled = (Boolean) b.get("PASSWORD_SHARING_DISABLED");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            firstSeen = (String) b.get("FIRST_SEEN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            lastSeen = (String) b.get("LAST_SEEN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            level = (Integer) b.get("LEVEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCurrent(boolean b) {
        current = b;
    }

    public String getVenueName() {
        // Falls back to the SSID only while no venue name is set.
        return foursquareName == null ? ssid : foursquareName;
    }

    public void setFoursquareName(String fs_name) {
        foursquareName = fs_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int scanResultLevel) {
        level = scanResultLevel;
    }

    /**
     * Usage totals for one hotspot, read from a usage-database cursor or an intent bundle;
     * timeConnected is in milliseconds, as getTimeConnectedText shows.
     */
    public static class UsageStats {
        private long timeConnected;
        private long bytesRx;
        private long bytesTx;
        private long sessions;
        private long firstSeenTime;
        private long lastSeenTime;
        /**
         * Null until getStars first computes the rating; the first result is returned on every
         * later call.
         */
        private Integer starRating = null;
        /**
         * Set from the dont_con_a column or by removeSavedNetwork; bundles do not carry it, so the
         * Bundle constructor leaves it false.
         */
        private boolean dontConnect;

        public UsageStats(Bundle b) {
            // Every key must hold a long. A missing key throws NullPointerException and an int
            // value throws ClassCastException, and loadFromBundle catches both.
            timeConnected = (long) b.get("tim");
            bytesRx = (long) b.get("w_by_rx");
            bytesTx = (long) b.get("w_by_tx");
            sessions = (long) b.get("nr_sessions");
            firstSeenTime = (long) b.get("first_seen");
            lastSeenTime = (long) b.get("last_seen");
        }

        public UsageStats(Cursor sd) {
            // The cursor must sit on a row that has all seven of these columns.
            timeConnected = sd.getLong(sd.getColumnIndex("tim"));
            bytesRx = sd.getLong(sd.getColumnIndex("w_by_rx"));
            bytesTx = sd.getLong(sd.getColumnIndex("w_by_tx"));
            sessions = sd.getLong(sd.getColumnIndex("nr_sessions"));
            firstSeenTime = sd.getLong(sd.getColumnIndex("first_seen"));
            lastSeenTime = sd.getLong(sd.getColumnIndex("last_seen"));
            dontConnect = sd.getInt(sd.getColumnIndex("dont_con_a")) == 1;
        }

        public long getTimeConnected() {
            return timeConnected;
        }

        public String getTimeConnectedText() {
            // Milliseconds to whole seconds, then clock text: 3,725,000 ms becomes 3725 s, shown
            // as 1:02:05.
            long seconds = timeConnected / 1000;
            return DateUtils.formatElapsedTime(seconds);
        }

        public long getFirstSeenTime() {
            return firstSeenTime;
        }

        public long getLastSeenTime() {
            return lastSeenTime;
        }

        public long getSessions() {
            return sessions;
        }

        public String getSessionsText(Context context) {
            // Fills the sessions count into the R.string.times format.
            return String.format(getResources(context).getString(R.string.times), sessions);
        }

        public long getBytesRx() {
            return bytesRx;
        }

        /**
         * Returns the number of stars that we can give, from 0 to 5.
         */
        public int getStars() {
            // Rates by average received bytes per session, with zero sessions giving an average of
            // 0 and so 0 stars. Under 50 KiB gives 0, under 300 KiB gives 1. Under 1 MiB gives 2,
            // or 3 once total received reaches 5 MiB. From 1 MiB up gives 4, or 5 when total
            // received exceeds 100 MiB. For example, 10 sessions and 20 MiB received average 2
            // MiB, giving 4 stars.
            long bytesRxLts = bytesRx;
            long sessionsLts = sessions;
            long avgByesPerSession = sessionsLts == 0 ? 0 : bytesRxLts / sessionsLts;
            long secondsPerSession = sessions == 0 ? 0 : timeConnected / (sessions * 1000);
            if (starRating != null) {
                return starRating;
            }
            if (avgByesPerSession < 300 * 1024) {
                if (avgByesPerSession < 50 * 1024) {
                    starRating = 0;
                } else {
                    starRating = 1;
                }
            } else {
                if (avgByesPerSession < 1024 * 1024) {
                    if (bytesRx < 5 * 1024 * 1024) {
                        starRating = 2;
                    } else {
                        starRating = 3;
                    }
                } else {
                    if (bytesRx > 100 * 1024 * 1024) {
                        starRating = 5;
                    } else {
                        starRating = 4;
                    }
                }
            }
            return starRating;
        }

        public String getStarLabel(Context context) {
            String starDescr = "";
            // getStars returns 0 to 5, so one of these cases always matches.
            switch (getStars()) {
                case 5:
                    starDescr = getResources(context).getString(R.string.five_star);
                    break;
                case 4:
                    starDescr = getResources(context).getString(R.string.four_star);
                    break;
                case 3:
                    starDescr = getResources(context).getString(R.string.three_star);
                    break;
                case 2:
                    starDescr = getResources(context).getString(R.string.two_star);
                    break;
                case 1:
                    starDescr = getResources(context).getString(R.string.one_star);
                    break;
                case 0:
                    starDescr = getResources(context).getString(R.string.zero_star);
                    break;
            }
            return starDescr;
        }

        public long getBytesTx() {
            return bytesTx;
        }

        public long getTotalBytes() {
            // Negative counters are treated as 0, so rx of -1 with tx of 2048 totals 2048.
            long rx = bytesRx < 0 ? 0 : bytesRx;
            long tx = bytesTx < 0 ? 0 : bytesTx;

            return rx + tx;
        }

        public String getDataUsedText(Context context) {
            return WifiUtils.formatBytes(context, getTotalBytes());
        }

    }


    /**
     * Reads identity fields and usage totals from the same current row, so the cursor must hold
     * both sets of columns.
     */
    public void loadFromCursor(Cursor cursor) {
        readCursor(cursor);
        usageStats = new UsageStats(cursor);
    }

    private void readCursor(Cursor cursor) {
        // Quotes are stripped and whitespace trimmed before setSsid, so a stored quoted Cafe
        // becomes Cafe.
        setSsid(cursor.getString(cursor.getColumnIndex("ssid")).replace("\"", "").trim());
        setBssid(cursor.getString(cursor.getColumnIndex("bssid")).trim());
        setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
        setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
        // Goes through setSecurity, so a secured capability string turns secure on.
        setSecurity(cursor.getString(cursor.getColumnIndex("capa")));
    }

    private void saveToDatabase(Context context) {
        // Skips the write when no password was entered; password must not be null here.
        if (!password.equals("")) {
            HotspotDatabase db = HotspotDatabase.getInstance(context);
            // Locks on the database instance for the open, save and close sequence.
            synchronized (db) {
                db.open();
                db.saveNetwork(this);
                db.close();
            }
        }
    }

    /**
     * Inner class; both flags start false, which loaders also use when the server sends no
     * attributes.
     */
    protected class SuggestionAttributes {
        boolean timeLimited;
        boolean registration;

    }

    /**
     * The user's own classification: a type text plus its own attribute flags.
     */
    protected class MySuggestion {
        SuggestionAttributes attributes = new SuggestionAttributes();
        String type = null;
    }

    /**
     * Caches the first context's Resources statically, and later calls return that cached object.
     */
    private static Resources getResources(Context context) {
        if (resources == null) {
            resources = context.getResources();
        }
        return resources;
    }

    public String getEscapedSsid() {
        // Doubles each single quote, so Joe's becomes Joe''s.
        return ssid.replace("'", "''");
    }

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public int getQualityLabel() {
        // Thresholds are strict: above 0.8 is great, above 0.7 good, above 0.4 average, above 0.2
        // poor, anything else very poor. So 0.75 gives good, and exactly 0.8 also gives good.
        if (getPerformanceIndex() == null) {
            return R.string.unknown;
        }

        if (getPerformanceIndex() > 0.8) {
            return R.string.great;
        }

        if (getPerformanceIndex() > 0.7) {
            return R.string.good;
        }

        if (getPerformanceIndex() > 0.4) {
            return R.string.average;
        }

        if (getPerformanceIndex() > 0.2) {
            return R.string.poor;
        }

        return R.string.very_poor;
    }

    public double getRealLatitude() {
        return realLatitude;
    }

    public void setRealLatitude(double realLatitude) {
        this.realLatitude = realLatitude;
    }

    public double getRealLongitude() {
        return realLongitude;
    }

    public void setRealLongitude(double realLongitude) {
        this.realLongitude = realLongitude;
    }

    /**
     * Sends the JSON as a PATCH to buildDetailsUrl on a new thread. The listener, if any, runs on
     * that worker thread, not the UI thread.
     */
    public void sendPatch(final Context context, final JSONObject json, final TextListener listener) {
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;

                try {
                    URL url = new URL(buildDetailsUrl());
                    // Each listed failure is logged and leaves result null.
                    result = ApiClient.patchRequest(context, url, json, true);
                    logTagged(TAG, "Patch result: " + result);
                } catch (MalformedURLException e) {
                    logError(TAG, e);
                } catch (ApiClient.ResponseException e) {
                    logError(TAG, e);
                } catch (IOException e) {
                    logError(TAG, e);
                } catch (ApiClient.RequestException e) {
                    logError(TAG, e);
                }

                logTagged(TAG, "Patch done.");
                if (listener != null) {
                    // The listener gets the response JSON as text, or the word error when no
                    // result came back.
                    listener.onText(result != null ? result.toString() : "error");
                }
            }
        };

        new Thread(networkTask).start();
    }

    public boolean isPaid() {
        // Both paid and free checks are false for a null type.
        return type == null ? false : (type.equalsIgnoreCase("paid"));
    }

    public boolean isFree() {
        return type == null ? false : (type.equalsIgnoreCase("free"));
    }

    public boolean isUnknownType() {
        // A null type counts as both unknown and private.
        return type == null ? true : (type.equalsIgnoreCase("unknown"));
    }

    public boolean isPrivate() {
        return type == null ? true : (type.equalsIgnoreCase("private"));
    }

    /**
     * Looks up the latest network id recorded for this SSID. When one exists, it is removed from
     * the platform and the SSID is marked not to connect in the usage database; the in-memory flag
     * below is set either way.
     */
    public void removeSavedNetwork(Context context) {
        WifiUsageDatabase wdb = WifiUsageDatabase.getInstance(context);
        wdb.open();
        // The database is closed after the lookup and opened again only when an id was found.
        Integer netId = wdb.getLatestNetId(ssid);
        wdb.close();

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        if (netId != null) {
            // Uses the shared manager, filled above from the application context when it was still
            // unset.
            wifiManager.removeNetwork(netId);
            wdb.open();
            wdb.markDontConnect(ssid);
            wdb.close();
        }
        // Set whether or not a network id was found.
        if (usageStats != null) {
            usageStats.dontConnect = true;
        }
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public boolean isNotConnected() {
        return notConnected;
    }


    /**
     * Returns a fresh attributes object: ["registration"] gives timeLimited false and registration
     * true. Unknown tokens are ignored, and a JSONException keeps the flags set so far.
     */
    protected SuggestionAttributes parseSuggestionAttributes(JSONArray attributesArray) {
        SuggestionAttributes suggestionAttributes = new SuggestionAttributes();
        try {
            if (attributesArray.length() > 0) {
                suggestionAttributes.timeLimited = false;
                suggestionAttributes.registration = false;
            }

            for (int i = 0; i < attributesArray.length(); i++) {
                String attrStr = attributesArray.getString(i);
                if (attrStr.equals("time-limited")) {
                    suggestionAttributes.timeLimited = true;
                }
                if (attrStr.equals("registration")) {
                    suggestionAttributes.registration = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return suggestionAttributes;
    }

    /**
     * Builds the upload form of the hotspot, using realLatitude and realLongitude as the
     * coordinates and placeType as category_id. Each put is independent, and org.json drops a key
     * whose value is null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("bssid", bssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("ssid", ssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("latitude", realLatitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("longitude", realLongitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("frequency", frequency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The stored password is included in the JSON.
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("secure", secure);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("security", security);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("category_id", placeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reads each server field in its own try, so a missing or mistyped field is logged and keeps
     * its previous value while the rest still load.
     */
    public void loadFromJson(JSONObject json) {
        try {
            // bssid and ssid arrive as arrays; only the first element is used, and an empty array
            // leaves the field unchanged.
            JSONArray bssidArr = json.getJSONArray("bssid");
            if (0 < bssidArr.length()) {
                bssid = bssidArr.getString(0);
            }
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            JSONArray ssidArr = json.getJSONArray("ssid");
            if (0 < ssidArr.length()) {
                // Assigned directly, so no quote stripping or venue-name seeding happens.
                ssid = ssidArr.getString(0);
            }
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            latitude = json.getDouble("latitude");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            longitude = json.getDouble("longitude");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            frequency = (float) json.getDouble("frequency");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            // A JSON null comes back as the text null, which loadPassword treats as no password.
            password = json.getString("password");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            secure = json.getBoolean("secure");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            // Goes through setType, so a null or the text null becomes unknown.
            setType(json.getString("type"));
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            quality = (float) json.getDouble("quality_score");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            commentsUrl = json.getString("comments");
            logTagged(TAG, "createFromJson comments_url " + commentsUrl);
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            performanceIndex = (float) json.getDouble("performance_index");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            nrUsers = json.getInt("no_users");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            JSONArray attributesArray = json.getJSONArray("attributes");
            suggestionAttributes = parseSuggestionAttributes(attributesArray);
        } catch (JSONException e) {
            Log.e(TAG, "createFromJson extraAttributes exception", e);
        }
        try {
            // Builds mySuggestion from my_last_suggestion.content. If the attributes array is
            // missing, mySuggestion keeps its type with both flags false.
            JSONObject suggestionJson = json.getJSONObject("my_last_suggestion");
            JSONObject contentJson = suggestionJson.getJSONObject("content");
            mySuggestion = new MySuggestion();
            mySuggestion.type = contentJson.getString("type");
            mySuggestion.attributes = parseSuggestionAttributes(contentJson.getJSONArray("attributes"));
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {

            // Missing foursquare_data throws here and skips both the name and the category read
            // from it.
            JSONObject objectFsq5Data = (JSONObject) json.get("foursquare_data");
            try {
                foursquareName = objectFsq5Data.getString("name");
            } catch (JSONException e) {
                logError(TAG, e);
            }
            try {
                placeType = objectFsq5Data.getString("category");
            } catch (JSONException e) {
                logError(TAG, e);
            }
        } catch (Exception e) {
            logError(TAG, e);
        }


        try {
            // Runs after foursquare_data, so placeType ends as this category id, or -1 when the
            // object or its id is absent.
            JSONObject objectCategory = json.getJSONObject("category");
            placeType = objectCategory.getString("id");
        } catch (Exception e) {
            logError(TAG, e);
            placeType = "-1";
        }

        try {
            hotspotUrl = json.getString("url");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            hotspotId = json.getString("id");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            suggestionsAgreed = json.getInt("suggestions_agreed");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            // optInt yields 0 when the key is missing.
            suggestionsTotal = json.optInt("suggestions_total");
        } catch (Exception e) {
            logError(TAG, e);
        }
        try {
            favourite = json.getBoolean("is_favourite");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            favouritedDate = json.getString("favourited");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {
            // optJSONArray yields null when the key is missing or not an array, replacing any
            // previous array.
            passwords = json.optJSONArray("passwords");
        } catch (Exception e) {
            logError(TAG, e);
        }
        try {
            hasPasswords = json.getBoolean("has_passwords");
        } catch (JSONException e) {
            logError(TAG, e);
        }
        try {

            // Checked with has so a missing key is logged quietly instead of raising an exception.
            if (json.has("password_sharing_disabled")) {
                passwordSharingDisabled = json.getBoolean("password_sharing_disabled");
            } else {
                logTagged(TAG, "key: password_sharing_disabled not found");
            }

        } catch (JSONException e) {
            logError(TAG, e);
        }

        try {
            firstSeen = json.getString("first_seen");
        } catch (JSONException e) {
            logError(TAG, e);
        }

        try {
            lastSeen = json.getString("last_seen");
        } catch (JSONException e) {
            logError(TAG, e);
        }

        try {
            if (json.has("level")) {
                level = json.getInt("level");
            } else {
                logTagged(TAG, "[!!] key level has no value");
            }
        } catch (JSONException e) {
            logError(TAG, e);
        }
    }

    /**
     * Uses the stored URL, or derives one from WifiUtils.md5 of the BSSID followed by the SSID and
     * caches it in hotspotUrl. A malformed URL returns null.
     */
    public URL buildHotspotUrl() {
        URL url = null;

        try {
            String urlString = getHotspotUrl();
            if (urlString == null) {
                String hash = WifiUtils.md5(bssid + ssid);
                logTagged(TAG, "url_string: " + urlString);
                urlString = ApiConfig.getBaseUrl() + "hotspots/" + hash + "/?format=json&device_type=android";
                hotspotUrl = urlString;
            }
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        }

        return url;
    }

    /**
     * Same derivation with the comments path, cached in commentsUrl; a malformed URL returns null.
     */
    public URL buildCommentsUrl() {
        URL url = null;
        try {
            String urlString = getCommentsUrl();
            if (urlString == null) {
                String hash = WifiUtils.md5(bssid + ssid);
                urlString = ApiConfig.getBaseUrl() + "hotspots/" + hash + "/comments/?format=json&device_type=android";
                commentsUrl = urlString;
            }
            logTagged(TAG, "commentsUrl: " + urlString);
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        }

        return url;
    }

    /**
     * Same address as buildHotspotUrl, returned as text, but the derived value is not cached.
     */
    public String buildDetailsUrl() {
        String urlString = getHotspotUrl();
        if (urlString == null) {
            String hash = WifiUtils.md5(bssid + ssid);
            urlString = ApiConfig.getBaseUrl() + "hotspots/" + hash + "/?format=json&device_type=android";
        }
        return urlString;
    }

    public JSONArray getPasswords() {
        return passwords;
    }

    public void setPasswords(JSONArray passwords) {
        this.passwords = passwords;
    }

    public Boolean getHasPasswords() {
        return hasPasswords;
    }

    public void setHasPasswords(Boolean hasPasswords) {
        this.hasPasswords = hasPasswords;
    }

    public Boolean getPasswordSharingDisabled() {
        return passwordSharingDisabled;
    }

    public void setPasswordSharingDisabled(Boolean passwordSharingDisabled) {
        this.passwordSharingDisabled = passwordSharingDisabled;
    }

    public Boolean getTimeLimited() {
        // suggestionAttributes starts non-null and loadFromJson replaces it with a fresh object,
        // so these getters return a value.
        return suggestionAttributes == null ? null : suggestionAttributes.timeLimited;
    }

    public Boolean getRegistration() {
        return suggestionAttributes == null ? null : suggestionAttributes.registration;
    }

    public Boolean getMyTimeLimited() {
        return mySuggestion == null ? null : mySuggestion.attributes.timeLimited;
    }

    public void setMyTimeLimited(boolean isTimeLimited) {
        // The setMy setters create mySuggestion on first use, so they can run before any loader.
        if (mySuggestion == null) {
            mySuggestion = new MySuggestion();
        }
        mySuggestion.attributes.timeLimited = isTimeLimited;
    }

    public Boolean getMyRegistration() {
        return mySuggestion == null ? null : mySuggestion.attributes.registration;
    }

    public void setMyRegistration(boolean isRegistrationRequired) {
        if (mySuggestion == null) {
            mySuggestion = new MySuggestion();
        }
        mySuggestion.attributes.registration = isRegistrationRequired;
    }

    public String getMyType() {
        return mySuggestion == null ? null : mySuggestion.type;
    }

    public void setMyType(String type) {
        if (mySuggestion == null) {
            mySuggestion = new MySuggestion();
        }
        mySuggestion.type = type;
    }


    public String getPlaceTypeName(Context context) {
        // An empty, null or literal null category shows the unknown name; other values, including
        // -1, go to PlaceCategoryMapper.
        if (placeType == null || placeType.equals("") || placeType.equals("null")) {
            return context.getResources().getString(R.string.unknown_place);
        }
        return PlaceCategoryMapper.getCategoryName(placeType);
    }


    public int getPlaceTypeIconWhite() {
        if (placeType == null || placeType.equals("") || placeType.equals("null")) {
            return R.drawable.ic_place_type_unknown_place_white;
        }
        return PlaceCategoryMapper.getWhiteIconResource(placeType);
    }

    public int getPlaceTypeIcon() {
        if (placeType == null || placeType.equals("") || placeType.equals("null")) {
            return R.drawable.ic_place_type_unknown_place;
        }
        return PlaceCategoryMapper.getIconResource(placeType);
    }

    /**
     * Maps free, paid and private to their colours and anything else to black; type must not be
     * null.
     */
    public static int colorForType(Resources res, String type) {
        return type.equals("free") ? res.getColor(R.color.osm_green)
                : type.equals("paid") ? res.getColor(R.color.osm_blue)
                : type.equals("private") ? res.getColor(R.color.osm_mauve)
                : type.equals("unknown") ? res.getColor(R.color.osm_black)
                : res.getColor(R.color.osm_black);
    }

    public static Comparator<Hotspot2> comparatorFor(String sort) {
        // Maps each sort key to a comparator as listed; any other key falls back to ByLastSeen,
        // and sort must not be null.
        return sort.equals("data_used") ? new ResultOrderComparators.ByDataUsed()
                : sort.equals("distance") ? new ResultOrderComparators.ByCount()
                : sort.equals("last_used") ? new ResultOrderComparators.ByLastSeen()
                : sort.equals("time_conn") ? new ResultOrderComparators.ByFirstSeen()
                : sort.equals("times_conn") ? new ResultOrderComparators.ByLastSeenTime()
                : sort.equals("name") ? new ResultOrderComparators.ByLabel()
                : new ResultOrderComparators.ByLastSeen();
    }

    public Float getPerformanceIndex() {
        return performanceIndex;
    }

    public void setPerformanceIndex(Float performanceIndex) {
        this.performanceIndex = performanceIndex;
    }

    // Names the detail screen, the list adapters and WifiUtils use for the members above.
    public String getName() {
        return getVenueName();
    }

    public void setName(String name) {
        // Sets the venue name, which getName and getVenueName then return instead of the SSID.
        setFoursquareName(name);
    }

    public String getFoursquareName() {
        return foursquareName;
    }

    public String getId() {
        return getHotspotId();
    }

    public void setId(String id) {
        setHotspotId(id);
    }

    public String getUrl() {
        return getHotspotUrl();
    }

    public void setUrl(String url) {
        setHotspotUrl(url);
    }

    public URL getDetailsUrl() {
        // Goes through buildHotspotUrl, so the derived URL is cached in hotspotUrl.
        return buildHotspotUrl();
    }

    public Intent writeToIntent(Intent intent) {
        return putExtras(intent);
    }

    public String getImageId() {
        return getPictureUrl();
    }

    public int getImageCount() {
        return getHotspotCount();
    }

    public void setCapabilities(String capabilities) {
        // Routed through setSecurity, so these setters can turn secure on.
        setSecurity(capabilities);
    }

    public String getSecurityCapabilities() {
        return getSecurity();
    }

    public void setSecurityCapabilities(String capabilities) {
        setSecurity(capabilities);
    }

    public Boolean getSecure() {
        return isSecure();
    }

    public int getNoUsers() {
        return getNrUsers();
    }

    public void setNoUsers(int noUsers) {
        setNrUsers(noUsers);
    }

    public int getConnectedUsers() {
        return getNrUsers();
    }

    public float getQualityScore() {
        return getQuality();
    }

    public void setQualityScore(float qualityScore) {
        setQuality(qualityScore);
    }

    public boolean getFavourite() {
        return isFavourite();
    }

    public String getFavourited() {
        return getFavouritedDate();
    }

    public void setFavourited(String favourited) {
        setFavouritedDate(favourited);
    }

    public String getCategoryId() {
        return getPlaceType();
    }

    public void setCategoryId(String categoryId) {
        setPlaceType(categoryId);
    }

    public String getComments() {
        return getCommentsUrl();
    }

    public void setComments(String comments) {
        setCommentsUrl(comments);
    }

    public Boolean getPasswordsSharingDisabled() {
        return getPasswordSharingDisabled();
    }

    public void setPasswordsSharingDisabled(Boolean disabled) {
        setPasswordSharingDisabled(disabled);
    }

    public void setPasswordObjects(List<Password> passwordObjects) {
        setPasswordModels(passwordObjects);
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public Boolean isTimeLimited() {
        // Reads the server's aggregated attributes, while setTimeLimited and
        // setRegistrationRequired below write the user's own suggestion.
        return getTimeLimited();
    }

    public Boolean isRegistrationRequired() {
        return getRegistration();
    }

    public Boolean isTimeLimitedByUsers() {
        return getMyTimeLimited();
    }

    public Boolean isRegistrationRequiredByUsers() {
        return getMyRegistration();
    }

    public void setTimeLimited(boolean timeLimited) {
        // Writes mySuggestion, creating it if needed; isTimeLimited keeps returning the server
        // value.
        setMyTimeLimited(timeLimited);
    }

    public void setRegistrationRequired(boolean registrationRequired) {
        setMyRegistration(registrationRequired);
    }

    public int getAgreeCount() {
        return getSuggestionsAgreed();
    }

    public int getClassificationCount() {
        return getSuggestionsTotal();
    }

    public String getUserClassification() {
        return getMyType();
    }

    public int getPlaceIconRes() {
        return getPlaceTypeIcon();
    }

    public Float getMeasuredSpeed() {
        return getPerformanceIndex();
    }

    public int getPerformanceRes() {
        return getQualityLabel();
    }

    public Boolean getAccessKnown() {
        return getHasPasswords();
    }

    public void setAccessKnown(Boolean accessKnown) {
        setHasPasswords(accessKnown);
    }

    // Replaces the password suggestions with those of the given array.
    public void setPasswordSuggestions(JSONArray jsonArray) {
        // Cleared first because parseReviews only appends.
        reviews.clear();
        parseReviews(jsonArray);
    }

    public void submitClassification(Context context, JSONObject json, TextListener listener) {
        // The listener runs on sendPatch's worker thread.
        sendPatch(context, json, listener);
    }

    public void connectWithPassword(Context context, String password) {
        connectWithPassword2(context, password);
    }

    public static void setMyLocation(LatLng ll) {
        // A null location is logged and ignored, keeping the previous shared value.
        if (ll == null) {
            logTagged(TAG, "++ setMyLatLng() called with null location.");
        } else {
            myLocation = ll;
        }
    }

    public static LatLng getMyLocation() {
        return myLocation;
    }

    private static void notifyListeners() {
        // Runs each registered listener in list order on the caller's thread.
        for (Listener listener : listeners) {
            listener.onUpdate();
        }
    }


}
