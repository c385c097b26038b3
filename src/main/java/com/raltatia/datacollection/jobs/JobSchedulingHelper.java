/*
 * Prevents duplicate jobs. Before scheduling, it merges each pending job's persisted and transient
 * extras into one Bundle and asks a BundleMatcher to compare that bundle with the new job's merged
 * extras. It can also build a text summary of the ids of pending jobs.
 */
package com.raltatia.datacollection.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Bundle;

import java.util.List;

class JobSchedulingHelper {

    private static String describePendingJobs(JobScheduler jobScheduler) {
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        // For two pending jobs with ids 5 and 7, this yields "PendingJobs: [2]  {5, 7, }".
        StringBuilder sb = new StringBuilder("PendingJobs: [").append(pendingJobs.size()).append("]  {");
        for (JobInfo job : pendingJobs) {
            sb.append(job.getId()).append(", ");
        }

        sb.append("}");
        return sb.toString();
    }

    static void logPendingJobs(JobScheduler jobScheduler) {
        String pendingJobs = JobSchedulingHelper.describePendingJobs(jobScheduler);
        new StringBuilder("schedule() pending job [").append(pendingJobs).append("] ");
    }

    /**
     * Schedules the job unless a pending job's extras, persisted and transient, match by
     * bundleMatcher. The first match found is enough to reject it.
     */
    static void scheduleIfAbsent(JobInfo jobInfo, JobScheduler jobScheduler,
                                 BundleMatcher bundleMatcher) {
        Bundle bundle = new Bundle(jobInfo.getExtras());
        // Transient keys overwrite persisted keys that share the same name.
        bundle.putAll(jobInfo.getTransientExtras());
        boolean foundJob = false;

        for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
            Bundle pendingJobBundle = new Bundle(pendingJob.getExtras());
            pendingJobBundle.putAll(pendingJob.getTransientExtras());

            // The pending job's bundle is passed first and the new job's bundle second.
            if (bundleMatcher.matches(pendingJobBundle, bundle)) {
                foundJob = true;
                break;
            }
        }

        if (!foundJob) {
            // schedule returns RESULT_SUCCESS or RESULT_FAILURE.
            int scheduled = jobScheduler.schedule(jobInfo);
            new StringBuilder("schedule() with Id: [").append(jobInfo.getId()).append("] returned: ")
                    .append(scheduled);
        } else {
            (new Object[1])[0] = "schedule() is rejected due to an existing Job scheduled for the same action";
        }
    }
}
