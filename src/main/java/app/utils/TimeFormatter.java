/*
 * Turns date-times into text. formatNow gives "yyyy-MM-dd HH:mm:ss". formatCompact and
 * formatCurrentCompact give a digits-only string: formatCompact parses its input with the same
 * pattern through parseDateTime, loads the result into a Calendar and hands it to formatCalendar.
 * That method joins zero-padded fields using padLeft. Parsing and formatting use the default time
 * zone.
 */
package app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期格式化工具类
 */
public class TimeFormatter {

    /**
     * 向右对齐字符串，少于指定长度的，往左边加0补齐
     * @param source 输入字符串
     * @param len 要求的长度，小于这么多的左边补0
     * @return 最少满足指定长度的字符串
     */
    private String padLeft(String source, int len) {
        // Example: padLeft("7", 2) gives "07", while a source already at or beyond len is returned
        // unchanged.
        StringBuffer sb = new StringBuffer();
        // 先向左边补0
        for (int i = 0; i < len - source.length(); i++) {
            sb.append("0");
        }
        if (sb.length() != 0)
            source = sb.toString() + source;
        return source;
    }

    /**
     * 把日历格式化成紧凑串
     * @param calendar 日历对象
     * @return 日期紧凑串
     */
    private String formatCalendar(Calendar calendar) {

        // Calendar months start at 0, hence the +1. The year is not padded, and milliseconds pad
        // to 3, so 2015-04-30 08:51:52 gives 20150430085152000.
        StringBuffer result =
                new StringBuffer()
                        // 年
                        .append(String.valueOf(calendar.get(Calendar.YEAR)))
                        // 月
                        .append(padLeft(String.valueOf(calendar.get(Calendar.MONTH) + 1), 2))
                        // 日
                        .append(padLeft(String.valueOf(calendar.get(Calendar.DATE)), 2))
                        // 时
                        .append(padLeft(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2))
                        // 分
                        .append(padLeft(String.valueOf(calendar.get(Calendar.MINUTE)), 2))
                        // 秒
                        .append(padLeft(String.valueOf(calendar.get(Calendar.SECOND)), 2))
                        // 毫秒
                        .append(padLeft(String.valueOf(calendar.get(Calendar.MILLISECOND)), 3));
        return result.toString();
    }

    /**
     * Prints the current compact time, then the compact form of a sample with single-digit month
     * and hour, which the parser accepts.
     */
    public static void main(String[] args) {

        TimeFormatter formatter = new TimeFormatter();

        System.out.println(formatter.formatCurrentCompact());
        System.out.println(formatter.formatCompact("2015-4-30 8:51:52"));
    }

    /**
     * 格式化当前的日期时间为指定格式的数据
     * @return 格式化后的字符串
     */
    public String formatNow() {
        // A new SimpleDateFormat is made on each call because that class is not safe to share
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 解析日期
     * @param dateTimeString 要解析的日期
     * @return 解析成功得到的日期对象，失败时为null
     */
    public Date parseDateTime(String dateTimeString) {
        // The parse is lenient about field widths, so "2015-4-30 8:51:52" parses; text that does
        // not fit the pattern is logged and gives null.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = inputFormat.parse(dateTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 格式化当前日期与时间（紧凑串）
     * @return 日期字符串
     */
    public String formatCurrentCompact() {
        // A new GregorianCalendar starts at the current time in the default zone and locale.
        Calendar calendar = new GregorianCalendar();
        return formatCalendar(calendar);
    }


    /**
     * 把日期串格式化成紧凑串
     * 紧凑串格式：yyyyMMddHHmmssSSS
     * @param date 要格式化的日期
     * @return 紧凑串，解析失败时为null
     */
    public String formatCompact(String date) {
        Calendar calendar = new GregorianCalendar();
        Date parsed = parseDateTime(date);
        // A parse failure is passed on as null instead of formatting the calendar's current time.
        if (parsed == null) return null;
        calendar.setTime(parsed);
        return formatCalendar(calendar);
    }
}
