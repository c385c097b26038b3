package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.WifiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordsActivityTest {

    @Test
    public void aPasswordAddedOverAYearAgoShowsItsAgeInYears() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String added = format.format(new Date(System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000));
        assertEquals("1 years ago", WifiUtils.formatRelativeDate(added));
    }

    @Test
    public void addsASharedPasswordAndVotesForIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Grace Hopper", "secret-password");
        Hotspot2 hotspot = Backend.addHotspot(context, "LibraryNet", "private");

        Intent intent = new Intent(context, PasswordsActivity.class);
        intent.putExtra("id", hotspot.getId());
        intent.putExtra("name", hotspot.getName());
        intent.putExtra("ssid", hotspot.getSsid());
        intent.putExtra("bssid", hotspot.getBssid());
        PasswordsActivity activity = Robolectric.buildActivity(PasswordsActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.etPassword)).setText("open-sesame");
        activity.findViewById(R.id.btAddPassword).performClick();
        ListView list = activity.findViewById(R.id.rvPasswordList);
        Backend.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getCount());

        String passwordsUrl = ApiConfig.getBaseUrl() + "hotspots/" + hotspot.getId() + "/passwords/";
        JSONObject stored = Backend.get(context, passwordsUrl).getJSONArray("content").getJSONObject(0);
        assertEquals("open-sesame", stored.getString("text"));

        list.getChildAt(0).findViewById(R.id.vThumbUpClickArea).performClick();
        Backend.waitFor(() -> {
            try {
                return Backend.get(context, passwordsUrl).getJSONArray("content").getJSONObject(0)
                        .getJSONObject("votes").getInt("up") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, Backend.get(context, passwordsUrl).getJSONArray("content").getJSONObject(0)
                .getJSONObject("votes").getInt("up"));
    }
}
