/*
 * Stores sensor readings in one SQLite table named readings, where most measured values occupy two
 * columns: one ending in _a for the value at the start of a session and one ending in _b for the
 * value at its end. saveReading inserts a row for a start reading and keeps its row id in shared
 * preferences, then fills the _b columns of that row when the end reading arrives. The query
 * methods build SQL text that subtracts each row's _a value from its _b value and sums or averages
 * the results per day or per network. One instance is shared through getInstance, and open must
 * run before any read or write because the static database handle is null until then. The table
 * layout comes from the column lists in MeasurementData, and the nested helper drops and recreates
 * the table whenever the schema version changes.
 */
package com.raltatia.wifiusagecollection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.raltatia.wifiusagecollection.base.DataStore;
import com.raltatia.wifiusagecollection.base.SensorReading;

import java.util.HashMap;

/**
 * Manager for a local database that stores sensor data.
 */
public class WifiUsageDatabase implements DataStore {
  /**
   * Created by the first getInstance call and reused afterward.
   */
  private static WifiUsageDatabase instance;
  /**
   * Static, yet replaced each time the constructor runs.
   */
  private static DatabaseHelper helper;
  /**
   * Connection used by every query and write below; it stays null until open succeeds.
   */
  private static SQLiteDatabase database = null;
  private final Context context;

  /**
   * Instantiate the database manager.
   *
   * Prefer using {@code WifiUsageDatabase.getInstance}.
   *
   * @param c   The context that owns this database.
   */
  protected WifiUsageDatabase(Context c) {
    context = c;
    helper = new DatabaseHelper(c);
  }

  /**
   * Open the database for use.
   *
   * @return  The wrapped DataStore;
   */
  public DataStore open() {
    try {
      // Closes any earlier connection so that the next call opens a fresh one; a failure here is
      // printed and ignored.
      helper.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // Runs the helper's onCreate on first use, or onUpgrade or onDowngrade when the stored
      // version differs from DATABASE_VERSION.
      database = helper.getWritableDatabase();
    }
    catch (Exception e) {
      Log.e("DBA","Exception with create SQL");
      try {
        // If opening fails, the create statement is tried on the handle from an earlier open, with
        // its error swallowed, and the open is retried; a second failure reaches the caller.
        database.execSQL(buildCreateTableSql());
      } catch (Exception e1) {}

      database = helper.getWritableDatabase();
    }
    return this;
  }

  public SQLiteDatabase getDatabase() {
    return database;
  }

  public void close() {
    helper.close();
  }



  /**
   * Keys listed as plain columns keep their name, while all others get the start or end suffix, so
   * "tim" is written to tim_a for a start reading and to tim_b for an end reading.
   */
  public void saveReading(SensorReading s, Context context) {
    ContentValues values = new ContentValues();
    MeasurementData reading = ((MeasurementData)s);
    HashMap<String, Object> vm = reading.getValues();
    String suffix = suffix(reading.isStart());
    HashMap<String, String> plainColumns = MeasurementData.getPlainColumnTypes();

    Log.e("WifiusageDB","keyset: "+plainColumns.keySet());

    for (String key : vm.keySet()) {
      String cSuffix = "";
      Object v = vm.get(key);
      if (!plainColumns.containsKey(key)) {
        cSuffix = suffix;
      }
      else Log.e("WifiusageDB","yes contains: "+key);

      // Each value goes to the matching ContentValues overload; a null or any other type fails
      // every check and is dropped without notice.
      if (v instanceof String)       values.put(key + cSuffix, (String)v);
      else if (v instanceof Boolean) values.put(key + cSuffix, (Boolean)v);
      else if (v instanceof Byte)    values.put(key + cSuffix, (Byte)v);
      else if (v instanceof Short)   values.put(key + cSuffix, (Short)v);
      else if (v instanceof Long)    values.put(key + cSuffix, (Long)v);
      else if (v instanceof Integer) values.put(key + cSuffix, (Integer)v);
      else if (v instanceof Float)   values.put(key + cSuffix, (Float)v);
      else if (v instanceof Double)  values.put(key + cSuffix, (Double)v);
    }
    if (reading.isStart()) {
      // insert returns the new row id, or -1 on error, and that id is stored so the next end
      // reading can find the row.
      long readingId = database.insert("readings", null, values);
      context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
          .putLong("last_insert_id", readingId).apply();
    }
    else {
      // An end reading updates the row of the most recent start; with no stored id the default 0
      // matches no row, since autoincrement ids start at 1.
      long last_row_id = context.getSharedPreferences("default", Context.MODE_PRIVATE)
          .getLong("last_insert_id", 0);
      database.update("readings", values, "_id=" + last_row_id, null);
    }
  }

