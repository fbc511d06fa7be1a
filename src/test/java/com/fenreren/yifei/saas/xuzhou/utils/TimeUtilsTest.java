/*
 * Checks TimeUtils date helpers: an end date equal to or after the start passes while an earlier,
 * unparseable or empty one fails; millisecond durations format as hours, minutes and seconds; and
 * this week's, month's and year's bounds match java.time adjusters applied to today.
 */
package com.fenreren.yifei.saas.xuzhou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public class TimeUtilsTest {

    @Test
    public void endMayNotPrecedeStart() {
        assertTrue(TimeUtils.judgeDateReasonable("2024-03-01", "2024-03-01"));
        assertTrue(TimeUtils.judgeDateReasonable("2024-02-28", "2024-03-01"));
        assertFalse(TimeUtils.judgeDateReasonable("2024-03-02", "2024-03-01"));
        assertFalse(TimeUtils.judgeDateReasonable("gestern", "2024-03-01"));
        assertFalse(TimeUtils.judgeDateReasonable("2024-03-01", ""));
    }

    @Test
    public void durationsShowWholeHoursMinutesSeconds() {
        // 3,723,000 ms is 3,723 s, which is 1 h, 2 min and 3 s.
        assertEquals("01:02:03", TimeUtils.getFormatHMS(3_723_000));
        // Hours do not wrap at 24: 90,000,000 ms shows as 25 hours.
        assertEquals("25:00:00", TimeUtils.getFormatHMS(90_000_000));
        // Part seconds are dropped, not rounded: 59,999 ms shows as 59 s.
        assertEquals("00:00:59", TimeUtils.getFormatHMS(59_999));
    }

    @Test
    public void periodBoundsSurroundToday() {
        LocalDate today = LocalDate.now();
        // DayOfWeek.MONDAY and SUNDAY adjust within the ISO week, so the expected week runs Monday
        // to Sunday as yyyy-MM-dd text.
        assertEquals(today.with(DayOfWeek.MONDAY).toString(), TimeUtils.getFirstdayofThisWeek());
        assertEquals(today.with(DayOfWeek.SUNDAY).toString(), TimeUtils.getLastdayofThisWeek());
        assertEquals(today.withDayOfMonth(1).toString(), TimeUtils.getFirstdayofThisMonth());
        assertEquals(today.with(TemporalAdjusters.lastDayOfMonth()).toString(), TimeUtils.getLastdayofThisMonth());
        assertEquals(today.withDayOfYear(1).toString(), TimeUtils.getFirstdayofThisYear());
        assertEquals(today.with(TemporalAdjusters.lastDayOfYear()).toString(), TimeUtils.getLastdayofThisYear());
    }
}
