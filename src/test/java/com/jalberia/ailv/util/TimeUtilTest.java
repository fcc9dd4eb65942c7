/*
 * Pins how TimeUtil formats free-ride time spans and how it treats strings that fail to parse.
 */
package com.jalberia.ailv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The free-ride time left, as the wallet and the main screen show it. */
public class TimeUtilTest {

    @Test
    public void spanShowsDaysAndHoursOrHoursAndMinutesWhateverTheSign() {
        // 93784 s is 1 day, 2 hours and 184 s, and only days and hours show; -7500 s is 2 hours 5
        // minutes, shown without a sign; 59 s is under a minute and gives an empty string.
        assertEquals("1天2小时", TimeUtil.timeSpanFormat(93784L));
        assertEquals("2小时5分钟", TimeUtil.timeSpanFormat(-7500L));
        assertEquals("", TimeUtil.timeSpanFormat(59L));
    }

    @Test
    public void aTimeThatDoesNotParseIsNeitherAheadNorASpan() {
        assertFalse(TimeUtil.isFutureTime("2099-01-01"));
        assertFalse(TimeUtil.isFutureTime("", 60000L));
        assertEquals("", TimeUtil.timeSpanFormat("2099-01-01"));
        assertEquals("", TimeUtil.timeSpanFormat("", 60000L));
        assertEquals("2099-01-01", TimeUtil.timeFormat("2099-01-01"));
    }
}
