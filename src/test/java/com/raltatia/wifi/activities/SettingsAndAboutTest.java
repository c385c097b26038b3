package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.datacollection.DistanceFormatter;
import com.raltatia.wifi.helpers.WifiSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    @Test
    public void switchesToMilesAndKeepsTheOtherSettings() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox kilometres = activity.findViewById(R.id.cbUseKilometres);
        assertTrue(kilometres.isChecked());

        kilometres.performClick();
        assertEquals("1.2 mil", DistanceFormatter.formatDistance(2000, context));
        ((CheckBox) activity.findViewById(R.id.cbMapAutoRefresh)).performClick();
        assertEquals(false, WifiSettings.isMapAutoRefresh(context));

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(false, ((CheckBox) reopened.findViewById(R.id.cbUseKilometres)).isChecked());
        assertEquals(true, ((CheckBox) reopened.findViewById(R.id.cbDrawInRangeLines)).isChecked());
    }

    @Test
    public void opensAnAboutItem() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvAboutItems);
        assertTrue(list.getCount() > 0);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mailsTheSupportMessageWithTheAppVersion() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSupportMessage)).setText("The map stays empty.");
        activity.findViewById(R.id.btSendSupport).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("The map stays empty."));
        assertTrue(body.contains("WM version: 1.4.011 (14011)"));
    }
}
