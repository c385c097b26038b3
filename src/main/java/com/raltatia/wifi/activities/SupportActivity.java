package com.raltatia.wifi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.raltatia.wifi.R;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifi.utils.WifiUtils;

/**
 * Support: the user's message is sent by email to the team, followed by the app version and the
 * user's name.
 */
public class SupportActivity extends AppCompatActivity {

    private static final String TAG = SupportActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        context = this;

        BackToolbar.setUp(this, R.id.toolbarSupport, R.string.setting_support, true);

        final EditText messageField = (EditText) findViewById(R.id.etSupportMessage);
        findViewById(R.id.btSendSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String body = messageField.getText().toString()
                            + "\n\n\n\n" + getString(R.string.support_info_for_wifimapper_team)
                            + "\nWM version: " + WifiUtils.getVersionLabel(context)
                            + "\nUser: " + ApiConfig.getFullname(context);
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_support));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(emailIntent, ""));
                } catch (Exception e) {
                    MessageUtils.logError(TAG, e);
                }
            }
        });
    }
}
