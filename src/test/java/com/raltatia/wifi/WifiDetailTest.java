package com.raltatia.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltatia.wifi.datareception.WifiSimple;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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

    /**
     * Main and the hotspot cache keep a Handler, the map's last corners and a database in statics,
     * as for one app process; Robolectric gives each test a fresh main queue, map and data
     * directory, so each test starts them afresh.
     */
    @Before
    public void freshStatics() throws Exception {
        java.lang.reflect.Field handler = Main.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, new android.os.Handler(Looper.getMainLooper()));
        for (String corner : new String[] {"viewNorthEast", "viewSouthWest"}) {
            java.lang.reflect.Field field = Main.class.getDeclaredField(corner);
            field.setAccessible(true);
            field.set(null, null);
        }
        java.lang.reflect.Field cache = com.raltatia.wifi.data.HotspotDatabase.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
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

    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // The app's tasks run on real threads and talk to the backend stand-in: wait up to 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static int positionOf(ListView list, String ssid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof WifiSimple && ssid.equals(((WifiSimple) item).getSsid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aListedHotspotOpensItsDetailsWithCommentsAndTakesANewComment() throws Exception {
        String ssid = "Cafe-" + UUID.randomUUID().toString().substring(0, 8);
        String hex = UUID.randomUUID().toString().replace("-", "");
        String bssid = hex.substring(0, 2) + ":" + hex.substring(2, 4) + ":" + hex.substring(4, 6) + ":"
                + hex.substring(6, 8) + ":" + hex.substring(8, 10) + ":" + hex.substring(10, 12);
        JSONObject hotspot = call("POST", API + "hotspots/", new JSONObject().put("bssid", bssid).put("ssid", ssid)
                .put("latitude", 52.52001).put("longitude", 13.40495).put("type", "free"), null)
                .getJSONObject("content");
        String neighbour = register("Neighbour");
        call("POST", hotspot.getString("comments"), new JSONObject().put("text", "Fast and quiet"), neighbour);

        Context context = RuntimeEnvironment.getApplication();
        String me = register("Me");
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("first_use", false).putString("access_token", me).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5200);
        here.setLongitude(13.4050);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.wifi_list);
        main.findViewById(R.id.refresh).performClick();
        idleUntil(() -> positionOf(list, ssid) >= 0);
        int position = positionOf(list, ssid);
        assertTrue("the hotspot is listed", position >= 0);

        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiDetail.class.getName(), detail.getComponent().getClassName());

        final WifiDetail screen = Robolectric.buildActivity(WifiDetail.class, detail).setup().get();
        assertEquals(ssid, ((TextView) screen.findViewById(R.id.venue)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.ssid)).getText().toString().contains("\"" + ssid + "\""));
        idleUntil(() -> WifiDetail.items.size() == 1);
        assertEquals("Fast and quiet", WifiDetail.items.get(0).getText());
        assertEquals("Neighbour", WifiDetail.items.get(0).getDisplayName());
        assertEquals(View.GONE, screen.findViewById(R.id.content_loading).getVisibility());
        // The hotspot's details replace the listed hotspot.
        idleUntil(() -> WifiDetail.wifiSimple instanceof com.raltatia.wifi.datareception.WifiAndVenue);
        assertEquals(bssid, WifiDetail.wifiSimple.getBssid());
        assertEquals(ssid, WifiDetail.wifiSimple.getSsid());

        EditText comment = (EditText) screen.findViewById(R.id.comment);
        comment.setText("Plugs at the back");
        screen.findViewById(R.id.add_comment).performClick();
        assertEquals("", comment.getText().toString());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.thankyou_contribution), ShadowToast.getTextOfLatestToast());

        JSONArray comments = call("GET", hotspot.getString("comments"), null, null).getJSONArray("content");
        assertEquals(2, comments.length());
        assertEquals("Plugs at the back", comments.getJSONObject(1).getString("text"));
        assertEquals("Me", comments.getJSONObject(1).getString("display_name"));
    }
}
