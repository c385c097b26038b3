package com.raltatia.datacollection.routines;

import android.app.AlarmManager;
import android.content.Context;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.config.DefaultConfigSource;
import com.raltatia.datacollection.config.RoutineSettings;
import com.raltatia.datacollection.config.SdkConfig;
import com.raltatia.datacollection.config.SdkInitializer;
import com.raltatia.datacollection.configfactory.ConfigFactory;
import com.raltatia.datacollection.configfactory.ConfigOptions;
import com.raltatia.datacollection.interrupters.Interrupter;
import com.raltatia.datacollection.utils.TimeUtils;
import com.raltatia.datacollection.measurements.CompositeSessionMeasurement;
import com.raltatia.datacollection.measurements.CoreMeasurement;
import com.raltatia.datacollection.measurements.SpeedMeasurement;
import com.raltatia.datacollection.measurements.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.cell.DailyMeasurement;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfo;
import com.raltatia.datacollection.schedules.EventTriggeredSchedule;
import com.raltatia.datacollection.schedules.OneShotSchedule;
import com.raltatia.datacollection.schedules.PeriodicSchedule;
import com.raltatia.datacollection.schedules.ScheduleGroup;
import com.raltatia.datacollection.schedules.SessionSchedule;
import com.raltatia.datacollection.schedules.EventScheduler.RoutineEvent;
import com.raltatia.datacollection.storage.SettingsStore;

/**
 * Turns the SDK config into routine add and delete commands for RoutineService, chosen by the
 * version passed to start.
 */
public class RoutineManager {
    private RoutineSettings settings;

    private static volatile RoutineManager instance;

    private RoutineManager() {
    }

    /**
     * The null check is repeated inside the lock, so two threads racing here share one instance.
     */
    public static RoutineManager getInstance() {
        if (instance == null) {
            synchronized (RoutineManager.class) {
                if (instance == null) {
                    instance = new RoutineManager();
                }
            }
        }
        return instance;
    }