  /**
   * Builds the end-minus-start expression for one key, e.g. "sum(case when tim_b<tim_a then 0 else
   * tim_b-tim_a end) as tim", so a row whose end value is below its start value adds 0.
   */
  private String buildDiffColumn(String key, boolean sum, boolean caseNegative) {
    StringBuffer selectSql = new StringBuffer();
    if(sum) {
      selectSql.append("sum(");
    }
    if(caseNegative) {
      selectSql.append("case when ").append(key).append(suffix(false)).append("<").append(key)
          .append(suffix(true)).append(" then 0 else ").append(key).append(suffix(false)).append("-")
          .append(key).append(suffix(true)).append(" end");
    }
    else {
      selectSql.append(key).append(suffix(false)).append("-")
          .append(key).append(suffix(true));
    }
    if(sum) {
      selectSql.append(")");
    }
    selectSql.append(" as ").append(key);
    return selectSql.toString();
  }

  /**
   * Totals a plain column that is not split into start and end values.
   */
  private String buildSumColumn(String key) {
    StringBuffer selectSql = new StringBuffer();
    selectSql.append("sum(").append(key).append(")").append(" as ").append(key);
    return selectSql.toString();
  }
  /**
   * The inner query groups rows by the local calendar day of tim_a, converted from milliseconds to
   * seconds, and totals each day's session time; the outer query averages those totals, e.g. days
   * of 90000 and 30000 give 60000.
   */
  public Cursor queryAverageSessionTime(String theSsid) {
    String ssidPart = "";
    String[] args = null;
    if (theSsid != null) {
      ssidPart  = " and ssid_a = ?";
      // Network names are compared with surrounding double quotes, matching how they are stored in
      // ssid_a.
      args = new String[] {"\"" + theSsid + "\""};
    }
        // The filter tim_a>0 skips rows without a start time; last_t is computed per day but not
        // used by the outer query.
        String query = "select avg(tim) from (" +
                "select date(datetime(tim_a/1000,'unixepoch', 'localtime')) as ledate,"
      + buildDiffColumn("tim", true, true)
      + ", max(tim_b) as last_t" +
      " from readings where tim_a>0 " + ssidPart + " group by 1) aaa " ;
    Cursor c =database.rawQuery(query, args);
    return c;
  }
  /**
   * Marks all measurement data up to a certain ID as "sent".
   *
   * @param id  The ID of the highest readings row to mark as sent.
   */
  public void markSent(int id) {
    // sent is a text column defaulting to 0, and queryUnsentReadings selects rows where it is not
    // 1.
    ContentValues values = new ContentValues();
    values.put("sent", "1");
    database.update("readings", values, "_id<=?", new String[] {id + ""});

  }

  /**
   * Flags every stored row of the network, which hides it from querySessions unless
   * showDontConnect is set.
   */
  public void markDontConnect(String theSsid) {
    ContentValues values = new ContentValues();
    values.put("dont_con", "1");
    String[] whereArgs = {"\"" + theSsid + "\""};
    database.update("readings", values, "ssid_a=?", whereArgs);
  }

  /**
   * Returns the netid_a of the newest row for the network, or null when no row matches or the
   * value is not an integer.
   */
  public Integer getLatestNetId(String theSsid) {
    Integer result = null;
    String sql = "SELECT netid_a FROM readings where ssid_a=? and netid_a is not null"
      + " order by _id desc limit 1;";
    SQLiteStatement getNetid = database.compileStatement(sql);
    getNetid.bindString(1, "\"" + theSsid + "\"");
    try {
      result = Integer.parseInt(getNetid.simpleQueryForString());
    } catch(Exception e) {
      // Fails when no row matches.
      DebugLog.error("WifiusageDB", e);
    }
    getNetid.close();
    return result;
  }

