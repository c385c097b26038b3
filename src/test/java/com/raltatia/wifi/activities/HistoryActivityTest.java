/*
 * Checks that the history screen lists the networks recorded in the usage database and orders them
 * by name when the stored filter asks for that. A helper writes one connected reading per network
 * straight into the database. The activity is then built and its list adapter inspected.
 */
package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifiusagecollection.MeasurementData;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Opens the shared usage database, saves one reading marked connected and closes it again, so
     * the activity later finds the reading in storage.
     */
    private static void connected(Context context, String ssid, double lat, double lng) {
        WifiUsageDatabase db = WifiUsageDatabase.getInstance(context);
        db.open();
        MeasurementData start = new MeasurementData();
        start.setConnected(true);
        // The SSID is stored wrapped in double quotes, as Android reports connected SSIDs, yet the
        // list items below are expected to carry it bare, e.g. "Home".
        start.putValue("ssid", "\"" + ssid + "\"");
        start.putValue("bssid", "00:11:22:33:44:55");
        start.putValue("lat", lat);
        start.putValue("lng", lng);
        db.saveReading(start, context);
        db.close();
    }

    @Test
    public void listsTheNetworksUsedAndSortsThemByName() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the "name" filter is in place before the activity
        // reads it during setup.
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("wifihistory_filter", "name").commit();
        // Office is stored before Home, so the Home-then-Office order asserted below can only come
        // from sorting by name.
        connected(context, "Office", 48.85, 2.35);
        connected(context, "Home", 51.5, -0.12);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home", ((Hotspot2) list.getAdapter().getItem(0)).getSsid());
        assertEquals("Office", ((Hotspot2) list.getAdapter().getItem(1)).getSsid());
    }
}
