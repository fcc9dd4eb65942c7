package com.jalberia.ailv.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The free-ride time left, as the wallet and the main screen show it. */
public class TimeUtilTest {

    @Test
    public void spanShowsDaysAndHoursOrHoursAndMinutesWhateverTheSign() {
        // 93784 s is 1 day, 2 h, 3 min; minutes drop once days show.
        assertEquals("1天2小时", TimeUtil.timeSpanFormat(93784L));
        assertEquals("2小时5分钟", TimeUtil.timeSpanFormat(-7500L));
        assertEquals("", TimeUtil.timeSpanFormat(59L));
    }
}
