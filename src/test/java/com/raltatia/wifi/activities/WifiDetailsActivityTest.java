package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WifiDetailsActivityTest {

    @Test
    public void showsTheHotspotFromTheBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Ada Lovelace", "secret-password");
        Hotspot2 added = Backend.addHotspot(context, "CafeNet", "free");

        Hotspot2 scanned = new Hotspot2();
        scanned.setBssid(added.getBssid());
        scanned.setSsid("CafeNet");
        WifiDetailsActivity activity = Backend.openDetails(context, scanned);
        TextView users = activity.findViewById(R.id.wifidets_connected_users);
        Backend.waitFor(() -> users.getText().toString().equals("1"));
        assertEquals("1", users.getText().toString());
        assertEquals("CafeNet", ((TextView) activity.findViewById(R.id.venue)).getText().toString());
    }

    @Test
    public void loadsTheHotspotAfterAPauseDuringTheQuery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Mary Jackson", "secret-password");
        Hotspot2 added = Backend.addHotspot(context, "HarbourNet", "free");
        Hotspot2 scanned = new Hotspot2();
        scanned.setBssid(added.getBssid());
        scanned.setSsid("HarbourNet");

        // The queries wait until the screen has been paused and resumed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<WifiDetailsActivity> controller = Robolectric.buildActivity(WifiDetailsActivity.class,
                scanned.putExtras(new Intent(context, WifiDetailsActivity.class))).setup();
        controller.pause().resume();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        TextView users = controller.get().findViewById(R.id.wifidets_connected_users);
        Backend.waitFor(() -> users.getText().toString().equals("1"));
        assertEquals("1", users.getText().toString());
    }

    @Test
    public void classifiesTheHotspotAsFreeAndTimeLimited() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Annie Easley", "secret-password");
        Hotspot2 hotspot = Backend.addHotspot(context, "AirportNet", "unknown");
        WifiDetailsActivity activity = Backend.openDetails(context, hotspot);
        View panel = activity.findViewById(R.id.rlAlreadyClassifiedByUser);
        Backend.waitFor(() -> activity.findViewById(R.id.pbLoadingClassification).getVisibility() == View.GONE);

        activity.findViewById(R.id.btYesLayout).performClick();
        ((CheckBox) activity.findViewById(R.id.cbIsTimeLimited)).setChecked(true);
        activity.findViewById(R.id.done).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("You rated it as FREE", ((TextView) activity.findViewById(R.id.you_rated_as)).getText().toString());

        Backend.waitFor(() -> "free".equals(typeOnServer(context, hotspot)));
        JSONObject stored = Backend.get(context, hotspot.getHotspotUrl()).getJSONObject("content");
        assertEquals("free", stored.getString("type"));
        assertEquals("time-limited", stored.getJSONArray("attributes").getString(0));
    }

    private static String typeOnServer(Context context, Hotspot2 hotspot) {
        try {
            return Backend.get(context, hotspot.getHotspotUrl()).getJSONObject("content").getString("type");
        } catch (Exception e) {
            return null;
        }
    }
}
