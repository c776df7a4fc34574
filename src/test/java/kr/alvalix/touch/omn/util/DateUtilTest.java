/*
 * Checks DateUtil's formatting, relative-time and day-counting helpers, both against fixed dates
 * and against times built from the current clock. server writes an instant in SERVER_DATE_FORMAT
 * in UTC, and day writes today shifted by whole days as yyyy.MM.dd in the default zone.
 */
package kr.alvalix.touch.omn.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class DateUtilTest {

    private static String server(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtil.SERVER_DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy.MM.dd").format(cal.getTime());
    }

    @Test
    public void dateStringsHaveTheirFormats() {
        // 125000 ms is 2 minutes 5 seconds, and the expected text holds only the 5 seconds left
        // after the whole minutes.
        assertEquals("Elapsed Seconds = 5.0", DateUtil.getElapsedSeconds(125000));
        // The seconds "15" are dropped, and input that does not fit the expected pattern gives an
        // empty string.
        assertEquals("2026.12.17 09:30", DateUtil.getChangeFormat("20261217093015"));
        assertEquals("", DateUtil.getChangeFormat("17.12.2026"));
        assertEquals("2026.12.17", DateUtil.getDateSubString("2026-12-17 09:30:00"));
        Calendar cal = Calendar.getInstance();
        cal.set(2026, Calendar.JANUARY, 5, 9, 7);
        assertEquals("2026.1.5", DateUtil.getDateString(cal.getTimeInMillis()));
        assertEquals("2026.1.5  9:07", DateUtil.getDateTimeString(
                new SimpleDateFormat(DateUtil.SERVER_DATE_FORMAT).format(cal.getTime())));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), DateUtil.getTodayString());
        // The 17th falls in the third week of December 2026.
        assertEquals("12월3주차", DateUtil.getWeekOfMonth("2026.12.17"));
    }

    @Test
    public void relativeTimeCountsMinutesThenHoursThenShowsTheDate() {
        long now = System.currentTimeMillis();
        // 30 seconds ago still reads as one minute, 5 minutes 1 second as five minutes, and 125
        // minutes as two hours; anything older shows the full date and time.
        assertEquals("1분전", DateUtil.calculateTime(server(now - 30 * 1000)));
        assertEquals("5분전", DateUtil.calculateTime(server(now - 5 * 60 * 1000 - 1000)));
        assertEquals("2시간전", DateUtil.calculateTime(server(now - 125 * 60 * 1000)));
        Calendar old = Calendar.getInstance();
        old.set(2026, Calendar.MARCH, 2, 8, 5);
        assertEquals("2026.3.2  08:05", DateUtil.calculateTime(server(old.getTimeInMillis())));
    }

    @Test
    public void daysLeftExpiryAndDayLabels() throws Exception {
        long now = System.currentTimeMillis();
        // Tomorrow gives "01" and a date three days past gives "00", so the count is two digits
        // and never negative.
        assertEquals("01", DateUtil.getDDay(day(1)));
        assertEquals("00", DateUtil.getDDay(day(-3)));
        assertTrue(DateUtil.isExpiryDate(server(now - 1000)));
        assertFalse(DateUtil.isExpiryDate(server(now + 60000)));
        assertFalse(DateUtil.isExpiryDate("2026-12-17"));
        // 90 minutes ahead is 1.5 hours, and a time already past gives 0.
        assertEquals(1.5f, DateUtil.getDiffTime(server(now + 90 * 60 * 1000)), 0.01f);
        assertEquals(0f, DateUtil.getDiffTime(server(now - 1000)), 0f);
        assertTrue(DateUtil.isTodayString(day(-1), 1));
        assertFalse(DateUtil.isTodayString(day(-1), 0));
        // Adding one day to Feb 28 crosses into March, so the month is shown; inside the same
        // month only the day is, and with no offset both are.
        assertEquals("3.1", DateUtil.getDailyString("2026.02.28", 1));
        assertEquals("18", DateUtil.getDailyString("2026.12.17", 1));
        assertEquals("12.17", DateUtil.getDailyString("2026.12.17", 0));
    }
}
