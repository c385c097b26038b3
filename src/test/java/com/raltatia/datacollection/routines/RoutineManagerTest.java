package com.raltatia.datacollection.routines;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.raltatia.datacollection.DataCollectionTestSupport;
import com.raltatia.datacollection.storage.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collection mode and the default routine set built from the config, carried out
 * by RoutineService.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutineManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = DataCollectionTestSupport.reset();
        // Routine commands go through RoutineService (not JobScheduler), so the test can run them.
        DataCollectionTestSupport.setConfig("enabled", "false");
    }

    /**
     * Runs the routine commands sent so far through RoutineService, as Android would, and waits
     * for them.
     */
    private List<String> runRoutineCommands() throws Exception {
        List<String> actions = new ArrayList<>();
        for (Intent intent : DataCollectionTestSupport.takeStartedServices()) {
            if (RoutineService.class.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getStringExtra("extras_action_name"));
                Robolectric.buildService(RoutineService.class, intent).create().startCommand(0, 1);
            }
        }
        DataCollectionTestSupport.drainExecutor();
        return actions;
    }

    private static TreeSet<String> storedRoutineNames() {
        TreeSet<String> names = new TreeSet<>();
        Cursor cursor = RoutineStore.database.rawQuery("select distinct NAME from routines", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void defaultModeStoresTheConfiguredRoutines() throws Exception {
        RoutineManager.getInstance().start(app, 2);
        List<String> actions = runRoutineCommands();

        assertTrue(actions.contains("ACTION_ADD_ROUTINE"));
        assertEquals("ACTION_NEW_EVENT", actions.get(actions.size() - 1));
        assertEquals(new TreeSet<>(Arrays.asList("calls", "cells", "daily", "in_call", "power_session",
                "screen_session", "speeds", "speeds_oneshot", "wifi")), storedRoutineNames());
        assertTrue(SettingsStore.getPreferences().getBoolean("pref_data_collection_enabled", false));
    }

    @Test
    public void wifiSpeedRoutineFollowsTheConfig() throws Exception {
        DataCollectionTestSupport.setConfig("speed_wifi_enabled", "true");
        DataCollectionTestSupport.setConfig("speed_oneshot_enabled", "false");
        RoutineManager.getInstance().start(app, 2);
        runRoutineCommands();

        TreeSet<String> names = storedRoutineNames();
        assertTrue(names.contains("speeds_wifi"));
        assertFalse(names.contains("speeds_oneshot"));
    }

    @Test
    public void stopModeWipesEveryRoutine() throws Exception {
        RoutineManager.getInstance().start(app, 2);
        runRoutineCommands();
        assertFalse(storedRoutineNames().isEmpty());

        RoutineManager.getInstance().start(app, 0);
        List<String> actions = runRoutineCommands();

        assertEquals(Arrays.asList("ACTION_CANCEL_ALL_JOBS", "ACTION_CANCEL_ALL_ALARMS", "ACTION_DELETE_ALL"), actions);
        assertTrue(storedRoutineNames().isEmpty());
        assertFalse(SettingsStore.getPreferences().getBoolean("pref_data_collection_enabled", true));
    }

    @Test
    public void aHigherPrioritySiblingAppMeansNoRoutines() throws Exception {
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.staircase3.raltatia";
        shadowOf(app.getPackageManager()).installPackage(sibling);

        RoutineManager.getInstance().start(app, 2);
        runRoutineCommands();

        assertTrue(storedRoutineNames().isEmpty());
    }
}
