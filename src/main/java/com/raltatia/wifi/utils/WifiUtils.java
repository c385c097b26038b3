/*
 * Static helpers for an Android Wi-Fi hotspot app: Google Map location setup, unit and date
 * formatting, distance maths, input checks, conversion between the network model Hotspot2 and the
 * Realm-stored WifiObject, lookups in the last Wi-Fi scan, and reporting password connection
 * outcomes to a server. Display density and the Resources object are cached in static fields the
 * first time a Context is passed in, and every later call reuses them. All scan lookups go through
 * getScanResults, which returns an empty list when there is no WifiManager, no SSID or no location
 * permission. Each report method sends a Details request through HotspotPasswordTask; on a 200
 * reply, its callback copies the server's connection count into the matching Password stored in
 * Realm.
 */
package com.raltatia.wifi.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.TextListener;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.models.Details;
import com.raltatia.wifi.models.Suggestion;
import com.raltatia.wifi.models.realm.Category;
import com.raltatia.wifi.models.realm.Password;
import com.raltatia.wifi.models.realm.RealmString;
import com.raltatia.wifi.models.realm.WifiObject;
import com.raltatia.wifi.tasks.HotspotPasswordTask;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiUtils {

    /**
     * Result of getSecurityType; UNKNOWN also covers every case where getScanResults yields
     * nothing, such as missing permission.
     */
    public enum SecurityType {
        OPEN,
        WPA,
        WEP,
        UNKNOWN
    }

    /**
     * Shared generator behind randomInRange.
     */
    protected static Random random = new Random();
    /**
     * Keeps at most one fractional digit and drops a trailing zero: 0.5 formats as "0.5" and 3.0
     * as "3".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * The permission check happens inside hasLocationPermission, where lint cannot follow it, so
     * the warning is suppressed here; without either permission the call does nothing and reports
     * nothing.
     */
    @SuppressLint("MissingPermission")
    public static void enableMyLocation(Context context, GoogleMap map,
                                        boolean enabled) {
        // Enable the my location layer only if a location permission is granted.
        if (hasLocationPermission(context)) {
            map.setMyLocationEnabled(enabled);
        }
    }

    /**
     * Either fine or coarse location counts. The same check gates getScanResults, so scan-based
     * lookups also return nothing without it.
     */
    private static boolean hasLocationPermission(Context context) {
        return android.support.v4.app.ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                || android.support.v4.app.ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No null checks; string concatenation turns null into "null", so ("a", null) gives "a_null".
     */
    public static String joinWithUnderscore(String str1, String str2) {
        return str1 + "_" + str2;
    }

    /** Appends all of source to target and returns target. */
    public static Collection addAllToCollection(Collection target, Collection source) {
        target.addAll(source);
        return target;
    }

    /** Appends first, then second, to target and returns target. */
    public static List addAllCollections(List target, List first, List second) {
        target.addAll(first);
        target.addAll(second);
        return target;
    }

    /**
     * Zero means "not yet read"; dpToPx fills it from the first Context it receives and never
     * refreshes it.
     */
    private static float density = 0;

    /**
     * Values above 100 are rounded to a whole number, so 292.97 becomes "293"; 100 and below keep
     * one decimal through decimalFormat.
     */
    private static String formatDecimal(float number) {
        return number > 100 ? "" + Math.round(number) : decimalFormat.format(number);
    }

    /**
     * Filled by the first Context passed to getCachedResources; later Contexts are ignored.
     */
    private static Resources resources;

    private static Resources getCachedResources(Context ctx) {
        if (resources == null) {
            resources = ctx.getResources();
        }
        return resources;
    }

    /**
     * @param bytes size in bytes
     */
    public static String formatBytes(Context ctx, float bytes) {
        // The return value is ignored; the call only makes sure the static resources field used by
        // every branch below is set.
        getCachedResources(ctx);
        // Thresholds are 512 B, 512 KB and 512 MB, so each unit shows values from 0.5 up to about
        // 512: 1536 bytes gives "1.5" KB, and 524288 bytes gives "0.5" MB.
        if (bytes < Math.pow(2, 9)) {
            return formatDecimal(bytes) + " " + resources.getString(R.string.bytes);
        } else if (bytes < Math.pow(2, 19)) {
            return formatDecimal(bytes / 1024) + " " + resources.getString(R.string.kb);
        } else if (bytes < Math.pow(2, 29)) {
            return formatDecimal(bytes / (1024 * 1024)) + " " + resources.getString(R.string.mb);
        } else {
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, and the division
            // itself is done in float.
            return formatDecimal(bytes / (1024 * 1024 * 1024)) + " " + resources.getString(
                    R.string.gb);
        }
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6366000 m, truncated to whole metres.
     * Two points one degree of latitude apart on the same meridian give c ≈ 0.0174533 rad and
     * 111107 m.
     */
    public static int distanceMeters(LatLng a, LatLng b) {
        double lat1 = a.latitude;
        double lat2 = b.latitude;
        double lng1 = a.longitude;
        double lng2 = b.longitude;
        double earthRadius = 6366000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        // h = sin²(dLat/2) + cos(lat1)·cos(lat2)·sin²(dLng/2). c below is the central angle in
        // radians.
        double h = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.asin(Math.sqrt(h));
        // The cast truncates toward zero. The largest possible result, half the circumference
        // (about 20 million m), fits in an int.
        return (int) (earthRadius * c);
    }

    /**
     * Exact, case-sensitive matches only, so "Free" maps to R.string.unknown. access must be
     * non-null, because equals is called on it.
     */
    public static int getAccessLabelRes(String access) {
        return access.equals("free") ? R.string.free :
                access.equals("paid") ? R.string.paid :
                        access.equals("private") ? R.string.priv :
                                R.string.unknown;
    }

    /**
     * A null Boolean becomes false instead of throwing on unboxing.
     */
    public static boolean nullToFalse(Boolean x) {
        return x == null ? false : x;
    }

    public static int dpToPx(Context context, float value) {
        if (density == 0) {
            // this one by the way is valid only for current decive
            density = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (value * density + 0.5f);
    }

    public static float getDensity(Context context) {
        // Called only for its side effect of filling the cached density.
        dpToPx(context, 1);
        return density;
    }

    public static boolean isLocationEnabled(Context context) {
        // Starts at 0, the value of LOCATION_MODE_OFF, so a missing setting makes the KitKat
        // branch report location as disabled.
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                MessageUtils.logTagged("Utils", e);
            }
            // Any mode other than off, whether battery saving, sensors only or high accuracy,
            // counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders;
            try {
                locationProviders = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            } catch (Exception e) {
                MessageUtils.logTagged("Utils", e);
                return false;
            }
            // Before KitKat the setting is a list of allowed providers, and an empty or null list
            // means no provider is on.
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, or null if either exception is thrown.
     * string must be non-null.
     */
    public static String md5(String string) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(string.getBytes("UTF-8"));
            // Signum 1 makes the digest read as a positive number, so a first byte of 0x80 or
            // above does not produce a minus sign.
            BigInteger no = new BigInteger(1, hash);
            String hashtext = no.toString(16);
            // toString(16) drops leading zeros; a digest starting with byte 0x0a yields 31 digits,
            // and one "0" is prepended to restore 32.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            MessageUtils.logTagged("Utils", e.getLocalizedMessage());
        } catch (UnsupportedEncodingException e) {
            MessageUtils.logTagged("Utils", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Gets the current version number and code
     * <p/>
     * eg: 1.3 (12)
     */
    public static String getVersionLabel(Context context) {
        // If the package lookup fails, both parts fall back to their defaults and the label reads
        // "unknown (())".
        return getVersionName(context) + " (" + getVersionCode(context) + ")";
    }

    /**
     * Gets the current version number (eg: 1.3)
     */
    public static String getVersionName(Context context) {
        String res = "unknown";
        try {
            res = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MessageUtils.logException(e);
        }
        return res;
    }

    /**
     * Gets the current version code (eg: 12)
     */
    public static String getVersionCode(Context context) {
        // The default is the literal "()" and is what is returned when the package lookup fails.
        String res = "()";
        try {
            res = "" + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MessageUtils.logException(e);
        }
        return res;
    }

    /**
     * Appends the ?sz=150 parameter to the URL, or replaces an existing ?sz= parameter with it.
     */
    public static String withThumbnailSize(String photoUrl) {
        // The replacement pattern removes everything from "?sz=" to the end of the string, so
        // "a.jpg?sz=50&x=1" becomes "a.jpg?sz=150". A size given as "&sz=" is not detected and
        // gets "?sz=150" appended.
        return (photoUrl.indexOf("?sz=") < 0) ? photoUrl + "?sz=" + 150
                : photoUrl.replaceAll("\\?sz=.*", "?sz=" + 150);
    }

    /**
     * The local part takes letters, digits and common symbols. The domain is made of dot-separated
     * labels of up to 63 characters, each starting and ending with a letter or digit.
     */
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$");

    public static boolean isValidEmail(String email) {
        return email != null
                && email.length() > 2
                && email.indexOf("@") != -1
                && email.indexOf(".", email.indexOf("@")) != -1
                && VALID_EMAIL_ADDRESS_REGEX.matcher(email).matches();
    }

    /**
     * Counts chars, not code points; input must be non-null.
     */
    public static boolean hasMinimumLength(String input) {
        return input.length() >= 8;
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so the call quietly does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Strict comparison: on API 23, isSdkBelow(23) is false.
     */
    public static boolean isSdkBelow(int api) {
        return Build.VERSION.SDK_INT < api;
    }

    /**
     * Strict comparison: isSdkAbove(22) is true from API 23 onwards.
     */
    public static boolean isSdkAbove(int api) {
        return Build.VERSION.SDK_INT > api;
    }

    public static int getSmallIconResId(Context context, String resName) {
        int id = 0;

        if (resName != null && resName.length() > 0) {
            try {
                // Locale.US keeps lowercasing independent of the device language: "Cafe" looks up
                // "cafe_small".
                String resNameCleanSmall = resName.toLowerCase(Locale.US) + "_small";
                // getIdentifier returns 0 when no drawable has that name, which matches the
                // default returned for null or empty input.
                id = context.getResources().getIdentifier(resNameCleanSmall, "drawable", context
                        .getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    @SuppressWarnings("ResourceType")
    public static int getColorCompat(Context context, int id) {
        try {
            // The two branches cover every API level, below 23 and from 23 up, so the final return
            // 0 is reached only after one of the exceptions is logged.
            if (isSdkBelow(Build.VERSION_CODES.M)) {
                return context.getResources().getColor(id);
            } else if (isSdkAbove(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                return context.getResources().getColor(id, null);
            }
        } catch (Resources.NotFoundException e) {
            MessageUtils.logTagged("Utils", e);
        } catch (Exception e) {
            MessageUtils.logTagged("Utils", e);
        }
        return 0;
    }

    public static String formatRelativeDate(String string) {
        // The timestamp is parsed as GMT, with the trailing 'Z' matched as a literal.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.S'Z'");
        format.setLenient(true);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            Date date = format.parse(string);

            // Both values are whole days since the epoch in UTC; 1000*60*60*24 = 86400000 fits in
            // an int. Days are compared by UTC date, not by the local date.
            int today = (int) (new Date().getTime() / (1000 * 60 * 60 * 24));
            int thatDay = (int) (date.getTime() / (1000 * 60 * 60 * 24));
            int daysDiff = today - thatDay;

            StringBuilder output = new StringBuilder();
            if (daysDiff == 0) {
                output.append("Today");
            } else if (daysDiff == 1) {
                output.append("Yesterday");
            } else if (daysDiff > 1 && daysDiff < 30) {
                output.append(String.format("%d days ago", daysDiff));
            } else {
                // 45 days gives 1.5, which prints "A month ago"; 90 days gives 3.0, which prints
                // "3 months ago". A future date makes daysDiff negative, and so monthsDiff too,
                // which lands on "A month ago".
                float monthsDiff = daysDiff / 30f;
                if (monthsDiff <= 2) {
                    output.append("A month ago");
                } else if (monthsDiff > 2 && monthsDiff <= 12) {
                    output.append(String.format("%d months ago", (int) monthsDiff));
                } else {
                    // The month count is divided by 12, so 400 days yields "1 years ago".
                    output.append(String.format("%d years ago", (int) (monthsDiff / 12)));
                }
            }

            MessageUtils.logTagged("Utils", output.toString());
            return output.toString();
        } catch (ParseException e) {
            MessageUtils.logTagged("Utils", e);
        } catch (Exception e) {
            MessageUtils.logTagged("Utils", e);
        }

        // An unparseable or null input reaches this point after being logged, so callers get an
        // empty string rather than an exception.
        return "";
    }

    public static boolean isPlayServicesUsable(Context context) {
        // Returns true whenever the availability status is not one the user can resolve, and that
        // includes SUCCESS.
        return !GooglePlayServicesUtil.isUserRecoverableError(
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context));
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is not installed, and that
            // exception is the false case.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A null response, malformed JSON, or a JSONException thrown while building the Hotspot2 all
     * give null; the last two are logged.
     */
    public static WifiObject parseWifiObject(String response) {
        WifiObject wifiObject = null;
        if (response != null) {
            try {
                wifiObject = toWifiObject(new Hotspot2(new JSONObject(response)));
            } catch (JSONException e) {
                MessageUtils.logTagged("Utils", e);
            }
        }

        return wifiObject;
    }

    /**
     * Builds a new WifiObject not yet stored in Realm. SSID and BSSID become one-element
     * RealmLists, which toWifiNetwork reads back with first().
     */
    public static WifiObject toWifiObject(Hotspot2 wifiNetwork) {
        if (wifiNetwork == null) {
            return null;
        }

        WifiObject wifiObject = new WifiObject();
        wifiObject.setUrl(wifiNetwork.getUrl());
        wifiObject.setId(wifiNetwork.getId());
        {
            RealmList<RealmString> realmStringList = new RealmList<>();
            realmStringList.add(new RealmString(wifiNetwork.getSsid()));
            wifiObject.setSsid(realmStringList);
        }
        {
            RealmList<RealmString> realmStringList = new RealmList<>();
            realmStringList.add(new RealmString(wifiNetwork.getBssid()));
            wifiObject.setBssid(realmStringList);
        }
        wifiObject.setLongitude(wifiNetwork.getLongitude());
        wifiObject.setLatitude(wifiNetwork.getLatitude());
        wifiObject.setFirst_seen(wifiNetwork.getFirstSeen());
        wifiObject.setLast_seen(wifiNetwork.getLastSeen());
        {
            if (wifiNetwork.getPasswords() != null) {
                RealmList<Password> passwords = new RealmList<>();
                // getPasswords() is read on every pass; its length sets the number of Password
                // entries, one per array element.
                for (int i = 0; i < wifiNetwork.getPasswords().length(); i++) {
                    // Each entry is a password object; its text is what is kept.
                    JSONObject pwd = wifiNetwork.getPasswords().optJSONObject(i);
                    Password password = new Password();
                    // Entries that are not JSON objects fall back to optString(i): ["abc",
                    // {"text":"xyz"}] yields "abc" then "xyz". An object without "text" yields an
                    // empty string.
                    password.setText(pwd != null ? pwd.optString("text") : wifiNetwork.getPasswords().optString(i));
                    passwords.add(password);
                }
                // When the JSON has no passwords, setPasswords is skipped and the WifiObject keeps
                // its own default.
                wifiObject.setPasswords(passwords);
            }
        }

        wifiObject.setHas_passwords(wifiNetwork.getHasPasswords());
        wifiObject.setPasswords_sharing_disabled(wifiNetwork.getPasswordsSharingDisabled());
        wifiObject.setSecure(wifiNetwork.getSecure());
        wifiObject.setType(wifiNetwork.getType());
        {
            // Both flags give ["time-limited", "registration"] in that order; neither gives an
            // empty list, not null.
            RealmList<RealmString> realmAttributes = new RealmList<>();
            if (wifiNetwork.isTimeLimited()) {
                realmAttributes.add(new RealmString("time-limited"));
            }
            if (wifiNetwork.isRegistrationRequired()) {
                realmAttributes.add(new RealmString("registration"));
            }
            wifiObject.setAttributes(realmAttributes);
        }
        {
            // The Category carries only its id; toWifiNetwork reads that id back and falls back to
            // "-1".
            Category category = new Category();
            category.setId(wifiNetwork.getCategoryId());
            wifiObject.setCategory(category);
        }

        wifiObject.setComments(wifiNetwork.getComments());
        wifiObject.setNo_users(wifiNetwork.getNoUsers());
        // A null performance index is stored as 0.
        wifiObject.setPerformance_index(
                wifiNetwork.getPerformanceIndex() != null ? wifiNetwork.getPerformanceIndex() : 0);
        wifiObject.setQuality_score(wifiNetwork.getQualityScore());
        wifiObject.setWebsite_url(wifiNetwork.getWebsiteUrl());
        wifiObject.setFavourite(wifiNetwork.getFavourite());
        wifiObject.setFavourited(wifiNetwork.getFavourited());
        wifiObject.setSuggestions_agreed(wifiNetwork.getSuggestionsAgreed());
        wifiObject.setSuggestions_total(wifiNetwork.getSuggestionsTotal());

        wifiObject.setLevel(wifiNetwork.getLevel());
        wifiObject.setSecurity_capabilities(wifiNetwork.getSecurityCapabilities());

        return wifiObject;
    }

    /**
     * Each field is copied in its own try, so one failing getter leaves only that field at its
     * Hotspot2 default. A null wifiObject therefore still returns a Hotspot2, with every field at
     * its default and category "-1"; null comes only from the outer catch.
     */
    public static Hotspot2 toWifiNetwork(WifiObject wifiObject) {
        Hotspot2 wifiNetwork = null;
        try {
            wifiNetwork = new Hotspot2();
            try {
                wifiNetwork.setUrl(wifiObject.getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setId(wifiObject.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // An empty SSID list makes first() throw; the catch leaves the SSID unset and the
                // copy continues.
                wifiNetwork.setSsid(wifiObject.getSsid().first().getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setBssid(wifiObject.getBssid().first().getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setLongitude(wifiObject.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setLatitude(wifiObject.getLatitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setFirstSeen(wifiObject.getFirst_seen());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setLastSeen(wifiObject.getLast_seen());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setHasPasswords(wifiObject.getHas_passwords());
            } catch (Exception e) {
                e.printStackTrace();
            }
            {
                // Fills both a JSONArray of plain password texts and the Password objects
                // themselves. Plain strings are the form that toWifiObject's optString fallback
                // reads back.
                List<String> passwords = new ArrayList();
                List<Password> fullPasswords = new ArrayList();
                try {
                    // A null password list sets neither passwords nor passwordObjects on the
                    // result.
                    if (wifiObject.getPasswords() != null) {
                        for (Password organisationRecord
                                : wifiObject.getPasswords()) {
                            passwords.add(organisationRecord.getText());
                            fullPasswords.add(organisationRecord);
                        }
                        wifiNetwork.setPasswords(new JSONArray(passwords));
                        wifiNetwork.setPasswordObjects(fullPasswords);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                wifiNetwork.setPasswordsSharingDisabled(wifiObject.getPasswords_sharing_disabled());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A null Boolean throws on booleanValue(), so secure keeps its Hotspot2 default.
                wifiNetwork.setSecure(wifiObject.getSecure().booleanValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                wifiNetwork.setSecurityCapabilities(wifiObject.getSecurity_capabilities());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                wifiNetwork.setType(wifiObject.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setComments(wifiObject.getComments());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setNoUsers(wifiObject.getNo_users());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setPerformanceIndex(Float.valueOf((float) wifiObject.getPerformance_index()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setQualityScore((float) wifiObject.getQuality_score());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setFavourite(wifiObject.getFavourite());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setFavourited(wifiObject.getFavourited());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setSuggestionsTotal(wifiObject.getSuggestions_total());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                wifiNetwork.setSuggestionsAgreed(wifiObject.getSuggestions_agreed());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A missing Category or any other failure here sets the category id to "-1".
                wifiNetwork.setCategoryId(wifiObject.getCategory().getId());
            } catch (Exception e) {
                e.printStackTrace();
                wifiNetwork.setCategoryId("-1");
            }
        } catch (Exception e) {
            MessageUtils.logTagged("Utils", e);
            wifiNetwork = null;
        }
        return wifiNetwork;
    }

    /**
     * @return OPEN when open network in the range,
     * WPA when WPA-secured network in the range,
     * WEP when WEP-secured network in the range,
     * UNKNOWN when the network is not found in range.
     */
    public static WifiUtils.SecurityType getSecurityType(
            Context ctx, WifiManager wifiManager, String ssid) {
        // The first scan entry with an exactly equal SSID decides the type. WPA is checked before
        // WEP, so "[WPA2-PSK-CCMP][ESS]" gives WPA and "[ESS]" gives OPEN.
        List<ScanResult> results = getScanResults(ctx, wifiManager, ssid);
        for (ScanResult scanResult : results) {
            if (scanResult.SSID.equals(ssid)) {
                String cap = scanResult.capabilities;
                return cap.contains("WPA") ? WifiUtils.SecurityType.WPA :
                        cap.contains("WEP") ? WifiUtils.SecurityType.WEP :
                                WifiUtils.SecurityType.OPEN;
            }
        }
        return WifiUtils.SecurityType.UNKNOWN;
    }

    public static boolean isSecured(
            Context ctx, WifiManager wifiManager, String ssid) {
        // Both WPA and WEP count as secured; a network not found in the scan (UNKNOWN) is reported
        // as not secured.
        WifiUtils.SecurityType securityType = getSecurityType(ctx, wifiManager, ssid);
        return securityType != WifiUtils.SecurityType.OPEN
                && securityType != WifiUtils.SecurityType.UNKNOWN;
    }

    public static String getCapabilities(
            Context ctx, WifiManager wifiManager, String ssid) {
        // Returns the raw capabilities string of the first entry whose SSID matches, or null if
        // none matches or the scan list is empty.
        for (ScanResult scanResult : getScanResults(ctx, wifiManager, ssid)) {
            if (scanResult.SSID.equals(ssid)) {
                return scanResult.capabilities;
            }
        }
        return null;
    }

    /**
     * @return empty list if wifiManager is null OR ssid is null OR no location permission is granted.
     */
    @android.support.annotation.NonNull
    private static List<ScanResult> getScanResults(Context ctx,
                                                   WifiManager wifiManager, String ssid) {
        // ssid only gates the call: the list returned is not filtered by it, so callers compare
        // SSIDs themselves. The list is the last scan the system holds; nothing here starts a new
        // scan.
        if (wifiManager == null || ssid == null
                || !hasLocationPermission(ctx)) {
            return new ArrayList<>();
        }
        return wifiManager.getScanResults();
    }

    public static boolean isNetworkVisible(Context ctx,
                                           WifiManager wifiManager, String ssid) {
        // Case-sensitive exact SSID match against the last scan only.
        for (ScanResult scanResult : getScanResults(ctx, wifiManager, ssid))
            if (scanResult.SSID.equals(ssid)) {
                return true;
            }
        return false;
    }

    /**
     * max is exclusive: (2, 5) gives range 3 and a result from 2 to 4. When min equals max the
     * range becomes 1 and min is returned. When max is below min, for example (5, 3), the range is
     * -1 and nextInt throws IllegalArgumentException.
     */
    static int randomInRange(int min, int max) {
        int range = max - min;
        if (range <= 0)
            range += 1;
        return random.nextInt(range) + min;
    }

    /**
     * Reports connection success of given AP and password connection to the server.
     */
    public static void reportConnectionSuccess(final Context context,
                                               final Hotspot2 hotspot,
                                               final String usedPassword) {
        // Either value missing means no request is sent and nothing is reported back.
        if (hotspot == null || usedPassword == null) {
            return;
        }

        Details details = new Details();
        details.setAction("wm.action.hotspot_password.connection.successful");
        details.setAccessToken(ApiConfig.getAccessToken(context));
        details.setHotspotId(hotspot.getId());
        // The caller's usedPassword string goes into the password-id field unchanged.
        details.setPasswordId(usedPassword);

        // The listener receives the server's response text. Its Realm instance is opened and
        // closed inside the callback, so it belongs to whichever thread runs onText.
        HotspotPasswordTask reportSuccessfulHotspotPasswordTask
                = new HotspotPasswordTask(details, new TextListener() {
            @Override
            public void onText(String responseText) {
                MessageUtils.logTagged("Utils", "Server responded with: " + responseText);
                if (responseText != null) {
                    // Only status 200 is handled; any other code is only logged by the line above.
                    switch (ApiConfig.getStatusCode(responseText)) {
                        case 200:
                            try {
                                // The response's "content" object becomes a Suggestion, which
                                // supplies the password text and the server's connection counts.
                                JSONObject suggestionJson = new JSONObject(responseText);
                                JSONObject c = suggestionJson.getJSONObject("content");
                                Suggestion suggestion = new Suggestion(c);

                                Realm realm = Realm.getDefaultInstance();
                                try {
                                    // Finds stored hotspots by matching SSID and BSSID against the
                                    // values in their RealmString lists; only the first match is
                                    // updated.
                                    RealmResults<WifiObject> managedHotspots
                                            = realm.where(WifiObject.class)
                                            .equalTo("ssid.value", hotspot.getSsid())
                                            .equalTo("bssid.value", hotspot.getBssid())
                                            .findAll();

                                    if (managedHotspots.size() > 0) {
                                        WifiObject wifiObject = managedHotspots.first();
                                        // Every stored password whose text equals the suggested
                                        // one is updated, each in its own transaction. The
                                        // server's success count replaces the local one rather
                                        // than being added to it.
                                        for (Password pwd : wifiObject.getPasswords()) {
                                            if (pwd.getText().equals(suggestion.getPassword())) {
                                                // pwd exists in the hotspot's password field
                                                realm.beginTransaction();
                                                try {
                                                    pwd.getConnections()
                                                            .setSuccesses(suggestion.getConnections().getSuccesses());
                                                    realm.commitTransaction();
                                                } catch (RuntimeException ex) {
                                                    realm.cancelTransaction();
                                                    throw ex;
                                                }
                                            }
                                        }
                                    }
                                } finally {
                                    // Each getDefaultInstance must be paired with a close; finally
                                    // ensures this even when the query or the update throws.
                                    realm.close();
                                }
                            } catch (Exception e) {
                                MessageUtils.logTagged("Utils", e);
                            }
                            break;
                    }
                }
            }
        });
        reportSuccessfulHotspotPasswordTask.execute(new Void[0]);
    }

    /**
     * Reports connection failure of given AP and password connection to the server.
     */
    public static void reportConnectionFailure(final Context context,
                                               final Hotspot2 hotspot,
                                               final String usedPassword) {
        // Same guard as reportConnectionSuccess: without a hotspot or password, no request is
        // made.
        if (hotspot == null || usedPassword == null) {
            return;
        }

        Details details = new Details();
        // Same request shape as the success report, but with the failed-connection action.
        details.setAction("wm.action.hotspot_password.connection.failed");
        details.setAccessToken(ApiConfig.getAccessToken(context));
        details.setHotspotId(hotspot.getId());
        details.setPasswordId(usedPassword);

        HotspotPasswordTask reportFailedHotspotPasswordTask
                = new HotspotPasswordTask(details, new TextListener() {
            @Override
            public void onText(String responseText) {
                MessageUtils.logTagged("Utils", "Server responded with: " + responseText);
                if (responseText != null) {
                    // As with the success report, only a 200 reply changes local data.
                    switch (ApiConfig.getStatusCode(responseText)) {
                        case 200:
                            try {
                                JSONObject suggestionJson = new JSONObject(responseText);
                                JSONObject c = suggestionJson.getJSONObject("content");
                                Suggestion suggestion = new Suggestion(c);

                                Realm realm = Realm.getDefaultInstance();
                                try {
                                    RealmResults<WifiObject> managedHotspots
                                            = realm.where(WifiObject.class)
                                            .equalTo("ssid.value", hotspot.getSsid())
                                            .equalTo("bssid.value", hotspot.getBssid())
                                            .findAll();

                                    // Matches the stored hotspot by SSID and BSSID, exactly as in
                                    // the success report.
                                    if (managedHotspots.size() > 0) {
                                        WifiObject wifiObject = managedHotspots.first();
                                        for (Password pwd : wifiObject.getPasswords()) {
                                            if (pwd.getText().equals(suggestion.getPassword())) {
                                                // pwd exists in the hotspot's password field
                                                realm.beginTransaction();
                                                try {
                                                    // The server's failure count overwrites the local
                                                    // one; the success count is left alone.
                                                    pwd.getConnections()
                                                            .setFailures(suggestion.getConnections().getFailures());
                                                    realm.commitTransaction();
                                                } catch (RuntimeException ex) {
                                                    realm.cancelTransaction();
                                                    throw ex;
                                                }
                                            }
                                        }
                                    }
                                } finally {
                                    // Closes this callback's Realm instance on every path,
                                    // including a rethrown write error.
                                    realm.close();
                                }
                            } catch (Exception e) {
                                MessageUtils.logTagged("Utils", e);
                            }
                            break;
                    }
                }
            }
        });
        reportFailedHotspotPasswordTask.execute(new Void[0]);
    }

}
