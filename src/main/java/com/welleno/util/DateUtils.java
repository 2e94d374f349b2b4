/*
 * Static date helpers. They format java.util.Date, java.sql.Date and millisecond values with
 * SimpleDateFormat patterns, parse strings back, convert among Date, sql Date and Timestamp, and
 * do simple Calendar arithmetic. They also build two relative-time labels: format and formatDate
 * subtract the given time from the current clock and pick a bucket, with counts from the integer
 * division chain toSeconds through toYears. Each call builds a fresh SimpleDateFormat, so no
 * formatter is shared. Formatting methods return an empty string when formatting throws, and
 * parsing returns null, which the Timestamp helpers and getMaxDate dereference directly.
 */
package com.welleno.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换的相关工具类
 * 时间格式转换,距离当前时间的格式化。
 */
public class DateUtils {

    /**
     * yyyy-MM-dd
     */
    public final static String formatStr_yyyyMMdd="yyyy-MM-dd";
    /**
     * MM/dd
     */
    public final static String formatStr_MMdd="MM/dd";
    /**
     * MM月dd日
     */
    public final static String formatStr_MMdd2="MM月dd日";
    /**
     * MM/dd EEEE HH:mm
     */
    public final static String formatStr_MMdd_EE_HHmm="MM/dd EEEE HH:mm";
    /**
     * yyyyMMddHHmm 对应时间转换
     */
    public final static String formatStr_yyyyMMddHHmm = "yyyy-MM-dd HH:mm";
    /**
     * yyyy年MM月dd日 HH:mm    对应时间转换
     */
    public final static String formatStr_yyyy年MM月dd日HHmm  = "yyyy年MM月dd日 HH:mm";
    /**
     * MM-dd HH:mm
     */
    public final static String formatStr_MMddHHmm = "MM-dd HH:mm";
    /**
     * HH:mm
     */
    public final  static  String formatStr_HHmm="HH:mm";
    /**
     * Date and hour only, without minutes.
     */
    public final static String formatStr_yyyyMMddHH = "yyyy-MM-dd HH";
    /**
     * yyyyMMddHHmmss
     */
    public final static String formatStr_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";

    /**
     * Suffixes that format appends to a count, giving for example 5分钟前.
     */
    private final static String ONE_SECOND_AGO="秒前";
    private final static String ONE_MINUTE_AGO="分钟前";
    private final static String ONE_HOUR_AGO="小时前";
    private final static String ONE_DAY_AGO="天前";
    private final static String ONE_MONTH_AGO="月前";
    private final static String ONE_YEAR_AGO="年前";
    private final static String TODAY="今天";
    private final static String YESTERDAY="昨天";
    private final static String DAY_BEFORE_YESTERDAY="前天";
    /**
     * Millisecond constants: 60,000 is one minute, 3,600,000 one hour, 86,400,000 one day and
     * 604,800,000 seven days; the trailing l makes them long literals.
     */
    private final static long ONE_MINUTE=60000l;
    private final static long ONE_HOUR=3600000l;
    private final static long ONE_DAY=86400000l;
    private final static long ONE_WEEK=604800000l;

    /**
     * Labels a time as today, yesterday or the day before, followed by its clock time, using
     * 24-hour windows of elapsed time rather than calendar days; older times get the full date and
     * time. Example: a time 30 hours old is labelled 昨天 even when it fell two calendar days back.
     */
    public static String formatDate(Date createTime) {
        long currentTimeMillis = new Date().getTime();// 获取系统当前时间的毫秒数
        long createTimeMillis = createTime.getTime();// 获取发送时间的毫秒数
        long time = currentTimeMillis - createTimeMillis;// 计算时间差
        // 时间差小于一天 重新定义开始日期格式
        String createDate = DateToString(createTime, "HH:mm:ss");
        // 86,400,000, 172,800,000 and 259,200,000 are one, two and three days in milliseconds; a
        // future time gives a negative difference and lands in this first branch.
        if (time < 86400000) { // 一天之内
            return "今天" + " " + createDate;
        } else if (time < 172800000) {// 两天之内
            return "昨天" + " " + createDate;
        } else if (time < 259200000) {// 三天之内
            return "前天" + " " + createDate;
        } else {
            // 三天之后 重新定义开始日期格式
            createDate = DateToString(createTime, "yyyy-MM-dd HH:mm:ss");
        }
        return createDate;
    }

