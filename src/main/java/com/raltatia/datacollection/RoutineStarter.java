/*
 * Starts one routine for an action and an event; AlarmRoutineScheduler and JobRoutineScheduler
 * forward the same arguments to different services.
 */
package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.routines.Routine;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.List;

public interface RoutineStarter {
    void start3(Context context, String action, Routine routine, EventScheduler.RoutineEvent event, List<String> routineName);
}
