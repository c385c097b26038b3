package com.raltatia.datacollection.executors;

import com.raltatia.datacollection.tasks.TaskExecutor;

/**
 * Hands out the shared routine executor.
 */
public class ExecutorProvider {

    public static TaskExecutor getExecutor() {
        return TaskExecutor.getInstance();
    }
}
