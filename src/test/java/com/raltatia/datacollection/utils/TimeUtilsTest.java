/*
 * Checks that TimeUtils.alignToDay turns a moment into the delay until the next midnight, by
 * adding the delay back and reading the calendar fields.
 */
package com.raltatia.datacollection.utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The daily check's first run: the next start of a day.
 */
public class TimeUtilsTest {

    @Test
    public void theDelayEndsAtTheNextMidnight() {
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.MARCH, 5, 12, 0, 0);
        // set() leaves the current milliseconds in place, so they are zeroed to make the start
        // exactly noon.
        noon.set(Calendar.MILLISECOND, 0);
        long delay = TimeUtils.alignToDay(noon.getTimeInMillis());

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(noon.getTimeInMillis() + delay);
        assertEquals(6, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
        assertTrue(delay > 0 && delay <= 24 * 3600000L);
    }
}
