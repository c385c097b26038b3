package com.raltatia.wifi.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.customviews.CustWifistatDialogitem;
import com.raltatia.wifi.data.Hotspot2;
import com.raltatia.wifi.utils.WifiUtils;

public class WifiStatsDialogueActivity extends AppCompatActivity {

    private static final String tag = WifiStatsDialogueActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This dialogue shows the usage history of the one hotspot described by the intent extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_stats_dialogue);
        resources = getResources();


        Bundle b = getIntent().getExtras();
        Hotspot2 details = new Hotspot2(b);

        String title = getResources().getString(R.string.history_stats);
        title = String.format(title, details.getVenueName());
        ((TextView) findViewById(R.id.hist_title)).setText(title);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Hotspot2.UsageStats stats = details.getUsageStats();

        if (stats != null) {

            // The session count is clamped to at least 1, so both averages below avoid dividing by
            // zero. A hotspot with no sessions then shows its totals as the average.
            int connects = Math.max(1, (int) stats.getSessions());

            // The total time is in milliseconds. Multiplying the count by 1000 gives seconds per
            // session, for example 7200000 / (4 * 1000) = 1800 s, which formatElapsedTime shows as
            // 30:00.
            long avSessionTime = stats.getTimeConnected() / (connects*1000);

            String formatted = DateUtils.formatElapsedTime(avSessionTime);
            ((CustWifistatDialogitem)findViewById(R.id.average_time_connected)).setStatValue(formatted);
            ((CustWifistatDialogitem)findViewById(R.id.total_time_connected)).setStatValue(stats.getTimeConnectedText());
            ((CustWifistatDialogitem)findViewById(R.id.first_time_connected)).setStatValue(DateUtils.formatDateTime(this, stats.getFirstSeenTime(), DateUtils.FORMAT_SHOW_DATE));
            ((CustWifistatDialogitem)findViewById(R.id.last_time_connected)).setStatValue(DateUtils.formatDateTime(this, stats.getLastSeenTime(), DateUtils.FORMAT_SHOW_DATE));
            ((CustWifistatDialogitem)findViewById(R.id.total_times_connected)).setStatValue(""+stats.getSessions());
            ((CustWifistatDialogitem)findViewById(R.id.total_data_used)).setStatValue(""+stats.getDataUsedText(this));

            // This is a whole-byte average per session, and the fraction is truncated.
            long bytes = stats.getTotalBytes()/connects;
            ((CustWifistatDialogitem)findViewById(R.id.average_data_used)).setStatValue(WifiUtils.formatBytes(this, bytes));
        }


    }


    private static Resources resources;


}
