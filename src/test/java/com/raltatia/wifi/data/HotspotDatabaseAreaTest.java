/*
 * Tests the local hotspot database by inserting hotspot JSON in the API's shape. It then checks
 * area queries, replacement of a row whose BSSID repeats, and the columns a stored hotspot maps
 * to. It also checks pruning down to 2000 rows and password lookup by BSSID, falling back to the
 * SSID. Each test starts from a freshly built database singleton and closes it afterwards.
 */
package com.raltatia.wifi.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache of the API's area lists and the saved passwords, as the root package's Main uses them. */
@RunWith(RobolectricTestRunner.class)
public class HotspotDatabaseAreaTest {

    /**
     * The database opened for the current test; open() replaces it and close() releases it.
     */
    private HotspotDatabase db;

    @Before
    public void open() throws Exception {
        // The singleton lives in a static field that outlives one test; clearing it by reflection
        // makes getInstance build a new object bound to this test's application.
        Field instance = HotspotDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        db = HotspotDatabase.getInstance(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Builds a hotspot with bssid and ssid as one-element arrays, type free, secure, a single
     * time-limited attribute and a category object holding an id.
     */
    private static JSONObject hotspot(String bssid, String ssid, double lat, double lng) throws Exception {
        return new JSONObject().put("bssid", new JSONArray().put(bssid)).put("ssid", new JSONArray().put(ssid))
                .put("latitude", lat).put("longitude", lng).put("type", "free").put("secure", true)
                .put("attributes", new JSONArray().put("time-limited"))
                .put("category", new JSONObject().put("id", "4bf58dd8d48988d1e0931735"));
    }

    /**
     * Joins the SSID column of every row with spaces and closes the cursor, so callers compare one
     * string; no rows gives "".
     */
    private static String ssids(Cursor cursor) {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) {
            names.append(cursor.getString(cursor.getColumnIndex("SSID"))).append(' ');
        }
        cursor.close();
        return names.toString().trim();
    }

    @Test
    public void areaQueryTakesTheCornersInEitherOrderAndAStoredBssidIsReplaced() throws Exception {
        db.insertWifi(hotspot("aa:00:00:00:00:01", "Inside", 48.8566, 2.3522));
        db.insertWifi(hotspot("aa:00:00:00:00:02", "Outside", 48.9000, 2.3522));
        // The third insert reuses the first BSSID, so it replaces "Inside" instead of adding a
        // row, and the SSID checks below see only "Renamed".
        db.insertWifi(hotspot("aa:00:00:00:00:01", "Renamed", 48.8567, 2.3523));

        // The box 48.85 to 48.86 by 2.34 to 2.36 holds Renamed at 48.8567, 2.3523 but not Outside
        // at 48.90; the second call swaps the corners and must give the same result.
        assertEquals("Renamed", ssids(db.queryWifisInArea(0, 48.85, 2.36, 48.86, 2.34, true)));
        assertEquals("Renamed", ssids(db.queryWifisInArea(0, 48.86, 2.34, 48.85, 2.36, true)));
        // The wide box holds both stored rows; with 1 instead of 0 as the first argument, only one
        // of them is returned.
        assertEquals(2, db.queryWifisInArea(0, 48.80, 2.30, 49.00, 2.40, false).getCount());
        assertEquals(1, db.queryWifisInArea(1, 48.80, 2.30, 49.00, 2.40, false).getCount());

        Cursor row = db.queryByBssid("aa:00:00:00:00:01");
        row.moveToFirst();
        // secure true is stored as the text "1", the time-limited attribute sets TIME_LIMITED to
        // 1, REGISTRATION stays 0 and the category id goes to PLACE_TYPE.
        assertEquals("1", row.getString(row.getColumnIndex("SECURE")));
        assertEquals(1, row.getInt(row.getColumnIndex("TIME_LIMITED")));
        assertEquals(0, row.getInt(row.getColumnIndex("REGISTRATION")));
        assertEquals("4bf58dd8d48988d1e0931735", row.getString(row.getColumnIndex("PLACE_TYPE")));
        row.close();
    }

    @Test
    public void pruningKeepsTheMostRecentlyStoredHotspots() throws Exception {
        // 2003 distinct BSSIDs are made from the index, e.g. i = 2 gives bb:00:00:00:00:02, all at
        // one point so that a single area query sees them all.
        for (int i = 0; i < 2003; i++) {
            db.insertWifi(hotspot(String.format("bb:00:00:00:%02x:%02x", i / 256, i % 256), "W" + i, 10, 10));
        }
        // Pruning leaves 2000 rows by dropping the three stored first (i = 0, 1, 2): the BSSID for
        // i = 2 is gone while the one for i = 3 remains.
        db.pruneOldest();
        Cursor all = db.queryWifisInArea(0, 9, 9, 11, 11, false);
        assertEquals(2000, all.getCount());
        all.close();
        assertEquals(0, db.queryByBssid("bb:00:00:00:00:02").getCount());
        assertEquals(1, db.queryByBssid("bb:00:00:00:00:03").getCount());
    }

    @Test
    public void aPasswordIsFoundByBssidFirstThenByTheSsidsNonEmptyOne() {
        // This Home entry has an empty password, so a lookup by its BSSID has to go on to another
        // Home entry.
        db.savePassword("cc:00:00:00:00:01", "Home", "", 1, 1, "Flat");
        db.savePassword("cc:00:00:00:00:02", "Home", "by-ssid", 1, 1, "Flat");
        db.savePassword("cc:00:00:00:00:03", "Office", "by-bssid", 1, 1, "Work");
        db.savePassword("cc:00:00:00:00:04", "Office", "other-ap", 1, 1, "Work");

        assertEquals("by-bssid", db.getPassword("cc:00:00:00:00:03", "Office"));
        // cc:00:00:00:00:01 matches by BSSID but holds an empty password, so the non-empty
        // "by-ssid" saved under the same SSID is returned. An unknown BSSID with SSID Home gives
        // the same answer, and an unknown SSID gives "".
        assertEquals("by-ssid", db.getPassword("cc:00:00:00:00:01", "Home"));
        assertEquals("by-ssid", db.getPassword("cc:00:00:00:00:09", "Home"));
        assertEquals("", db.getPassword("cc:00:00:00:00:09", "Nowhere"));
    }
}
