/*
 * Turns routine commands into Android Bundles and back. createBundle stores an action name plus an
 * optional routine, event and routine names under fixed extras keys, and bundlesEqual compares two
 * such bundles part by part. processCommand reads the action name to pick which operation to queue
 * on an AsyncRoutineManager wrapped around the given RoutineOperations. Each method repeats the
 * key strings as literals, so a key renamed in one method must be renamed in all three.
 */
package com.raltatia.datacollection.routines;

import android.os.Bundle;

import com.raltatia.datacollection.tasks.TaskExecutor;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds, compares and dispatches routine command bundles.
 */
public class RoutineCommands {

    /**
     * The action name is always stored, even when null, while routine, event and names are added
     * only when non-null, so a reader finds those keys absent rather than null. The names are
     * copied into an ArrayList because putStringArrayList accepts only that type.
     */
    public static Bundle createBundle(String actionName,
                                      Routine routine,
                                      EventScheduler.RoutineEvent event,
                                      @SuppressWarnings("TypeMayBeWeakened") List<String> routineNames)
    {
        final String extrasActionName = "extras_action_name";
        final int initialCapacity = 3;
        final Bundle bundle = new Bundle(initialCapacity);
        bundle.putString(extrasActionName, actionName);

        if (routine != null) {
            bundle.putSerializable("extras_routine", routine);
        }

        if (event != null) {
            bundle.putSerializable("extras_event", event);
        }

        if (routineNames != null) {
            ArrayList<String> arrayList = new ArrayList<>(routineNames);
            bundle.putStringArrayList("extras_routine_name", arrayList);
        }

        return bundle;
    }

    /**
     * Returns whether both bundles hold the same action name, event, routine and routine names.
     */
    public static boolean bundlesEqual(Bundle bundle, Bundle other)
    {
        final String extrasActionName = "extras_action_name";
        final String asn1 = bundle.getString(extrasActionName);
        final String asn2 = other.getString(extrasActionName);
        // Two missing action names count as equal; one missing and one present count as different.
        final boolean bothActionNamesNull = asn1 == null && asn2 == null;
        final boolean bothActionNamesNotNull = asn1 != null && asn2 != null && asn1.equals(asn2);

        final boolean areActionNamesEqual = bothActionNamesNull || bothActionNamesNotNull;

        final String extrasEvent = "extras_event";
        final Serializable e1 = bundle.getSerializable(extrasEvent);
        final Serializable e2 = other.getSerializable(extrasEvent);
        // Events are enum constants, so identity comparison is enough; a value under this key that
        // is not a RoutineEvent makes the bundles unequal even if both hold the same object.
        final boolean eventsEqual = (e1 == null && e2 == null)
                                            || (e1 != null
                                                        && e2 != null
                                                        && e1 instanceof EventScheduler.RoutineEvent
                                                        && e2 instanceof EventScheduler.RoutineEvent
                                                        && e1 == e2);

        final String extrasRoutine = "extras_routine";
        final Serializable r1 = bundle.getSerializable(extrasRoutine);
        final Serializable r2 = other.getSerializable(extrasRoutine);
        final boolean neitherRoutineSet = r1 == null && r2 == null;
        // Routines are matched with equals, so the result follows Routine's own equality.
        final boolean NeitherRoutineNull = r1 != null
                                                   && r2 != null
                                                   && r1 instanceof Routine
                                                   && r2 instanceof Routine
                                                   && r1.equals(r2);

        final boolean areRoutinesEqual = neitherRoutineSet || NeitherRoutineNull;

        final String extrasRoutineName = "extras_routine_name";
        final ArrayList<String> s1 = bundle.getStringArrayList(extrasRoutineName);
        final ArrayList<String> s2 = other.getStringArrayList(extrasRoutineName);
        final boolean neitherArraySet = s1 == null && s2 == null;
        // Compares element by element in order, so [a, b] and [b, a] are unequal, as are lists of
        // different length.
        final boolean neitherArrayNull = s1 != null && s2 != null && Arrays.equals(s1.toArray(), s2.toArray());
        final boolean areStringsEqual = neitherArraySet || neitherArrayNull;

        return areActionNamesEqual && eventsEqual && areRoutinesEqual && areStringsEqual;
    }

    public static void processCommand(final Bundle extras, RoutineOperations routineManager)
    {
        // A fresh wrapper per command; every branch below only queues work, so this method returns
        // before any routine change takes effect.
        final RoutineOperations manager = new AsyncRoutineManager(TaskExecutor.getInstance(), routineManager);

        final String extrasActionName = "extras_action_name";
        final String actionName = extras.getString(extrasActionName);
        new StringBuilder("processCommand() called with: actionName = [")
                .append(actionName)
                .append("]");

        // A missing action name makes the String switch throw NullPointerException; unknown names
        // fall through to default and do nothing.
        switch (actionName) {
            case "ACTION_NEW_EVENT":
                // based on this case, routine_name is actually a collection of routine names
                final String extrasRoutineName = "extras_routine_name";
                // The names list must be present: a null list throws NullPointerException in the
                // loop below.
                final ArrayList<String> routineNames = extras.getStringArrayList(extrasRoutineName);

                final EventScheduler.RoutineEvent asExtra = (EventScheduler.RoutineEvent) extras.getSerializable("extras_event");

                final EventScheduler.RoutineEvent event;
                // A missing event defaults to REFRESH_BASE_ROUTINES, so through this path neither
                // a missing event nor DEVICE_BOOT reaches performTasksForEvent2 as such; any other
                // event passes through unchanged.
                if (asExtra == null) {
                    event = EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES;
                } else if (asExtra == EventScheduler.RoutineEvent.DEVICE_BOOT) {
                    // DEVICE_BOOT is handled as REFRESH_BASE_ROUTINES
                    event = EventScheduler.RoutineEvent.REFRESH_BASE_ROUTINES;
                } else {
                    event = asExtra;
                }

                // One queued task per name, so names [a, b] with event X queue
                // performTasksForEvent2(X, a) and then (X, b).
                for (String routineName : routineNames) {
                    manager.performTasksForEvent2(event, routineName);
                }

                break;

            case "ACTION_ADD_ROUTINE":
                // A bundle without a routine passes null on to addRoutine.
                final Routine routine = (Routine) extras.getSerializable("extras_routine");

                manager.addRoutine(routine);

                break;

            case "ACTION_DELETE_ROUTINE":
                final String extrasAllRoutines = "extras_routine_name";
                // A bundle without names passes null on to deleteRoutines.
                final ArrayList<String> names = extras.getStringArrayList(extrasAllRoutines);

                manager.deleteRoutines(names);

                break;

            case "ACTION_DELETE_ALL":

                manager.deleteAll();

                break;

            case "ACTION_CANCEL_ALL_ALARMS":

                manager.cancelAlarms();

                break;

            case "ACTION_CANCEL_ALL_JOBS":

                manager.cancelPendingJobs();

                break;

            default:
        }
    }
}
