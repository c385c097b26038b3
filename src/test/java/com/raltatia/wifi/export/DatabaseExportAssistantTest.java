package com.raltatia.wifi.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.raltatia.wifiusagecollection.MeasurementData;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseExportAssistantTest {

    @Test
    public void exportWritesTheReadingsAsCsvAndOffersTheFileByMail() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field instance = WifiUsageDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiUsageDatabase db = WifiUsageDatabase.getInstance(activity);
        db.open();
        MeasurementData reading = new MeasurementData();
        reading.setConnected(true);
        reading.putValue("ssid", "\"Library\"");
        db.saveReading(reading, activity);
        db.close();

        new DatabaseExportAssistant.exporterTask(activity).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("data@export.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(csv.getParentFile().getName().equals("WifiFinder"));

        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("\"_id\",\"tim_a\",\"tim_b\","));
        assertTrue(lines.get(0).endsWith(",\"sent\",\"dont_con\""));
        assertTrue(lines.get(1).startsWith("\"1\",\""));
        assertTrue(lines.get(1).contains(",\"\"\"Library\"\"\",")); // the stored SSID keeps its quotes, doubled as CSV asks
        assertTrue(lines.get(1).endsWith(",\"0\",\"null\""));
    }
}
