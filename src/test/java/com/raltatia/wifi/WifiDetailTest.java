package com.raltatia.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatia.wifi.activities.Backend;
import com.raltatia.wifi.login.ApiConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiDetailTest {

    @Before
    public void freshStatics() throws Exception {
        MainScreen.freshStatics();
    }

    private static final String API = "https://api.backend.example/v1/";

    /** One call to the backend stand-in, as another user's app would make it. */
    private static JSONObject call(String method, String url, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Token " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        connection.disconnect();
        return reply;
    }

    private static String register(String name) throws Exception {
        JSONObject user = new JSONObject().put("email", UUID.randomUUID() + "@users.example")
                .put("password", "secret-1").put("fullname", name).put("country_code", "fr");
        return call("POST", API + "auth/register/", user, null).getJSONObject("content")
                .getJSONObject("token").getString("key");
    }

    @Test
    public void aListedHotspotOpensItsDetailsWithCommentsAndTakesANewComment() throws Exception {
        String ssid = "Cafe-" + UUID.randomUUID().toString().substring(0, 8);
        String bssid = Backend.randomBssid();
        JSONObject hotspot = call("POST", API + "hotspots/", new JSONObject().put("bssid", bssid).put("ssid", ssid)
                .put("latitude", 52.52001).put("longitude", 13.40495).put("type", "free"), null)
                .getJSONObject("content");
        String neighbour = register("Neighbour");
        call("POST", hotspot.getString("comments"), new JSONObject().put("text", "Fast and quiet"), neighbour);
        // The neighbour's successful connection gives the hotspot its performance.
        ApiConfig.addHotspotPassword("quiet-7", neighbour, hotspot.getString("id"));
        ApiConfig.reportConnectionSuccess(neighbour, hotspot.getString("id"), call("GET", hotspot.getString("url"), null,
                neighbour).getJSONObject("content").getJSONArray("passwords").getJSONObject(0).getString("id"));

        Context context = RuntimeEnvironment.getApplication();
        String me = register("Me");
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).putString("access_token", me).commit();
        MainScreen.deviceAt(context, 52.5200, 13.4050);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.wifi_list);
        main.findViewById(R.id.refresh).performClick();
        MainScreen.idleUntil(() -> MainScreen.positionOf(list, ssid) >= 0);
        int position = MainScreen.positionOf(list, ssid);
        assertTrue("the hotspot is listed", position >= 0);

        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiDetail.class.getName(), detail.getComponent().getClassName());

        final WifiDetail screen = Robolectric.buildActivity(WifiDetail.class, detail).setup().get();
        assertEquals(ssid, ((TextView) screen.findViewById(R.id.venue)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.ssid)).getText().toString().contains("\"" + ssid + "\""));
        assertEquals(context.getString(R.string.great),
                ((TextView) screen.findViewById(R.id.wifidets_performance)).getText().toString());
        MainScreen.idleUntil(() -> WifiDetail.items.size() == 1);
        assertEquals("Fast and quiet", WifiDetail.items.get(0).getText());
        assertEquals("Neighbour", WifiDetail.items.get(0).getDisplayName());
        ListView shown = (ListView) screen.findViewById(R.id.comments_list);
        View row = shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown);
        assertEquals("Fast and quiet", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.content_loading).getVisibility());
        // The hotspot's details replace the listed hotspot.
        MainScreen.idleUntil(() -> WifiDetail.wifiSimple instanceof com.raltatia.wifi.datareception.WifiAndVenue);
        assertEquals(bssid, WifiDetail.wifiSimple.getBssid());
        assertEquals(ssid, WifiDetail.wifiSimple.getSsid());
        // The hotspot has no picture: neither its ring nor its count shows.
        MainScreen.idleUntil(() -> screen.findViewById(R.id.venue_image).getVisibility() == View.GONE);
        assertTrue(screen.findViewById(R.id.venue_image_border).getVisibility() != View.VISIBLE);
        assertTrue(screen.findViewById(R.id.venue_image_numbers).getVisibility() != View.VISIBLE);

        EditText comment = (EditText) screen.findViewById(R.id.comment);
        comment.setText("Plugs at the back");
        screen.findViewById(R.id.add_comment).performClick();
        assertEquals("", comment.getText().toString());
        MainScreen.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.thankyou_contribution), ShadowToast.getTextOfLatestToast());

        JSONArray comments = call("GET", hotspot.getString("comments"), null, null).getJSONArray("content");
        assertEquals(2, comments.length());
        assertEquals("Plugs at the back", comments.getJSONObject(1).getString("text"));
        assertEquals("Me", comments.getJSONObject(1).getString("display_name"));

        // Signed out, the backend refuses the comment and the screen says so.
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().remove("access_token").commit();
        int toasts = ShadowToast.shownToastCount();
        comment.setText("Signed out now");
        screen.findViewById(R.id.add_comment).performClick();
        MainScreen.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(context.getString(R.string.error_authenticating), ShadowToast.getTextOfLatestToast());
    }
}
