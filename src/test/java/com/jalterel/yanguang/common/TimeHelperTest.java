/*
 * Plain JUnit checks that TimeHelper turns the server's date strings into display forms, passes
 * other text through unchanged, and prints an order countdown in minutes and seconds.
 */
package com.jalterel.yanguang.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The show and order screens print the server's times through TimeHelper. */
public class TimeHelperTest {

    @Test
    public void serverTimesBecomeDisplayTimesAndOddTextStays() {
        assertEquals("2026.12.17 19:30", TimeHelper.timeStringForDate("2026-12-17 19:30:00"));
        assertEquals("2026年12月17日", TimeHelper.timeStringForDate2("2026-12-17 19:30:00"));
        assertEquals("2026.12.17 19:30", TimeHelper.timeStringForDate_3("2026.12.17 19:30:05"));
        assertEquals("待定", TimeHelper.timeStringForDate("待定"));
    }

    @Test
    public void orderCountdownShowsElapsedMinutesAndSeconds() {
        // 125000 ms is 125 s, that is 2 minutes and 5 seconds, with the spacing the method prints.
        assertEquals("2分 5 秒", TimeHelper.millisecond2orderTime_2(125_000));
    }
}
