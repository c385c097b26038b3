/*
 * Builds readable log strings for JobParameters, JobInfo, Intent and their extras bundles. Each
 * describe overload returns a fixed null marker for a null argument. Otherwise it appends an id or
 * action and passes the extras to the matching bundle overload.
 */
package com.raltatia.datacollection.storage;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class IntentFormatter {

    /**
     * JobParameters and JobInfo both render their extras through the PersistableBundle overload,
     * right after the job id.
     */
    public static String describe(JobParameters jobInfo) {
        String logString = "null JobParameters ";
        if (jobInfo != null) {
            StringBuilder b = new StringBuilder(" JobParameters [ \n");
            b.append("Id: ").append(jobInfo.getJobId());
            logString = b.append(describe(jobInfo.getExtras())).toString();
        }
        return logString;
    }

    public static String describe(JobInfo jobInfo) {
        String logString = "null JobInfo ";
        if (jobInfo != null) {
            StringBuilder b = new StringBuilder(" JobInfo [ \n");
            b.append("Id: ").append(jobInfo.getId());
            logString = b.append(describe(jobInfo.getExtras())).toString();
        }
        return logString;
    }

    private static String describe(PersistableBundle jobInfo) {
        String logString = "null PersistableBundle ";
        if (jobInfo != null) {
            StringBuilder b = new StringBuilder(" Bundle extras: [");
            // Each entry is rendered as {key:value}, the value through its string form, in the
            // bundle's key iteration order.
            for (String key : jobInfo.keySet()) {
                b.append(" {")
                        .append(key)
                        .append(':')
                        .append(jobInfo.get(key))
                        .append("} ");
            }
            return b.toString();
        }
        return logString;
    }

    /**
     * The action prints as null when the intent has none. The extras go through the Bundle
     * overload, which prints its own null marker when the intent carries no extras.
     */
    public static String describe(Intent intent) {
        String logString = "null Intent ";
        if (intent != null) {
            StringBuilder b = new StringBuilder(" Intent [");
            logString = b
                    .append("{action: ")
                    .append(intent.getAction())
                    .append("}, {")
                    .append(describe(intent.getExtras()))
                    .append("}]")
                    .toString();
        }
        return logString;
    }

    /**
     * An empty bundle yields Bundle extras: [] and a null one yields the null Bundle marker.
     */
    public static String describe(Bundle bundle) {
        String logString = "null Bundle ";
        if (bundle != null) {
            StringBuilder b = new StringBuilder("Bundle extras: [");
            for (String key : bundle.keySet()) {
                b.append("{")
                        .append(key)
                        .append(':')
                        .append(bundle.get(key))
                        .append("} ");
            }
            return b.append("]").toString();
        }
        return logString;
    }
}
