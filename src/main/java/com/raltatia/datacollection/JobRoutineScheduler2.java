/*
 * Job-based RoutineScheduler, which DataCollectionApp.dispatchRoutine picks when
 * AppUtils.canUseJobScheduler() is true; it passes the method id to CollectionRoutineJobService.
 */
package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.jobs.CollectionRoutineJobService;

public class JobRoutineScheduler2 implements RoutineScheduler {

    @Override
    public final void schedule(Context appContext, int methodId) {
        CollectionRoutineJobService.scheduleCollectionRoutine(appContext, methodId);
    }
}
