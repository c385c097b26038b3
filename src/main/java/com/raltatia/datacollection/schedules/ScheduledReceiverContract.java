package com.raltatia.datacollection.schedules;

/**
 * Marks a receiver that is woken by an alarm or timer set for a routine.
 */
public interface ScheduledReceiverContract {
}
