/*
 * Lazily opens one writable SQLite database for the video table and shares it. getInstance builds
 * the singleton and then, under the class lock, opens the database through the nested helper. That
 * open is where SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade against the stored
 * version. The table has an autoincrement _id followed by the report-field and video-bundle
 * columns, both built with the no-session-suffix config.
 */
package com.raltatia.datacollection.measurements;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.measurements.deviceinfo.ReportFields;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.DatabaseUtil.DatabaseConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoDatabase implements DatabaseProvider {
  private static volatile VideoDatabase instance;

  private static VideoDatabaseHelper helper;
  static volatile SQLiteDatabase database;

  private VideoDatabase() {
    helper = new VideoDatabaseHelper(DataCollectionApp.context);
  }

  public static VideoDatabase getInstance() {
    // Both fields are checked, so a null database is reopened even when the instance already
    // exists; the second check inside the lock keeps two threads from opening it twice.
    if (instance == null || database == null) {
      synchronized (VideoDatabase.class) {
        if (instance == null) {
          instance = new VideoDatabase();
        }

        if (database == null) {
          database = helper.getWritableDatabase();
        }
      }
    }
    return instance;
  }

  @Override
  public final SQLiteDatabase getDatabase() {
    return database;
  }

  private static class VideoDatabaseHelper extends SQLiteOpenHelper {
    VideoDatabaseHelper(Context context) {
      // Changing this version number is what makes the next open call onUpgrade or onDowngrade.
      super(context, "video", null, 3030000);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
      DatabaseConfig locations = DatabaseConfig.NO_SESSION_SUFFIXES;

      List<String> createStatements = new ArrayList<>();

      createStatements.add(
          "create table video (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
              + ReportFields.getProperty(locations) + ","
              + VideoBundle.getColumnList(locations) + " )");

      for (String statement : createStatements) {

        DatabaseUtil.execSafely(database, statement);
      }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // A downgrade keeps no data: the table is dropped and rebuilt from the current column lists.
      DatabaseUtil.execSafely(db, "drop table video");

      onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
      try {
        List<String> upgradeStatementsList =
            VideoBundle.buildUpgradeStatements(
                newV, oldV, "video", DatabaseConfig.NO_SESSION_SUFFIXES);

        upgradeStatementsList.addAll(
            ReportFields.getPropertyList(
                newV, oldV, "video", DatabaseConfig.NO_SESSION_SUFFIXES));

        for (String s : upgradeStatementsList) {
          // execSQL throws on the first failing statement, which skips the rest and goes to the
          // catch below.
          db.execSQL(s);
        }

      } catch (SQLException e) {
        // Any failed upgrade falls back to a full rebuild, so existing video rows are discarded.
        DatabaseUtil.execSafely(db, "drop table video");
        onCreate(db);
      }
    }
  }
}
