package com.raltatia.datacollection.utils;

import java.util.Calendar;

/**
 * Time helpers for routine schedules.
 */
public class TimeUtils {

    /**
     * The delay from the given time to the start of the next local day, in milliseconds.
     */
    public static long alignToDay(long now) {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - now;
    }
}
