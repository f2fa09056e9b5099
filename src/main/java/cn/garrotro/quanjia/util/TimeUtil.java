/*
 * Converts between epoch timestamps (milliseconds, or seconds held in strings in several methods),
 * Calendar and Date objects, and Chinese-labelled display strings, and computes gaps between two
 * times. Methods that take an optional pattern reuse the shared sdf under the class lock and fall
 * back to a default pattern when the pattern is null or blank; the rest build a new
 * SimpleDateFormat or Formatter on each call. getMixTimeFromTimestamp chooses between the relative
 * wording of getDescriptionTimeFromTimestamp and the absolute output of
 * getFormatTimeFromTimestamp. Depending on the method, parse failures either propagate as
 * ParseException or are logged and become null or 0.
 */
package cn.garrotro.quanjia.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TimeUtil {

    /**
     * Spans in seconds. MONTH and YEAR are fixed 30-day and 365-day lengths, so the relative ages
     * built from them are approximate.
     */
    private static final int MINUTE = 60;
    private static final int HOUR = 3600;
    private static final int DAY = 86400;
    private static final int MONTH = 2592000;// 30*24*60*60
    private static final int YEAR = 31536000;// 365*24*60*60

    // yyyy-MM-dd 格式
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    // MM-dd格式
    public static final String FORMAT_MONTH_DAY = "MM-dd";
    // yyyy/MM/dd格式
    public static final String FORMAT_IMAGE_DATE = "yyyy/MM/dd";

    // yyyy-MM-dd HH:mm:ss 格式
    public static final String FORMAT_ALL_TIME = "yyyy-MM-dd HH:mm:ss";
    // yyyy-MM-dd HH:mm 格式
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm";
    // MM月dd日 HH:mm格式
    public static final String FORMAT_MONTH_DAY_TIME = "MM月dd日 HH:mm";
    // HH:mm 格式
    public static final String FORMAT_TIME = "HH:mm";
    // HH:mm:ss 格式
    public static final String FORMAT_PART_TIME = "HH:mm:ss";

    /**
     * This single formatter is shared by every method that calls applyPattern on it, so the
     * pattern set by one call stays in place for the next; SimpleDateFormat is not thread-safe, so
     * those methods are synchronized on the class.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat();

    /**
     * 获取时间的描述表示（距离当前时间）
     *
     * @param timestamp 时间戳    单位：毫秒
     * @return
     */
    public static String getDescriptionTimeFromTimestamp(long timestamp) {
        // Each branch uses a strict greater-than and integer division, so a boundary value falls
        // to the next smaller unit. A gap of 7200 s gives "2小时前", while exactly 3600 s gives
        // "60分钟前". A timestamp in the future makes the gap negative and yields "刚刚".
        long currentTime = System.currentTimeMillis();
        long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
        String timeStr = null;
        if (timeGap > YEAR) {
            timeStr = timeGap / YEAR + "年前";
        } else if (timeGap > MONTH) {
            timeStr = timeGap / MONTH + "个月前";
        } else if (timeGap > DAY) {// 1天以上
            timeStr = timeGap / DAY + "天前";
        } else if (timeGap > HOUR) {// 1小时-24小时
            timeStr = timeGap / HOUR + "小时前";
        } else if (timeGap > MINUTE) {// 1分钟-59分钟
            timeStr = timeGap / MINUTE + "分钟前";
        } else {// 1秒钟-59秒钟
            timeStr = "刚刚";
        }
        return timeStr;
    }

    /**
     * 获取时间格式
     *
     * @param timestamp 单位：毫秒
     * @param format
     * @return
     */
    public static synchronized String getFormatTimeFromTimestamp(long timestamp, String format) {
        // With a non-blank format, that pattern is used as given. Otherwise the output depends on
        // the year: a timestamp in the current year prints as "MM月dd日 HH:mm", and one from any
        // other year prints as "yyyy-MM-dd HH:mm".
        if (format != null && !format.trim().equals("")) {
            sdf.applyPattern(format);
        } else {
            sdf.applyPattern(FORMAT_DATE);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // The timestamp is first formatted as yyyy-MM-dd in the default time zone, and its
            // first four characters give the year that is compared with the current calendar year.
            int year = Integer.valueOf(sdf.format(new Date(timestamp)).substring(0,4));
            if (currentYear == year) {
                sdf.applyPattern(FORMAT_MONTH_DAY_TIME);
            } else {
                sdf.applyPattern(FORMAT_DATE_TIME);
            }
        }

        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * 获取时间的混合表示
     *
     * @param timestamp      时间戳       单位：毫秒
     * @param partionSeconds 分区间秒数
     * @param format         格式化样式
     * @return
     */
    public static String getMixTimeFromTimestamp(long timestamp, long partionSeconds, String format) {
        // The relative form is used while the age in whole seconds is at most partionSeconds. For
        // example, with partionSeconds 86400, a 2-hour-old stamp gives "2小时前", and a 3-day-old one
        // is formatted with format.
        long currentTime = System.currentTimeMillis();
        long timeGap = (currentTime - timestamp) / 1000;// 与现在时间相差秒数
        if (timeGap <= partionSeconds) {
            return getDescriptionTimeFromTimestamp(timestamp);
        } else {
            return getFormatTimeFromTimestamp(timestamp, format);
        }
    }

    /**
     * 获取当前时间
     *
     * @param format 时间格式化样式
     * @return
     */
    public static synchronized String getCurrentTime(String format) {
        // A null or blank format falls back to yyyy-MM-dd HH:mm.
        if (format != null && !format.trim().equals("")) {
            sdf.applyPattern(format);
        } else {
            sdf.applyPattern(FORMAT_DATE_TIME);
        }
        return sdf.format(new Date());
    }

    /**
     * 获取字符串的时间
     *
     * @param time
     * @param format
     * @return
     */
    public static synchronized Calendar getTimeFromString(String time, String format) throws ParseException {
        // sdf.parse throws ParseException when the text does not fit the pattern. The returned
        // Calendar uses the default time zone and locale.
        if (format != null && !format.trim().equals("")) {
            sdf.applyPattern(format);
        } else {
            sdf.applyPattern(FORMAT_DATE_TIME);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(sdf.parse(time));
        return c;
    }

    /**
     * Shares the FORMAT_DATE_TIME fallback with getCurrentTime and getTimeFromString, and is
     * synchronized because it changes the pattern of the shared sdf.
     */
    public static synchronized String getStringFromTime(Date time, String format) {
        if (format != null && !format.trim().equals("")) {
            sdf.applyPattern(format);
        } else {
            sdf.applyPattern(FORMAT_DATE_TIME);
        }
        return sdf.format(time);
    }

    /**
     * Builds its own formatter, so it does not touch the shared sdf or need the class lock.
     */
    public static final String fomateTime(long utd, String fomate) {
        SimpleDateFormat sdf = new SimpleDateFormat(fomate);
        return sdf.format(new Date(utd));
    }

    /**
     * Parses time with fomateFrom and re-renders the resulting instant with fomateTo. A parse
     * failure propagates.
     */
    public static final String fomateTime(String fomateFrom, String fomateTo, String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(fomateFrom);
        Date date = sdf.parse(time);
        SimpleDateFormat sdf1 = new SimpleDateFormat(fomateTo);
        return sdf1.format(date);
    }

    /**
     * 判断两个时间是不是24个小时类
     *
     * @param utc1
     * @param utc2
     * @return
     */
    public static final boolean isOffer24hour(long utc1, long utc2) {
        // Whole hours are taken by integer division, so a difference of 23 h 59 m counts as 23 and
        // gives true, while exactly 24 h gives false. The order of the two arguments does not
        // matter.
        long datetime = Math.abs(utc1 - utc2);
        return (datetime / 3600000) < 24;
    }


    /**
     * 获取两个时间相差的天数
     *
     * @return
     */
    public static final int getOfferDay(long utc1, long utc2) {
        // The absolute difference in days is rounded up: 1 ms gives 1, 25 h gives 2, and equal
        // times give 0.
        float time = Math.abs(utc1 - utc2);
        return (int) Math.ceil(time / (24 * 60 * 60 * 1000f));
    }

    public static final float getOfferDayReFloat(long pointTime, long startTime) {
        // Whole days are truncated, and a negative difference is clamped to 0. For example, 36 h
        // after startTime gives 1.0, and any pointTime earlier than startTime gives 0.
        long day = (pointTime - startTime) / (1000 * 60 * 60 * 24);
        float time = 0;
        if (day > 0) {
            time += (float) day;
        }
        return time;
    }

    /**
     * 获取UTC时间，单位毫秒
     *
     * @param time
     * @param format
     * @return
     */
    public static final long getUTC(String time, String format) throws ParseException {
        // Parses with a new formatter in the default time zone and returns epoch milliseconds.
        // ParseException propagates.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = sdf.parse(time);
        return date.getTime();
    }

    /**
     * 判断是不是此时间之前
     *
     * @param time1 时间一UTC
     * @param time2 时间UTC
     * @return true time1早于time2
     */
    public static final boolean isBefore(long time1, long time2) {
        return time1 < time2;
    }

    /**
     * 传入日期时间yyyy-MM-dd
     *
     * @param strDate
     * @return
     */
    public static String getWeekByDateStr(String strDate) {
        // Reads fixed character positions, so the input must be zero-padded yyyy-MM-dd. Because
        // Calendar months are zero-based, 1 is subtracted from month. The time of day is left at
        // the current time, which does not affect DAY_OF_WEEK.
        int year = Integer.parseInt(strDate.substring(0, 4));
        int month = Integer.parseInt(strDate.substring(5, 7));
        int day = Integer.parseInt(strDate.substring(8, 10));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, day);
        String week = "";
        int weekNom = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        switch (weekNom) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
        }

        // Month and day are printed as parsed ints, so "03" appears as 3, followed by two spaces
        // and the weekday.
        return month + "月" + day + "日  " + week;
    }

    /**
     * 得到今天的时间字符串
     *
     * @return
     */
    public static String getTodayDate() {
        Date today = new Date(new Date().getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(today);
    }


    /**
     * Returns epoch seconds as a string, or null when time does not match yyyy-MM-dd HH:mm.
     */
    public static String String2Long(String time) {
        SimpleDateFormat simpleDateFormat = null;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timeNew = null;
        try {
            long timeStemp = simpleDateFormat.parse(time).getTime();  //单位是毫秒
            timeNew = timeStemp / 1000 + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeNew;
    }

    /**
     * Same as String2Long but keeps milliseconds.
     */
    public static String String2mLong(String time) {
        SimpleDateFormat simpleDateFormat = null;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timeNew = null;
        try {
            long timeStemp = simpleDateFormat.parse(time).getTime();  //单位是毫秒
            timeNew = timeStemp + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeNew;
    }

    /**
     * Parses a yyyy-MM-dd date to midnight in the default zone. It returns 0 when parsing fails.
     */
    public static Long String3mLong(String time) {

        SimpleDateFormat simpleDateFormat = null;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long timeStemp = 0;

        try {
            Date date = simpleDateFormat.parse(time);
            timeStemp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStemp;
    }

    /**
     * time holds epoch seconds and is scaled to milliseconds. Non-numeric text throws
     * NumberFormatException.
     */
    public static String getTime(String time, String format) {
        SimpleDateFormat mFormat = new SimpleDateFormat(format);// 设置格式
        Long timel = Long.parseLong(time);
        java.sql.Date getDate = new java.sql.Date(timel * 1000);
        return mFormat.format(getDate);
    }

    /**
     * Unlike getTime, time is already in milliseconds.
     */
    public static String getTime2(String time, String format) {
        SimpleDateFormat mFormat = new SimpleDateFormat(format);// 设置格式
        Long timel = Long.parseLong(time);
        java.sql.Date getDate = new java.sql.Date(timel);
        return mFormat.format(getDate);
    }

    /**
     * time holds epoch seconds. type "1" gives "<month>月第<week>周", type "2" gives "<month>月", and
     * any other non-null value gives "自定义报告".
     */
    public static String getMonthAndweek(String time, String type) {
        Log.i("mmm", "++time++" + time);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd");// 设置格式
        Long timel = Long.parseLong(time);
        java.sql.Date getDate = new java.sql.Date(timel * 1000);
        String time0 = mFormat.format(getDate);
        int week = getWeek(getDate);
        // Characters 4–5 of the yyyyMMdd text are the month, and parseInt drops the leading zero.
        String month = time0.substring(4, 6);
        int monthNum = Integer.parseInt(month);
        String str = "自定义报告";
        if (type.equals("1")) {
            str = monthNum + "月" + "第" + week + "周";
        } else if (type.equals("2")) {
            str = +monthNum + "月";
        }
        return str;
    }

    private static int getWeek(java.sql.Date getDate) {
        new SimpleDateFormat("yyyy-MM-dd");
        Log.i("mmm", "++pTime++" + getDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate);
        // WEEK_OF_MONTH depends on the default Calendar's first-day-of-week and minimal-days
        // settings.
        int n = cal.get(Calendar.WEEK_OF_MONTH);
        Log.i("mmm", "++n++" + n);
        return n;
    }

    /**
     * 将秒级时间戳格式化为yyyy-MM-dd
     *
     * @param time
     * @return
     */
    public static String getDate(String time) {
        // time holds epoch seconds.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");// 设置格式
        Long timel = Long.parseLong(time);
        java.sql.Date getDate = new java.sql.Date(timel * 1000);
        return mFormat.format(getDate);
    }

    public static String getTime(String time) {
        // Same seconds-to-milliseconds scaling as getDate(String), with hours and minutes added.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置格式
        Long timel = Long.parseLong(time);
        java.sql.Date getDate = new java.sql.Date(timel * 1000);
        return mFormat.format(getDate);
    }

    public static String getTimem(String time) {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置格式
        Long timel = Long.parseLong(time);
        java.sql.Date getDate = new java.sql.Date(timel * 1000);
        return mFormat.format(getDate);
    }

    /**
     * Splits on "_" and parses each piece, so "3_10" gives [3, 10]. A null or empty string gives
     * null, and a non-numeric piece throws NumberFormatException.
     */
    public static int[] getNum(String str) {
        int[] num = null;
        if (str != null && !str.equals("")) {

            String[] num0 = str.split("_");
            num = new int[num0.length];
            for (int i = 0; i < num0.length; i++) {

                num[i] = Integer.parseInt(num0[i]);
            }

        }
        return num;
    }

    /**
     * 秒转换成小时或分钟或秒
     *
     * @param str
     * @return
     */
    public static String secToTime(String str) {
        int time = 0;

        // Unparsable or null input leaves time at 0, which returns "0".
        try {
            time = Integer.parseInt(str);
        } catch (Exception e) {

        }

        String timeStr = "0";
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return timeStr;
        else {
            // Below one hour, only minutes and seconds are shown, and a zero part is dropped. For
            // example, 125 gives "2分5秒" and 120 gives "2分".
            minute = time / MINUTE;
            if (minute < 60) {
                second = time % MINUTE;
                timeStr = ("0".equals(unitFormat(minute)) ? "" : unitFormat(minute)
                        + "分")
                        + ("0".equals(unitFormat(second)) ? "" : unitFormat(second)
                        + "秒");
            } else {
                // From one hour up, 3725 s gives minute 62, then hour 1, minute 2 and second 5,
                // which prints "1小时2分5秒". From 100 hours (360000 s) up, the fixed cap "99:59:59"
                // is returned.
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * HOUR - minute * MINUTE;
                timeStr = ("0".equals(unitFormat(hour)) ? "" : unitFormat(hour)
                        + "小时")
                        + ("0".equals(unitFormat(minute)) ? "" : unitFormat(minute)
                        + "分")
                        + ("0".equals(unitFormat(second)) ? "" : unitFormat(second)
                        + "秒");
            }
        }
        return timeStr;
    }

    /**
     * Both branches produce the plain decimal text of i with no padding. secToTime compares that
     * text with "0" to drop zero parts.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    public static String getDateStr(long millis, boolean isGetYear) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Each call uses a new Formatter with the CHINA locale. %1$tT renders as HH:MM:SS in the
        // Calendar's default time zone.
        Formatter ft = new Formatter(Locale.CHINA);

        if (isGetYear) {
            return ft.format("%1$tY年%1$tm月%1$td日 %1$tT", c).toString();
        } else {
            return ft.format("%1$tm月%1$td日 %1$tT", c).toString();
        }
    }

    public static String getDate(long millis, boolean isGetYear) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        Formatter ft = new Formatter(Locale.CHINA);

        if (isGetYear) {
            return ft.format("%1$tY-%1$tm-%1$td", c).toString();
        } else {
            // Without a year, the result is month-day followed by a trailing "-".
            return ft.format("%1$tm-%1$td-", c).toString();
        }
    }

    public static String getDateWithoutTime(long millis, boolean isGetYear) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        Formatter ft = new Formatter(Locale.CHINA);

        if (isGetYear) {
            return ft.format("%1$tY年%1$tm月%1$td日", c).toString();
        } else {
            return ft.format("%1$tm月%1$td日", c).toString();
        }
    }

    public static String getTimeStr(long millis) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        Formatter ft = new Formatter(Locale.CHINA);

        // Removes everything from the last colon, which turns HH:MM:SS into HH:MM.
        String time = ft.format("%1$tT", c).toString();
        if (time.contains(":")) {
            time = time.substring(0, time.lastIndexOf(":"));
        }
        return time;
    }

    /**
     * Holds today first, then one earlier day per step, as yyyy-MM-dd. A count of 0 or less gives
     * an empty list.
     */
    public static ArrayList<String> getDateList(int time) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < time; i++) {
            Calendar c = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            c.setTime(new Date());
            c.add(Calendar.DATE, 0 - i);
            Date d2 = c.getTime();
            String dateStr = df.format(d2);
            list.add(dateStr);
        }
        return list;
    }

    public static ArrayList<String> sortList(ArrayList<String> list, boolean isSort) throws ParseException {

        ArrayList<String> arrayList = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE);
        // The TreeMap orders the dates chronologically by epoch milliseconds. Two strings that
        // parse to the same instant keep only the later one. Any unparsable entry throws
        // ParseException.
        Map<Long, String> map = new TreeMap<Long, String>();
        for (int i = 0; i < list.size(); i++) {
            String dateStr = list.get(i);
            map.put(sdf.parse(dateStr).getTime(), dateStr);
        }

        Collection<String> coll = map.values();

        arrayList.addAll(coll);

        // A true flag re-sorts the values as strings, which gives ascending order. A false flag
        // reverses the chronological order, so the newest date comes first.
        if (isSort) {
            Collections.sort(arrayList);
        } else {
            Collections.reverse(arrayList);
        }

        return arrayList;
    }
}
