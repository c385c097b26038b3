package com.raltatia.datacollection.jobs;

import android.os.Bundle;

/**
 * <p>
 * Interface defining a way of checking if two {@link android.os.BaseBundle} objects passed with
 * {@link android.app.job.JobInfo} objects during scheduling point to the same resources.
 * </p>
 */
interface BundleMatcher {

    /**
     * Determines if the 2 passed bundles are pointing to the same resource.
     */
    boolean matches(Bundle b0, Bundle b1);
}
