/*
 * Date helpers for strings such as "2004-1-1 00:00:00". Each method first normalises its input
 * with AjaxXml.Get_Date to the YY04-MM-DD HH:MI:SS form, removes the dashes, then cuts out fields
 * at fixed offsets. After dash removal the date sits in characters 0-7 and hour, minute and second
 * at 9-10, 12-13 and 15-16, so every parse depends on that exact layout. DateDiff and DateAdd
 * reuse two Calendar objects held by the instance, so one instance should not be shared between
 * threads. Any exception is caught and replaced by a fallback result.
 */
package cn.garrotro.quanjia.util;

import java.util.Calendar;

public class AjaxDate {
    /**
     * cld holds the first date in DateDiff; cld2 holds the second date there and the computed
     * result in DateAdd.
     */
    private Calendar cld = null;
    private Calendar cld2 = null;

    public AjaxDate() {
        cld = Calendar.getInstance();
        cld2 = Calendar.getInstance();
    }

    // 取得某一日期是一周的第几天
    /**
     * @param datestr 日期，如 2004-1-1
     */
    public int getWeekday(String datestr) {
        // Maps the Chinese weekday character from DateUtil to Calendar-style numbers, Sunday = 1
        // through Saturday = 7, and returns 0 for any other text.
        DateUtil date = new DateUtil();
        date.set(datestr);
        String week = date.getWeekday();
        return week.equals("日") ? 1 :
                week.equals("一") ? 2 :
                        week.equals("二") ? 3 :
                                week.equals("三") ? 4 :
                                        week.equals("四") ? 5 :
                                                week.equals("五") ? 6 :
                                                        week.equals("六") ? 7 : 0;
    }