  /**
   * Without grouping, the query returns a single aggregate row over all matching readings; with
   * grouping, it returns one row per network and location cell.
   */
  public Cursor querySessions(String theSsid, boolean showAll, boolean groupByBssid, boolean showDontConnect) {
    StringBuffer selectSql = new StringBuffer();
    selectSql.append("select ");

    if(groupByBssid) {
      // The network names are selected only when grouping, because otherwise they would come from
      // an arbitrary row.
      selectSql.append("ssid").append(suffix(true)).append(" as ").append("ssid").append(",");
      selectSql.append("max(").append("bssid").append(suffix(true)).append(") as ").append("bssid").append(",");
    }

    // collected stats
    selectSql.append(buildDiffColumn("tim", true, true)).append(",");
    selectSql.append(buildDiffColumn("w_by_rx", true, true)).append(",");
    selectSql.append(buildDiffColumn("w_by_tx", true, true)).append(",");
    selectSql.append(buildDiffColumn("step_tot_boot", true, true)).append(",");
    selectSql.append("count(*) as nr_sessions").append(",");
    selectSql.append(buildSumColumn("scrn_on_dur")).append(",");
    selectSql.append(buildSumColumn("scrn_on_nr")).append(",");
    selectSql.append(buildSumColumn(MeasurementData.BACK_NETWK)).append(",");
    selectSql.append(buildSumColumn(MeasurementData.BADPERC)).append(",");
    selectSql.append(buildSumColumn(MeasurementData.BADSCAN)).append(",");
    selectSql.append(buildSumColumn(MeasurementData.OSRESLVE)).append(",");
    selectSql.append(buildSumColumn(MeasurementData.OSRESWP1)).append(",");
    selectSql.append(buildSumColumn(MeasurementData.EXTRA_COUNTER)).append(",");
    selectSql.append("min(").append("capa").append(suffix(false)).append(") as ").append("capa").append(",");
    selectSql.append("avg(").append("lat").append(suffix(false)).append(") as ").append("lat").append(",");
    selectSql.append("avg(").append("lng").append(suffix(false)).append(") as ").append("lng").append(",");
    // The alias dont_con_a is what the having clause tests.
    selectSql.append("min(").append("dont_con").append(") as ").append("dont_con_a").append(",");
    selectSql.append("min(").append("tim").append(suffix(false)).append(") as first_seen").append(",");
    selectSql.append("max(").append("tim").append(suffix(false)).append(") as last_seen");

    selectSql.append(" from ").append("readings");
    String[] selectionArgs = null;
    // The network filter applies only when a name is given and showAll is false.
    if (theSsid != null && !showAll) {
      selectSql.append(" where ").append("ssid").append(suffix(true)).append(" = ?");
      selectionArgs = new String[] {"\"" + theSsid + "\""};
    }

    if(groupByBssid) {
      // Starts a where clause or extends the network filter, depending on whether that filter was
      // added.
      selectSql.append(selectionArgs == null ? " where " : " and ").append("ssid_a is not null ");
      selectSql.append(" and lat_a is not null ");
      selectSql.append(" and lng_a <> '' ");
      selectSql.append(" and lng_a <> 0 ");
      selectSql.append(" and ssid_a <>'0x' ");
      selectSql.append(" and ssid_a <>'' ");
      selectSql.append("group by ssid_a ");
      // Rounding latitude and longitude times 100 groups positions into cells of 0.01 degree, e.g.
      // 52.3712 and 52.3748 both give 5237, while 52.3762 gives 5238.
      selectSql.append(", round(lat_a*100)");
      selectSql.append(", round(lng_a*100)");
      // A group stays only if its smallest dont_con is null, empty or '0'; networks marked by
      // markDontConnect have '1' in every flagged row.
      selectSql.append(showDontConnect ? "" : " having (dont_con_a is null or dont_con_a='' or dont_con_a='0')");
      // Here tim is the summed session time alias, so the longest total comes first.
      selectSql.append(" order by tim desc");
    }

    Cursor result = database.rawQuery(selectSql.toString(), selectionArgs);
    Log.i("JR", "selectSql.toString() " + selectSql.toString());
    return result;
  }

  /**
   * Selects the start column under its bare name, e.g. "ssid_a as ssid,"; no summing takes place.
   */
  private void appendSumColumn(StringBuffer selectSql, String name) {
    selectSql.append(name).append(suffix(true)).append(" as ").append(name).append(",");
  }

