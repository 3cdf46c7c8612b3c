/*
 * Formats timestamps and durations into display strings, with relative labels for recent times,
 * and parses pattern text back into dates or milliseconds. Most methods build a new
 * SimpleDateFormat or Calendar in the default time zone on each call, while stringForTime reuses
 * the static builder and formatter. Units differ: formatAnswerTime and formatHHToInt take epoch
 * seconds, the other timestamp methods take epoch milliseconds, and stringForTime takes a duration
 * in milliseconds.
 */
package com.zenrira.warrior.core.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    public static StringBuilder sFormatBuilder = new StringBuilder();
    public static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    public static String PATTERN1 = "yyyy-MM-dd HH:mm:ss";

    /**
     * 回答时间
     */
    public static String formatAnswerTime(int time) {
        // 当前时间
        long now = System.currentTimeMillis() / 1000;
        // The gap is in seconds: under 60 gives "刚刚", under 3600 gives whole minutes (150 gives
        // 2), and under 86400 gives whole hours (5400 gives 1). A future time makes the gap
        // negative and takes the first branch.
        long agoTime = now - time;
        if (agoTime < 60) {
            return "刚刚";
        }
        if (agoTime < 60 * 60) {
            return agoTime / 60 + "分钟前";
        }
        if (agoTime < 60 * 60 * 24) {
            return agoTime / 60 / 60 + "小时前";
        }
        Calendar nowCalendar = Calendar.getInstance();
        Calendar agoCalendar = Calendar.getInstance();
        long timeMillis = time * 1000L;
        agoCalendar.setTimeInMillis(timeMillis);
        int nowDayOfYear = nowCalendar.get(Calendar.DAY_OF_YEAR);
        int agoDayOfYear = agoCalendar.get(Calendar.DAY_OF_YEAR);
        // From one day on, the gap is counted in calendar days within the same year, so 23:00 seen
        // at 02:00 two days later reports 2. Gaps over 7 days, or ones that cross a year, fall
        // back to the full date.
        if (((nowDayOfYear - agoDayOfYear) <= 7)
                && nowCalendar.get(Calendar.YEAR) == agoCalendar.get(Calendar.YEAR)) {
            return (nowDayOfYear - agoDayOfYear) + "天前";
        }
        return formatTime(timeMillis, "yyyy年MM月dd日HH:mm");
    }

    /**
     * 格式化输出相对学习时间
     */
    public static String formatCourseStudyTime(int studyTimeSeconds) {
        int studyTimeMinute;
        int studyTimeHour;
        studyTimeMinute = (studyTimeSeconds % 60);
        // Leftover seconds are dropped: 3725 gives 1 hour and (3725 / 60) % 60 = 2 minutes, so the
        // result is "1h2m".
        int timeMinute = (studyTimeSeconds / 60) % 60;
        studyTimeHour = studyTimeSeconds / (60 * 60);

        return String.format("%dh%dm", studyTimeHour, timeMinute);
    }

    /**
     * 格式化直播开始时间
     */
    public static String formatLiveStartTime(long upTime) {
        Date date = new Date();
        date.setTime(upTime);
        Date today = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String now = simpleDateFormat.format(today);
        String theDayOf = simpleDateFormat.format(date);
        String PATTERN2 = "M月d日 HH:mm开播";
        if (theDayOf.equals(now)) {
            return "今天" + formatTime(upTime, "HH:mm") + "开播";
        }
        // Moves now forward by 24 hours and compares date strings, so any time on the next
        // calendar day gets the tomorrow label and later days use PATTERN2.
        today.setTime(today.getTime() + (86400000));
        if (theDayOf.equals(simpleDateFormat.format(today))) {
            return "明天" + formatTime(upTime, "HH:mm") + "开播";
        }
        return formatTime(upTime, PATTERN2);
    }

    /**
     * 用于格式化“2小时30分钟”, "20分钟"等样式的时间
     */
    public static String formatStudyTime(int studyTimeSeconds) {
        int studyTimeMinute;
        int studyTimeHour;
        studyTimeMinute = (studyTimeSeconds % 60);
        int timeMinute = (studyTimeSeconds / 60) % 60;
        studyTimeHour = studyTimeSeconds / (60 * 60);

        // Below one hour only minutes are shown, so 59 seconds gives "0分钟".
        if (studyTimeHour > 0) {
            return String.format("%d小时%d分钟", studyTimeHour, timeMinute);
        } else {
            return String.format("%d分钟", timeMinute);
        }
    }

    public static String formatTime(long time, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    public static int formatHHToInt(long time) {
        // The hour is taken in the default time zone and lies from 0 to 23; an empty or unparsable
        // result gives 0.
        String HH = formatTime(time * 1000L, "HH");
        if (TextUtils.isEmpty(HH)) {
            return 0;
        }
        try {
            return Integer.parseInt(HH);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getTimeMillis(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return 0;
        }
        // Text that is empty or does not match PATTERN1 gives 0, which is the same value as the
        // epoch itself.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN1);
        try {
            Date date = simpleDateFormat.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getWeekDay(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getWeekOfYear(long mills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 判断是否是当天
     */
    public static boolean isToday(Date date) {
        Date today = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String now = simpleDateFormat.format(today);
        String theDayOf = simpleDateFormat.format(date);
        return theDayOf.equals(now);
    }

    public static String stringForTime(int timeMs) {
        return stringForTime(false, timeMs);
    }

    public static Date stringToDate(String strTime, String formatType) {
        Date date = new Date();
        SimpleDateFormat formatter = null;
        // If the pattern or the text is invalid, the exception is printed and the current time,
        // set before the try, is returned.
        try {
            formatter = new SimpleDateFormat(formatType);
            date = formatter.parse(strTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String stringForTime(boolean oneHourOnly, int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The shared Formatter appends to sFormatBuilder, so it is cleared first. For example,
        // 3725000 ms gives "01:02:05" and 65000 ms gives "01:05" unless oneHourOnly forces the
        // hour field.
        sFormatBuilder.setLength(0);
        return (hours > 0 || oneHourOnly)
                ? sFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
                : sFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values from SUNDAY (1) to SATURDAY (7), as returned by getWeekDay,
     * to weekday labels; any other value yields an empty string.
     */
    public static String getWeekDayUpperCase(int selectDay) {

        String weekDayUpperCase = "";
        switch (selectDay) {
            case Calendar.SUNDAY:
                weekDayUpperCase = "周日";
                break;
            case Calendar.MONDAY:
                weekDayUpperCase = "周一";
                break;
            case Calendar.TUESDAY:
                weekDayUpperCase = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekDayUpperCase = "周三";
                break;
            case Calendar.THURSDAY:
                weekDayUpperCase = "周四";
                break;
            case Calendar.FRIDAY:
                weekDayUpperCase = "周五";
                break;
            case Calendar.SATURDAY:
                weekDayUpperCase = "周六";
                break;
        }

        return weekDayUpperCase;
    }
}
