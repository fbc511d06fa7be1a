/*
 * Builds yyyy-MM-dd strings for the bounds of the current week, month and year, and formats the
 * current moment in three layouts. It also checks that one date is not before another and turns a
 * millisecond span into hours, minutes and seconds. All formatting and parsing goes through three
 * shared static SimpleDateFormat instances, so the formatter a method uses fixes its layout. The
 * calendar-based methods start from Calendar.getInstance(), in the default time zone and locale.
 */
package com.fenreren.yifei.saas.xuzhou.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * yyyy-MM-dd is both the output of the week, month and year getters and the layout
     * judgeDateReasonable parses.
     */
    private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat detailDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat stringFormater = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 获取当前周一
     *
     * @return
     */
    public static String getFirstdayofThisWeek() {
        Calendar calendar = Calendar.getInstance();
        int d = 0;
        // Weeks here run Monday to Sunday. Calendar numbers SUNDAY as 1 and MONDAY as 2, so Sunday
        // needs its own offset of -6 instead of 2 - 1 = 1. Example: on a Wednesday (4), d is 2 - 4
        // = -2.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            d = -6;
        } else {
            d = Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK);
        }
        calendar.add(Calendar.DAY_OF_MONTH, d);
        //所在周开始日期
        return dateFormater.format(calendar.getTime());
    }

    /**
     * 获取当前周日
     *
     * @return
     */
    public static String getLastdayofThisWeek() {
        Calendar calendar = Calendar.getInstance();
        int d = 0;
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            d = -6;
        } else {
            d = Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK);
        }
        // Six days after that week's Monday is its Sunday; on a Sunday d + 6 is 0, which gives
        // today.
        calendar.add(Calendar.DAY_OF_MONTH, d + 6);
        //所在周结束日期
        return dateFormater.format(calendar.getTime());
    }

    /**
     * 获取当前月第一天
     *
     * @return
     */
    public static String getFirstdayofThisMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.getTime();
        return dateFormater.format(cal.getTime());
    }


    /**
     * 获取当前月最后一天
     *
     * @return
     */
    public static String getLastdayofThisMonth() {
        Calendar cal = Calendar.getInstance();
        cal.getTime();
        // getActualMaximum takes month length and leap years into account, e.g. 29 for February of
        // a leap year.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
        return dateFormater.format(cal.getTime());
    }

    /**
     * 获取当前年第一天
     *
     * @return
     */
    public static String getFirstdayofThisYear() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.getTime();
        return dateFormater.format(cal.getTime());
    }


    /**
     * 获取当前年最后一天
     *
     * @return
     */
    public static String getLastdayofThisYear() {
        Calendar cal = Calendar.getInstance();
        cal.getTime();
        // getActualMaximum(DAY_OF_YEAR) is 366 in a leap year and 365 otherwise.
        cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
        return dateFormater.format(cal.getTime());
    }


    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getCurrentDate() {

        Date date = new Date(System.currentTimeMillis());
        return dateFormater.format(date);
    }

    public static String getCurrentTime() {

        Date date = new Date(System.currentTimeMillis());
        return detailDateFormater.format(date);
    }


    /**
     * Compact yyyyMMddHHmmss stamp with no separators, used by Utils.getUniqueCodeForBag inside
     * the bag code.
     */
    public static String getDateString() {

        Date date = new Date(System.currentTimeMillis());
        return stringFormater.format(date);
    }

    /**
     * 判断时间的合理性
     *
     * @param start
     * @param end
     * @return
     */
    public static boolean judgeDateReasonable(String start, String end) {

        try {
            // DateFormat.parse reads only the leading yyyy-MM-dd part of each string, so any
            // trailing time of day is ignored. Equal dates count as reasonable, and unparseable
            // input returns false.
            long startTime = dateFormater.parse(start).getTime();
            long endtime = dateFormater.parse(end).getTime();
            long timeSpan = endtime - startTime;
            if (timeSpan >= 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    //将毫秒转化成时分秒

    public static String getFormatHMS(long time) {
        // Integer division drops leftover milliseconds, and hours are not wrapped at 24. Example:
        // 3725000 ms gives 3725 s, so h = 1, m = 62 % 60 = 2 and s = 5, which yields "01:02:05".
        time = time / 1000;
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60 % 60);//分
        int h = (int) (time / 3600);//时

        return String.format("%02d:%02d:%02d", h, m, s);
    }
}
