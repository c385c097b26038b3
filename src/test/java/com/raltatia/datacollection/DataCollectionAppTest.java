package com.raltatia.datacollection;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;

import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.datacollection.storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Turning collection on at app start.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
    }

    @Test
    public void appStartSchedulesTheDefaultRoutineAsAJob() throws Exception {
        assertFalse(DataCollectionApp.onApplicationCreate(app, true));

        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals("com.raltatia.datacollection.jobs.CollectionRoutineJobService", jobs.get(0).getService().getClassName());
        assertEquals(2, jobs.get(0).getExtras().getInt("extras_collection_method_routine"));
        assertEquals("", SettingsStore.getPreferences().getString("crash_reporter_url", null));

        // The same command is not scheduled twice.
        DataCollectionApp.onApplicationCreate(app, true);
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void appStartIsScheduledWhileWifiEventJobsWait() throws Exception {
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());

        DataCollectionApp.onApplicationCreate(app, true);

        boolean startJob = false;
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            startJob |= job.getExtras().getInt("extras_collection_method_routine") == 2;
        }
        assertTrue(startJob);
    }

    @Test
    public void withTheConfigDisabledTheCollectionServiceRunsTheRoutine() throws Exception {
        DataCollectionTestSupport.setConfig("enabled", "false");

        assertFalse(DataCollectionApp.onApplicationCreate(app, true));

        List<Intent> started = DataCollectionTestSupport.takeStartedServices();
        assertEquals(1, started.size());
        assertEquals(CollectionRoutinesService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(2, started.get(0).getIntExtra("collection_routine_method", -1));

        Robolectric.buildService(CollectionRoutinesService.class, started.get(0)).create().startCommand(0, 1);
        assertTrue(SettingsStore.getPreferences().getBoolean("pref_data_collection_enabled", false));
        assertFalse(SettingsStore.getPreferences().getBoolean("ndc_first_use", true));
    }

    @Test
    public void inTheCollectorProcessNothingIsStarted() throws Exception {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = app.getPackageName() + ":ndc_background";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));

        assertTrue(DataCollectionApp.onApplicationCreate(app, true));
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    @Test
    public void aMissingContextIsRefused() {
        try {
            DataCollectionApp.onApplicationCreate(null, true);
            fail();
        } catch (DataCollectionException expected) {
        }
    }
}
