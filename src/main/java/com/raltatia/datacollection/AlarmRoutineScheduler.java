/*
 * RoutineStarter that forwards each start request to RoutineManagerJobService.scheduleRoutine;
 * JobRoutineScheduler implements the same interface but calls RoutineService.startWithCommand.
 */
package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;
import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.List;

public class AlarmRoutineScheduler implements RoutineStarter {

    @Override
    public final void start3(Context context, String action, Routine routine, EventScheduler.RoutineEvent event, List<String> routineName) {
        new StringBuilder("start() called with: context = [").append(context).append("], action = [").append(action)
        .append("], routine = [").append(routine != null ? routine.name : "null").append("], event = [").append(event)
        .append("], routineList = [").append(routineName).append("]");
        // All five arguments pass through unchanged, and a null routine is passed on as null.
        RoutineManagerJobService.scheduleRoutine(context, action, routine, event, routineName);
    }
}
