/*
 * Wraps one Calendar that holds an instant. Callers set it from epoch milliseconds, a yyyy-MM-dd
 * HH:mm:ss string or separate fields, then read it back as fields, formatted strings, a weekday
 * character, a day count or a Timestamp. The constructors and set overloads all write to the same
 * calendar field, so every getter reflects the latest set, and datediff also overwrites it. The
 * static helpers at the end work from today's date and do not use that field.
 */
package cn.garrotro.quanjia.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {
	
	/**
	 * Each constructor fills this with Calendar.getInstance(), so a new instance starts at the
	 * current time in the default zone and locale.
	 */
	private Calendar calendar = null;
	
	/**
	 * 处理日期的工具类
	 * 构造函数
	 */
	public DateUtil() {
		calendar = Calendar.getInstance();
	}
	/**
	 * 处理日期的工具类
	 * 构造函数
	 * @param unixtime long 时间戳 ，单位毫秒
	 */
	public DateUtil(long unixtime) {
		calendar = Calendar.getInstance();
		setUnixtime(unixtime);
	}
	/**
	 * 处理日期的工具类
	 * 构造函数
	 * @param datetime String 时间，格式：yyyy-MM-dd HH:mm:ss
	 */
	public DateUtil(String datetime) {
		calendar = Calendar.getInstance();
		// A string without a yyyy-MM-dd HH:mm:ss match leaves the instance at the current time.
		setDatetime(datetime);
	}

	/**
	 * 设置时间，同"setUnixtime"方法
	 * 
	 * @param unixtime
	 *            long 时间戳 ，单位毫秒
	 */
	public void set(long unixtime) {
		setUnixtime(unixtime);
	}
	/**
	 * 设置时间，同"setDatetime"方法
	 * 
	 * @param datetime
	 *            String 时间，格式：yyyy-MM-dd HH:mm:ss
	 */
	public void set(String datetime) {
		setDatetime(datetime);
	}
	/**
	 * 设置时间
	 * @param year int 年
	 * @param month int 月
	 * @param day int 日
	 */
	public void set(int year, int month, int day) {
		// Month is 1-based here and is shifted to Calendar's 0-based value, and the time becomes
		// 00:00:00, but MILLISECOND keeps its previous value. Under the default lenient calendar,
		// out-of-range values roll over: month 13 of 2020 becomes January 2021.
		calendar.set(year, month - 1, day, 0, 0, 0);
	}
	/**
	 * 设置时间
	 * @param year int 年
	 * @param month int 月
	 * @param day int 日
	 * @param hour int 时
	 * @param minute int 分
	 * @param second int 秒
	 */
	public void set(int year, int month, int day, int hour, int minute,
			int second) {
		calendar.set(year, month - 1, day, hour, minute, second);
	}
	/**
	 * 获取时间戳
	 * @return long 时间戳，单位毫秒
	 */
	public long getLongtime() {
		return calendar.getTimeInMillis();
	}
	/**
	 * 获取当前时间，格式：yyyy-MM-dd HH:mm:ss，如果出错则返回空字符串
	 * @return String
	 */
	public String getCurTime() {
		String s = "";
		try {
			String syear = StringUtil
					.addzero(calendar.get(Calendar.YEAR), 2);
			// Calendar.MONTH is 0-based, so August comes back as 7 and is shifted to 8.
			String smonth = StringUtil.addzero(calendar
					.get(Calendar.MONTH) + 1, 2);
			String sday = StringUtil.addzero(calendar
					.get(Calendar.DAY_OF_MONTH), 2);
			String shour = StringUtil.addzero(calendar
					.get(Calendar.HOUR_OF_DAY), 2);
			String sminute = StringUtil.addzero(calendar
					.get(Calendar.MINUTE), 2);
			String ssecond = StringUtil.addzero(calendar
					.get(Calendar.SECOND), 2);
			s = syear + "-" + smonth + "-" + sday + " " + shour + ":"
					+ sminute + ":" + ssecond;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 获取日期，格式：yyyy-MM-dd
	 * @return String
	 */
	public String getDate() {
		String s = "";
		try {
			int dyear = calendar.get(Calendar.YEAR);
			int dmonth = calendar.get(Calendar.MONTH) + 1;
			int dday = calendar.get(Calendar.DAY_OF_MONTH);
			s = StringUtil.addzero(dyear, 4) + "-"
					+ StringUtil.addzero(dmonth, 2) + "-"
					+ StringUtil.addzero(dday, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 获取年
	 * @return int
	 */
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
	/**
	 * 获取月
	 * @return int
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}
	/**
	 * 获取日
	 * @return int
	 */
	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * 获取时
	 * @return int
	 */
	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	/**
	 * 获取分
	 * @return int
	 */
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}
	/**
	 * 获取秒
	 * @return int
	 */
	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}
	/**
	 * 获取毫秒
	 * @return int
	 */
	public int getMillisecond() {
		return calendar.get(Calendar.MILLISECOND);
	}
	/**
	 * 获取星期
	 * @return String 星期日 ～ 星期六，如：日、一、二、三、四、五、六
	 */
	public String getWeekday() {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); a Wednesday gives 4, which maps to 三.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		String s = "";
		switch (weekday) {
		case 1:
			s = "日";
			break;
		case 2:
			s = "一";
			break;
		case 3:
			s = "二";
			break;
		case 4:
			s = "三";
			break;
		case 5:
			s = "四";
			break;
		case 6:
			s = "五";
			break;
		case 7:
			s = "六";
			break;
		}
		return s;
	}
	public int getWeekyear() {
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
	/**
	 * 返回Calendar
	 * @return Calendar
	 */
	public Calendar getCalendar() {
		// Returns the internal instance itself, so any change the caller makes also changes this
		// object's time.
		return calendar;
	}

	// 设置时间戳
	private void setUnixtime(long unixtime) {
		// Negative values are ignored and the calendar keeps its previous time.
		if (unixtime >= 0) {
			try {
				calendar.setTimeInMillis(unixtime);
			} catch (Exception e) {
				e.printStackTrace();
				calendar = Calendar.getInstance();
			}
		}
	}

	// 设置日期，datetime是一个格式为yyyy-MM-dd HH:mm:ss字符串
	private void setDatetime(String datetime) {
		try {
			// 格式化日期
			Pattern pt = Pattern
					.compile(
							"([0-9]{4})-([0-9]{2})-([0-9]{2}) ([0-9]{2}):([0-9]{2}):([0-9]{2})",
							Pattern.CASE_INSENSITIVE);
			Matcher m = pt.matcher(datetime);
			// find() accepts the pattern anywhere in the string, so surrounding text is ignored.
			// With no match the calendar is left unchanged, while a null string throws inside the
			// try and resets it to now.
			if (m.find()) {
				int year = Integer.parseInt(m.group(1));
				int month = Integer.parseInt(m.group(2));
				int day = Integer.parseInt(m.group(3));
				int hour = Integer.parseInt(m.group(4));
				int minute = Integer.parseInt(m.group(5));
				int second = Integer.parseInt(m.group(6));
				calendar.set(year, (month - 1), day, hour, minute, second);
			}
		} catch (Exception e) {
			e.printStackTrace();
			calendar = Calendar.getInstance();
		}
	}
	/**
	 * Splits datetime at its first space and replaces the letters Y, M, D and h, m, s in pattern
	 * with the date and time parts. For example, "2009-08-12 10:05:30" with "Y/M/D h:m" gives
	 * "2009/08/12 10:05". A date that does not split into three parts returns the input unchanged,
	 * and without a three-part time the h, m and s letters stay in the result.
	 */
	public String ParseTime(String datetime, String pattern) {
		try {
			String date;
			String time = "";
			// 分割日期/时间
			if (datetime.indexOf(" ") > 0) {
				String[] datetimelit = datetime.split(" ");
				date = datetimelit[0];
				time = datetimelit[1];
			} else {
				date = datetime;
			}
			String[] datelit = date.split("-");
			if ((datelit != null) && (datelit.length == 3)) {
				String s = StringUtil.replace(pattern, "Y", datelit[0]);
				s = StringUtil.replace(s, "M", datelit[1]);
				s = StringUtil.replace(s, "D", datelit[2]);
				String[] timelit = time.split(":");
				if ((timelit != null) && (timelit.length == 3)) {
					s = StringUtil.replace(s, "h", timelit[0]);
					s = StringUtil.replace(s, "m", timelit[1]);
					datetime = StringUtil.replace(s, "s", timelit[2]);
				} else {
					datetime = s;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datetime;
	}

	// 当前日期与date相差的天数（加1）
	// date格式如20090812或2009-08-12
	public int datediff(String date) {
		// Strips dashes and reads characters 0-3, 4-5 and 6-7 as year, month and day; short or
		// non-numeric input throws uncaught. It overwrites this instance's date, keeping its time
		// of day. Elapsed milliseconds are divided by one day, truncated, and increased by 1, so
		// on an instance created now, today gives 1 and yesterday gives 2.
		int diffdate = 0;
		String s = date.replaceAll("-", "");
		int year = Integer.parseInt(s.substring(0, 4));
		int month = Integer.parseInt(s.substring(4, 6));
		int day = Integer.parseInt(s.substring(6, 8));
		calendar.set(year, month - 1, day);
		diffdate = (int) ((System.currentTimeMillis() - calendar
				.getTimeInMillis()) / (24 * 60 * 60 * 1000) + 1);
		return diffdate;
	}
	/**
	 * 获取时间，按东八区转换为天数
	 * @return int
	 */
	public int getDaynum() {
		// Adds 8 hours before dividing by one day, which counts days since 1970-01-01 at UTC+8.
		// For example, 16:00 UTC that day is 57,600,000 ms; adding 28,800,000 gives 86,400,000,
		// which is day 1.
		return (int) (((calendar.getTimeInMillis() + 8 * 60 * 60 * 1000) / (1000 * 60 * 60 * 24)));
	}
	public Timestamp getTimestamp(){
		return new Timestamp(calendar.getTimeInMillis());
	}
	/**
	 * For a GregorianCalendar the minimum DAY_OF_WEEK is 1 (Sunday), so today moves back
	 * dayOfWeek-1 days; a Wednesday (4) goes back 3 days. Months and days below 10 get a leading
	 * '0'.
	 */
	public static String getFirstDayOfWeek(){
		Calendar cal  = new GregorianCalendar();

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        Calendar calFirstDayInThisWeek = (Calendar) cal.clone();
        calFirstDayInThisWeek.add(Calendar.DATE, cal.getActualMinimum(Calendar.DAY_OF_WEEK) - dayOfWeek);

        int year =  calFirstDayInThisWeek.get(Calendar.YEAR) ;
        int month =  calFirstDayInThisWeek.get(Calendar.MONTH) + 1;
        int day = calFirstDayInThisWeek.get(Calendar.DAY_OF_MONTH);

		return String.valueOf(year) + (month<10?"-0":"-") + String.valueOf(month) + (day<10?"-0":"-") + String.valueOf(day);
	}
	/**
	 * Gives the date i days before today in the same yyyy-MM-dd form. A negative i gives a later
	 * date, and add() carries across month and year ends.
	 */
	public static String getBeforeDay(int i){
		Calendar cal  = new GregorianCalendar();

        Calendar beforeDay = (Calendar) cal.clone();
        beforeDay.add(Calendar.DATE, -i);

        int year =  beforeDay.get(Calendar.YEAR) ;
        int month =  beforeDay.get(Calendar.MONTH) + 1;
        int day = beforeDay.get(Calendar.DAY_OF_MONTH);

		return String.valueOf(year) + (month<10?"-0":"-") + String.valueOf(month) + (day<10?"-0":"-") + String.valueOf(day);
	}
}