    /**
     * version 0 clears all routines and disables collection; 2 rebuilds the routine set from
     * config; 1, 3, 4 and any other value only mark collection enabled.
     */
    public final void start(Context context, int version) {
        Context mContext = context.getApplicationContext();

        SdkConfig config = new SdkConfig(mContext,
                ConfigFactory.create(new ConfigOptions()),
                new DefaultConfigSource());

        // Config must be initialised before settings are read from ConfigHolder below.
        new SdkInitializer(mContext, config).initialize();

        settings = ConfigHolder.getInstance().settings;

        Boolean isFirstUse = SettingsStore.getPreferences().getBoolean("ndc_first_use", true);

        // On first use both flags are written with commit, which blocks until they are stored.
        if (isFirstUse) {
            SettingsStore.getPreferences().edit().putBoolean("is_sdk_initialised", true).commit();
            SettingsStore.getPreferences().edit().putBoolean("ndc_first_use", false).commit();
        }

        boolean dataCollectionEnabled;
        switch (version) {
            case 0:
                resetRoutines();
                dataCollectionEnabled = false;
                break;
            case 1:
                dataCollectionEnabled = true;
                break;
            case 2:
                dataCollectionEnabled = true;
                try {

                    DeviceInfo.setRunSpeed(2);


                    // Both values are passed as start and interval to PeriodicSchedule, despite
                    // the getter names.
                    final int periodicStart = getCellSampleStart();
                    final int periodicInterval = getCellSampleEnd();

                    // When collection is not allowed every routine is reset and the switch is left
                    // at once, skipping refreshBaseRoutines; dataCollectionEnabled is still stored
                    // as true.
                    if (!DeviceInfo.isCollectionAllowed(DataCollectionApp.context)) {
                        resetRoutines();
                        break;
                    } else {
                        // Event-driven
                        if (isEventDriven()) {
                            // The three session routines share one measurement type and differ
                            // only in the event that interrupts the session.
                            Routine screen_session =
                                    Routine.builder().setName("screen_session")
                                            .setMeasurementAndSchedule(
                                                    new CompositeSessionMeasurement(),
                                                    SessionSchedule.builder()
                                                            .addInterrupter(
                                                                    Interrupter.fromEvent(RoutineEvent.SCREEN_ON))
                                                            .build())
                                            .build();
                            RoutineService.addRoutine(screen_session);

                            Routine calls =
                                    Routine.builder().setName("calls")
                                            .setMeasurementAndSchedule(
                                                    new CompositeSessionMeasurement(),
                                                    SessionSchedule.builder()
                                                            .addInterrupter(
                                                                    Interrupter.fromEvent(RoutineEvent.CALL_STARTED))
                                                            .build())
                                            .build();
                            RoutineService.addRoutine(calls);


                            Routine power_session =
                                    Routine.builder().setName("power_session")
                                            .setMeasurementAndSchedule(
                                                    new CompositeSessionMeasurement(),
                                                    SessionSchedule.builder()
                                                            .addInterrupter(
                                                                    Interrupter.fromEvent(RoutineEvent.POWER_CONNECTED))
                                                            .build())
                                            .build();
                            RoutineService.addRoutine(power_session);


                            Routine cells_core =
                                    Routine.builder().setName("cells")
                                            .setMeasurementAndSchedule(
                                                    new CoreMeasurement(),
                                                    new PeriodicSchedule(
                                                            RoutineEvent.SCREEN_ON,
                                                            periodicStart,
                                                            periodicInterval)
                                            )
                                            .addInterrupter(
                                                    Interrupter.fromEvent(RoutineEvent.SCREEN_OFF))
                                            .build();
                            RoutineService.addRoutine(cells_core);


                            Routine in_call =
                                    Routine.builder().setName("in_call")
                                            .setMeasurementAndSchedule(
                                                    new CoreMeasurement(),
                                                    new PeriodicSchedule(
                                                            RoutineEvent.CALL_STARTED,
                                                            periodicStart,
                                                            periodicInterval)
                                            )
                                            .addInterrupter(
                                                    Interrupter.fromEvent(RoutineEvent.CALL_ENDED))
                                            .build();
                            RoutineService.addRoutine(in_call);


                            Routine wifi =
                                    Routine.builder().setName("wifi")
                                            .setMeasurementAndSchedule(
                                                    new WifiScanMeasurement(),
                                                    ScheduleGroup.builder()
                                                            .addEvent(RoutineEvent.SIGNIFICANT_LOCATION_AND_TIME_CHANGE).build()
                                            )
                                            .addInterrupter(
                                                    Interrupter.fromEvent(RoutineEvent.SCREEN_OFF))
                                            .build();
                            RoutineService.addRoutine(wifi);


                        } else {

                            // Deleting by name undoes the event-driven routines added above, so
                            // these names must match the setName calls exactly.
                            RoutineService.deleteRoutines("screen_session", "calls", "power_session", "cells", "in_call", "wifi");

                        }

                        // The location routine is tied to the speed test setting; both branches
                        // also remove it when it does not apply.
                        if (getSettings().isSpeedTestEnabled()) {

                            // Location routine only when not event-driven
                            if (!isEventDriven()) {
                                Routine loc =
                                        Routine.builder()
                                                .setName("location")
                                                .setMeasurementAndSchedule(
                                                        new LocationMeasurement(),
                                                        new PeriodicSchedule(
                                                                RoutineEvent.SCREEN_ON,
                                                                getCellSampleStart(),
                                                                getCellSampleEnd())
                                                )
                                                .addInterrupter(
                                                        Interrupter.fromEvent(RoutineEvent.SCREEN_OFF))
                                                .disableSave()
                                                .build();
                                RoutineService.addRoutine(loc);
                            } else {
                                RoutineService.deleteRoutine("location");
                            }


                            PeriodicSchedule speeds_schedule =
                                    (PeriodicSchedule) new PeriodicSchedule(
                                            RoutineEvent.DEVICE_BOOT,
                                            getSettings().getPeriodicStart(),
                                            getSettings().getPeriodicInterval()
                                    )
                                            .addEvent(RoutineEvent.SCREEN_ON)
                                            .addEvent(RoutineEvent.CALL_ENDED)
                                            .addEvent(RoutineEvent.WIFI_DISCONNECTED)
                                            .addEvent(RoutineEvent.HAS_RECENT_LOCATION)
                                            .addEvent(RoutineEvent.INTENSIVE_DATA_TRANSFER_OFF);

                            Routine speeds = Routine.builder().setName("speeds")
                                    .setMeasurementAndSchedule(
                                            new SpeedMeasurement(),
                                            speeds_schedule
                                    )
                                    .build();
                            RoutineService.addRoutine(speeds);
                        } else {
                            RoutineService.deleteRoutine("speeds");
                            RoutineService.deleteRoutine("location");
                        }

                        if (getSettings().isOneShotSpeedEnabled()) {
                            // Add a one-off speed
                            long oneShotStart = getSettings().getOneShotDelay();

                            // A delay of zero or below adds nothing and also leaves any existing
                            // one-shot routine in place.
                            if (oneShotStart > 0) {
                                OneShotSchedule single_speed_schedule =
                                        (OneShotSchedule) new OneShotSchedule(
                                                RoutineEvent.DEVICE_BOOT,
                                                oneShotStart
                                        )
                                                .addEvent(RoutineEvent.SCREEN_ON)
                                                .addEvent(RoutineEvent.CALL_ENDED)
                                                .addEvent(RoutineEvent.WIFI_DISCONNECTED)
                                                .addEvent(RoutineEvent.HAS_RECENT_LOCATION)
                                                .addEvent(RoutineEvent.INTENSIVE_DATA_TRANSFER_OFF);

                                Routine single_speed = Routine.builder().setName("speeds_oneshot")
                                        .setMeasurementAndSchedule(
                                                new SpeedMeasurement(),
                                                single_speed_schedule
                                        )
                                        .build();
                                RoutineService.addRoutine(single_speed);
                            }

                        } else {
                            RoutineService.deleteRoutine("speeds_oneshot");
                        }


                        if (getSettings().isWifiSpeedEnabled()) {
                            EventTriggeredSchedule speeds_wifi_schedule =
                                    new PeriodicSchedule(
                                            RoutineEvent.DEVICE_BOOT,
                                            getSettings().getWifiStart(),
                                            getSettings().getWifiInterval())
                                            .addEvent(RoutineEvent.SCREEN_ON)
                                            .addEvent(RoutineEvent.WIFI_CONNECTED)
                                            .addEvent(RoutineEvent.INTENSIVE_DATA_TRANSFER_OFF);

                            Routine speeds_wifi = Routine.builder().setName("speeds_wifi")
                                    .setMeasurementAndSchedule(
                                            new SpeedMeasurement(),
                                            speeds_wifi_schedule
                                    )
                                    .build();
                            RoutineService.addRoutine(speeds_wifi);
                        } else {
                            RoutineService.deleteRoutine("speeds_wifi");
                        }

                        final long now = System.currentTimeMillis();
                        // The daily check starts at the day boundary returned by alignToDay for
                        // the current time and then repeats every AlarmManager.INTERVAL_DAY.
                        final long firstDailyCheckForTheNextScheduleRun = TimeUtils.alignToDay(now);

                        Routine dailyChecker =
                                Routine.builder()
                                        .setName("daily")
                                        .setMeasurementAndSchedule(
                                                new DailyMeasurement(),
                                                new PeriodicSchedule(
                                                        RoutineEvent.DEVICE_BOOT,
                                                        firstDailyCheckForTheNextScheduleRun,
                                                        AlarmManager.INTERVAL_DAY
                                                )
                                        )
                                        .build();
                        RoutineService.addRoutine(dailyChecker);
                    }

                    // Sent after the add and delete commands above, so it is dispatched after
                    // them.
                    RoutineService.refreshBaseRoutines();
                } catch (Exception ignored) {
                }
                break;
            case 3:
            case 4:
            default:
                dataCollectionEnabled = true;
                break;
        }
        // Written with apply, so unlike the first-use flags this is stored asynchronously.
        SettingsStore.getPreferences()
                .edit()
                .putBoolean("pref_data_collection_enabled", dataCollectionEnabled)
                .apply();
    }

    /**
     * Falls back to ConfigHolder when start has not set settings yet.
     */
    private RoutineSettings getSettings() {
        if (this.settings == null) {
            this.settings = ConfigHolder.getInstance().settings;
        }
        return this.settings;
    }

    /**
     * Order is jobs, alarms, then all stored routines; exceptions are swallowed so a reset never
     * throws.
     */
    private static void resetRoutines() {
        try {
            DeviceInfo.setRunSpeed(0);
            RoutineService.cancelAllJobs();
            RoutineService.cancelAllAlarms();
            RoutineService.deleteAll();
        } catch (Exception ignored) {
        }
    }

    private boolean isEventDriven() {
        return getSettings().isEventDriven();
    }

    private int getCellSampleStart() {
        return getSettings().getCellSampleStart();
    }

    private int getCellSampleEnd() {
        return getSettings().getCellSampleEnd();
    }

}
