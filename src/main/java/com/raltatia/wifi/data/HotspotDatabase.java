/*
 * Keeps Wi-Fi data in an SQLite database with two tables: wifi_passwords for saved passwords and
 * wifis_from_api_table for hotspots parsed from API JSON. The helper, the open connection and the
 * single instance are static, so every HotspotDatabase object works on the same connection. open
 * must run before any query or insert, since the connection is null until then. Both tables
 * declare UNIQUE(BSSID) ON CONFLICT REPLACE, so an insert for a known BSSID replaces the old row
 * instead of failing. Password lookups try the BSSID first and then the SSID; hotspot rows are
 * read back by area or by BSSID and trimmed by pruneOldest.
 */
package com.raltatia.wifi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.raltatia.wifi.utils.MessageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotspotDatabase
{

    private static final String TAG = HotspotDatabase.class.getSimpleName();
    /**
     * The number of hotspot rows that pruneOldest keeps.
     */
    private static final int MAX_STORED_WIFIS = 2000;

    /**
     * Static and replaced by every constructor call, so the helper in use is the one from the
     * newest object.
     */
    private static DatabaseHelper helper;
    private final Context context;
    private static HotspotDatabase instance;
    /**
     * The connection used by every query and insert; only open assigns it.
     */
    private static SQLiteDatabase database = null;

    public HotspotDatabase(Context context)
    {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }

    /**
     * Closing an already open connection first means each call hands out a freshly opened writable
     * database. getWritableDatabase also runs onCreate, onUpgrade or onDowngrade when the stored
     * version differs from DB_VERSION.
     */
    public HotspotDatabase open()
    {

        if (database != null && database.isOpen())
        {
            try
            {
                helper.close();
                MessageUtils.logTagged(TAG, "DB closed and is_open set to false");
            } catch (Exception e)
            {
                MessageUtils.logError(TAG, e);
            }
        }

        try
        {
            database = helper.getWritableDatabase();
        } catch (Exception e)
        {
            MessageUtils.logError(TAG, e);
            // If opening fails, this runs the hotspot table's create statement on the previous
            // handle and asks the helper once more; an exception from that second attempt is not
            // caught here.
            try
            {
                database.execSQL(getWifisTableSql());
            } catch (Exception e2)
            {
                MessageUtils.logError(TAG, e2);
            }
            database = helper.getWritableDatabase();
        }

        return this;
    }

    /**
     * The static database field keeps its reference after closing; open checks isOpen, so a later
     * open reopens it.
     */
    public void close()
    {
        helper.close();
    }

    String getPasswordByBssid(Hotspot2 network)
    {
        SQLiteStatement queryForPassword =
                database.compileStatement("SELECT PASSWORD FROM wifi_passwords WHERE BSSID=?;");
        // String.valueOf turns a null BSSID into the text "null", so bindString, which rejects
        // null, always gets a value.
        queryForPassword.bindString(1, String.valueOf(network.getBssid()));

        String password = "";
        try
        {
            // simpleQueryForString throws when no row matches; the catch then leaves password as
            // "", which leads to the SSID lookup below.
            password = queryForPassword.simpleQueryForString();
        } catch (Exception e)
        {
            Log.e(TAG, "getPasswordUsingBSSID", e);
        }
        queryForPassword.close();

        // no password stored for the BSSID, fall back to a lookup by SSID
        if (password == null || password.isEmpty() || password.equals("null"))
        {
            MessageUtils.logMessage("=========== password null or empty. Trying using SSID...");
            password = getPasswordBySsid(network);
        }

        return password;
    }

    /**
     * Only rows with a non-empty password count. The query has no ORDER BY, so when several rows
     * share an SSID, which password comes back is not fixed. Returns "" when nothing matches or
     * the query fails.
     */
    private String getPasswordBySsid(Hotspot2 network)
    {
        String password = "";
        SQLiteStatement queryForPassword = null;
        try
        {
            queryForPassword = database.compileStatement(
                    "SELECT PASSWORD FROM wifi_passwords WHERE SSID=?"
                            + " and PASSWORD<>'' limit 1;"
            );
            queryForPassword.bindString(1, String.valueOf(network.getSsid()));

            MessageUtils.logTagged(TAG, "getPasswordUsingSSID: " + queryForPassword);
            password = queryForPassword.simpleQueryForString();
        } catch (Exception e)
        {
            // no password in db
            MessageUtils.logError(TAG, e);
        } finally
        {
            if (queryForPassword != null)
            {
                queryForPassword.close();
            }
        }

        // A stored NULL password comes back as null and is turned into "" so callers always get a
        // string.
        if (password == null)
        {
            password = "";
        }

        return password;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; the table's unique constraint replaces
     * any row with the same BSSID.
     */
    public long saveNetwork(Hotspot2 network)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("BSSID", network.getBssid());
        initialValues.put("SSID", network.getSsid());
        initialValues.put("PASSWORD", network.getPassword());
        initialValues.put("LONGITUDE", network.getLongitude());
        initialValues.put("LATITUDE", network.getLatitude());
        initialValues.put("FOUR_SQUARE_NAME", network.getFoursquareName());

        return database.insert("wifi_passwords", null, initialValues);
    }

    /**
     * Password lookup for callers holding only the names (the root package's WifiSimple): as
     * getPasswordByBssid, the BSSID's password first, else any non-empty one of the SSID, else "".
     */
    public String getPassword(String bssid, String ssid)
    {
        // BSSID=? is 1 for the row of the given BSSID and 0 for SSID-only matches, so sorting it
        // descending puts the BSSID row first. E.g. if the BSSID row has an empty password, it is
        // filtered out and a non-empty password of the SSID is returned instead. The text 'null'
        // is excluded only on the BSSID side.
        Cursor cursor = database.rawQuery("SELECT PASSWORD FROM wifi_passwords"
                + " WHERE (BSSID=? AND PASSWORD<>'' AND PASSWORD<>'null') OR (SSID=? AND PASSWORD<>'')"
                + " ORDER BY BSSID=? DESC LIMIT 1", new String[] {bssid, ssid, bssid});
        // No row gives "", and a NULL column gives null, which the return turns into "".
        String password = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return password == null ? "" : password;
    }

    /**
     * saveNetwork for callers holding only the values.
     */
    public long savePassword(String bssid, String ssid, String password, double latitude, double longitude, String venueName)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("BSSID", bssid);
        initialValues.put("SSID", ssid);
        initialValues.put("PASSWORD", password);
        initialValues.put("LONGITUDE", longitude);
        initialValues.put("LATITUDE", latitude);
        initialValues.put("FOUR_SQUARE_NAME", venueName);
        return database.insert("wifi_passwords", null, initialValues);
    }

    /**
     * Stores one hotspot of the API's area list; a row with the same BSSID is replaced.
     */
    public long insertWifi(JSONObject json)
    {
        // Missing coordinates and counts become 0, and missing text fields become NULL through the
        // null fallbacks.
        ContentValues values = new ContentValues();
        values.put("BSSID", firstString(json, "bssid"));
        values.put("SSID", firstString(json, "ssid"));
        values.put("LATITUDE", json.optDouble("latitude", 0));
        values.put("LONGITUDE", json.optDouble("longitude", 0));
        values.put("TYPE", json.optString("type", null));
        values.put("SECURITY", json.optString("security", null));
        // secure is stored as the text "1" or "0"; TIME_LIMITED and REGISTRATION below put 1 or 0
        // into text columns.
        values.put("SECURE", json.optBoolean("secure") ? "1" : "0");
        values.put("QUALITY", json.optDouble("quality_score", 0));
        values.put("PERFORMANCE", json.optString("performance_index", null));
        values.put("COM_URL", json.optString("comments", null));
        values.put("NO_USERS", json.optInt("no_users"));
        values.put("NO_CONNECTIONS", json.optInt("no_connections"));
        values.put("NO_REVIEWS", json.optInt("no_reviews"));
        values.put("TIME_LIMITED", hasAttribute(json.optJSONArray("attributes"), "time-limited") ? 1 : 0);
        values.put("REGISTRATION", hasAttribute(json.optJSONArray("attributes"), "registration") ? 1 : 0);
        // The MY_ columns are written only when my_last_suggestion has a content object; otherwise
        // they stay NULL.
        JSONObject mine = json.optJSONObject("my_last_suggestion");
        JSONObject myContent = mine == null ? null : mine.optJSONObject("content");
        if (myContent != null)
        {
            values.put("MY_TYPE", myContent.optString("type", null));
            values.put("MY_TIME_LIMITED", hasAttribute(myContent.optJSONArray("attributes"), "time-limited") ? 1 : 0);
            values.put("MY_REGISTRATION", hasAttribute(myContent.optJSONArray("attributes"), "registration") ? 1 : 0);
        }
        JSONObject category = json.optJSONObject("category");
        if (category != null)
        {
            values.put("PLACE_TYPE", category.optString("id", null));
        }
        // This is read after category, so whenever foursquare_data is present, PLACE_TYPE takes
        // the venue's category, or NULL if the venue has none. E.g. category id "cafe" with venue
        // category "Coffee Shop" stores "Coffee Shop".
        JSONObject venue = json.optJSONObject("foursquare_data");
        if (venue != null)
        {
            values.put("FOUR_SQUARE_NAME", venue.optString("name", null));
            values.put("PLACE_TYPE", venue.optString("category", null));
            JSONArray pictures = venue.optJSONArray("pictures");
            if (pictures != null && pictures.length() > 0)
            {
                // Only the first picture is kept.
                values.put("PIC_URL", pictures.optString(0));
            }
        }
        // Because of ON CONFLICT REPLACE, a known BSSID's old row is deleted and the new row gets
        // a fresh, higher id, which pruneOldest then treats as recent.
        return database.insert("wifis_from_api_table", null, values);
    }

    /** A name field may come as a string or as a list of strings (the first one counts). */
    private static String firstString(JSONObject json, String key)
    {
        // An array yields its first element, or "" when it is empty; a plain value comes back as a
        // string, and a missing key gives null. E.g. "ssid": ["Cafe", "Cafe 2"] stores "Cafe".
        JSONArray list = json.optJSONArray(key);
        return list != null ? list.optString(0) : json.optString(key, null);
    }

    private static boolean hasAttribute(JSONArray attributes, String attribute)
    {
        // A null array counts as no attributes; the match is exact and case-sensitive.
        for (int i = 0; attributes != null && i < attributes.length(); i++)
        {
            if (attribute.equals(attributes.optString(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the MAX_STORED_WIFIS most recently stored hotspots of the area lists.
     */
    public void pruneOldest()
    {
        // Ids ascend with insert order, so keeping the 2000 highest keeps the newest rows; e.g.
        // with 2300 rows the 300 lowest ids are deleted. With 2000 rows or fewer, nothing is
        // deleted.
        database.execSQL("DELETE FROM wifis_from_api_table WHERE id NOT IN"
                + " (SELECT id FROM wifis_from_api_table ORDER BY id DESC LIMIT ?)", new Object[] {MAX_STORED_WIFIS});
    }

    /**
     * The stored hotspots inside the box of two corners (given in either order), skipping the
     * first offset rows, best quality first if asked.
     */
    public Cursor queryWifisInArea(int offset, double lat1, double lng1, double lat2, double lng2, boolean byQuality)
    {
        // Min and max put the corners in order, so BETWEEN, which includes both ends, gets a valid
        // range; e.g. latitudes 52.5 and 52.4 become BETWEEN 52.4 AND 52.5. The REAL affinity of
        // the double columns makes SQLite compare the text arguments as numbers. LIMIT -1 means no
        // limit and is needed because OFFSET requires a LIMIT. The caller owns the cursor and must
        // close it.
        return database.rawQuery("SELECT * FROM wifis_from_api_table"
                + " WHERE LATITUDE BETWEEN ? AND ? AND LONGITUDE BETWEEN ? AND ?"
                + (byQuality ? " ORDER BY QUALITY DESC" : "") + " LIMIT -1 OFFSET ?", new String[] {
                String.valueOf(Math.min(lat1, lat2)), String.valueOf(Math.max(lat1, lat2)),
                String.valueOf(Math.min(lng1, lng2)), String.valueOf(Math.max(lng1, lng2)), String.valueOf(offset)});
    }

    public Cursor queryByBssid(String bssid)
    {
        // UNIQUE(BSSID) limits the result to at most one row.
        return database.rawQuery("SELECT * FROM wifis_from_api_table WHERE BSSID=?", new String[] {bssid});
    }

    public static HotspotDatabase getInstance(Context context)
    {
        // Only the first call builds the object; later calls return it and ignore their context.
        if (instance == null)
        {
            instance = new HotspotDatabase(context);
        }
        return instance;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final String DB_NAME = "received_wifi_db";
        /**
         * Raising this makes getWritableDatabase call onUpgrade; lowering it makes it call
         * onDowngrade.
         */
        private static final int DB_VERSION = 11;

        DatabaseHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createWifisTable(db);
            createPasswordsTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Only the hotspot table is rebuilt, so a version change loses its rows while the
            // saved passwords in wifi_passwords stay.
            createWifisTable(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // A downgrade does the same as an upgrade, instead of failing as SQLiteOpenHelper does
            // by default.
            onUpgrade(db, oldVersion, newVersion);
        }

        private void createWifisTable(SQLiteDatabase db)
        {
            // Dropping the table drops its indexes too, so the CREATE INDEX lines below do not
            // clash on a rebuild.
            db.execSQL("DROP TABLE IF EXISTS wifis_from_api_table");
            db.execSQL(getWifisTableSql());
            // The latitude and longitude indexes serve the range filter of queryWifisInArea.
            db.execSQL("CREATE INDEX lat_idx ON wifis_from_api_table (LATITUDE);");
            db.execSQL("CREATE INDEX lng_idx ON wifis_from_api_table (LONGITUDE);");
        }

        private void createPasswordsTable(SQLiteDatabase db)
        {
            // Runs only from onCreate, when the database file is new.
            db.execSQL("DROP TABLE IF EXISTS wifi_passwords");
            db.execSQL(getPasswordsTableSql());
        }
    }

    private static String getWifisTableSql()
    {
        // The closing UNIQUE clause makes inserts replace rows by BSSID; SQLite treats NULLs as
        // distinct, so several rows without a BSSID can coexist.
        return "create table wifis_from_api_table (id INTEGER PRIMARY KEY, "
                + "BSSID text"
                + ",SSID text"
                + ",THE_GEOM text"
                + ",FIRST_SEEN long"
                + ",LAST_SEEN long"
                + ",FREQUENCY long"
                + ",SECURITY text"
                + ",SECURE text"
                + ",TECHNOLOGY text"
                + ",LINK_SPEED long"
                + ",IP_LOCAL text"
                + ",IP_REMOTE text"
                + ",MAC_ADDRESS text"
                + ",FOUR_SQUARE_ID text"
                + ",FOUR_SQUARE_NAME text"
                + ",PASSWORD text"
                + ",TYPE text"
                + ",PLACE_TYPE text"
                + ",NO_USERS long"
                + ",NO_CONNECTIONS long"
                + ",AVERAGE_DOWNLOAD_SPEED long"
                + ",AVERAGE_UPLOAD_SPEED long"
                + ",AVERAGE_PING_TIME_ICMP long"
                + ",AVERAGE_PACKET_LOSS float"
                + ",AVERAGE_PING_SPREAD_ICMP long"
                + ",LONGITUDE double"
                + ",LATITUDE double"
                + ",NO_REVIEWS long"
                + ",NOTES text"
                + ",QUALITY double"
                + ",PIC_URL text"
                + ",COM_URL text"
                + ",TIME_LIMITED text"
                + ",REGISTRATION text"
                + ",MY_TYPE text"
                + ",MY_TIME_LIMITED text"
                + ",MY_REGISTRATION text"
                + ",PERFORMANCE text"
                + ",REAL_LAT text"
                + ",REAL_LNG text"
                + ", UNIQUE(BSSID) ON CONFLICT REPLACE);";
    }

    private static String getPasswordsTableSql()
    {
        return "create table wifi_passwords (id INTEGER PRIMARY KEY, "
                + "BSSID text"
                + ",SSID text"
                + ",FOUR_SQUARE_NAME text"
                + ",PASSWORD text"
                + ",LONGITUDE double"
                + ",LATITUDE double"
                + ", UNIQUE(BSSID) ON CONFLICT REPLACE);";
    }

}
