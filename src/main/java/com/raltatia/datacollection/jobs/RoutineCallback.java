/*
 * Connects RoutineCommands processing to a running job. Each operation forwards its call to the
 * RoutineManager2 singleton and then finishes the job held in parameters, without asking for a
 * reschedule. RoutineManagerJobService creates one callback per started job and returns true from
 * onStartJob, so the job stays open until one of these methods runs.
 */
package com.raltatia.datacollection.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineManager2;
import com.raltatia.datacollection.routines.RoutineOperations;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.List;

@TargetApi(Build.VERSION_CODES.O)
class RoutineCallback implements RoutineOperations {

    /**
     * Identifies the job to finish; service must be the JobService that received these parameters.
     */
    private final JobParameters parameters;
    private final JobService service;

    RoutineCallback(JobParameters params, JobService jobService) {
        this.parameters = params;
        this.service = jobService;
    }

    @Override
    public final void deleteAll() {
        RoutineManager2.getInstance().deleteAll();
        // The job is finished only after the manager call returns, and every method below keeps
        // this order.
        service.jobFinished(parameters, false);
    }

    @Override
    public final void addRoutine(Routine routine) {
        RoutineManager2.getInstance().addRoutine(routine);
        service.jobFinished(parameters, false);
    }

    @Override
    public final void performTasksForEvent2(EventScheduler.RoutineEvent event, String routineName) {
        RoutineManager2.getInstance().performTasksForEvent2(event, routineName);
        service.jobFinished(parameters, false);
    }

    @Override
    public final void deleteRoutines(List<String> routineNames) {
        RoutineManager2.getInstance().deleteRoutines(routineNames);
        service.jobFinished(parameters, false);
    }

    @Override
    public final void cancelAlarms() {
        RoutineManager2.getInstance().cancelAlarms();
        service.jobFinished(parameters, false);
    }

    @Override
    public final void cancelPendingJobs() {
        RoutineManager2.getInstance().cancelPendingJobs();
        service.jobFinished(parameters, false);
    }
}
