/*
 * Turns a message timestamp into a short label for lists. The label can be "just now", a count of
 * minutes, today or yesterday with a clock time, or a date with or without the year. getListTime
 * divides the elapsed time step by step into seconds, minutes, hours, days and rough months, and
 * the calendar helpers pick the day label. Label strings come from app resources, and one shared
 * Calendar and three SimpleDateFormat objects are created on first need and reused by every later
 * call.
 */
package cn.com.bravono.taxi.util;

import cn.com.bravono.taxi.app.TaxiApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.chexingwang.driver.R;

public class TimeTool {
	
	 // 年月日时分秒(无下划线) yyyy-MM-dd HH:mm:ss
    public static String f = "yyyy-MM-dd HH:mm:ss";
    // 年月日时分  yyyy-MM-dd HH:mm
    public static String f_no_second = "yyyy-MM-dd HH:mm";
    // 年月日 yyyy-MM-dd
    public static String f_accurate_day = "yyyy-MM-dd";
    // 时分秒 HH时mm分ss秒
	public static String f_time_zh_cn = "HH时mm分ss秒";
	
    private static int MILL_MIN = 60 * 1000;
    private static int MILL_HOUR = MILL_MIN * 60;
    private static int MILL_DAY = MILL_HOUR * 24;

    /**
     * These are read once, when the class is first initialised, through the application instance,
     * so that instance must already exist by then.
     */
    private static String JUST_NOW = TaxiApp.getInstance().getString(R.string.justnow);
    private static String MIN = TaxiApp.getInstance().getString(R.string.min);
    private static String HOUR = TaxiApp.getInstance().getString(R.string.hour);
    private static String DAY = TaxiApp.getInstance().getString(R.string.day);
    private static String MONTH = TaxiApp.getInstance().getString(R.string.month);
    private static String YEAR = TaxiApp.getInstance().getString(R.string.year);
    private static String YESTER_DAY = TaxiApp.getInstance().getString(R.string.yesterday);
    private static String THE_DAY_BEFORE_YESTER_DAY =  TaxiApp.getInstance().getString(R.string.the_day_before_yesterday);
    private static String TODAY = TaxiApp.getInstance().getString(R.string.today);
    private static String DATE_FORMAT = TaxiApp.getInstance().getString(R.string.date_format);
    private static String YEAR_FORMAT = TaxiApp.getInstance().getString(R.string.year_format);
    /**
     * Holds the timestamp being formatted; it is passed to the day helpers and then formatted, so
     * they must not change it.
     */
    private static Calendar msgCalendar = null;
    private static SimpleDateFormat dayFormat = null;
    private static SimpleDateFormat dateFormat = null;
    private static SimpleDateFormat yearFormat = null;
    
    /**
     * 消息列表中的时间显示 最近时间 
     */
    public static String getListTime(long msg) {

        long now = System.currentTimeMillis();
        Calendar nowCalendar = Calendar.getInstance();
        if (msgCalendar == null) {
            msgCalendar = Calendar.getInstance();
        }
        msgCalendar.setTimeInMillis(msg);
        // Integer division truncates at each step. A timestamp later than now gives a negative
        // value, which is below 60 and so returns JUST_NOW.
        long cal = (now - msg) / 1000;    //小于60秒刚刚
        if (cal < 60) {
            return JUST_NOW;
        }
        cal = cal / 60;    //小于60分钟显示分钟
        if (cal < 60) {
            return cal + MIN;
        }
        cal = cal / 60;    //小于24小时是显示时间
        // The hour count alone is not enough. Example: 90 minutes ago gives 5400 s, then 90 min,
        // then 1 hour, and on the same day it returns TODAY plus "HH:mm". Three hours ago seen at
        // 01:00 is still under 24 hours but lies on the previous day, so it drops through to the
        // yesterday check.
        if (cal < 24 && isSameDay(nowCalendar, msgCalendar)) {
            if (dayFormat == null) {
                dayFormat = new SimpleDateFormat("HH:mm");
            }
            String result = dayFormat.format(msgCalendar.getTime());
            return TODAY + " " + result;
        }
        cal = cal / 24;   //小于一个月 显示日期
        if (cal < 31) {
        	if (isYesterDay(nowCalendar, msgCalendar)) {
        		if (dayFormat == null) {
                    dayFormat = new SimpleDateFormat("HH:mm");
                }
                String result = dayFormat.format(msgCalendar.getTime());
                return YESTER_DAY + " " + result;
        	}else if (isTheDayBeforeYesterDay(nowCalendar, msgCalendar)) {
        		if (dayFormat == null) {
                    dayFormat = new SimpleDateFormat("HH:mm");
                }
                String result = dayFormat.format(msgCalendar.getTime());
                return THE_DAY_BEFORE_YESTER_DAY + " " + result;
        		
        	}
            else if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            return dateFormat.format(msgCalendar.getTime());
        }
        // Months are taken as 31 days. 100 days gives 3 and keeps the short date; 400 days gives
        // 12 and switches to the year format.
        cal = cal / 31;//平均约一个月的时间
        if (cal < 12) {    /**12个月以内约不足一年 显示月份 日期*/
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat(DATE_FORMAT);
            }
            return dateFormat.format(msgCalendar.getTime());
        }
        else {    /** 显示年 月 日*/
            if (yearFormat == null) {
                yearFormat = new SimpleDateFormat(YEAR_FORMAT);
            }
            return yearFormat.format(msgCalendar.getTime());
        }
    }
    
    private static boolean isSameHalfDay(Calendar now, Calendar msg) {

        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int msgHOur = msg.get(Calendar.HOUR_OF_DAY);

        return (msgHOur <= 12 & nowHour <= 12) | (msgHOur >= 12 & nowHour >= 12);
    }

    /**
     * Compares only the day-of-year field; isDaysBefore adds the year check itself.
     */
    private static boolean isSameDay(Calendar now, Calendar msg) {

        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        int msgDay = msg.get(Calendar.DAY_OF_YEAR);

        return nowDay == msgDay;
    }
    // 昨天
    private static boolean isYesterDay(Calendar now, Calendar msg) {
        return isDaysBefore(now, msg, 1);
    }
    // 前天
    private static boolean isTheDayBeforeYesterDay(Calendar now, Calendar msg) {
        return isDaysBefore(now, msg, 2);
    }

    // msg's date moved on by days is now's date, also across a year boundary.
    private static boolean isDaysBefore(Calendar now, Calendar msg, int days) {
        // Cloned because msg is the shared msgCalendar, which getListTime formats after this
        // check. Adding days to it directly would shift the date shown.
        Calendar day = (Calendar) msg.clone();
        day.add(Calendar.DATE, days);
        // Example: the last day of a year plus one rolls to day 1 of the next year, which matches
        // a now on that day in both year and day of year.
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && isSameDay(now, day);
    }
	

}