    /**
     * 取得两个日期中的间隔
     *
     * @param unit    s:秒 n:分 h:时 d:天
     * @param nowdate string:2004-1-1 00:00:00
     * @param date    string:2004-1-1 00:00:00
     */
    public int DateDiff(String unit, String nowdate, String date) {
// 初始化空字符串到默认值
        int i = 0;
        try {
            DateUtil datex = new DateUtil();
            // Null or empty input becomes "1900-1-1", and "now" becomes the current time from
            // DateUtil.
            nowdate = nowdate == null || nowdate.equals("") ? "1900-1-1" : nowdate; //空字符串取默认值
            date = date == null || date.equals("") ? "1900-1-1" : date; //空字符串取默认值
            date = date.equals("now") ? datex.getCurTime() : date;
            nowdate = nowdate.equals("now") ? datex.getCurTime() : nowdate;
            nowdate = AjaxXml.Get_Date(nowdate, "YY04-MM-DD HH:MI:SS");
            nowdate = nowdate.replaceAll("-", "");
            date = AjaxXml.Get_Date(date, "YY04-MM-DD HH:MI:SS");
            date = date.replaceAll("-", "");
            int year1 = Integer.parseInt(nowdate.substring(0, 4));
            int month1 = Integer.parseInt(nowdate.substring(4, 6));
            int day1 = Integer.parseInt(nowdate.substring(6, 8));
            int hour1 = Integer.parseInt(nowdate.substring(9, 11));
            int minute1 = Integer.parseInt(nowdate.substring(12, 14));
            int second1 = Integer.parseInt(nowdate.substring(15, 17));
            int year2 = Integer.parseInt(date.substring(0, 4));
            int month2 = Integer.parseInt(date.substring(4, 6));
            int day2 = Integer.parseInt(date.substring(6, 8));
            int hour2 = Integer.parseInt(date.substring(9, 11));
            int minute2 = Integer.parseInt(date.substring(12, 14));
            int second2 = Integer.parseInt(date.substring(15, 17));
            // For days, when the second hour is equal to or later than the first, the time parts
            // are zeroed so whole calendar days are counted. For example, 2004-1-1 08:00 to
            // 2004-1-2 09:00 gives 1 rather than 25 hours rounded up to 2. If the second hour is
            // earlier, nothing is zeroed: 10:00 to 09:00 the next day is 23 hours, which rounds up
            // to 1.
            if (unit.equals("d")) {
                if (hour2 > hour1) {
                    hour1 = minute1 = second1 = 0;
                    hour2 = minute2 = second2 = 0;
                }
                if (hour2 == hour1) {
                    minute1 = second1 = 0;
                    minute2 = second2 = 0;
                }
            }
            // Calendar months are zero-based, hence the -1. set() leaves the milliseconds at their
            // current value, which is why the next two lines clear them.
            cld.set(year1, month1 - 1, day1, hour1, minute1, second1);
            cld2.set(year2, month2 - 1, day2, hour2, minute2, second2);
            cld.set(Calendar.MILLISECOND, 0);
            cld2.set(Calendar.MILLISECOND, 0);
            // Days are the default, so an unrecognised unit is measured in days.
            long huan = 1000 * 60 * 60 * 24;
            long difftime = cld2.getTimeInMillis() - cld.getTimeInMillis();
            if (unit.equals("d")) {
                huan = 1000 * 60 * 60 * 24;    //返回值＝cld2 - cld
            }
            if (unit.equals("h")) {
                huan = 1000 * 60 * 60;
            }
            if (unit.equals("n")) {
                huan = 1000 * 60;
            }
            if (unit.equals("s")) {
                huan = 1000;
            }
            // A positive remainder rounds the result up: 90 seconds in unit "n" gives 1 with 30000
            // ms left over, so the answer is 2. A negative gap truncates toward zero, so -90
            // seconds gives -1.
            int mod = (int) (difftime % huan);
            i = (int) (difftime / huan);
            if (mod > 0) {
                i += 1;
            }
            if (unit.equals("d")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns 0, which cannot be told apart from a real zero gap.
            i = 0;
        }
        return i;
    }

    /**
     * 日期计算，日期格式 2004-1-1 00:00:00
     *
     * @param unit 运算种类s:秒 n:分 h:时 d:天 m:月 y:年
     */
    public String DateAdd(String unit, int SumMath, String date) {
        try {
            date = AjaxXml.Get_Date(date, "YY04-MM-DD HH:MI:SS");
            date = date.replaceAll("-", "");
            int year2 = Integer.parseInt(date.substring(0, 4));
            int month2 = Integer.parseInt(date.substring(4, 6));
            int day2 = Integer.parseInt(date.substring(6, 8));
            int hour2 = Integer.parseInt(date.substring(9, 11));
            int minute2 = Integer.parseInt(date.substring(12, 14));
            int second2 = Integer.parseInt(date.substring(15, 17));
            // Only the field for the given unit changes. The lenient Calendar then rolls any
            // overflow: adding 1 month to 2004-1-31 asks for 31 February and normalises to
            // 2004-03-02.
            if (unit.equals("y")) {
                year2 += SumMath;
            }
            if (unit.equals("m")) {
                month2 += SumMath;
            }
            if (unit.equals("d")) {
                day2 += SumMath;
            }
            if (unit.equals("h")) {
                hour2 += SumMath;
            }
            if (unit.equals("n")) {
                minute2 += SumMath;
            }
            if (unit.equals("s")) {
                second2 += SumMath;
            }
            cld2.set(year2, month2 - 1, day2, hour2, minute2, second2);
            // Each field read back from the calendar goes through StringUtil.addzero with width 2,
            // then all are joined in year-month-day hour:minute:second order.
            String syear = StringUtil.addzero(cld2.get(Calendar.YEAR), 2);
            String smonth = StringUtil.addzero(cld2.get(Calendar.MONTH) + 1, 2);
            String sday = StringUtil.addzero(cld2.get(Calendar.DATE), 2);
            String shour = StringUtil.addzero(cld2.get(Calendar.HOUR_OF_DAY), 2);
            String sminute = StringUtil.addzero(cld2.get(Calendar.MINUTE), 2);
            String ssecond = StringUtil.addzero(cld2.get(Calendar.SECOND), 2);
            return syear + "-" + smonth + "-" + sday + " " + shour + ":" + sminute + ":" + ssecond;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this returns the string as reformatted so far, which may differ from the
            // caller's original.
            return date;
        }
    }

    /**
     * Only constructs an instance and produces no output.
     */
    public static void main(String[] args) {
        AjaxDate ajd = new AjaxDate();
    }

    /**
     * Uses the same offsets as above. Type codes are case-sensitive ("M" is month, "m" is minute),
     * and an unknown code or a parse error gives 0.
     */
    public static int Getdate(String Type, String str) {
        int fanhui = 0;
        try {
            str = AjaxXml.Get_Date(str, "YY04-MM-DD HH:MI:SS");
            str = str.replaceAll("-", "");
            int year2 = Integer.parseInt(str.substring(0, 4));
            int month2 = Integer.parseInt(str.substring(4, 6));
            int day2 = Integer.parseInt(str.substring(6, 8));
            int hour2 = Integer.parseInt(str.substring(9, 11));
            int minute2 = Integer.parseInt(str.substring(12, 14));
            int second2 = Integer.parseInt(str.substring(15, 17));
            if (Type.equals("Y")) {
                fanhui = year2;
            } else if (Type.equals("M")) {
                fanhui = month2;
            } else if (Type.equals("D")) {
                fanhui = day2;
            } else if (Type.equals("H")) {
                fanhui = hour2;
            } else if (Type.equals("m")) {
                fanhui = minute2;
            } else if (Type.equals("s")) {
                fanhui = second2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fanhui;
    }
}
