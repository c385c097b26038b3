/*
 * Scheduler used when job scheduling is unavailable; it starts CollectionRoutinesService with the
 * method id.
 */
package com.raltatia.datacollection;

import android.content.Context;

class ServiceRoutineScheduler implements RoutineScheduler {
    @Override
    public final void schedule(Context appContext, int methodId) {
        CollectionRoutinesService.startRoutine(appContext, methodId);
    }
}
