/*
 * RoutineStarter that forwards each start request to RoutineService.startWithCommand.
 */
package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.List;

public class JobRoutineScheduler implements RoutineStarter {

    @Override
    public final void start3(Context context, String action, Routine routine, EventScheduler.RoutineEvent event, List<String> routineName) {
        new StringBuilder("start() called with: action = [").append(action).append("], routine = [").append(routine)
        .append("], event = [").append(event).append("], routineName = [").append(routineName).append("]");
        // All five arguments pass through unchanged; this class adds no checks, so a null routine
        // or event reaches RoutineService as is.
        RoutineService.startWithCommand(context, action, routine, event, routineName);
    }
}
