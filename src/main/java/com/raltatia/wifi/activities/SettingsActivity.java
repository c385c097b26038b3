package com.raltatia.wifi.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltatia.wifi.R;
import com.raltatia.wifi.datacollection.DistanceFormatter;
import com.raltatia.wifi.helpers.WifiSettings;

/**
 * The app's settings: map auto-refresh, data collection, kilometres or miles, and lines to the
 * networks in range. Each box is saved as soon as it is toggled.
 */
public class SettingsActivity extends AppCompatActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;

        BackToolbar.setUp(this, R.id.toolbarSettings, R.string.settings, true);

        CheckBox mapAutoRefresh = (CheckBox) findViewById(R.id.cbMapAutoRefresh);
        mapAutoRefresh.setChecked(WifiSettings.isMapAutoRefresh(context));
        mapAutoRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WifiSettings.setMapAutoRefresh(context, isChecked);
            }
        });

        CheckBox dataCollection = (CheckBox) findViewById(R.id.cbDataCollection);
        dataCollection.setChecked(WifiSettings.isDataCollection(context));
        dataCollection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WifiSettings.setDataCollection(context, isChecked);
            }
        });

        // The formatter caches its units, so it is told when they change.
        CheckBox useKilometres = (CheckBox) findViewById(R.id.cbUseKilometres);
        useKilometres.setChecked(WifiSettings.usesKilometres(context));
        useKilometres.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WifiSettings.setUsesKilometres(context, isChecked);
                WifiSettings.setUnitChanged(context, true);
                DistanceFormatter.refreshUnits(context);
            }
        });

        CheckBox drawInRangeLines = (CheckBox) findViewById(R.id.cbDrawInRangeLines);
        drawInRangeLines.setChecked(WifiSettings.isDrawInRangeLines(context));
        drawInRangeLines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WifiSettings.setDrawInRangeLines(context, isChecked);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_to_right, R.anim.anim_slide_from_left);
    }
}