    public static String format(Date createTime){
        long currentTimeMillis = new Date().getTime();// 获取系统当前时间的毫秒数
        long createTimeMillis = createTime.getTime();// 获取发送时间的毫秒数
        long delTime = currentTimeMillis - createTimeMillis;// 计算时间差
        if(delTime<ONE_MINUTE){
            long seconds=toSeconds(delTime);
            // A zero or negative count, for example from 400 ms elapsed or a future time, is shown
            // as 1.
            return (seconds<=0?1:seconds)+ONE_SECOND_AGO;
        }

        // Example: 50 minutes elapsed skips this branch, and toHours gives 0, which is clamped to
        // 1小时前.
        if(delTime<45*ONE_MINUTE){
            long minutes=toMinutes(delTime);
            return (minutes<=0?1:minutes)+ONE_MINUTE_AGO;
        }
        if(delTime<24 * ONE_HOUR){
            long hours=toHours(delTime);
            return(hours<=0?1:hours)+ONE_HOUR_AGO;
        }
        // Anything between 24 and 48 hours old is labelled 昨天, whatever its calendar day.
        if(delTime<48 * ONE_HOUR){
            return YESTERDAY;
        }
        // Example: 100 hours elapsed gives toDays 4, so the label is 4天前.
        if(delTime<30 * ONE_DAY){
            long days=toDays(delTime);
            return (days<=0?1:days)+ONE_DAY_AGO;
        }
        // 12 * 4 weeks is 336 days. Example: 200 days gives 200/30 = 6, so 6月前; from 336 days on,
        // toYears divides days by 365, so 340 days gives 0, which is clamped to 1年前.
        if(delTime<12 * 4 * ONE_WEEK){
            long months=toMonths(delTime);
            return (months<=0?1:months)+ONE_MONTH_AGO;
        }else{
            long years=toYears(delTime);
            return (years<=0?1:years)+ONE_YEAR_AGO;
        }
    }

    /**
     * Each conversion truncates at every step, so toMonths works with 30-day months and toYears
     * with 365-day years.
     */
    private static long toSeconds(long date){
        return date/1000L;
    }

    private static long toMinutes(long date){
        return toSeconds(date)/60L;
    }

    private static long toHours(long date){
        return toMinutes(date)/60L;
    }

    private static long toDays(long date){
        return toHours(date)/24L;
    }

    private static long toMonths(long date){
        return toDays(date)/30L;
    }

    private static long toYears(long date){
        return toDays(date)/365L;
    }


    /**
     * 时间戳转String
     * @param date
     * @param toFormatStr
     * @return
     */
    public static String DateToString(long date,String toFormatStr){
        String mToTime = "";
        SimpleDateFormat mSimpleDF;
        try {
            mSimpleDF = new SimpleDateFormat(toFormatStr);//最后返回的日期格式
            // SimpleDateFormat.format accepts a Number here, so the long is treated as epoch
            // milliseconds; an invalid pattern throws and yields an empty string.
            mToTime = mSimpleDF.format(date);
        }catch (Exception e) {
            e.printStackTrace();
            mToTime = "";
        }
        return mToTime;
    }

    /**
     * Date转String
     * @param date
     * @param toFormatStr
     * @return
     */
    public static String DateToString(Date date,String toFormatStr){
        String mToTime = "";
        // Any exception, for example from a null date or an invalid pattern, is swallowed without
        // logging and leaves the empty string.
        try {
            SimpleDateFormat mSimpleDF = new SimpleDateFormat(toFormatStr);//最后返回的日期格式
            mToTime = mSimpleDF.format(date);
        }catch (Exception e) {
        }
        return mToTime;
    }

    /**
     * sql Date转String
     * @param date
     * @param toFormatStr
     * @return
     */
    public static String DateToString(java.sql.Date date,String toFormatStr){
        String mToTime = "";
        try {
            SimpleDateFormat mSimpleDF = new SimpleDateFormat(toFormatStr);//最后返回的日期格式
            mToTime = mSimpleDF.format(date);
        }catch (Exception e) {
            e.printStackTrace();
            mToTime = "";
        }
        return mToTime;
    }

    /**
     * 默认转换格式：yyyy-MM-dd
     * @param date
     * @return
     */
    public static String DateToDefaultString(Date date) {
        String mToTime = "";
        try {
            SimpleDateFormat mSimpleDF = new SimpleDateFormat(formatStr_yyyyMMdd);//最后返回的日期格式
            mToTime = mSimpleDF.format(date);
        }catch (Exception e) {
            e.printStackTrace();
            mToTime ="";
        }
        return mToTime;
    }

