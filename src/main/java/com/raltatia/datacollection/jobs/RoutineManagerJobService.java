package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineCommands;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.AppUtils;

import java.util.List;

/**
 * <p>
 * A {@link JobService} implementation responsible for executing {@link RoutineCommands} commands.
 * Runs the {@link RoutineCommands#dispatch} on the main thread.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.O)
public class RoutineManagerJobService extends JobService {

    /**
     * <p>
     * Schedules a job using the {@link JobScheduler}.
     * The job is not scheduled if a pending job already carries the same command.
     * </p>
     *
     * @param context     the context with which to construct the job scheduler.
     * @param action      the type of action to dispatch.
     * @param routine     the routine being scheduled.
     * @param event       the initiating event of the action.
     * @param routineName the names of the routines scheduling such action.
     */
    public static void scheduleRoutine(Context context, String action,
                                       Routine routine, EventScheduler.RoutineEvent event,
                                       List<String> routineName) {

        new StringBuilder("schedule() called with: action = [").append(action).append("], routine = [").append(routine)
                .append("], event = [").append(event).append("], routineName = [").append(routineName).append("]");

        ComponentName serviceName = new ComponentName(context, RoutineManagerJobService.class);

        int jobId = JobIdGenerator.nextJobId();
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);

        // Transient extras are not persisted, so the job must not outlive a reboot.
        Bundle extras = RoutineCommands.createBundle(action, routine, event, routineName);
        builder.setTransientExtras(extras);

        // Run the job as soon as possible.
        builder.setOverrideDeadline(100);
        // NETWORK_TYPE_NONE means the job can run without any network connection.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);

        JobInfo jobInfo = builder.build();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

        JobSchedulingHelper.logPendingJobs(jobScheduler);
        // Duplicate detection compares transient extras through RoutineCommands.sameRoutine.
        JobSchedulingHelper.scheduleIfAbsent(jobInfo, jobScheduler, new RoutineBundleMatcher());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The context is needed by a lower level APIs.
        DataCollectionApp.context = getApplicationContext();

        AppUtils.initCrashReporter();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        new StringBuilder("onStartJob() called with: jobParameters = [").append(jobParameters).append("]");

        // The callback finishes the job once the command has been handled.
        RoutineCallback routineCallback = new RoutineCallback(jobParameters, this);
        Bundle transientExtras = jobParameters.getTransientExtras();
        // Dispatch runs on the main thread. The callback must reach jobFinished, or the job stays
        // open.
        RoutineCommands.processCommand(transientExtras, routineCallback);

        // True keeps the job open until the callback finishes it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        new StringBuilder("onStopJob() called with: jobParameters = [").append(jobParameters).append("]");

        // False means a job stopped by the system is dropped, not rescheduled.
        return false;
    }

}
