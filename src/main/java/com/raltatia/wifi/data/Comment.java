/*
 * Models one user comment, either created locally from typed text or filled from a server JSON
 * object by fromJson. toMap flattens it into a map for display and adds a relative when string
 * from the creation time. toJson produces the payload for posting, which carries only text and
 * language.
 */
package com.raltatia.wifi.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.MessageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private final static String TAG = Comment.class.getSimpleName();
    private String text;
    /**
     * Set at construction for local comments; for server comments it stays null until toMap parses
     * createdAt.
     */
    private Date createdDate = null;
    private String createdAt;
    private int id;
    private boolean isMine;
    private String lang;
    private String displayName;
    private String pictureUrl;
    private boolean isWifiRelated;
    private boolean isFromFoursquare;

    public Comment() {
    }

    /**
     * Builds a comment the user is about to post. The language comes from the device locale, the
     * display name from the app's own string resource, and the creation time is now.
     */
    public Comment(String text, Context context) {
        this.text = text;
        // Keeps only the part before any hyphen or underscore, so en_US or en-US gives en.
        this.lang = context.getResources().getConfiguration().locale.getLanguage().split("[-_]+")[0];
        this.createdDate = new Date();
        displayName = context.getResources().getString(R.string.you);
    }

    /**
     * Reads each field in its own try, so a missing or mistyped key only leaves that field at its
     * previous value (0, null or false on a fresh object) and prints a stack trace. lang is not
     * read, so it stays null for comments built this way.
     */
    public void fromJson(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getInt("id");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            this.displayName = jsonObject.getString("display_name");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.text = jsonObject.getString("text");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.pictureUrl = jsonObject.getString("picture_url");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.createdAt = jsonObject.getString("created");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.isFromFoursquare = jsonObject.getBoolean("is_from_foursquare");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.isWifiRelated = jsonObject.getBoolean("is_wifi_related");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            this.isMine = jsonObject.getBoolean("is_mine");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    /**
     * An id that was never set gives the string 0.
     */
    public String getIdString() {
        return String.valueOf(id);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getText() {
        return text;
    }
    
    public String getLang() {
        return lang;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * The display name is stored under user_name, not display_name; the when entry is added only
     * when a creation time is known.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", getId());
        map.put("user_name", getDisplayName());
        map.put("text", getText());
        map.put("lang", getLang());
        map.put("picture_url", getPictureUrl());
        map.put("is_wifi_related", isWifiRelated);
        map.put("is_from_foursquare", isFromFoursquare);
        map.put("is_mine", isMine);
        if (createdDate == null) {
            // A failed parse leaves createdDate null, so each later toMap call tries again.
            parseCreatedDate();
        }
        if (createdDate != null) {
            long currentTime = System.currentTimeMillis();
            long date = createdDate.getTime();
            // A minimum resolution of 0 lets DateUtils pick the unit, giving strings such as 5
            // minutes ago.
            String timeSpanString =  (DateUtils.getRelativeTimeSpanString(date, currentTime, 0).toString());
            map.put("when", timeSpanString);
        }
        return map;
    }

    private void parseCreatedDate () {
            // Server timestamps are in UTC
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        // Lenient parsing rolls out-of-range fields over instead of failing; the pattern expects a
        // literal T, fractional seconds and a trailing literal Z.
        simpleDateFormat.setLenient(true);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A null createdAt (for example, one never read from JSON) leaves the date unset.
        if (createdAt == null) {
            return;
        }
        try {
            createdDate = simpleDateFormat.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only text and lang are sent. org.json drops a key whose value is null, so a comment built by
     * fromJson goes out without lang, and any failure returns null.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = (new JSONObject())
                    .put("text", text)
                    .put("lang", lang);
        } catch (JSONException e) {
            MessageUtils.logError(TAG, e);
        } catch (Exception e) {
        }
        return json;
    }
}
