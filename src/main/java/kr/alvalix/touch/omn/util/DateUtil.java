/*
 * Static helpers that convert between the server's timestamp format, a yyyy.MM.dd display form and
 * several short labels, and compare such times with the device clock. Each formatter and Calendar
 * is created inside the call that uses it, so none is shared between calls or threads. Every
 * method that parses text catches a failure, prints the trace and returns a default such as "" or
 * false, except getDiffTime, which throws to its caller. Apart from calculateTime, all formatting
 * and field reads use the device's default time zone.
 */
package kr.alvalix.touch.omn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Pattern for local timestamps as produced by getCurrDateString, with seconds included.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * Server timestamp pattern with milliseconds and a zone field, parsed by isExpiryDate,
     * getDiffTime, getDateTimeString and calculateTime.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * getChangeFormat reads PAYCO_RESULT_FORMAT and writes PAYCO_FORMAT, so the seconds are
     * dropped in the output.
     */
    public static final String PAYCO_FORMAT = "yyyy.MM.dd HH:mm";
    public static final String PAYCO_RESULT_FORMAT = "yyyyMMddHHmmss";

    /**
     * Keeps only the seconds within the current minute: 125500 ms gives 125.5 s, 125.5 % 60 leaves
     * 5.5, and the result is "Elapsed Seconds = 5.5". Whole minutes are discarded.
     */
    public static String getElapsedSeconds(long elapsed_time) {
        float sec = 0.0f;
        float msec = elapsed_time;
        sec = (msec / 1000) % 60;
        String ret_string = "";
        try {
            ret_string += "Elapsed Seconds = " + sec;
        } catch (Exception e) {
            e.printStackTrace();
            return ret_string;
        }
        return ret_string;
    }

    public static String getCurrDateString() {
        String dateString = "";
        try {
            // Formats the current instant in the default zone with DATE_FORMAT.
            dateString = new SimpleDateFormat(DATE_FORMAT)
                    .format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            return dateString;
        }
        return dateString;
    }

    /**
     * Turns a compact yyyyMMddHHmmss string into yyyy.MM.dd HH:mm by parsing with one pattern and
     * formatting with the other. Unparseable input leaves the result as "".
     */
    public static String getChangeFormat(String dateStr){
        String dateString = "";
        try {
            SimpleDateFormat simpleDateformat = new SimpleDateFormat(PAYCO_RESULT_FORMAT);
            Date time = simpleDateformat.parse(dateStr);

            simpleDateformat = new SimpleDateFormat(PAYCO_FORMAT);
            dateString = simpleDateformat.format(time);

        }catch(Exception e){
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * True once the device clock has reached the parsed expiry instant, equality included. A null
     * or unparseable string is caught and reported as not expired.
     */
    public static boolean isExpiryDate(String expiryDate) {
        boolean isExpiry = false;
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT);
        try {
            Date expiryTime = format.parse(expiryDate);

            Calendar calNow = Calendar.getInstance();
            // The current time must be read before setTime overwrites the same Calendar with the
            // expiry instant.
            long now = calNow.getTimeInMillis();
            calNow.setTime(expiryTime);
            long expiry = calNow.getTimeInMillis();

            if(now >= expiry) {
                isExpiry = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExpiry;
    }

    /**
     * Hours remaining until the given server time, as a fraction: a target 90 minutes ahead gives
     * 5400000 ms / 3600000 = 1.5. Past times return 0, and a parse failure propagates to the
     * caller.
     */
    public static float getDiffTime(String date) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT);
        Date regTime = format.parse(date);

        Calendar calNow = Calendar.getInstance();
        long now = calNow.getTimeInMillis();
        calNow.setTime(regTime);
        long expiry = calNow.getTimeInMillis();

        if (expiry < now) {
            return 0;
        }
        long milliTime = expiry - now;
        return (float) milliTime / (1000 * 60 * 60);
    }

    public static String getTodayString() {
        // Today's local date in the same yyyy.MM.dd form that isTodayString, getDailyString,
        // getDDay and getWeekOfMonth parse.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Takes the first ten characters, the date part of a DATE_FORMAT string, and turns each '-'
     * into '.'; the escaped dot makes the replacement a literal period. Inputs shorter than ten
     * characters throw StringIndexOutOfBoundsException.
     */
    public static String getDateSubString(String datetime) {
        return datetime.substring(0, 10).replaceAll("-", "\\.");
    }

    /**
     * Local date of an epoch-millisecond value as year.month.day without zero padding; Calendar
     * months start at 0, hence the + 1.
     */
    public static String getDateString(long ms) {
        Date day = new Date(ms);

        Calendar cal = Calendar.getInstance();
        cal.setTime(day);

        int yy = cal.get(Calendar.YEAR);
        int mm = cal.get(Calendar.MONTH) + 1;
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        return "" + yy + "." + mm + "." + dd;
    }

    /**
     * Minutes are zero-padded, the hour is not, and two spaces separate the date from the time.
     * Parse failures return "".
     */
    public static String getDateTimeString(String datetime) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT);
        Date regTime = null;
        try {
            regTime = format.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(regTime);

        datetime = cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH)
                + "  " + cal.get(Calendar.HOUR_OF_DAY) + ":"
                + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));

        return datetime;
    }

    /**
     * Parses a yyyy.MM.dd date, shifts it by offset days and compares only year, month and day
     * with the current local date, so the time of day never matters. An offset of -1 asks whether
     * dateText is tomorrow. Unparseable text returns false.
     */
    public static boolean isTodayString(String dateText, int offset) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

        int tYear, tMonth, tDay;
        int year, month, day;

        try {
            Date date = format.parse(dateText);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.add rolls over month and year boundaries, so the last day of a month plus 1
            // lands on the next month's first day.
            cal.add(Calendar.DAY_OF_MONTH, offset);

            tYear = cal.get(Calendar.YEAR);
            tMonth = cal.get(Calendar.MONTH) + 1;
            tDay = cal.get(Calendar.DAY_OF_MONTH);

            Calendar tCal = Calendar.getInstance();
            tCal.setTime(new Date(System.currentTimeMillis()));
            year = tCal.get(Calendar.YEAR);
            month = tCal.get(Calendar.MONTH) + 1;
            day = tCal.get(Calendar.DAY_OF_MONTH);

            if (tYear == year && tMonth == month && tDay == day) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Short label for dateText shifted by offset days: usually just the day number, but month.day
     * when the shifted day is the first of a month or when offset is 0. A shift landing on the
     * first of the third month gives "3.1", and one landing on the 15th gives "15". A parse
     * failure yields "".
     */
    public static String getDailyString(String dateText, int offset) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

        String text = "";
        try {
            Date date = format.parse(dateText);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, offset);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            if (day == 1 || offset == 0) {
                int month = cal.get(Calendar.MONTH);
                text = (month + 1) + "." + day;
            } else {
                text = String.valueOf(day);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Days from now until the local midnight that starts dateText, padded to two digits: 2.5 days
     * ahead gives ims 2, the positive fraction raises it to 3, and the result is "03". Longer
     * numbers come back unpadded, and an unparseable date returns "".
     */
    public static String getDDay(String dateText) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String dday = "";
        try {
            Date date = format.parse(dateText);

            Calendar now = Calendar.getInstance();
            // Now is captured before setTime reuses the same Calendar for the target date.
            long ms1 = now.getTimeInMillis();

            now.setTime(date);
            long ms2 = now.getTimeInMillis();
            float ms = (float) (ms2 - ms1) / (24 * 60 * 60 * 1000);
            int ims = (int) ms;
            if (ms - ims > 0) {
                ims++;
            } else {
                ims = 0;
            }
            dday = String.valueOf(ims);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dday.length() == 1 ? "0" + dday : dday;
    }

    /**
     * 년월 주차를 표시함.
     * 
     * @param dateString
     *            yyyy.MM.dd
     */
    public static String getWeekOfMonth(String dateString) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String text = "";
        try {
            Date date = format.parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // With a minimum of one day, the week containing the first of the month counts as week
            // 1; which weekday starts a week follows the default locale used by
            // Calendar.getInstance.
            cal.setMinimalDaysInFirstWeek(1);

            // 주차
            int weekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
            // 월
            int month = cal.get(Calendar.MONTH) + 1;

            text = month + "월" + weekOfMonth + "주차";

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Relative label for d. Under 60 s still reads "1분전"; under an hour it reads "N분전"; under 24
     * hours "N시간전". Beyond that it shows the local date with a zero-padded hour and minute.
     * Parse failures return "".
     */
    public static String calculateTime(String d) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT);
        // Parsing runs in UTC, while the fallback date further down is read through a default-zone
        // Calendar, so it shows local time.
        format.setTimeZone(TimeZone.getTimeZone( "UTC" ));
        Date regTime = null;
        try {
            regTime = format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        long now = System.currentTimeMillis();
        // The gap in whole seconds is cut down step by step: 7500 s is not under 60, becomes 125
        // min, not under 60, becomes 2 h, which is under 24, so the label is "2시간전". Each division
        // truncates.
        long gap = (now - regTime.getTime()) / 1000;

        String str = "";
        // 1분 이하
        if (gap < TIME_MAXIMUM.SEC) {
            str = "1분전";
        }
        else {
            gap /= TIME_MAXIMUM.SEC;

            if (gap < TIME_MAXIMUM.MIN) {
                str = gap + "분전";
            }
            else {
                gap /= TIME_MAXIMUM.MIN;

                // 시간전
                if (gap < TIME_MAXIMUM.HOUR) {
                    str = gap + "시간전";
                }
                else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(regTime);

                    str += cal.get(Calendar.YEAR) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH)
                            + "  " + (cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY))
                            + ":" + (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));
                }
            }
        }

        return str;
    }

    /**
     * Thresholds and divisors for calculateTime: 60 seconds per minute, 60 minutes per hour, and
     * 24 hours before the label falls back to a date.
     */
    private static class TIME_MAXIMUM {
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        @SuppressWarnings("unused")
        public static final int DAY = 30;
        @SuppressWarnings("unused")
        public static final int MONTH = 12;
    }
}
