/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings and second counts into Chinese relative-time or duration
 * text, and into colon-separated clock strings. Each string method parses with a new
 * SimpleDateFormat in the default time zone and compares the result with the current clock. It
 * then passes the difference in seconds to timeSpanFormat(long), or the millisecond value to
 * isFutureTime(long). A parse failure returns the input, an empty string, false or -1, depending
 * on the method.
 */
package com.jalberia.ailv.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static final long ONE_MINUTE = 60L;
    private static final long ONE_HOUR = 3600L;
    private static final long ONE_DAY = 86400L;
    private static final long ONE_WEEK = 604800L;


    /**
     * 格式化时间
     * 传进来的时间为格式为2018-06-11 10:16:00
     * @param time
     * */
    public static String timeFormat(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date begin=null;
        try {
            // A time that does not parse is returned as given.
            begin = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
        Date end = new Date();
        // A future time gives a negative difference, which falls into the first branch and shows
        // 刚刚.
        long between = (end.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
        if (between < ONE_MINUTE) {
            time="刚刚";
        } else if (between < ONE_HOUR) {
            // between is already under an hour here, so the modulo changes nothing; for example,
            // 150 s gives 2 minutes.
            int minute = (int) ((between % ONE_HOUR) / ONE_MINUTE);
            time = minute + "分钟前";
        } else if (between < ONE_DAY) {
            int hour = (int) ((between % ONE_DAY) / ONE_HOUR);
            time = hour + "小时前";
        } else if (between < ONE_WEEK){
            int day = (int) (between / ONE_DAY);
            time = day + "天前";
        }else {
            // From a week onward, 2018-06-11 10:16:00 becomes 06-11 (month and day), and strings
            // of 10 characters or fewer come back unchanged.
            if (time.length()>10){
                time=time.substring(5,10);
            }
        }
        return time;
    }

    /**
     * 计算给定时间与当前时间的间隔并格式化
     * 传进来的时间为格式为2018-06-11 10:16:00
     * @param time
     * */
    public static String timeSpanFormat(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date begin=null;
        try {
            begin = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Date end = new Date();
        long diff = (end.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
        return timeSpanFormat(diff);
    }

    /**
     * 时间偏移 + 时间间隔 format
     * 比较is- future时间时可用
     * @param time
     */
    public static String timeSpanFormat(String time, long millseconds) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date begin=null;
        try {
            begin = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        Date end = new Date();
        // Positive while begin plus the offset is still ahead of now, but timeSpanFormat(long)
        // drops the sign.
        long diff = (begin.getTime()+millseconds - end.getTime()) / 1000;//除以1000是为了转换成秒
        return timeSpanFormat(diff);
    }

    /**
     * 输入秒数获取时间间隔差
     * @param diff 秒数
     */
    public static String timeSpanFormat(long diff) {
        diff = Math.abs(diff);
        // A span under a minute leaves all three fields at zero and returns an empty string.
        String result = "";

        // For example, 90061 s gives day 1, hour 1 and min 1, printed as 1天1小时 because minutes are
        // added only when day is 0.
        int day = (int) (diff / (ONE_DAY));
        int hour = (int) ((diff - day * ONE_DAY) / ONE_HOUR);
        int min = (int) ((diff - (day * ONE_DAY + hour * ONE_HOUR)) / ONE_MINUTE);
        if (day != 0) {
            result += day + "天";
        }
        result+= hour == 0 ? "" : hour + "小时";
        result+=day != 0 ? "" : (min == 0 ? "" : min + "分钟");
        return result;
    }

    /**
     * 判断时间是否未到
     * @param time
     * @return true：大于当前时间 false：小于当前时间
     */
    public static boolean isFutureTime(String time){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date begin=null;
        try {
            begin = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return isFutureTime(begin.getTime());
    }

    /**
     * 判断时间是否未到(毫秒)
     * @param millseconds
     *       自1970年1月1日至当前日期的毫秒值
     * @return true：大于当前时间 false：小于当前时间
     */
    public static boolean isFutureTime(long millseconds){
        // Compares epoch milliseconds with the device clock, and an equal value counts as not in
        // the future.
        return millseconds>System.currentTimeMillis();
    }

    /**
     * 判断时间加上偏移后是否未到
     * @param millseconds
     *       偏移的毫秒值
     * @return true：大于当前时间 false：小于当前时间
     */
    public static boolean isFutureTime(String time, long millseconds){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date begin=null;
        try {
            begin = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return isFutureTime(begin.getTime()+millseconds);
    }

    /**
     * 将文件格式的日期字符串转化为自1970年1月1日至当前日期的毫秒值
     * @param format
     *
     * @return 自1970年1月1日至当前日期的毫秒值
     */
    public static long string2Mills(String time, DateFormat format) {
        // -1 is returned on a parse failure, which is also the valid epoch value for one
        // millisecond before 1970.
        long time1 = -1;
        try {
            time1 = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time1;
    }

    /**
     * Treats _ms as a count of seconds. For example, 3725 gives 01:02:05, and 125 gives 02:05
     * because the hour field is left out when it is zero.
     */
    public static String s2HMS(int _ms) {
        int hour = _ms / 3600;//除3600 为小时
        int mint = (_ms % 3600) / 60;//不足一小时的部分对60 为分钟
        int sed = _ms % 60;// 不足一分钟对60 为秒
        String hourStr = null;
        if (hour > 0) {
            hourStr = String.valueOf(hour);
            // Only hours below 10 are padded, so 100 hours prints as 100.
            if (hour < 10)
                hourStr = "0" + hourStr;
        }

        String mintStr = String.valueOf(mint);
        if (mint < 10)
            mintStr = "0" + mintStr;

        String sedStr = String.valueOf(sed);
        if (sed < 10)
            sedStr = "0" + sedStr;

        String HMStime = TextUtils.isEmpty(hourStr) ? "" : hourStr + ":";
        // mintStr and sedStr are never empty, so the hour part is the only one that can be left
        // out.
        HMStime += TextUtils.isEmpty(mintStr) ? "" : mintStr + ":";
        HMStime += TextUtils.isEmpty(sedStr) ? "" : sedStr;
        return HMStime;
    }
}
