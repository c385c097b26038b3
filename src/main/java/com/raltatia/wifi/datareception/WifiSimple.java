/*
 * Models one Wi-Fi hotspot and fills its fields from several sources: a live WifiInfo or
 * ScanResult, a HotspotDatabase cursor, a usage-session cursor, an Intent bundle, or JSON fetched
 * from the hotspot API on a background thread. fillIntent and loadFromBundle use the same extra
 * keys, so a hotspot can be handed to the detail and stats activities and rebuilt there. Static
 * state is shared by every instance: the WifiManager, the current location used by
 * computeDistance, a cached Resources, the password field of the latest connect dialog, and the
 * connection-attempt listener list. connect either adds an open network directly or shows a
 * password dialog for secured ones. The nested Stats class and the comparators rank hotspots by
 * usage totals, distance or name.
 */
package com.raltatia.wifi.datareception;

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
import android.text.format.DateUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.raltatia.wifi.PlaceCategoryMapper;
import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.WifiUtils;
import com.raltatia.wifi.WifiDetail;
import com.raltatia.wifi.activities.WifiStatsActivity;
import com.raltatia.wifi.activities.WifiStatsDialogueActivity;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.HotspotDatabase;
import com.raltatia.wifi.datacollection.DistanceFormatter;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSimple {

	/**
	 * Filled only through addListener, so every element is a WifiConnectionAttemptListener, which
	 * notifyListeners relies on when it casts this raw list.
	 */
	private static ArrayList listeners = new ArrayList();
	/** Manages Wifi connections. */
	static WifiManager wifiManager;
	/**
	 * Assigned in connect just before the dialog is shown; the cancel button's handler reads it
	 * when clicked.
	 */
	AlertDialog connectDialog;
	/**
	 * Static, so it holds the EditText of the most recently built connect dialog; the focus
	 * runnable, show-password listener and connect button read this field when they run, not a
	 * captured copy.
	 */
	static EditText passwordField;

	/*
	 * DB coulmns
	 */
	protected String ssid;
	/**
	 * Stays "-" until a cursor, bundle, scan result, WifiInfo or JSON sets it; getBssid maps null
	 * to "".
	 */
	protected String bssid = "-";
	/**
	 * Only loadFromBundle assigns this in this class, so it stays "" for hotspots built from other
	 * sources.
	 */
	protected String picUrl = "";
	/**
	 * setSsid copies the SSID here when no venue name is set yet, and getDisplayName prefers this
	 * over the SSID.
	 */
	protected String venueName;
	/**
	 * Used for distance, getLatLng and saved passwords; filled from cursors, the bundle or the
	 * JSON "latitude" key.
	 */
	protected double latitude;
	protected double longitude;
	/**
	 * Sent by toJson and through intents as REAL_LAT/REAL_LNG; filled only by its setter and
	 * loadFromBundle, never from JSON or the hotspot cursor.
	 */
	protected double realLatitude;
	protected double realLongitude;

	protected float frequency;

	protected int visibleCount;

	/**
	 * Raw capabilities string; setSecurity derives secure from it.
	 */
	protected String security;
	/**
	 * Empty means no known password: getPassword(Context) then asks HotspotDatabase, and
	 * savePassword does nothing.
	 */
	protected String password = "";
	protected boolean secure;
	/**
	 * Read by colorForType and the isPaid/isFree/isUnknown/isPrivate checks; setType turns null
	 * and the text "null" into "unknown".
	 */
	protected String type;
	protected String placeType;
	protected int noUsers;
	protected int noConnections;

	protected int signalLevel;
	/**
	 * Stays -1 until a cursor, bundle or JSON sets it; getRatingLabel turns -1 into very_poor
	 * because it is not above 0.2.
	 */
	protected float performance = -1;
	protected float quality;
	/** Calculated distance. */
	protected int distance;
	/**
	 * Set for networks built from WifiInfo or a scan result; connect only shows a toast when this
	 * is false, and computeDistance returns 0 when it is true and latitude is 0.
	 */
	protected boolean current = false;
	protected boolean active = false;
	/**
	 * Set when WifiInfo gives no usable BSSID; openDetail does nothing for such an instance.
	 */
	protected boolean empty = false;
	protected String commentsUrl;
	protected int sortIndex;
	protected String sortKey;

	/**
	 * Server-reported flags; the setters recreate the object if it is null, and parseAttributes
	 * never returns null.
	 */
	protected ExtraAttributes extraAttributes = new ExtraAttributes();

	/**
	 * Null until a suggestion is loaded or a setMy* setter runs; the getMy* getters return null
	 * while it is null.
	 */
	protected MyLastSuggestion lastSuggestion;

	/**
	 * Null until showStats, loadFromSavedCursor or a bundle with stats extras fills it;
	 * getFieldValue's usage fields and the stats-based comparators dereference it without a null
	 * check.
	 */
	protected Stats stats;

	/**
	 * Set by the cursor constructor and syncInBackground, and carried through intents as from_api.
	 */
	protected boolean fromApi = false;

	protected boolean fromInfo;

	protected boolean lookedUp;

	public int getSortIndex() {
		return sortIndex;
	}

	/**
	 * Inner class, so each instance belongs to a WifiSimple; both flags start false.
	 */
	protected class ExtraAttributes {
		boolean timeLimited;
		boolean registration;
	}

	/**
	 * This user's own last suggestion: a type, null until set, plus its own attribute flags.
	 */
	protected class MyLastSuggestion {
		ExtraAttributes attributes = new ExtraAttributes();
		String type = null;

	}

	/**
	 * Each known string sets its flag and any other string is ignored; for example
	 * ["registration", "wifi"] gives registration true and timeLimited false. Matching is
	 * case-sensitive, so "Time-Limited" sets nothing.
	 */
	protected ExtraAttributes parseAttributes(JSONArray attributes) {
		ExtraAttributes result = new ExtraAttributes();
		try {

			if (attributes.length() > 0) {
				result.timeLimited = false;
				result.registration = false;
			}

			for (int i = 0; i < attributes.length(); i++) {
				String attribute = attributes.getString(i);
				if (attribute.equals("time-limited")) {
					result.timeLimited = true;
				}
				if (attribute.equals("registration")) {
					result.registration = true;
				}

			}

		} catch (JSONException e) {
			// A failing element ends the loop; the flags found so far are still returned.
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Each key sits in its own try so one failing put does not drop the keys after it. With
	 * org.json, putting a null value removes the key, so a null ssid or type is left out of the
	 * object.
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
			// The real coordinates are sent here, not the latitude/longitude fields used for
			// distance.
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
			json.put("password", password);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			json.put("type", type);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Each key is read in its own try, so a missing or mistyped key leaves that field's previous
	 * value and the remaining keys still load. Only JSONException is caught, so a null json throws
	 * on the first read.
	 */
	private void loadFromJson(JSONObject json) {

		try {
			bssid = json.getString("bssid");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		try {
			ssid = json.getString("ssid");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			// The JSON position fills latitude/longitude, not realLatitude/realLongitude.
			latitude = json.getDouble("latitude");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			longitude = json.getDouble("longitude");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			frequency = (float) json.getDouble("frequency");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			password = json.getString("password");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			// The server's secure flag replaces any value setSecurity derived from scan
			// capabilities.
			secure = json.getBoolean("secure");
			Log.d("JSEC", "secure set to " + secure);
		} catch (JSONException e) {

			e.printStackTrace();
			Log.e("JSECEX", "secure set to " + secure, e);
		}

		try {
			setType(json.getString("type"));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			quality = (float) json.getDouble("quality_score");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		try {
			commentsUrl = json.getString("comments");
			Log.d("jcom", "comments_url " + commentsUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			performance = (float) json.getDouble("performance_index");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			noUsers = json.getInt("no_users");
			Log.e("nous", "no_users got " + noUsers);
		} catch (JSONException e) {
			Log.e("nous", "no_users couldn't be got", e);

			e.printStackTrace();
		}

		// extraAttributes is replaced only when an "attributes" array is present; otherwise the
		// earlier flags stay.
		try {
			ExtraAttributes attributes = parseAttributes(json
					.getJSONArray("attributes"));
			extraAttributes = attributes;

		} catch (JSONException e) {
			Log.e("sugg1", "hhmm", e);
			e.printStackTrace();
		}

		try {
			// The suggestion is nested under "content". lastSuggestion is created before "type" is
			// read, so a missing type leaves a new suggestion with null type and false flags, and
			// a missing attributes array keeps the type with false flags.
			JSONObject myLastSuggestion = json
					.getJSONObject("my_last_suggestion");
			myLastSuggestion = myLastSuggestion.getJSONObject("content");

			lastSuggestion = new MyLastSuggestion();
			lastSuggestion.type = myLastSuggestion.getString("type");
			Log.d("suggood", "my_last_suggestion " + lastSuggestion.type);
			lastSuggestion.attributes = parseAttributes(myLastSuggestion
					.getJSONArray("attributes"));

		} catch (JSONException e) {
			Log.e("sugg", "hhmm", e);
			e.printStackTrace();
		}

		try {

			// A missing key throws JSONException and a non-object value fails the cast; the outer
			// catch of Exception covers both and leaves venueName and placeType unchanged.
			JSONObject fsq = (JSONObject) json.get("foursquare_data");
			Log.e("4sqobj", fsq.toString());

			try {
				venueName = fsq.getString("name");
			} catch (JSONException e) {

				e.printStackTrace();
			}
			try {
				placeType = fsq.getString("category");

			} catch (JSONException e) {

				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.e("JR", "pics problem ", e);

			e.printStackTrace();
		}

	}

	/**
	 * Returns the lowercase hex digest of the string's bytes in the default charset, or null if
	 * MD5 is unavailable.
	 */
	public static String md5(String s) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5hash = md.digest(s.getBytes());
			// BigInteger drops leading zeros, so a hash whose first byte is 0x0a yields 31 hex
			// digits and the loop pads it back to 32.
			digest = new BigInteger(1, md5hash).toString(16);

			for (int i = digest.length(); i < 32; i++) {
				digest = "0" + digest;
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getLocalizedMessage());
		}
		return digest;
	}

	/**
	 * Calculates the URL of hotspot_details API, to get more details about this
	 * hotspot.
	 */
	public String getHotspotUrlBase() {

		// The hotspot key is the MD5 of bssid and ssid joined with no separator; the raw fields
		// are used, so a null ssid is hashed as the text "null".
		return ApiConfig.getBaseUrl() + "hotspots/" + md5(bssid + ssid);
	}

	/**
	 * @return Calculated URL of detail page JSON retrieval.
	 */
	public URL getDetailUrl() {
		// Returns null when the built string is not a valid URL.
		URL url = null;
		try {
			String urlString = getHotspotUrlBase()
					+ "/?format=json&device_type=android";
			url = new URL(urlString);
		} catch (MalformedURLException e) {
		}
		return url;
	}

	/**
	 * @return Calculated URL of detail comments page JSON retrieval.
	 */
	public URL getCommentsUrlParsed() {
		// Returns null when commentsUrl cannot be parsed as a URL.
		URL url = null;
		try {
			Log.e("CommentsURl", "" + commentsUrl);
			url = new URL(commentsUrl);
		} catch (MalformedURLException e) {
		}
		return url;
	}

	/**
	 * Boxed so fillIntent stores it through the Serializable overload of putExtra, which
	 * loadFromBundle reads back with a Boolean cast.
	 */
	public Boolean getTimeLimited() {
		return extraAttributes == null ? null : extraAttributes.timeLimited;
	}

	public void setTimeLimited(boolean timeLimited) {
		if (extraAttributes == null) {
			extraAttributes = new ExtraAttributes();
		}
		extraAttributes.timeLimited = timeLimited;

	}

	public Boolean getRegistration() {
		return extraAttributes == null ? null : extraAttributes.registration;
	}

	public void setRegistration(Boolean registration) {
		if (extraAttributes == null) {
			extraAttributes = new ExtraAttributes();
		}
		extraAttributes.registration = registration;

	}

	/**
	 * Returns null when no suggestion is loaded.
	 */
	public Boolean getMyTimeLimited() {
		return lastSuggestion == null ? null : lastSuggestion.attributes.timeLimited;
	}

	public void setMyTimeLimited(boolean timeLimited) {
		if (lastSuggestion == null) {
			lastSuggestion = new MyLastSuggestion();
		}
		lastSuggestion.attributes.timeLimited = timeLimited;

	}

	public Boolean getMyRegistration() {
		return lastSuggestion == null ? null : lastSuggestion.attributes.registration;
	}

	public void setMyRegistration(boolean registration) {
		if (lastSuggestion == null) {
			lastSuggestion = new MyLastSuggestion();
		}
		lastSuggestion.attributes.registration = registration;

	}

	public String getMyType() {
		return lastSuggestion == null ? null : lastSuggestion.type;
	}

	public void setMyType(String type) {
		if (lastSuggestion == null) {
			lastSuggestion = new MyLastSuggestion();
		}
		lastSuggestion.type = type;

	}

	/**
	 * The current location. Used for calculating distance.
	 */
	protected static LatLng currentLocation;

	public double getRealLatitude() {
		return realLatitude;
	}

	public double getRealLongitude() {
		return realLongitude;
	}

	/**
	 * Leaves every field at its default: not empty, not current, type null.
	 */
	public WifiSimple() {
		Log.e("wli", "WifiSimple() empty true");
	}

	/**
	 * Sets the shared manager only if none is set yet, so the first manager passed wins; the
	 * cursor and WifiInfo constructors overwrite it unconditionally.
	 */
	public WifiSimple(WifiManager wifiManager_) {
		if (wifiManager == null) {
			wifiManager = wifiManager_;
		}
	}

	public WifiSimple(boolean empty_) {
		Log.e("wli", "WifiSimple(boolean empty_) " + empty_);
		empty = empty_;
	}

	/**
	 * Expects a bundle written by fillIntent; see loadFromBundle for the keys it needs.
	 */
	public WifiSimple(Bundle bundle) {
		loadFromBundle(bundle);
	}

	/**
	 * Reads a HotspotDatabase row, so the cursor must already sit on a row; marks the hotspot as
	 * coming from the API.
	 */
	public WifiSimple(WifiManager wifiManager_, Cursor cursor) {
		fromApi = true;
		empty = false;

		wifiManager = wifiManager_;

		loadFromCursor(cursor);
	}

	/**
	 * Hands over usage statistics about this network.
	 * 
	 * @return null, unless statistics were loaded.
	 */
	public Stats getStats() {
		return stats;
	}

	/**
	 * This is the one where wifiInfo is available.
	 * 
	 * @param wifiInfo
	 */
	public WifiSimple(WifiManager wifiManager_, WifiInfo wifiInfo) {
		// Overwrites the shared manager and marks this as the connected network.
		wifiManager = wifiManager_;
		current = true;
		fromInfo = true;

		updateFromWifiInfo(wifiInfo);
	}

	/**
	 * A null WifiInfo or a null or all-zero BSSID only marks the instance empty; ssid and bssid
	 * keep their previous values.
	 */
	public void updateFromWifiInfo(WifiInfo wifiInfo) {

		if (wifiInfo == null || wifiInfo.getBSSID() == null
				|| wifiInfo.getBSSID().equals("00:00:00:00:00:00")) {
			empty = true;
			Log.e("wli", "update empty ste to true");

		} else {
			empty = false;

			try {
				// WifiInfo may wrap the SSID in quotes, so every quote character is stripped; a
				// null SSID lands in the catch and becomes "".
				setSsid(wifiInfo.getSSID().replace("\"", ""));
			} catch (Exception e) {
				setSsid("");
			}

			try {
				setBssid(wifiInfo.getBSSID());
			} catch (Exception e) {

				// A failure keeps any existing BSSID and only fills "" when there was none.
				if (bssid == null) {
					setBssid("");
				}
			}

		}

	}

	/**
	 * A scan result means the network is in range now, so it is marked current with distance 0.
	 */
	public void updateFromScanResult(ScanResult res) {

		empty = false;
		current = true;
		setDistance(0);
		setBssid(res.BSSID);
		setSsid(res.SSID);
		setSignalLevel(res.level);
		Log.e("JR", "ssid " + ssid);
		Log.e("JR", "level " + signalLevel);
		Log.e("JR", "capa " + res.capabilities);

		// setSecurity only ever sets secure to true: "[WPA2-PSK-CCMP][ESS]" sets it, while "[ESS]"
		// or "" leaves the previous value.
		setSecurity(res.capabilities);
		frequency = res.frequency;

	}

	/**
	 * Reads the attributes from the parameter.
	 * 
	 * @param cursor
	 */
	public void loadFromCursor(Cursor cursor) {
		empty = false;

		double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
		double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));

		setLatitude(latitude);
		setLongitude(longitude);
		setDistance(0);
		try {
			// A null venue column throws inside the try and leaves venueName unchanged; this runs
			// before setSsid so that a real venue name is not replaced by the SSID.
			setVenueName(cursor.getString(
					cursor.getColumnIndex("FOUR_SQUARE_NAME")).trim());
		} catch (Exception e) {
		}
		try {
			// Only the text "1", after trimming, means secure.
			setSecure(cursor.getString(cursor.getColumnIndex("SECURE")).trim()
					.equals("1"));
		} catch (Exception e) {
			Log.e("allo", "secure douldn't be parsed");
		}

		quality = (float) cursor.getDouble(cursor.getColumnIndex("QUALITY"));
		try {
			// A null or non-numeric value keeps the previous performance, -1 for a new instance.
			performance = Float.parseFloat(cursor.getString(cursor.getColumnIndex("PERFORMANCE")));
		} catch (Exception e) {
		}

		// Only the integer 1 counts as true for all four flag columns.
		setRegistration(cursor.getInt(cursor.getColumnIndex("REGISTRATION")) == 1);
		setTimeLimited(cursor.getInt(cursor.getColumnIndex("TIME_LIMITED")) == 1);

		setMyRegistration(cursor.getInt(cursor
				.getColumnIndex("MY_REGISTRATION")) == 1);
		setMyTimeLimited(cursor.getInt(cursor
				.getColumnIndex("MY_TIME_LIMITED")) == 1);

		// Set after the venue name so setSsid fills venueName only when the venue column gave
		// nothing.
		setSsid(cursor.getString(cursor.getColumnIndex("SSID")).trim());

		setType(cursor.getString(cursor.getColumnIndex("TYPE")));

		commentsUrl = cursor.getString(cursor.getColumnIndex("COM_URL"));

		setPlaceType(cursor.getString(cursor.getColumnIndex("PLACE_TYPE")));
		String testConn = cursor.getString(cursor.getColumnIndex("NO_CONNECTIONS"));
		// A null or empty count becomes 0, for example "" gives 0 and "12" gives 12; any other
		// non-numeric text throws NumberFormatException.
		testConn = (testConn == null || testConn.equals("")) ? "0" : testConn;
		setNoConnections(Integer.parseInt(testConn));

		String testUsers = cursor.getString(cursor.getColumnIndex("NO_USERS"));
		testUsers = (testUsers == null || testUsers.equals("")) ?"0": testUsers;
		setNoUsers(Integer.parseInt(testUsers));

		setBssid(cursor.getString(cursor.getColumnIndex("BSSID")));

	}

	public String getBssid() {
		return bssid == null ? "" : bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	/**
	 * "unknown" and every unrecognised type share the black colour.
	 */
	public static int colorForType(Resources res, String type) {
		if (type.equals("free")) {
			return res.getColor(R.color.osm_green);
		} else if (type.equals("paid")) {
			return res.getColor(R.color.osm_blue);
		} else if (type.equals("private")) {
			return res.getColor(R.color.osm_mauve);
		} else if (type.equals("unknown")) {
			return res.getColor(R.color.osm_black);
		} else {
			return res.getColor(R.color.osm_black);
		}
	}

	public String getSsid() {
		// "0x" and "<unknown ssid>" are shown as empty, but the field keeps the raw value, which
		// connect, isSaved and the database calls use.
		return ("0x".equals(ssid) || "<unknown ssid>".equals(ssid)) ? "" : ssid;
	}

	public void setSsid(String ssid) {
		// The first SSID set becomes the display name when no venue name exists; later SSID
		// changes do not update it.
		if (venueName == null)
			venueName = ssid;

		WifiSimple.this.ssid = ssid;
		if (WifiSimple.this.ssid == null) {
			WifiSimple.this.ssid = "";
		}
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getCommentsUrl() {
		return commentsUrl;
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

	public float getFrequency() {
		return frequency;
	}

	public String getSecurity() {
		return security;

	}

	public void setSecurity(String security) {
		// Any capabilities string other than null, "" or "[ESS]" marks the network secure; nothing
		// here sets secure back to false.
		if (security != null && !security.equals("")
				&& !security.equals("[ESS]")) {
			secure = true;
		}
		this.security = security;
	}

	/**
	 * Asks HotspotDatabase only while the cached password is empty; whatever the lookup returns
	 * becomes the cached value, so an empty result means the next call looks it up again.
	 */
	public String getPassword(Context context) {
		if (password.equals("")) {
			HotspotDatabase dbr = HotspotDatabase.getInstance(context);

			synchronized (context) {
				dbr.open();
				String passw = dbr.getPassword(bssid, ssid);
				dbr.close();
				password = passw;
			}
		}
		return password;
	}

	public String getPassword() {

		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	/**
	 * Normalises null and "" to "unknown" and writes that back into the field.
	 */
	public String getType() {
		type = type == null ? "unknown" : type;
		type = type.equals("") ? "unknown" : type;
		return type;
	}

	/**
	 * These comparisons ignore case; a null type counts as both unknown and private but as neither
	 * paid nor free.
	 */
	public boolean isPaid() {
		return type == null ? false : type.equalsIgnoreCase("paid");
	}

	public boolean isFree() {
		return type == null ? false : type.equalsIgnoreCase("free");
	}

	public boolean isUnknown() {
		return type == null ? true : type.equalsIgnoreCase("unknown");
	}

	public boolean isPrivate() {
		return type == null ? true : type.equalsIgnoreCase("private");
	}

	public void setType(String type) {
		// The text "null" is treated like a missing type, since JSON and database sources can hold
		// that literal.
		if (type == null || type.equals(("null"))) {
			this.type = "unknown";
		} else {
			this.type = type;
		}
	}

	public String getPlaceType() {
		return placeType;
	}

	/**
	 * @return the category name of the place, or the "unknown place" label
	 *         when no place type is set.
	 */
	public String getPlaceTypeLabel(Context context) {
		// Falls back to the localised unknown-place label when placeType is null or empty.
		return placeType != null && !placeType.equals("") ? PlaceCategoryMapper
				.getCategoryName(getPlaceType()) : context.getResources()
				.getString(R.string.unknown_place);
	}

	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	public int getNoUsers() {
		return noUsers;
	}

	public void setNoUsers(int noUsers) {
		this.noUsers = noUsers;
	}

	public int getNoConnections() {
		return noConnections;
	}

	public void setNoConnections(int noConnections) {
		this.noConnections = noConnections;
	}

	public int getVisibleCount() {
		return visibleCount;
	}

	/**
	 * Calculates the distance from currentLocation.
	 */
	public int computeDistance() {

		if (current && latitude == 0) {
			return 0;
		} else if (currentLocation == null) {
			return 999;
		} else {
			setDistance(WifiUtils.distanceMeters(new LatLng(latitude, longitude),
					currentLocation));
			return distance;
		}
	}

	/**
	 * Same rules as computeDistance, but both fallback cases return 9999 and log which one
	 * applied.
	 */
	public int computeDistanceLogged() {

		if (current && latitude == 0) {
			Log.e("POLY", "lat == 0");
			return 9999;
		} else if (currentLocation == null) {
			Log.e("POLY", "me == null");
			return 9999;
		} else {
			setDistance(WifiUtils.distanceMeters(new LatLng(latitude, longitude),
					currentLocation));
			return distance;
		}
	}

	public float getQualityScore() {
		return quality;
	}

	/**
	 * Thresholds are strict, so 0.75 gives good, exactly 0.7 gives average, and the default -1
	 * gives very_poor.
	 */
	public int getRatingLabel(WifiDetail wifiDetail) {
		if (getPerformance() > 0.8)
			return R.string.great;
		else if (getPerformance() > 0.7)
			return R.string.good;
		else if (getPerformance() > 0.4)
			return R.string.average;
		else if (getPerformance() > 0.2)
			return R.string.poor;
		else
			return R.string.very_poor;
	}

	/**
	 * Formats the last computed distance.
	 */
	public String formatDistance(Context context) {
		// Uses the stored distance, which may be stale; formatDistanceUpdated recomputes it first.
		return DistanceFormatter.formatDistance(distance, context);

	}

	/**
	 * Recomputes the distance from the latest location and formats it for a
	 * single line.
	 */
	public String formatDistanceUpdated(Context context) {
		computeDistance();
		return DistanceFormatter.formatDistanceInline(distance, context);

	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * The LatLng is built on the first call and cached, so later setLatitude or setLongitude calls
	 * do not change what this returns.
	 */
	public LatLng getLatLng() {
		if (cachedLatLng == null)
			cachedLatLng = new LatLng(getLatitude(), getLongitude());

		return cachedLatLng;
	}

	private LatLng cachedLatLng;

	/**
	 * Returns the value shown for the given field id.
	 */
	public Object getFieldValue(Context context, int fieldId) {
		// Maps a view id to its display value; the session, data-use, rating and time fields need
		// stats to be loaded, and an unknown id yields "".
		switch (fieldId) {
		case R.id.type:
			return getType();
		case R.id.ssid:
			return getSsid();
		case R.id.nr_times:
			return stats.getSessionsText(context);
		case R.id.secure:
			return isSecure();
		case R.id.data_use:
			return stats.getDataUsedText(context);
		case R.id.distance:
			return formatDistance(context);
		case R.id.rating:
			return stats.getStarLabel(context);
		case R.id.time_connected:
			return stats.getTimeConnectedText();
		case R.id.nr_users:
			return getNoUsers();
		case R.id.venue:
			return getDisplayName();
		case R.id.distance_one_line:
			return formatDistanceUpdated(context);

		}
		return "";
	}

	public static void setCurrentLocation(LatLng location) {
		currentLocation = location;
	}

	/**
	 * Does nothing for an empty hotspot; otherwise the detail activity gets every field through
	 * fillIntent.
	 */
	public void openDetail(Context context) {
		if (isEmpty2()) {
			Log.d("WiSimple", "isActive() && isEmpty()");
			return;
		}

		Intent intent = new Intent(context, WifiDetail.class);
		Intent intent2 = fillIntent(intent);

		context.startActivity(intent2);
	}

	/**
	 * Writes the keys that loadFromBundle reads and returns the same intent. Usage extras are
	 * added only when stats exist; without them the Stats bundle constructor fails inside
	 * loadFromBundle and stats stays null there.
	 */
	public Intent fillIntent(Intent intent) {
		Log.d("JR", "dressIntent");
		intent.putExtra("SSID", getSsid());
		intent.putExtra("PLACE_TYPE", getPlaceType());
		intent.putExtra("TYPE", getType());
		intent.putExtra("NO_CONNECTIONS", getNoConnections());
		intent.putExtra("NO_USERS", getNoUsers());
		intent.putExtra("BSSID", getBssid());
		intent.putExtra("LATITUDE", getLatitude());
		intent.putExtra("LONGITUDE", getLongitude());
		intent.putExtra("FOUR_SQUARE_NAME", getDisplayName());
		intent.putExtra("SECURE", isSecure());
		intent.putExtra("SECURITY", getSecurity());

		intent.putExtra("PIC_URL", getPicUrl());
		intent.putExtra("COM_URL", commentsUrl);

		intent.putExtra("MY_TYPE", getMyType());
		intent.putExtra("MY_TIME_LIMITED", getMyTimeLimited());
		intent.putExtra("MY_REGISTRATION", getMyRegistration());

		intent.putExtra("TIME_LIMITED", getTimeLimited());
		intent.putExtra("REGISTRATION", getRegistration());
		intent.putExtra("PERFORMANCE", getPerformance());

		intent.putExtra("REAL_LAT", getRealLatitude());
		intent.putExtra("REAL_LNG", getRealLongitude());
		intent.putExtra("is_act", isActive2());
		intent.putExtra("is_cur", isCurrent());

		intent.putExtra("from_api", fromApi);

		if (stats != null) {
			intent.putExtra("tim", getStats().getTimeConnected());
			intent.putExtra("w_by_rx", getStats().getBytesReceived());
			intent.putExtra("w_by_tx", getStats().getBytesSent());
			intent.putExtra("nr_sessions", getStats().getSessions());
			intent.putExtra("first_seen", getStats().getFirstSeen());
			intent.putExtra("last_seen", getStats().getLastSeen());
		}

		Log.d("JR", "end of dress intent");

		// Writes the same PIC_URL value a second time.
		intent.putExtra("PIC_URL", getPicUrl());

		return intent;
	}

	/**
	 * Most values are unboxed into primitive fields, so a bundle missing any of NO_CONNECTIONS,
	 * NO_USERS, LATITUDE, LONGITUDE, SECURE, TIME_LIMITED, REGISTRATION, PERFORMANCE, REAL_LAT,
	 * REAL_LNG, is_act, is_cur or from_api throws NullPointerException; bundles built by
	 * fillIntent always contain them.
	 */
	protected void loadFromBundle(Bundle extras) {

		Log.d("JR", "DB_received.SSI");
		ssid = (String) extras.get("SSID");

		placeType = (String) extras.get("PLACE_TYPE");
		type = (String) extras.get("TYPE");
		noConnections = (Integer) extras.get("NO_CONNECTIONS");
		noUsers = (Integer) extras.get("NO_USERS");
		bssid = (String) extras.get("BSSID");
		latitude = (Double) extras.get("LATITUDE");
		longitude = (Double) extras.get("LONGITUDE");
		Log.d("JR", "DB_received.FOUR_SQUARE_NAME");
		venueName = (String) extras.get("FOUR_SQUARE_NAME");
		secure = (Boolean) extras.get("SECURE");
		security = (String) extras.get("SECURITY");
		picUrl = (String) extras.get("PIC_URL");
		commentsUrl = (String) extras.get("COM_URL");
		Log.d("JR", "DB_received.TIME_LIMITED");
		extraAttributes.timeLimited = (Boolean) extras.get("TIME_LIMITED");
		extraAttributes.registration = (Boolean) extras.get("REGISTRATION");
		performance = (Float) extras.get("PERFORMANCE");
		realLatitude = (Double) extras.get("REAL_LAT");
		realLongitude = (Double) extras.get("REAL_LNG");
		Log.d("JR", "DB_received.IS_ACTIVE");
		active = (Boolean) extras.get("is_act");
		Log.d("JR", "DB_received.IS_CURRENT");
		current = (Boolean) extras.get("is_cur");
		Log.d("JR", "DB_received.FROM_API");
		fromApi = (Boolean) extras.get("from_api");
		Log.d("JR", "DB_received.TIME_LIMITED");
		String myMinuses = (String) extras.get("MY_TYPE");

		Log.d("JR", "Before myLaunpackingstSuggestion ");

		// The last suggestion is rebuilt only when MY_TYPE is present, and it takes its flags from
		// the MY_TIME_LIMITED/MY_REGISTRATION extras.
		if (myMinuses != null) {
			lastSuggestion = new MyLastSuggestion();
			lastSuggestion.type = myMinuses;
			lastSuggestion.attributes.timeLimited = (Boolean) extras
					.get("MY_TIME_LIMITED");
			lastSuggestion.attributes.registration = (Boolean) extras
					.get("MY_REGISTRATION");

		}

		// The Stats constructor throws when the usage extras are absent; the exception is
		// swallowed and stats stays as it was.
		try {
			stats = new Stats(extras);
		} catch (Exception e) {
		}
	}

	public boolean isCurrent() {
		return current;
	}

	public boolean isActive2() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	/** Set once the hotspot's details were asked from the API. */
	public void setLookedUp(boolean lookedUp) {
		this.lookedUp = lookedUp;
	}

	/** Whether the device holds a saved configuration for this network. */
	public boolean isSaved() {
		// Compares the quoted SSID with each saved configuration; a null manager or a null
		// configured-network list gives false.
		List<WifiConfiguration> configured = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
		if (configured != null) {
			for (WifiConfiguration config : configured) {
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getDisplayName() {
		return venueName == null ? ssid : venueName;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public boolean isFromApi() {
		return fromApi;
	}

	public int getSignalLevel() {
		return signalLevel;
	}

	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}

	/**
	 * Reloads fields from db.
	 * 
	 * @param context
	 */
	public void reloadFromDb(Context context) {
		HotspotDatabase dbr = HotspotDatabase.getInstance(context);

		synchronized (dbr) {

			dbr.open();
			Cursor cursor = dbr.queryByBssid(getBssid());
			if (cursor.moveToFirst()) {
				loadFromCursor(cursor);
			}
			cursor.close();
			dbr.close();

		}
	}

	/**
	 * Stores the password with this hotspot's position and venue name; an empty password is not
	 * stored.
	 */
	final void savePassword(Context context) {
		if (!password.equals("")) {
			HotspotDatabase dbr = HotspotDatabase.getInstance(context);
			synchronized (dbr) {
				dbr.open();
				dbr.savePassword(bssid, ssid, password, latitude, longitude, venueName);
				dbr.close();
			}
		}
	}

	/**
	 * Connects to this network, asking for a password first if it is secured.
	 */
	public void connect(final Context context) {

		// Listeners are told before any checks, so they fire even when the network is out of
		// range.
		notifyListeners();

		if (wifiManager == null) {
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		wifiManager.setWifiEnabled(true);
		if (!isCurrent()) {
			Toast.makeText(context, R.string.wifi_oor, Toast.LENGTH_LONG)
					.show();

		} else {
			// Open networks are added and enabled straight away, pinned to this BSSID; secured
			// ones go through the dialog below.
			WifiConfiguration wc = new WifiConfiguration();

			wc.status = WifiConfiguration.Status.ENABLED;
			wc.BSSID = bssid;
			wc.SSID = "\"" + ssid + "\"";
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wc.priority = 1;

			if (!secure) {
				wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

				wc.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);

				wc.status = WifiConfiguration.Status.ENABLED;

				int netId = wifiManager.addNetwork(wc);
				wifiManager.enableNetwork(netId, true);

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// Get the layout inflater
				Activity act = (Activity) context;
				LayoutInflater inflater = act.getLayoutInflater();

				// Inflate and set the layout for the dialog
				// Pass null as the parent view because its going in the dialog
				// layout
				RelativeLayout builderView = (RelativeLayout) inflater.inflate(
						R.layout.connect_dialog_view, null);
				builder.setView(builderView);

				passwordField = (EditText) builderView
						.findViewById(R.id.password);

				final CheckBox show_passw = (CheckBox) builderView
						.findViewById(R.id.show_password);
				Button connectButton = (Button) builderView
						.findViewById(R.id.connect_button);
				Button cancelButton = (Button) builderView
						.findViewById(R.id.cancel_button);
				TextView title = (TextView) builderView.findViewById(R.id.title);

				title.setText(this.ssid);

				// Delayed by 200 ms so the input method is restarted and focus requested once the
				// dialog is on screen.
				passwordField.postDelayed(new Runnable() {
					@Override
					public void run() {

						InputMethodManager inputMethodManager = (InputMethodManager) passwordField
								.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager
								.restartInput(passwordField);
						passwordField.requestFocus();

					}
				}, 200);

				show_passw
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean checked) {

								// Changing the transformation moves the cursor, so the position is
								// saved first and restored after.
								int position = passwordField
										.getSelectionStart();
								passwordField
										.setTransformationMethod(checked ? HideReturnsTransformationMethod
												.getInstance()
												: PasswordTransformationMethod
														.getInstance());
								passwordField.setSelection(position);

							}
						});

				// Pre-fills the field with the cached or database password when one exists.
				String passw = getPassword(context);

				if (!passw.equals("")) {
					passwordField.setText(passw);
				}

				connectButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {

						// A typed password replaces the cached one and is saved; an empty field
						// falls back to the cached password through getPassword().
						String passw = passwordField.getText().toString();
						if (!passw.equals("")) {
							password = passw;
							savePassword(context);
						}

						// The secured configuration enables WPA, WPA2 and WEP ciphers and key
						// management together, and unlike the open branch sets no BSSID.
						WifiConfiguration wc = new WifiConfiguration();
						wc.status = WifiConfiguration.Status.ENABLED;
						wc.SSID = "\"" + ssid + "\"";

						// The pre-shared key must be quoted to be taken as a passphrase rather
						// than hex.
						wc.preSharedKey = "\"" + getPassword() + "\"";

						wc.allowedAuthAlgorithms
								.set(WifiConfiguration.AuthAlgorithm.OPEN);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.TKIP);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.CCMP);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP104);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP40);
						wc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						wc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.WPA_EAP);
						wc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
						wc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.TKIP);
						wc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.CCMP);
						wc.allowedProtocols
								.set(WifiConfiguration.Protocol.RSN);
						wc.allowedProtocols
								.set(WifiConfiguration.Protocol.WPA);

						int netId = wifiManager.addNetwork(wc);

						wifiManager.enableNetwork(netId, true);

					}
				});
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						connectDialog.dismiss();
					}
				});
				// The window attributes exist only after show, so the height from the dimension
				// resource is applied afterwards.
				connectDialog = builder.create();
				WindowManager.LayoutParams visibleParams = new WindowManager.LayoutParams();
				visibleParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				connectDialog.show();
				visibleParams.copyFrom(connectDialog.getWindow()
						.getAttributes());
				visibleParams.height = (int) getResources(context)
						.getDimension(R.dimen.connect_dialog_height);
				connectDialog.getWindow().setAttributes(visibleParams); // set
																		// updated
																		// dialog
																		// sizes

			}
		}

	}

	/**
	 * Called once per connect call, before the range check.
	 */
	public static interface WifiConnectionAttemptListener {
		public void onConnectionAttempt();
	}

	public static void addListener(WifiConnectionAttemptListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(WifiConnectionAttemptListener listener) {
		listeners.remove(listener);
	}

	private static void notifyListeners() {
		for (WifiConnectionAttemptListener listener : (ArrayList<WifiConnectionAttemptListener>) listeners) {
			listener.onConnectionAttempt();
		}
	}

	/**
	 * Finds the latest network id recorded for this SSID in the usage database; if there is one,
	 * the configuration is removed and the SSID marked do-not-connect. The in-memory stats flag is
	 * set either way.
	 */
	public void forgetNetwork(Context context) {

		WifiUsageDatabase ncs = WifiUsageDatabase.getInstance(context);
		ncs.open();
		Integer netId = ncs.getLatestNetId(ssid);

		ncs.close();

		if (netId != null) {
			wifiManager.removeNetwork(netId);
			ncs.open();

			ncs.markDontConnect(ssid);
			ncs.close();
		}

		if (stats != null) {
			stats.dontConnect = true;
		}
	}

	public String getEscapedSsid() {
		// Doubles single quotes for use inside an SQL string literal, for example Joe's becomes
		// Joe''s.
		return ssid.replace("'", "''");
	}

	/** Receives the detailed version of a hotspot. */
	public interface ReceiverWithOtherClient {
		void receiveIt(WifiSimple detailed);
	}

	/**
	 * Usage totals for one network; times are milliseconds, as getTimeConnectedText divides by
	 * 1000 before formatting. Fields are set only by the constructors.
	 */
	public static class Stats {
		private long timeConnected;
		private long bytesReceived;
		private long bytesSent;
		private long sessions;
		private long firstSeen;
		private long lastSeen;

		private Integer starCache = null;

		private boolean dontConnect;

		/**
		 * Reads the lower-case columns of a session row; dont_con_a equal to 1 marks the network
		 * as not to be joined.
		 */
		public Stats(Cursor cursor) {
			timeConnected = cursor.getLong(cursor
					.getColumnIndex("tim"));
			bytesReceived = cursor.getLong(cursor
					.getColumnIndex("w_by_rx"));
			bytesSent = cursor.getLong(cursor
					.getColumnIndex("w_by_tx"));
			sessions = cursor.getLong(cursor
					.getColumnIndex("nr_sessions"));
			firstSeen = cursor.getLong(cursor
					.getColumnIndex("first_seen"));
			lastSeen = cursor.getLong(cursor
					.getColumnIndex("last_seen"));
			dontConnect = cursor.getInt(cursor
					.getColumnIndex("dont_con_a")) == 1;

		}

		/**
		 * Reads the keys written by fillIntent; a missing key throws on unboxing, and dontConnect
		 * stays false.
		 */
		public Stats(Bundle extras) {
			timeConnected = (Long) extras.get("tim");
			bytesReceived = (Long) extras.get("w_by_rx");
			bytesSent = (Long) extras.get("w_by_tx");
			sessions = (Long) extras.get("nr_sessions");
			firstSeen = (Long) extras.get("first_seen");
			lastSeen = (Long) extras.get("last_seen");
		}

		public long getTimeConnected() {
			return timeConnected;
		}

		public String getTimeConnectedText() {
			// Converts milliseconds to seconds for formatting, so 90000 becomes 90 s, shown as
			// "01:30".
			return DateUtils
					.formatElapsedTime(timeConnected / 1000);
		}

		public long getFirstSeen() {
			return firstSeen;
		}

		public long getLastSeen() {
			return lastSeen;
		}

		public long getSessions() {
			return sessions;
		}

		public String getSessionsText(Context context) {
			return String.format(getResources(context).getString(R.string.times),
					sessions);
		}

		public long getBytesReceived() {
			return bytesReceived;
		}

		/**
		 * Computed from the per-session average received bytes on the first call and cached
		 * afterwards; with zero sessions the average is 0 and the level is 0.
		 */
		public int getStarLevel() {
			long reducedBytesReceived = sessions == 0 ? 0 : (bytesReceived / sessions);
			long reducedTimeConnected = sessions == 0 ? 0 : (timeConnected / (sessions * 1000));

			if (starCache == null) {
				// Under 50 KiB per session gives 0, under 300 KiB gives 1; between 300 KiB and 1
				// MiB the total decides.
				if (reducedBytesReceived < (300 * 1024)) {
					if (reducedBytesReceived < (50 * 1024)) {
						starCache = 0;
					} else {
						starCache = 1;
					}
				} else if (reducedBytesReceived < (1 * 1024 * 1024)) {
					// The total, not the average, splits levels 2 and 3: 4 sessions with 2 MiB
					// total average 512 KiB, and since 2 MiB is below 5 MiB the level is 2.
					if (bytesReceived < (5 * 1024 * 1024)) {
						starCache = 2;
					} else {
						starCache = 3;
					}

				} else {
					// At 1 MiB or more per session, more than 100 MiB in total gives 5, otherwise
					// 4.
					if (bytesReceived > (100 * 1024 * 1024)) {
						starCache = 5;
					} else {
						starCache = 4;
					}
				}
			}

			return starCache;
		}

		public String getStarLabel(Context context) {

			String  result = "";
			// getStarLevel only returns 0 to 5, so one of these cases always sets the label.
			switch (getStarLevel()) {
			case 0:
				result = getResources(context).getString(R.string.zero_star);
				break;
			case 1:
				result = getResources(context).getString(R.string.one_star);
				break;
			case 2:
				result = getResources(context).getString(R.string.two_star);
				break;
			case 3:
				result = getResources(context).getString(R.string.three_star);
				break;
			case 4:
				result = getResources(context).getString(R.string.four_star);
				break;

			case 5:
				result = getResources(context).getString(R.string.five_star);
				break;
			}

			return result;
		}

		public long getBytesSent() {
			return bytesSent;
		}

		public long getDataUsed() {
			// Negative counters count as 0, so sent -1 and received 100 give 100.
			return (bytesSent < 0 ? 0 : bytesSent)
					+ (bytesReceived < 0 ? 0 : bytesReceived);
		}

		public String getDataUsedText(Context context) {
			return WifiUtils.formatBytes(context, getDataUsed());
		}

	}

	/**
	 * Loads stats lazily from the first session row for this SSID, then passes them to the dialog
	 * activity as extras through fillIntent.
	 */
	public void showStats(Context context) {
		if (stats == null) {
			WifiUsageDatabase database = WifiUsageDatabase.getInstance(context);
			database.open();
			Cursor cursor = database.querySessions(ssid, false, false, false);
			if (cursor.moveToFirst()) {
				stats = new Stats(cursor);
			}
			cursor.close();
			database.close();
		}
		Intent intent = new Intent(context, WifiStatsDialogueActivity.class);
		intent = fillIntent(intent);

		context.startActivity(intent);
	}

	public static void openStats(Context context) {
		Intent intent = new Intent(context, WifiStatsActivity.class);
		intent.putExtra("ALL", true);
		context.startActivity(intent);
	}

	/**
	 * Removes the configuration of the network the device is connected to and then disconnects; a
	 * null manager or connection info does nothing.
	 */
	public void disconnect() {
		if (wifiManager != null && wifiManager.getConnectionInfo() != null) {

			Integer networkId = wifiManager.getConnectionInfo().getNetworkId();
			if (networkId != null) {
				wifiManager.removeNetwork(networkId);
				wifiManager.disconnect();
			}
		}

	}

	/**
	 * Reads the saved network fields and usage statistics from the cursor.
	 * 
	 * @param cursor
	 */
	public void loadFromSavedCursor(Cursor cursor) {
		readSavedFields(cursor);
		stats = new Stats(cursor);
	}

	private void readSavedFields(Cursor cursor) {
		// Quotes are stripped so the SSID matches the form used elsewhere in this class.
		setSsid(cursor.getString(cursor.getColumnIndex("ssid"))
				.replace("\"", "").trim());
		setBssid(cursor.getString(cursor.getColumnIndex("bssid")).trim());

		setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
		setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
		setSecurity(cursor.getString(cursor.getColumnIndex("capa")));
	}

	/**
	 * Cached from the first context passed and reused for every later call.
	 */
	private static Resources resources;

	private static Resources getResources(Context context) {
		if (resources == null) {
			resources = context.getResources();
		}
		return resources;
	}

	public void setRealLatitude(double realLatitude) {
		this.realLatitude = realLatitude;
	}

	public void setRealLongitude(double realLongitude) {
		this.realLongitude = realLongitude;
	}

	public void syncInBackground(final Context context) {
		// Set before the request starts, so it is true even if the fetch fails.
		this.fromApi = true;

		Runnable httpRequestRunnable = new Runnable() {
			@Override
			public void run() {
				// The fetch and loadFromJson run on a new thread, so fields change after this
				// method returns; any failure, including a null response, is only logged and
				// leaves the fields as they were.
				String urlString = getHotspotUrlBase()
						+ "/?format=json&device_type=android";

				JSONObject jsonObject = null;
				try {
					jsonObject = ApiClient.getRequest(context, new URL(urlString), false);
					loadFromJson(jsonObject);
				} catch (Exception e) {
					Log.e("err", "" + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
		};

		Thread httpRequestThread = new Thread(httpRequestRunnable);
		httpRequestThread.start();

	}

	/**
	 * Loads fields from the provided json on a background thread.
	 * 
	 * @param jsonObject
	 */
	public void loadFromJsonAsync(final JSONObject jsonObject) {
		Runnable httpRequestRunnable = new Runnable() {
			@Override
			public void run() {
				loadFromJson(jsonObject);
			}
		};

		Thread httpRequestThread = new Thread(httpRequestRunnable);
		httpRequestThread.start();
	}

	/**
	 * @return key by which current network sorting should be done.
	 */
	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Any unrecognised key falls back to ordering by last use.
	 */
	public static Comparator comparatorFor(String sortKey) {

		if (sortKey.equals("data_used"))
			return new WifiSimple.compareDataUsed();
		else if (sortKey.equals("distance"))
			return new WifiSimple.compareDistance();
		else if (sortKey.equals("last_used"))
			return new WifiSimple.compareLastUsed();
		else if (sortKey.equals("time_conn"))
			return new WifiSimple.compareTimeConnected();
		else if (sortKey.equals("times_conn"))
			return new WifiSimple.compareTimesConnected();
		else if (sortKey.equals("name"))
			return new WifiSimple.compareName();
		else
			return new WifiSimple.compareLastUsed();
	}

	/**
	 * Ordinal, case-sensitive order on the displayed SSID, so "Zeta" sorts before "alpha".
	 */
	private static class compareName implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return compareByName((WifiSimple) first, (WifiSimple) second);
		}

		public int compareByName(WifiSimple one, WifiSimple other) {
			String oneString = one.getSsid();
			String otherString = other.getSsid();
			return oneString.equals(otherString) ? 0
					: oneString.compareTo(otherString);
		}
	}

	private static class compareTimesConnected implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return compareByTimesConnected((WifiSimple) first, (WifiSimple) second);
		}

		/**
		 * Larger first: 5 sessions against 2 returns -1, so the busier network comes first; both
		 * items need stats.
		 */
		public int compareByTimesConnected(WifiSimple one, WifiSimple other) {

			long sessions1 = one.getStats().getSessions();
			long sessions2 = other.getStats().getSessions();
			return sessions1 == sessions2 ? 0 : sessions1 < sessions2 ? 1 : -1;
		}
	}

	private static class compareTimeConnected implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return compareByTimeConnected((WifiSimple) first, (WifiSimple) second);
		}

		/**
		 * Longest total connection time first; both items need stats.
		 */
		public int compareByTimeConnected(WifiSimple one, WifiSimple other) {

			long time1 = one.getStats().getTimeConnected();
			long time2 = other.getStats().getTimeConnected();
			return time1 == time2 ? 0 : time1 < time2 ? 1 : -1;
		}
	}

	private static class compareLastUsed implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return compareByLastUsed((WifiSimple) first, (WifiSimple) second);
		}

		/**
		 * Most recently seen first; both items need stats.
		 */
		public int compareByLastUsed(WifiSimple one, WifiSimple other) {

			long time1 = one.getStats().getLastSeen();
			long time2 = other.getStats().getLastSeen();
			return time1 == time2 ? 0 : time1 < time2 ? 1 : -1;
		}
	}

	private static class compareDistance implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return compareByDistance((WifiSimple) first, (WifiSimple) second);
		}

		/**
		 * Larger distance first. computeDistance updates each item's stored distance, and without
		 * a current location every item scores 999 and ties.
		 */
		public int compareByDistance(WifiSimple one, WifiSimple other) {

			long time1 = one.computeDistance();
			long time2 = other.computeDistance();
			return time1 == time2 ? 0 : time1 < time2 ? 1 : -1;
		}
	}

	private static class compareDataUsed implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			return compareByDataUsed((WifiSimple) first, (WifiSimple) second);
		}

		/**
		 * Most data used first, with negative counters counted as 0; both items need stats.
		 */
		public int compareByDataUsed(WifiSimple one, WifiSimple other) {

			long time1 = one.getStats().getDataUsed();
			long time2 = other.getStats().getDataUsed();
			return time1 == time2 ? 0 : time1 < time2 ? 1 : -1;
		}
	}

	public float getPerformance() {
		return performance;
	}

	public boolean isEmpty2() {
		return empty;
	}

}
