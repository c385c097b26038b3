package com.raltatia.datacollection;

import okhttp3.OkHttpClient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfo;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.SettingsStore;

import java.util.concurrent.TimeUnit;

public class DataCollectionApp {

    private static Boolean autoExportEnabled;

    public static Context context;

    private static OkHttpClient httpClient;

    /**
     * Built once from a new OkHttpClient's builder and wrapped by HttpClients.clientWrapper. Later calls
     * return the cached wrapped client. There is no locking, so concurrent first calls may each
     * build one.
     */
    public static OkHttpClient getHttpClient() {
        if(httpClient == null) {
            httpClient = new OkHttpClient();
            OkHttpClient.Builder builder = httpClient.newBuilder();
            builder = builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder = builder.readTimeout(20L, TimeUnit.SECONDS);
            builder = builder.followSslRedirects(false);
            OkHttpClient built = builder.build();
            built = HttpClients.clientWrapper.wrap(built);

            httpClient = built;
        }

        return httpClient;
    }

    private static class StartCollectionTask extends AsyncTask {
        private String url;
        private boolean enabled;

        @Override
        protected Object doInBackground(Object[] params) {
            // The URL is saved before the routine is dispatched.
            saveCrashReporterUrl(url);
            // Method 2 is the same default routine used by scheduleDefaultRoutine. 0, which clears
            // every routine, is passed when collection is disabled.
            dispatchRoutine(context, enabled ? 2 : 0);
            return null;
        }

        StartCollectionTask(String url, boolean enabled) {
            this.url = url;
            this.enabled = enabled;
        }
    }

    public static boolean onApplicationCreate(Context context, final boolean enabled) throws DataCollectionException {
        // Stores an empty crash reporter URL.
        return startCollectionWithUrl(context, enabled, "");
    }

    public static boolean startCollectionWithUrl(Context context, final boolean enabled, final String url) throws DataCollectionException {
        // Returns true, and starts nothing, when running in the NDC background process. Otherwise
        // it returns false once the task is queued, whatever the task's later outcome.
        boolean isNdcProcess = AppUtils.isNdcBackgroundProcess(DataCollectionApp.ensureApplicationContext(context));

        if (isNdcProcess) {
            return true;
        }

        StartCollectionTask startCollectionTask = new StartCollectionTask(url, enabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startCollectionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            startCollectionTask.execute();
        }

        return false;
    }

    private static void saveCrashReporterUrl(String url) {
        SharedPreferences sharedPreferences = SettingsStore.getPreferences();
        sharedPreferences.edit().putString("crash_reporter_url", url).commit();
    }

    private static Context ensureApplicationContext(Context context) throws DataCollectionException {
        if (context == null) {
            throw new DataCollectionException("Context is null. Use valid Application Context.");
        }

        // An Activity is replaced by its application context; other contexts are kept as given.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }

        // Also sets the shared context, as a side effect of validation.
        DataCollectionApp.context = context;
        return context;
    }

    private static void dispatchRoutine(Context appContext, int methodId) {
        RoutineScheduler schedulingStrategy;

        // Uses the job scheduler when AppUtils allows it; otherwise starts the service directly.
        if (AppUtils.canUseJobScheduler()) {
            schedulingStrategy = new JobRoutineScheduler2();
        } else {
            schedulingStrategy = new ServiceRoutineScheduler();
        }

        schedulingStrategy.schedule(appContext, methodId);
    }

    public static void scheduleRoutine(Context appContext, int methodId) {
        dispatchRoutine(appContext, methodId);
    }

    public static void scheduleDefaultRoutine(Context appContext) {
        scheduleRoutine(appContext, 2);
    }

    public static boolean isAutoExportEnabled() {
        // Read from preferences only once. Later changes to "autoExport" are not seen until the
        // process restarts.
        if (autoExportEnabled == null) {
            SharedPreferences preferences = SettingsStore.getPreferences();
            autoExportEnabled = preferences.getBoolean("autoExport", false);
        }
        return autoExportEnabled;
    }

    /**
     * Whether external storage can be written, for the CSV copies of uploaded rows.
     */
    public static boolean isStorageReady() {
        return android.os.Environment.getExternalStorageDirectory().canWrite();
    }

    public static void scheduleMeasurementRoutine(Context context) {
        // The run speed is used directly as the routine method id.
        int runSpeed = DeviceInfo.getRunSpeed();
        scheduleRoutine(context, runSpeed);
    }

}
