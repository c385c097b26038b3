/*
 * Builds a debug screen in code, with no layout file: one radio button per ApiConfig.ServerType
 * and a full_size_list check box, both read from and written to the private "default" preferences.
 * Each change is committed at once. The cached settings are then reloaded through
 * ApiConfig.loadServerType and DistanceFormatter.loadPreferences, so the rest of the app sees the
 * new values without a restart.
 */
package com.raltatia.wifi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raltatia.wifi.datacollection.DistanceFormatter;
import com.raltatia.wifi.login.ApiConfig;

/**
 * Debug settings of Main's menu: the API server ("server" and "server_type") and the full-size
 * list ("full_size_list"), kept in the "default" preferences.
 */
public class Settings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences("default", MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        RadioGroup servers = new RadioGroup(this);
        final ApiConfig.ServerType[] types = ApiConfig.ServerType.values();
        for (int i = 0; i < types.length; i++) {
            RadioButton button = new RadioButton(this);
            // View ids are the enum index plus one, so none is 0; the stored "server" value is the
            // index itself, so the button with id 3 saves 2.
            button.setId(i + 1);
            button.setText(types[i].toString());
            servers.addView(button);
        }
        // The saved index is shifted back up by one to find its button; with nothing saved, index
        // 0 checks the first type. This runs before the listener is set, so it writes nothing
        // back.
        servers.check(prefs.getInt("server", 0) + 1);
        servers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit writes synchronously, so the reloads below read the new values; the
                // type's name is stored beside its index.
                prefs.edit().putInt("server", checkedId - 1)
                        .putString("server_type", types[checkedId - 1].toString()).commit();
                ApiConfig.loadServerType(Settings.this);
                DistanceFormatter.loadPreferences(Settings.this);
            }
        });
        layout.addView(servers);

        CheckBox fullSizeList = new CheckBox(this);
        fullSizeList.setText("full_size_list");
        fullSizeList.setChecked(prefs.getBoolean("full_size_list", false));
        fullSizeList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("full_size_list", isChecked).commit();
                DistanceFormatter.loadPreferences(Settings.this);
            }
        });
        layout.addView(fullSizeList);
        setContentView(layout);
    }
}
