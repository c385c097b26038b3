package com.raltatia.datacollection;

import android.app.Application;
import android.content.Intent;

import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.tasks.TaskExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the data collection module. The module keeps process-wide singletons (open
 * databases, the loaded config, cached routine state) in static fields, which outlive one test in
 * Robolectric's shared class loader; {@link #reset} puts them back to a fresh process's state.
 */
public final class DataCollectionTestSupport {

    private DataCollectionTestSupport() {
    }

    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start (MyApplication) may have queued the collection start on the serial
        // AsyncTask executor: let it finish, then start from a clean slate.
        final CountDownLatch started = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        try {
            started.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        app.getSystemService(android.app.job.JobScheduler.class).cancelAll();
        shadowOf(app).clearStartedServices();
        DataCollectionApp.context = app;
        String p = "com.raltatia.datacollection.";
        for (String cls : new String[]{"measurements.MeasurementDatabase", "routines.RoutineStore",
                "measurements.SpeedDatabase", "measurements.VideoDatabase", "measurements.ReportDatabase",
                "measurements.CompositeSessionDatabase", "schedules.timebased.AlarmDatabase"}) {
            Object open = getStatic(p + cls, "database");
            if (open != null) {
                ((android.database.sqlite.SQLiteDatabase) open).close();
            }
            setStatic(p + cls, "instance", null);
            setStatic(p + cls, "database", null);
        }
        setStatic(p + "config.ConfigHolder", "instance", null);
        setStatic(p + "measurements.deviceinfo.DeviceInfo", "runSpeed", -1);
        setStatic(p + "measurements.CoreMeasurement", "lastTimestamp", 0L);
        setStatic(p + "measurements.CoreMeasurement", "lastSubscriberId", "");
        setStatic(p + "measurements.SpeedMeasurement", "running", false);
        ((Set<?>) getStatic(p + "schedules.timebased.OneShotReceiver", "fired")).clear();
        for (String cls : new String[]{"routines.RoutineStore", "schedules.timebased.AlarmDatabase"}) {
            try {
                Class.forName(p + cls).getMethod("getInstance").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(cls, e);
            }
        }
        invokeOnInstance(p + "routines.RoutineManager2", "clearCaches");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The module's crash capture ends the process on any uncaught exception; installed once
        // here and taken off again, so a failing background thread fails its test only.
        com.raltatia.datacollection.storage.AppUtils.initCrashReporter();
        Thread.setDefaultUncaughtExceptionHandler(null);
        return app;
    }

    /**
     * Overrides one value of the loaded config (as a stored config would), and reloads it.
     */
    public static void setConfig(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("oscontribution", 0).edit()
                .putString("config_" + key, value).commit();
        ConfigHolder.load();
    }

    /**
     * Waits until everything handed to the routine executor so far has run.
     */
    public static void drainExecutor() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(latch::countDown);
        if (!latch.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("routine executor did not drain");
        }
    }

    /**
     * Takes the services the code started so far, in order.
     */
    public static List<Intent> takeStartedServices() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    public static void waitFor(String what, Check check, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }

    static Object getStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }

    private static void invokeOnInstance(String className, String method) {
        try {
            Class<?> c = Class.forName(className);
            Object instance = c.getMethod("getInstance").invoke(null);
            Method m = c.getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + method, e);
        }
    }
}
