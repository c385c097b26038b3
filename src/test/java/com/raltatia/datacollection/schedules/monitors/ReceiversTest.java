package com.raltatia.datacollection.schedules.monitors;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.raltatia.datacollection.AppUpgradeReceiver;
import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The install referrer capture and the upgrade receiver that restarts collection. The
 * receivers get their broadcasts as the system hands them over (onReceive).
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
    }

    @Test
    public void theInstallReferrerIsKeptWithItsUtmValues() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.setPackage(app.getPackageName());
        intent.putExtra("referrer", "utm_source=store&utm_medium=banner&utm_term=a=b&bogus=1");
        new InstallReferrerReceiver().onReceive(app, intent);

        assertEquals("utm_source=store&utm_medium=banner&utm_term=a=b&bogus=1",
                SettingsStore.getPreferences().getString("install_referrer_full", null));
        assertEquals("store", SettingsStore.getPreferences().getString("UTM_SOURCE", null));
        assertEquals("banner", SettingsStore.getPreferences().getString("UTM_MEDIUM", null));
        assertEquals("a=b", SettingsStore.getPreferences().getString("UTM_TERM", null));
        assertTrue(!SettingsStore.getPreferences().contains("BOGUS"));
    }

    @Test
    public void anUpgradeReschedulesCollectionOnlyWhenItWasEnabled() {
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        replaced.setPackage(app.getPackageName());
        SettingsStore.setConfigDownloadTime(123L);

        new AppUpgradeReceiver().onReceive(app, replaced);
        assertEquals(0L, SettingsStore.getPreferences().getLong("config_download_time", -1));
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());

        SettingsStore.getPreferences().edit().putBoolean("pref_data_collection_enabled", true).commit();
        new AppUpgradeReceiver().onReceive(app, replaced);
        assertEquals(2, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0)
                .getExtras().getInt("extras_collection_method_routine"));
    }
}