    /**
     * 字符串转日期
     * @param dateString
     * @param strFormat
     * @return
     */
    public static Date StringToDate(String dateString,String strFormat){
        Date date = null;
        try {
            // Unparseable text returns null; only ParseException is caught, so an invalid
            // pattern's exception propagates.
            date = new SimpleDateFormat(strFormat).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public static Date StringToDate(String dateString){
        // Parses with the yyyy-MM-dd HH:mm pattern.
        return StringToDate(dateString,formatStr_yyyyMMddHHmm);
    }

    /**** 以下为日期与字符串互转 ****/

    /**
     * 字符串转时间戳
     * @param date
     * @return
     */
    public static Timestamp stringToTimestamp(String date,String strFormat) {
        // StringToDate returns null for unparseable text, and getTime then throws
        // NullPointerException.
        return new Timestamp(StringToDate(date,strFormat).getTime());
    }

    /**
     * 字符串加天数转时间戳
     * @param date
     * @param days
     * @return
     */
    public static Timestamp stringToTimestampAddDays(String date,String strFormat, int days) {
        // Adds days as fixed 86,400,000 ms steps, so days = 3 adds 259,200,000 ms; starting from
        // 1000L keeps the product in long arithmetic rather than int.
        return new Timestamp(StringToDate(date,strFormat).getTime() + 1000L*60*60*24*days);
    }

    /**
     * util日期转sql日期
     * @param date
     * @return
     */
    public static java.sql.Date toSQLDate(Date date) {
        return new java.sql.Date(date.getTime());
    }

    /**
     * 日期转时间戳
     * @param date
     * @return
     */
    public static Timestamp toTimestamp(Date date) {
        return new Timestamp(date.getTime());
    }

    /**
     * sql日期转时间戳
     * @param date
     * @return
     */
    public static Timestamp toTimestamp(java.sql.Date date) {
        return new Timestamp(date.getTime());
    }



    /**
     * sql日期转util日期
     * @param date
     * @return
     */
    public static Date toUtilDate(java.sql.Date date) {
        return new Date(date.getTime());
    }

    /**
     * 获取今天之前day_sub天的日期
     * @param day_sub
     * @return
     */
    public static String getSomeDate(int day_sub){
        String date = "";
        try {
            Calendar calendar = Calendar.getInstance();
            // A negative day_sub moves forward: -2 gives the date two days ahead.
            calendar.add(Calendar.DATE, -day_sub);
            date = DateToString(calendar.getTime(), formatStr_yyyyMMdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 获取最大的日期
     * @param date1
     * @param date2
     * @return
     */
    public static String getMaxDate(String date1,String date2){
        Date comDate1 = StringToDate(date1,formatStr_yyyyMMdd);
        Date comDate2 = StringToDate(date2,formatStr_yyyyMMdd);
        // Both strings must parse as yyyy-MM-dd; when the dates are equal, date2 is returned.
        return comDate1.after(comDate2) ? date1 : date2;
    }

    /**
     * 获取date加上year年后的格式化日期
     * @param date
     * @param year
     * @return
     */
    public static String getDateByYear(Date date,int year){
        String calculateDate = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar adjusts days that no longer exist, so a leap day plus one year becomes the
            // 28th of February.
            cal.add(Calendar.YEAR, year);
            calculateDate = DateToString(cal.getTime(),formatStr_yyyyMMdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calculateDate;
    }

    /**
     * 定义一个数组,里面存放星期日到星期六这些文字
     * 如果他是1的话,代表是星期一
     * @param dt
     * @return
     */
    public  static String getWeekOfDate(Date dt) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五","星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt); // 将日期转换成日历时间
        // 再获取这个星期是这周的第几天
        // 然后-1，然后这个-1是作为数组的下标进行取值的
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so w is 0 to 6 and indexes
        // weekDays directly, with Sunday giving 星期日.
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * 获取date是所在月的第几号
     * @param dt
     * @return
     */
    public static String getNumberOfDate(Date dt){
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int w = cal.get(Calendar.DAY_OF_MONTH);
        // Example: the fifth day of a month gives 5号.
        return w + "号";
    }

    /**
     * 获得date日期所在月的最后一天的日期
     * @param date
     * @return
     */
    public static Date getLastDayOfMonth(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives 28 to 31 depending on month and year; the other fields, including
        // time of day, are kept.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * 判断今天是否是月末
     * @param date
     * @return
     */
    public static boolean isLastDayOfMonth(Date date){
        // Tests today's date from a new Date; the date argument does not affect the result.
        Calendar b = Calendar.getInstance();
        b.setTime(new Date());
        int lastDay = b.getActualMaximum(Calendar.DATE);
        int now = b.get(Calendar.DATE);
        return lastDay == now;
    }

    /**
     * Manual check that prints isLastDayOfMonth for now and a relative label from format.
     */
    public static void main(String[] args) throws ParseException {
        System.out.println(isLastDayOfMonth(new Date()));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:m:s");
        Date createTime = sdf.parse("2013-11-11 18:35:35");
        System.out.println(DateUtils.format(createTime));
    }

}
