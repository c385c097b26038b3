/*
 * Schedules a collection routine by method id; DataCollectionApp.dispatchRoutine chooses the
 * implementation.
 */
package com.raltatia.datacollection;

import android.content.Context;

interface RoutineScheduler {
    void schedule(Context context, int methodId);
}
