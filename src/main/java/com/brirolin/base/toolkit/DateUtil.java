/*
 * Static helpers that turn epoch times into formatted date and time strings, parse strings back
 * into epoch millis or seconds of the day, and work out relative dates and weekdays. Each
 * formatting method builds a new SimpleDateFormat per call, so no formatter state is shared
 * between calls. Methods that take a TimeZone apply it to the formatter; the others use the device
 * default zone. Parsing goes through string2Millis, which returns -1 on null input or a parse
 * failure. string2Date, getCalendar and the string-based getSecondDay variants build on it, so a
 * bad string gives the instant one millisecond before the epoch rather than an exception.
 * getStartEndTime uses getSecondDayHHMM to compare HH:mm strings and mark a span that crosses
 * midnight.
 */
package com.brirolin.base.toolkit;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    // 用于时间格式化： yyyy-MM-dd
    public static final String formatYMd = "yyyy-MM-dd";
    // 用于时间格式化： yyyy-MM-dd HH:mm:ss
    public static final String formatYMdHms = "yyyy-MM-dd HH:mm:ss";
    // 用于时间格式化： yyyy-MM-dd HH:mm:ss.SSS
    public static final String formatYMdHms3s = "yyyy-MM-dd HH:mm:ss.SSS";
    // 用于时间格式化： HH:mm:ss
    public static final String formatHHMMSS = "HH:mm:ss";
    // 用于时间格式化： HH:mm:ss:SSS
    public static final String formatHms3s = "HH:mm:ss:SSS";
    // 用于时间格式化： HH:mm
    public static final String formatHHMM = "HH:mm";

    // 时间分隔符
    public static final String SPLIT_CHAR = "-";

    /**
     * Number of "-" separated parts a yyyy-MM-dd string splits into; getFormatMd only strips the
     * year when exactly this many parts are found.
     */
    public static final int MAX_PART_FORMAT = 3;

    public static final int MAX_TIME_VALUE = 24 * 60 * 60; // 最大的一天的轴值

    /**
     * 获取当前时间戳
     *
     * @return
     */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds, so 12345 ms becomes "12"; callers that multiply
        // back by 1000 lose sub-second precision.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * @param ymd yyyy-MM-dd
     * @return MM-dd
     */
    public static String getFormatMd(String ymd) {
        // A yyyy-MM-dd input splits into three parts and yields "MM-dd". Any other part count,
        // such as text with no dash, is returned unchanged. A null input throws before the check.
        String[] arrTmp = ymd.split("-");
        if (arrTmp.length == MAX_PART_FORMAT) {
            return arrTmp[1] + "-" + arrTmp[2];
        }
        return ymd;
    }


    /**
     * 获取 yyyy-MM-dd 格式的话
     *
     * @param timeZone
     * @return
     */
    public static String getSDFTimeYMd(TimeZone timeZone) {
        return getTimeByZone(timeZone,formatYMd);
    }

    /**
     * Formats the current moment with any pattern in the given zone, falling back to the default
     * zone when the zone is null.
     */
    public static String getTimeByZone(TimeZone timeZone, String format) {
        TimeZone zone = timeZone == null ? TimeZone.getDefault()  : timeZone;
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(zone);
        // The current time is taken through getTimeStamp, so it is cut to whole seconds; a pattern
        // with SSS would always print 000.
        Long strLong = Long.valueOf(getTimeStamp());
        return sdf.format(new Date(strLong * 1000));
    }

    /**
     * 获取 yyyy-MM-dd HH:mm 格式的话
     *
     * @return
     */
    public static String getSDFTimeYMdHm() {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        String format = "yyyy-MM-dd HH:mm";
        // No zone is set here, so the result is the device's local wall-clock time, with seconds
        // dropped by the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Long strLong = Long.valueOf(getTimeStamp());
        return sdf.format(new Date(strLong * 1000));
    }

    /**
     * @param timeZone 时区
     * @return yyyy-MM-dd HH:mm:ss格式的话
     */
    public static String getSDFTimeYMdHmsByZone(TimeZone timeZone) {
        return getTimeByZone(timeZone,formatYMdHms);
    }

    /**
     * @param strLong 毫秒为单位
     * @return yyyy-MM-dd HH:mm:ss格式的话
     */
    public static String getStrToTime(long strLong) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat sdf = new SimpleDateFormat(formatYMdHms);
        // Input is epoch milliseconds. The formatter uses the default zone and default locale
        // because neither is passed.
        return sdf.format(new Date(strLong));
    }


    /**
     * @param strLong 毫秒为单位
     * @param timeZone 时区
     * @return yyyy-MM-dd HH:mm:ss格式的话
     */
    public static String getStrToTime(long strLong, TimeZone timeZone) {
        // Same output as the one-argument version, but the wall-clock fields are computed in the
        // supplied zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatYMdHms);
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date(strLong));
    }

    /**
     * @param strLong 毫秒为单位
     * @return yyyy-MM-dd HH:mm:ss.SSS 格式的话
     */
    public static String getStrToTimeWithMs(long strLong) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat sdf = new SimpleDateFormat(formatYMdHms3s);
        return sdf.format(new Date(strLong));
    }


    /**
     * Only the time of day is printed, so the date part of the millis value is discarded and
     * values from different days can print alike.
     */
    public static String getSecStrToTime(long strLong) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat sdf = new SimpleDateFormat(formatHHMMSS);
        return sdf.format(new Date(strLong));
    }

    public static String getMinStrToTime(long strLong) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat sdf = new SimpleDateFormat(formatHHMM);
        return sdf.format(new Date(strLong));
    }


    /**
     * Parses yyyy-MM-dd HH:mm:ss in the given zone (default when null) and returns epoch seconds
     * as a string. On a ParseException it returns the current timestamp, so a failed parse looks
     * the same to the caller as "now".
     */
    public static String getTimeStamp(String time, TimeZone timeZone) {
        TimeZone zone = timeZone == null ? TimeZone.getDefault()  : timeZone;
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMdHms, Locale.getDefault());
        formatter.setTimeZone(zone);
        try {
            return String.valueOf(formatter.parse(time).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getTimeStamp();

    }


    public static String getStrToTimeHm(String str){
        // The literal text "null" is treated like a missing value and gives an empty string.
        if (str == null || str.isEmpty() || str.equals("null")){
            return  "";
        }

        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat sdf = new SimpleDateFormat(formatHHMM);
        // The input is epoch seconds. Long.valueOf throws NumberFormatException on non-numeric
        // text, and the value is scaled by 1000 to milliseconds.
        Long strLong = Long.valueOf(str);
        return sdf.format(new Date(strLong * 1000));
    }


        /**
         * 将申请5秒录像接口带上去的时间戳精确到5秒
         *
         * @param timeStamp
         * @return
         */
        public static long getTimestampFiveSec (long timeStamp){
            // Floors a millisecond timestamp to a multiple of 5 seconds and drops the
            // milliseconds. For example, 12347999 gives 12347 s, remainder 2, then 12345 s,
            // returned as 12345000. Java's % keeps the sign of the dividend, so negative input
            // moves toward zero.
            long timeDiff = timeStamp / 1000;
            long remodSec = timeDiff % 5;
            long newTimesptamp = (timeDiff - remodSec) * 1000;
            return newTimesptamp;
        }

        /**
         * 将传入时间精确到5秒
         *
         * @param time
         * @return
         */
        public static int getTimeFiveSec ( int time){
            // Rounds a value down to a multiple of 5 for non-negative input, e.g. 17 becomes 15;
            // for negative input it moves toward zero, e.g. -7 becomes -5.
            int remodSec = time % 5;
            return time - remodSec;
        }

    public static String getStrToTimeYMdHm(String str){
        if (str == null || str.isEmpty() || str.equals("null")){
            return  "";
        }

        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Same seconds-to-millis conversion as getStrToTimeHm, printed with the date included.
        Long strLong = Long.valueOf(str);
        return sdf.format(new Date(strLong * 1000));
    }
    /**
     * string转换成date
     *
     * @param time   字符时间
     * @param format 格式
     * @return
     */
    public static Date string2Date(String time, String format) {
        // A failed or null parse reaches here as -1, producing a Date one millisecond before the
        // epoch rather than null.
        return new Date(string2Millis(time, format));
    }

    /**
     * string转换成millis
     *
     * @param time   字符时间
     * @param format 格式
     * @return
     */
    public static long string2Millis(String time, String format) {
        // Null text or pattern returns -1, the same value used for a parse failure below.
        if (time == null || format == null) return -1;
        try {
            //NOSONAR  SimpleDateFormat 是非线程安全
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            // Parsing uses the default zone. DateFormat.parse reads from the start of the text and
            // may ignore trailing characters, so "12:30:45" with pattern "HH:mm" yields 12:30.
            return formatter.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 转换成millis
     *
     * @param time
     * @return
     */
    public static long get2MillisYMDHHMMSS(String time) {
        // Same pattern as formatYMdHms, interpreted in the default zone.
        return string2Millis(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * millis转换成date
     *
     * @param millis
     * @return
     */
    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    /**
     * millis转换成时分秒
     *
     * @param millis
     * @return
     */
    public static String generateTime(long millis) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        return new SimpleDateFormat(formatHms3s).format(millis);
    }

    /**
     * 根据毫秒, 获取到当天的秒数
     *
     * @param str
     * @return
     */
    public static int getSecondDay(long str) {
        // Delegates with the device default zone.
        return getSecondDay(str,TimeZone.getDefault());
    }

    /**
     * 根据毫秒, 获取到当天的秒数，自定义时区
     *
     * @param str
     * @return
     */
    public static int getSecondDay(long str,TimeZone timeZone) {

        // Calendar.getInstance starts in the default zone; the zone is replaced only when one is
        // given, so null means local time.
        Date date = new Date(str);
        Calendar calendar = Calendar.getInstance();
        if(timeZone !=null){
            calendar.setTimeZone(timeZone);
        }
        calendar.setTime(date);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);
        // Wall-clock seconds since midnight in range 0..86399. For example, 08:30:40 gives 8*3600
        // + 30*60 + 40 = 30640.
        return hh * 3600 + mm * 60 + ss;

    }

    /**
     * 根据时间str , 获取到当天的秒数 yyyy-MM-dd HH:mm:ss
     *
     * @param str
     * @return
     */
    public static int getSecondDay(String str) {
        // TextUtils.isEmpty covers both null and "", which give 0.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        // An unparsable string becomes Date(-1), so the result is the local time of day just
        // before the epoch, not 0.
        Date date = string2Date(str, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);
        return hh * 3600 + mm * 60 + ss;

    }

    /**
     * 获取 yyyy-MM-dd HH:mm:ss 类型的calendar
     *
     * @param str
     * @return
     */
    public static Calendar getCalendar(String str) {

        // Parsed in the default zone; an unparsable string gives a calendar set to one millisecond
        // before the epoch. getDayOffWeek, isBeforeDays and isAfterDays depend on this method.
        Date date = string2Date(str, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Returns the day of the month, 1 to 31, of a yyyy-MM-dd string read in the default zone.
     */
    public static int getCalendarDayOfMonth(String str){
        Date date = string2Date(str, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 根据时间str , 获取到当天的秒数 HH:mm
     *
     * @param str
     * @return
     */
    public static int getSecondDayHHMM(String str) {
        // Only hour and minute are read, so the result is always a multiple of 60. For example,
        // "09:30" gives 9*3600 + 30*60 = 34200.
        Date date = string2Date(str, "HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        return hh * 3600 + mm * 60;
    }

    /**
     * 返回开始时间、结束时间，结束时间早于开始时间时追加跨天标志 "+1"
     *
     * @param startStrTime 09:30
     * @param endStrTime   09:30
     * @return
     */
    public static List<String> getStartEndTime(@NonNull String startStrTime, @NonNull
            String endStrTime) {
        // Uses the strict comparison, so equal start and end times get no "+1".
        return  getStartEndTime( startStrTime, endStrTime,false);
    }

    /**
     * 是否需要判断开始时间和结束时间相等情况执行是否跨天标志
     * @param startStrTime
     * @param endStrTime
     * @param isPotected   如果设置为true 代表 相同时间也需要 跨天标志+1产生效果
     * @return
     */
    public static List<String> getStartEndTime(@NonNull String startStrTime, @NonNull
            String endStrTime,boolean isPotected) {
        // 去除多余
        if (startStrTime.startsWith("+")) {
            // replace removes every "+" in the string, not just the leading one; "+09:30" becomes
            // "09:30". The cleaned strings are what the returned list holds.
            startStrTime = startStrTime.replace("+", "");
        }
        if (endStrTime.startsWith("+")) {
            endStrTime = endStrTime.replace("+", "");
        }

        // Both times become seconds of the day so they can be compared numerically.
        int st = DateUtil.getSecondDayHHMM(startStrTime);
        int et = DateUtil.getSecondDayHHMM(endStrTime);
        List<String> dateList = new ArrayList<String>();
        dateList.add(startStrTime);
        dateList.add(endStrTime);
        // The list always holds start and end, plus "+1" when the span crosses midnight. "22:00"
        // to "06:00" gives 79200 > 21600, so "+1" is added. With the flag set, "09:30" to "09:30"
        // also gets "+1".
        if(isPotected){
            if (st >= et) {
                dateList.add("+1");
            }
        }else {
            if (st > et) {
                dateList.add("+1");
            }
        }

        return dateList;
    }

    /**
     * 根据时间str , 获取到当天的秒数 HH:mm:ss
     *
     * @param str
     * @return
     */
    public static int getSecondDayHHMMSS(String str) {
        // Seconds since midnight parsed from HH:mm:ss; a parse failure falls back to the pre-epoch
        // instant as in string2Date.
        Date date = string2Date(str, "HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);
        return hh * 3600 + mm * 60 + ss;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentTime() {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMdHms);
        // Current time as yyyy-MM-dd HH:mm:ss in the default zone and locale.
        String dateString = formatter.format(new Date());
        return dateString;
    }

    /**
     * Current time of day with milliseconds, using the HH:mm:ss:SSS pattern.
     */
    public static String getHmss(){
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatHms3s);
        return formatter.format(new Date());
    }

    /**
     * 获取当天日期 yyyy-MM-dd
     *
     * @return
     */
    public static String getTodayDate() {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Adding 0 days leaves the date unchanged, so the result is today's date in the default
        // zone.
        calendar.add(Calendar.DATE, 0);
        date = calendar.getTime();
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMd);
        return formatter.format(date);
    }

    public static String getTodayDate(TimeZone timeZone) {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 0);
        date = calendar.getTime();
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMd);
        // The zone is applied only to the formatter; the calendar step does not change the
        // instant, so this is today's date in that zone.
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }


    public static String getOldDate(int distanceDay) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat dft = new SimpleDateFormat(formatYMd);
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // Calendar is lenient by default, so an out-of-range day rolls over. Day 30 plus 5 in a
        // 30-day month gives the 5th of the next month, and negative values step back across month
        // starts.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            // Formatting then reparsing truncates the instant to midnight; formatting that again
            // yields the same yyyy-MM-dd string.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * @param distanceDay  负数，也就是多少天之前
     * @param timeZone
     * @return
     */
    public static String getOldDate(int distanceDay, TimeZone timeZone) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat dft = new SimpleDateFormat(formatYMd);
        dft.setTimeZone(timeZone);
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // The day shift is done on a calendar in the default zone, while the result is printed in
        // the given zone.
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * 比较大小
     *
     * @param sourceDay 原始从T时间
     * @param whenDay   目标Y时间
     * @return
     */
    public static boolean compareToDate(String sourceDay, String whenDay) {
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMd);
        try {
            // True only when sourceDay is strictly later; equal dates and any parse failure give
            // false.
            Date DT1 = formatter.parse(sourceDay);
            Date DT2 = formatter.parse(whenDay);
            return DT1.after(DT2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static  String getYesterdayDate(){
        // Yesterday's date in the default zone.
        return getLastSomeDate(1);
    }
    public static  String getLastSomeDate(int last){
       return getLastSomeDate( last, null);
    }

    /**
     * 获取过去时间
     * @param last 之前的天数
     * @return 过去日期
     *
     */

    public static  String getLastSomeDate(int last,TimeZone timeZone){
        Calendar calendar = Calendar.getInstance();
        // Zero or negative values leave the calendar at today, so no future date is produced.
        if (last> 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -last);
        }

        Date date = calendar.getTime();
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMd);
        // A null zone keeps the formatter's default zone.
        if (timeZone != null){
            formatter.setTimeZone(timeZone);
        }
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * 获取过去某天的星期名称
     *
     * @return
     */
    public static String getWeek(int last,TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance();
        if (last> 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -last);
        }

        Date date = calendar.getTime();

        // "E" prints the short weekday name in the default locale, e.g. "Mon" for an English
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        if(timeZone !=null){
            sdf.setTimeZone(timeZone);
        }
        String week = sdf.format(date);
        return week;
    }


    /**
     * 获取过去某天是星期几
     * @param last 之前的天数
     * @return 星期几，周一为1，周日为7
     *
     */

    public static  int getDayOffWeek(int last, TimeZone timeZone){
        //NOSONAR  SimpleDateFormat 是非线程安全。因为，我们只是使用简单的输出，转换，是可以忽略细微偏差的
        SimpleDateFormat formatter = new SimpleDateFormat(formatYMdHms);
        // Now is formatted in the target zone and reparsed by getCalendar in the default zone. The
        // calendar's fields then show the target zone's wall-clock time, so DAY_OF_WEEK reflects
        // the weekday there.
        if (timeZone != null){
            formatter.setTimeZone(timeZone);
        }
        Date date = new Date();
        String dataStr = formatter.format(date);
        Calendar calendar = DateUtil.getCalendar(dataStr);
        // This does not change the DAY_OF_WEEK values; the Monday-first numbering is done below.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        if (last>0){
            calendar.add(Calendar.DAY_OF_YEAR, -last);
        }
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7. Subtracting 1 gives Monday=1 through
        // Saturday=6, and Sunday's 0 is mapped to 7.
        int tem = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (tem == 0) {
            tem = 7;
        }
        return tem;
    }


    /**
     * 超出了当前的日期范围
     *
     * @param timeZone
     * @param pts 某个时间点的毫秒
     * @param recordDay yyyy-MM-dd
     * @return
     */
    public static boolean isBeforeDays(TimeZone timeZone,long pts,String recordDay) {
        // Setting the zone after the millis keeps the instant and recomputes the date fields in
        // that zone.
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(pts);
        cl.setTimeZone(timeZone);
        int playDays = cl.get(Calendar.DATE);
        int playMonth = cl.get(Calendar.MONTH);

        // The record day is read as local midnight in the default zone.
        Calendar calendar  = DateUtil.getCalendar(recordDay+ " 00:00:00");
        int recordDays = calendar.get(Calendar.DATE);
        int recordMonth = calendar.get(Calendar.MONTH);
        // The year, the month and the day of month are compared together, in that order.
        int playKey = cl.get(Calendar.YEAR) * 10000 + playMonth * 100 + playDays;
        // Keys pack year*10000 + zero-based month*100 + day, so integer order matches calendar
        // order. For example, year Y, month index 4, day 7 gives Y*10000 + 407. Returns true when
        // the record day is later than the day of pts.
        int recordKey = calendar.get(Calendar.YEAR) * 10000 + recordMonth * 100 + recordDays;
        return recordKey > playKey;
    }

    public static boolean isAfterDays(TimeZone timeZone, long pts, String recordDay) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(pts);
        cl.setTimeZone(timeZone);
        int playDays = cl.get(Calendar.DATE);
        int playMonth = cl.get(Calendar.MONTH);

        Calendar calendar  = DateUtil.getCalendar(recordDay+ " 00:00:00");
        int recordDays = calendar.get(Calendar.DATE);
        int recordMonth = calendar.get(Calendar.MONTH);
        int playKey = cl.get(Calendar.YEAR) * 10000 + playMonth * 100 + playDays;
        int recordKey = calendar.get(Calendar.YEAR) * 10000 + recordMonth * 100 + recordDays;
        // True when the record day is earlier than the day of pts in the given zone; equal days
        // give false in both methods.
        return recordKey < playKey;
    }


    /**
     * 格式化时间
     *
     * @param timeValue 24小时的秒数
     * @return HH:mm 例如：08:00
     */
    public static String formatTimeHHmm(@IntRange(from = 0, to = MAX_TIME_VALUE) int timeValue) {
        // Negative input is clamped to 0, but there is no upper clamp, so 86400 prints "24:00".
        // Seconds are dropped: 30640 gives hour 8 and minute 1840/60 = 30, printed "08:30".
        timeValue = timeValue < 0 ? 0 : timeValue;
        int hour = timeValue / 3600;
        int minute = timeValue % (3600) / 60;

        StringBuilder sb = new StringBuilder();

        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);

        sb.append(':');

        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);

        return sb.toString();
    }

    /**
     * 格式化时间
     *
     * @param timeValue 24小时的秒数
     * @return HH:mm:ss 例如：08:30:40
     */
    public static String formatTimeHHmmss(@IntRange(from = 0, to = MAX_TIME_VALUE) int timeValue) {
        // No clamping here. 30640 gives "08:30:40", and the second value equals timeValue % 60.
        int hour = timeValue / 3600;
        int minute = timeValue % (3600) / 60;
        int second = timeValue % (3600) % 60;

        StringBuilder sb = new StringBuilder();

        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);

        sb.append(':');

        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);

        sb.append(':');
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);

        return sb.toString();
    }

    /**
     * 获取当前时区
     * @return
     */
    public static String getTimeZone(){
        TimeZone timeZone = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(timeZone);
        // The offset is taken at the current instant, so daylight saving time is included.
        int offsetInMillis = timeZone.getOffset(cal.getTimeInMillis());
        // Math.abs is applied to each part so the sign is added only once. For example, -12600000
        // ms gives hours 3 and minutes |-210 % 60| = 30, producing "GMT-03:30".
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs(offsetInMillis / 60000 % 60));
        offset ="GMT"+(offsetInMillis >= 0 ? "+" : "-")+ offset;
        return offset;
    }
}
