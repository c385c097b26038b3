package com.raltatia.wifi.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.URL;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Accounts and hotspots of the tests, made on the backend stand-in through the app's own client,
 * and a hotspot's details screen.
 */
public final class Backend {

    private Backend() {
    }

    /** Registers a new account and signs the app in with it; returns its e-mail. */
    static String signUp(Context context, String fullname, String password) throws Exception {
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        JSONObject reply = new JSONObject(ApiConfig.registerWithEmail(context, fullname, email, password, "gb"));
        ApiConfig.saveAccessToken(context, reply.getJSONObject("content").getJSONObject("token").getString("key"));
        ApiConfig.saveUserDetails(context, fullname, email, "gb");
        return email;
    }

    /** Adds a hotspot (as the signed-in user, if any) and returns it as the server sends it. */
    static Hotspot2 addHotspot(Context context, String ssid, String type) throws Exception {
        return addHotspot(context, ssid, type, 51.5, -0.12);
    }

    static Hotspot2 addHotspot(Context context, String ssid, String type, double latitude, double longitude) throws Exception {
        JSONObject body = new JSONObject();
        body.put("bssid", randomBssid());
        body.put("ssid", ssid);
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        body.put("type", type);
        JSONObject reply = ApiClient.postObject(context, ApiConfig.getBaseUrl() + "hotspots/", body, true);
        return new Hotspot2(reply.getJSONObject("content"));
    }

    static WifiDetailsActivity openDetails(Context context, Hotspot2 hotspot) {
        return Robolectric.buildActivity(WifiDetailsActivity.class,
                hotspot.putExtras(new Intent(context, WifiDetailsActivity.class))).setup().get();
    }

    static JSONObject get(Context context, String url) throws Exception {
        return ApiClient.getRequest(context, new URL(url), true);
    }

    public static String randomBssid() {
        String hex = UUID.randomUUID().toString().replace("-", "");
        return hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4, 6) + ":"
                + hex.substring(6, 8) + ":" + hex.substring(8, 10) + ":" + hex.substring(10, 12);
    }

    /**
     * Runs the main looper, its clock going along, until the condition holds: background tasks
     * post their results there.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 400);
    }

    static void waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
