package com.raltatia.datacollection.jobs;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * Generates unique identifiers for scheduled jobs.
 * </p>
 */
public class JobIdGenerator {

    /**
     * Starts at 0 in each process, so ids may collide with jobs persisted from an earlier process.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    public static int nextJobId() {
        // getAndIncrement is atomic, so concurrent callers get distinct ids.
        return idCounter.getAndIncrement();
    }
}
