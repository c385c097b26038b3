package com.raltatia.wifi.activities;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

public class WifiStatsActivity extends AppCompatActivity {

    public static final String tag = WifiStatsActivity.class.getSimpleName();

    private static Hotspot2 details;
    private boolean showDetails = true;

    private TextView ssidView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without an "ALL" extra the activity shows the single hotspot passed in the extras. When
        // the extra is true, showDetails becomes false and the stats cover every network.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_stats);
        resources = getResources();

        Bundle b = getIntent().getExtras();

        if (b != null) {
            try {
                showDetails = !(boolean)b.get("ALL");
            } catch (Exception e) {
                MessageUtils.logError(tag, e);
            }
        }

        if (showDetails) {
            // This field is static, so the last hotspot opened stays held after the activity goes
            // away.
            details = new Hotspot2(b);
        }

        ssidView = (TextView) findViewById(R.id.ssid);

        String ssid = null;
        if (showDetails) {
            ssid = details.getEscapedSsid();
        }

        // Passing a null ssid means the queries below aggregate over all networks.
        showStats(ssid);
    }


    private static Resources resources;

    private void showStats(String ssid) {

        ssidView.setText(ssid == null ? "All WiFi" : ssid);

        WifiUsageDatabase database = WifiUsageDatabase.getInstance(this);
        database.open();

        // The result is read from column 0 of the first row, and the value is treated as
        // milliseconds.
        Cursor cursor = database.queryAverageSessionTime(ssid);
        cursor.moveToFirst();
        long avgTime = cursor.getLong(0);
        cursor.close();

        // The database is closed and reopened between the two queries, so the first cursor is not
        // read after this point.
        database.close();
        database.open();

        cursor = database.querySessions(ssid, ssid == null, false, false);
        cursor.moveToFirst();

        TextView tv = (TextView) findViewById(R.id.loadsa_stats);
        MessageUtils.logTagged(tag, "Time " + cursor.getLong(0));
        // Dividing by 360000 and then by 10f gives hours with one decimal, for example 5400000 ms
        // / 360000 = 15 and 15 / 10f = 1.5 hours. The first division is integer division, so this
        // truncates to tenths. The /360/10f columns use the same rounding on values in seconds.
        tv.setText(Html.fromHtml( String.format(getResources().getString(R.string.wifi_stats_massive),
                ""+ cursor.getLong(0)/360000/10f,
                ""+ cursor.getLong(4),
                WifiUtils.formatBytes(this, cursor.getLong(1)),
                WifiUtils.formatBytes(this, cursor.getLong(2)),
                ""+ cursor.getLong(3),
                ""+ cursor.getLong(5)/360/10f,
                ""+ cursor.getLong(6),
                ""+ cursor.getLong(7)/360/10f,
                ""+ cursor.getLong(8),
                ""+ cursor.getLong(9)/360/10f,
                ""+ cursor.getLong(10),
                ""+ avgTime/360000/10f ))
        );
        cursor.close();
        database.close();

    }


}