    /**
     * Returns one row per reading not yet marked sent, with start values under bare names and
     * fixed constants for the remaining output columns.
     */
    public Cursor queryUnsentReadings() {

    StringBuffer selectSql = new StringBuffer();
    selectSql.append("select _id, ");
    appendSumColumn(selectSql, "tim");
    appendSumColumn(selectSql, "netconn_ty");
    appendSumColumn(selectSql, "ssid");
    appendSumColumn(selectSql, "bssid");
    appendSumColumn(selectSql, "capa");
    appendSumColumn(selectSql, "level");
    appendSumColumn(selectSql, "freq");
    appendSumColumn(selectSql, "lat");
    appendSumColumn(selectSql, "lng");
    appendSumColumn(selectSql, "loc_alt");
    appendSumColumn(selectSql, "loc_src");
    appendSumColumn(selectSql, "loc_acc");
    appendSumColumn(selectSql, "loc_age");
    appendSumColumn(selectSql, "loc_spe");
    selectSql.append("1 as bg_scan"+",");
    selectSql.append("0 as wifi_lat"+",");
    selectSql.append("0 as wifi_lng"+",");
    selectSql.append("0 as wifi_acc"+",");
    selectSql.append("1 as cnctd"+",");
    appendSumColumn(selectSql, "ip_addr");
    appendSumColumn(selectSql, "link_sp");
    appendSumColumn(selectSql, "mac_addr");
    appendSumColumn(selectSql, "netw_id");
    appendSumColumn(selectSql, "wifi_rssi");
    appendSumColumn(selectSql, "ping");
    appendSumColumn(selectSql, "dev_modl");
    selectSql.append("1 as runspeed,");
    selectSql.append("1 as turbo,");
    selectSql.append("-1 as pnr,");
    selectSql.append("-1 as vcn,");
    appendSumColumn(selectSql, "app_vrs_cde");
    appendSumColumn(selectSql, "ip_addr");
    appendSumColumn(selectSql, "netw_id_sim");
    appendSumColumn(selectSql, "nr_obs");
    appendSumColumn(selectSql, "dist_chan");
    selectSql.append("-1 as redirects");

    selectSql.append(" from readings where sent<>1;");

    String selectSqlStr = selectSql.toString();
    Log.d("jsql", selectSqlStr);
    Cursor result = database.rawQuery(selectSqlStr, null);
    return result;
  }

  /**
   * true selects the start suffix _a and false the end suffix _b.
   */
  private static String suffix(boolean a) {
    return a ? "_a" : "_b";
  }

  /**
   * Each key gets two columns of its mapped type, e.g. "tim_a integer,tim_b integer,"; the
   * trailing comma lets the caller append more definitions.
   */
  private static String buildColumnDefs(HashMap<String, String> columns, String[] keys) {
    StringBuffer defs = new StringBuffer();
    for (String key : keys) {
      String type = columns.get(key);
      defs.append(key).append(suffix(true)).append(" ").append(type).append(",");
      defs.append(key).append(suffix(false)).append(" ").append(type).append(",");
    }
    return defs.toString();
  }



  private static String buildPlainColumnDefs(HashMap<String, String> columns, String[] keys) {
    StringBuffer defs = new StringBuffer();
    for (String key : keys) {
      String type = columns.get(key);
      defs.append(key).append(" ").append(type).append(",");
    }
    return defs.toString();
  }
  /**
   * Column order is _id, the paired start and end columns, the plain columns, then sent and
   * dont_con.
   */
  private static String buildCreateTableSql() {
    StringBuffer create = new StringBuffer();
    create.append("create table ").append("readings").append(" (");
    create.append("_id").append(" integer primary key autoincrement").append(", ");
    create.append(buildColumnDefs(MeasurementData.getPairedColumnTypes(), MeasurementData.getPairedColumnNames()));
    create.append(buildPlainColumnDefs(MeasurementData.getPlainColumnTypes(), MeasurementData.getPlainColumnNames()));
    create.append("sent").append(" text").append(" default 0").append(", ");
    create.append("dont_con").append(" text ");
    create.append(");");

    return create.toString();
  }

  /**
   * Only the first caller's context is kept; later calls ignore their argument.
   */
  public static WifiUsageDatabase getInstance(Context c) {
    if (instance == null) {
      instance = new WifiUsageDatabase(c);
    }
    return instance;
  }
  private static class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes the helper recreate the table, which discards all stored
     * readings.
     */
    private static final int DATABASE_VERSION = 7;

    DatabaseHelper(Context context) {
      super(context, "wifiusage", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Dropping first lets onUpgrade reuse this method to replace an existing table.
      db.execSQL("DROP TABLE IF EXISTS readings");
      db.execSQL(buildCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Recreates the table instead of throwing, which is what SQLiteOpenHelper does by default on
      // a downgrade.
      onUpgrade(db, oldVersion, newVersion);
    }
  }
}
