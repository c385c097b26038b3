/*
 * Schedules a one-off JobScheduler job carrying a collection method in its extras and, when the
 * system starts that job, reads the method back and runs the routine off the main thread.
 * scheduleCollectionRoutine builds the job and passes it to JobSchedulingHelper, which skips
 * scheduling when a pending job already matches. onStartJob hands the parameters to an AsyncTask
 * and returns true, so the job stays open until onPostExecute calls jobFinished. onCreate sets the
 * static application context before any job callback runs.
 */
package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.RoutineManager;
import com.raltatia.datacollection.storage.AppUtils;
import com.raltatia.datacollection.storage.IntentFormatter;

import java.lang.ref.WeakReference;

/**
 * <p>
 * A {@link JobService} implementation responsible for starting collection routines having
 * the required information passed in the job's extras.
 * Runs the {@link RoutineManager#start(Context, int)} on a background thread.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.O)
public class CollectionRoutineJobService extends JobService {

    public static void scheduleCollectionRoutine(Context context, int collectionMethod) {
        ComponentName serviceName = new ComponentName(context, CollectionRoutineJobService.class);

        // JobScheduler replaces a pending job that has the same id, so each call needs its own id.
        int jobId = JobIdGenerator.nextJobId();

        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);
        PersistableBundle extras = new PersistableBundle();
        // This key must match the one read in doInBackground and compared in sameRoutineExtras.
        extras.putInt("extras_collection_method_routine", collectionMethod);
        builder.setExtras(extras);
        builder.setOverrideDeadline(100);   // Run as soon as possible.
        // NETWORK_TYPE_NONE places no network condition on when the job may run.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

        JobInfo jobInfo = builder.build();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

        JobSchedulingHelper.logPendingJobs(jobScheduler);
        CollectionBundleMatcher collectionBundleMatcher = new CollectionBundleMatcher();
        // A pending job with the same collection method makes this one redundant.
        JobSchedulingHelper.scheduleIfAbsent(jobInfo, jobScheduler, collectionBundleMatcher);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The context is needed by a lower level APIs.
        DataCollectionApp.context = getApplicationContext();

        AppUtils.initCrashReporter();

        getApplicationContext();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        new StringBuilder("onStartJob() called with: params = [").append(IntentFormatter.describe(params)).append("]");

        CollectionTask collectionTask = new CollectionTask(this);
        // The serial executor runs routines from several jobs one after another, never in
        // parallel.
        collectionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);

        // True tells the system the work continues on another thread, so the job ends only when
        // jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        new StringBuilder("onStopJob() called with: params = [").append(params).append("]");
        // True asks the system to reschedule the job if it is stopped before it finishes.
        return true;
    }

    /**
     * A missing key reads as -1, so two bundles that both lack it compare equal. For example,
     * {routine=3} against an empty bundle compares 3 with -1 and returns false.
     */
    static boolean sameRoutineExtras(Bundle bundle0, Bundle bundle1) {
        int routine0 = bundle0.getInt("extras_collection_method_routine", -1);
        int routine1 = bundle1.getInt("extras_collection_method_routine", -1);
        return routine0 == routine1;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static class CollectionTask extends AsyncTask<JobParameters, Void, JobParameters> {

        /**
         * A weak reference keeps the task from holding a destroyed service alive. If the reference
         * is cleared, the routine is skipped and jobFinished is not called.
         */
        private final WeakReference<CollectionRoutineJobService> serviceRef;

        CollectionTask(CollectionRoutineJobService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        protected JobParameters doInBackground(JobParameters... params) {
            JobParameters jobParameters = params[0];

            PersistableBundle extras = jobParameters.getExtras();

            CollectionRoutineJobService service = serviceRef.get();
            if (service != null) {
                // -1 marks a job without the key. No routine starts, but the job is still finished
                // in onPostExecute.
                int collectionType = -1;
                if (extras.containsKey("extras_collection_method_routine")) {
                    collectionType = extras.getInt("extras_collection_method_routine");
                }

                if (collectionType != -1) {
                    RoutineManager routineManager = RoutineManager.getInstance();
                    Context applicationContext = service.getApplicationContext();
                    routineManager.start(applicationContext, collectionType);
                }
            }

            // The parameters are returned even when nothing ran, because onPostExecute needs them
            // to end the job.
            return jobParameters;
        }

        @Override
        protected void onPostExecute(JobParameters jobParameters) {
            new StringBuilder("onPostExecute() called with: jobParameters = [").append(IntentFormatter.describe(jobParameters.getTransientExtras())).append("]");

            CollectionRoutineJobService service = serviceRef.get();
            if (service != null) {
                // False means the job is not rescheduled. This runs on the main thread after
                // doInBackground returns.
                service.jobFinished(jobParameters, false);
            }
        }
    }
}
