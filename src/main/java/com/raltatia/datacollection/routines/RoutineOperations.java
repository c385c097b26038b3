/*
 * Six operations on stored routines, alarms and jobs, done directly by RoutineManager2 and as
 * queued forwarding calls by AsyncRoutineManager.
 */
package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.List;

public interface RoutineOperations {

    void deleteAll();

    void addRoutine(Routine routine);

    void performTasksForEvent2(EventScheduler.RoutineEvent event, String routineName);

    void deleteRoutines(List<String> routineNames);

    void cancelAlarms();

    void cancelPendingJobs();
}
