/*
 * Holds one wifi-spot comment, either made locally from typed text or filled from a server JSON
 * object, and turns it into a display map or a JSON body. parseFrom reads each key on its own, so
 * a missing key leaves only that field at its default. toMap turns the created timestamp into
 * parsedDate on first use and reports it as a relative "when" string. Local comments already hold
 * the current time, so they skip that parsing.
 */
package com.raltatia.wifi.datareception;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.raltatia.wifi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiComments {

    private int id;
    private String displayName;
    private String text;
    private String lang;
    private String pictureUrl;
    private String created;
    private boolean isFromFoursquare;
    private boolean isWifiRelated;
    private boolean isMine;
    private Date parsedDate = null;

    public WifiComments() {
    }

    /**
     * lang keeps only the part of the locale language before any hyphen or underscore, so "en"
     * stays "en"; the display name is the localized "you" string.
     */
    public WifiComments(String text, Context context) {
        this.text = text;
        this.lang = context.getResources().getConfiguration().locale.getLanguage().split("[-_]+")[0];
        this.parsedDate = new Date();
        this.displayName = context.getResources().getString(R.string.you);
    }

    public void parseFrom(JSONObject json) {
        Log.e("JC", "" + json.toString());
        Log.d("WifiComments", "tester mctest!");


        // Each key has its own try, so a missing or wrongly typed key only prints a stack trace
        // and the other keys are still read. lang is not read here, so comments built from JSON
        // keep a null lang.
        try {
            id = json.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            displayName = json.getString("display_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            text = json.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            pictureUrl = json.getString("picture_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            created = json.getString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            isFromFoursquare = json.getBoolean("is_from_foursquare");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            isWifiRelated = json.getBoolean("is_wifi_related");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            isMine = json.getBoolean("is_mine");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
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
     * The display name goes under the key "user_name", and values are a mix of Integer, String and
     * Boolean.
     */
    public HashMap toMap() {
        HashMap commentsForDetail = new HashMap<String, String>();
        commentsForDetail.put("id", getId());
        commentsForDetail.put("user_name", getDisplayName());
        commentsForDetail.put("text", getText());
        commentsForDetail.put("lang", getLang());
        commentsForDetail.put("picture_url", getPictureUrl());
        commentsForDetail.put("is_wifi_related", isWifiRelated);
        commentsForDetail.put("is_from_foursquare", isFromFoursquare);
        commentsForDetail.put("is_mine", isMine);

        // fixed value of current time if we just added it
        if (parsedDate == null) {
            parseCreatedDate();
        }
        // "when" is left out when no date is available, for example when created is null or fails
        // to parse.
        if (parsedDate != null) {
            // Flags of 0 give the default relative wording, such as "5 minutes ago", measured
            // against the current clock.
            CharSequence relativeWhen = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), System.currentTimeMillis(), 0);
            commentsForDetail.put("when", relativeWhen.toString());
            Log.e("JC", "when " + relativeWhen.toString());
        }
        return commentsForDetail;
    }

    private void parseCreatedDate() {
        if (created == null) {
            return;
        }
        // The trailing Z is matched as a literal character, not as a zone, which is why the zone
        // is set to GMT explicitly below.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'"); // Z for zulu which is GMT
        dateFormatter.setLenient(true);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // If parsing fails, parsedDate stays null, so the next toMap call tries to parse
            // again.
            parsedDate = dateFormatter.parse(created);
        } catch (ParseException e) {
            Log.e("JC", "couldn't parse date", e);
            e.printStackTrace();
        }
    }

    /**
     * Only text and lang are sent. If building the object throws, null is returned instead.
     */
    public JSONObject toJson() {
        JSONObject result = null;
        try {
            result = new JSONObject().put("text", text).put("lang", this.lang);
        } catch (Exception ignored) {
        }
        return result;
    }
}
