/*
 * Wraps another RoutineOperations so that each call is packaged as a BaseRoutineTask built with
 * the application context and handed to the TaskExecutor. The delegate's matching method runs only
 * when that task's onSetupComplete hook fires. The anonymous task captures the arguments, so every
 * method here returns to its caller before the delegate does any work, and none of them reports a
 * result back.
 */
package com.raltatia.datacollection.routines;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.tasks.TaskExecutor;
import com.raltatia.datacollection.schedules.EventScheduler;

import java.util.List;

public class AsyncRoutineManager implements RoutineOperations {

    /**
     * Receives one task per call; when the wrapped operation actually runs is up to this executor.
     */
    private final TaskExecutor executor;
    /**
     * The object whose methods do the real work once a queued task reaches onSetupComplete.
     */
    private final RoutineOperations delegate;

    /**
     * Package-private, so instances are built inside this package, such as the one
     * RoutineCommands.processCommand creates for every command.
     */
    AsyncRoutineManager(TaskExecutor executor, RoutineOperations delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override public final void deleteAll() {
        BaseRoutineTask task = new BaseRoutineTask(DataCollectionApp.context) {
            @Override
            public final void onSetupComplete() {
                delegate.deleteAll();
            }
        };
        executor.execute(task);
    }

    @Override public final void addRoutine(final Routine routine) {
        BaseRoutineTask task = new BaseRoutineTask(DataCollectionApp.context) {
            @Override
            public final void onSetupComplete() {
                delegate.addRoutine(routine);
            }
        };
        executor.execute(task);
    }

    @Override public final void performTasksForEvent2(final EventScheduler.RoutineEvent event, final String routineName) {
        BaseRoutineTask task = new BaseRoutineTask(DataCollectionApp.context) {
            @Override
            final void onSetupComplete() {
                delegate.performTasksForEvent2(event, routineName);
            }
        };
        executor.execute(task);
    }

    @Override public final void deleteRoutines(final List<String> tags) {
        BaseRoutineTask task = new BaseRoutineTask(DataCollectionApp.context) {
            @Override
            final void onSetupComplete() {
                delegate.deleteRoutines(tags);
            }
        };
        executor.execute(task);
    }

    @Override public final void cancelAlarms() {
        BaseRoutineTask task = new BaseRoutineTask(DataCollectionApp.context) {
            @Override
            final void onSetupComplete() {
                delegate.cancelAlarms();
            }
        };
        executor.execute(task);
    }

    @Override public final void cancelPendingJobs() {
        BaseRoutineTask task = new BaseRoutineTask(DataCollectionApp.context) {
            @Override
            final void onSetupComplete() {
                delegate.cancelPendingJobs();
            }
        };
        executor.execute(task);
    }
}
