/*
 * Holds one shared instance with the display state of several health data types: the selected
 * type, each type's current time granularity, and a start and end list index. addTimeType and
 * reSetDataRange change that state using the item counts callers put in ListCount. getDataRange
 * and getDateString(Date) read that state back for the selected type. The other helpers format and
 * parse dates with the FORMAT_DATE patterns, scale dates to minutes of the month, count days, show
 * the soft keyboard or toasts, and keep integers as strings in the "data" preferences.
 */
package cn.garrotro.quanjia.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class UserData  extends Base {
	// 血压，血糖，体重，运动，睡眠
	public static final int XUEYA = 0;
	public static final int XUETANG = 1;
	public static final int TIZHONG = 2;
	public static final int YUNDONG = 3;
	public static final int SHUIMIAN = 4;
	public static final int MY_HEALTH = 5;
	public static final int MAX_NAME = 6;
	public static final int TIZHONG_DEST = 9;
	public static final String[] NAMES = { "血压", "血糖", "体重", "运动", "睡眠", "我的健康","手动记录","7","8","目标体重","10" };
	// 今天，每天，月，年，时间
	public static final int Now = 0;
	public static final int DAY = 1;
	public static final int MONTH = 2;
	public static final int YEAR = 3;
	public static final int TIME = 4;
	public static final int MINITER = 5;
	public static final int HOUR_MIN = 6;
	private static final String TAG = "UserData";
	/**
	 * Indexed by the time constants above, so FORMAT_DATE[DAY] is yyyy-MM-dd and
	 * FORMAT_DATE[HOUR_MIN] is HH:mm. Every case getNowTime handles builds text in the same shape
	 * as the pattern at that index, so getDate can parse it back with that index.
	 */
	public static final String[] FORMAT_DATE = { "yyyy-MM-dd HH:mm:ss.0",
			"yyyy-MM-dd", "yyyy-MM", "yyyy", "HH:mm:ss", "yyyy-MM-dd HH:mm",
			"HH:mm" };
	public static final int LOAD_NEWDATA = 0;
	public static final int LOAD_MONTH = 1;
	private Activity context;
	private static UserData instance = null;
	private int dataType = XUEYA;
	/**
	 * Per type, the granularities that addTimeType cycles through, in order. The array has
	 * MAX_NAME rows, and rows 0 to 5 are filled in the constructor.
	 */
	private int timeRange[][] = new int[MAX_NAME][];
	/**
	 * Per type, the [start, end] list index pair that getDataRange returns.
	 */
	private int dataRange[][];
	/**
	 * Item count per type, set by callers and used to place the end index on the last item. It has
	 * 14 slots, against 6 in the other per-type arrays.
	 */
	public int ListCount[] = new int[MAX_NAME + 8];
	private int timeType[];
	
	public AppContext app;
	static {
		instance = new UserData();
	}

	public static UserData getInstanse() {
		return instance;
	}

	/**
	 * Each type starts at the first entry of its timeRange row, with both range indexes at 0. So
	 * XUEYA and XUETANG start in DAY, TIZHONG, YUNDONG and SHUIMIAN in Now, and MY_HEALTH in
	 * MONTH.
	 */
	public UserData() {
		timeRange[(XUEYA)] = (new int[] { DAY, MONTH });
		timeRange[(XUETANG)] = (new int[] { DAY, MONTH });
		timeRange[(SHUIMIAN)] = (new int[] { Now, MONTH });
		timeRange[(TIZHONG)] = (new int[] { Now, MONTH });
		timeRange[(YUNDONG)] = (new int[] { Now, MONTH });
		timeRange[MY_HEALTH] = (new int[] {  MONTH });
		dataRange = new int[MAX_NAME][];
		dataRange[(XUEYA)] = (new int[] { 0, 0 });
		dataRange[(XUETANG)] = (new int[] { 0, 0 });
		dataRange[(SHUIMIAN)] = (new int[] { 0, 0 });
		dataRange[(TIZHONG)] = (new int[] { 0, 0 });
		dataRange[(YUNDONG)] = (new int[] { 0, 0 });
		dataRange[MY_HEALTH] = (new int[] { 0, 0 });
		timeType = new int[MAX_NAME];
		timeType[(XUEYA)] = (timeRange[(XUEYA)][0]);
		timeType[(XUETANG)] = (timeRange[(XUETANG)][0]);
		timeType[(SHUIMIAN)] = (timeRange[(SHUIMIAN)][0]);
		timeType[(TIZHONG)] = (timeRange[(TIZHONG)][0]);
		timeType[(YUNDONG)] = (timeRange[(YUNDONG)][0]);
		timeType[(MY_HEALTH)] = (timeRange[(MY_HEALTH)][0]);

	}

	/**
	 * In MONTH mode the range spans the whole list, from 0 to ListCount[dataType]-1, whatever pos
	 * is. Otherwise pos 0 selects index 0 and pos 1 sets both ends to -1. pos 2 moves a negative
	 * range to the last item: with 12 items it becomes 11 and 11. Any other case leaves the range
	 * unchanged.
	 */
	public synchronized void reSetDataRange(int type, int pos) {
		if (timeType[type] == MONTH)
		{
			dataRange[type][0] = 0;
			dataRange[type][1] = ListCount[dataType]-1;
		}
		else if ((pos == 0)) {
			dataRange[type][0] = 0;
			dataRange[type][1] = 0;
		} else if ((pos == 1)) {
			dataRange[type][0] = -1;
			dataRange[type][1] = -1;
		} else if ((pos == 2) && (dataRange[type][0] < 0)) {
			dataRange[type][0] = (ListCount[dataType]-1);
			dataRange[type][1] = (ListCount[dataType]-1);
		}
	}

	/**
	 * Advances the selected type to the next entry of its timeRange row, wrapping to the first,
	 * then resets the range. MONTH covers 0 to ListCount-1, while DAY and Now select index 0. For
	 * XUEYA ({DAY, MONTH}), DAY becomes MONTH and MONTH becomes DAY, and MY_HEALTH stays in MONTH.
	 * If the current value is not in the row, i ends past the row's end and the first entry is
	 * chosen.
	 */
	public synchronized void addTimeType() {
		int i = 0;
		while (i < timeRange[dataType].length) {
			if (timeType[dataType] == timeRange[dataType][i]) {
				break;
			}
			i++;
		}

		i++;

		if (i >= timeRange[dataType].length) {
			i = 0;
		}
		timeType[dataType] = (timeRange[dataType][i]);
		if (timeType[dataType] == MONTH) {
			dataRange[dataType][0] = 0;
			dataRange[dataType][1] = (ListCount[dataType] - 1);
		} else if (timeType[dataType] == DAY) {
			dataRange[dataType][0] = 0;
			dataRange[dataType][1] = 0;
		}
		else if (timeType[dataType] == Now) {
			dataRange[dataType][0] = 0;
			dataRange[dataType][1] = 0;
		}
	}

	public synchronized void reSetTimeType(int type) {
		timeType[type] = timeRange[type][0];
	}

	public synchronized void setDataType(int type) {
		dataType = type;
	}

	public synchronized int getDataType() {
		return dataType;
	}

	public synchronized String getTitle() {
		return (dataType >= MAX_NAME) ? NAMES[dataType] : NAMES[MAX_NAME];
	}

	public synchronized String getDateString(float fdate) {
		// Reads the float as a packed yyyymmdd integer: dividing by 10000 gives the year, the
		// remainder divided by 100 gives the month, and the last two digits give the day.
		int yyyymmdd = (int) fdate;
		return String.format("%4d-%02d-%02d", yyyymmdd / 10000, yyyymmdd % 10000 / 100,
				yyyymmdd % 100);
	}

	/**
	 * Time.month is 0-based, hence +1. Unknown types give "".
	 */
	public synchronized String getNowTime(int type) {
		Time t = new Time();
		t.setToNow();
		String s;
		switch(type)
		{
		case Now:
			s = String.format("%4d-%02d-%02d %02d:%02d:%02d.0", t.year,
				t.month + 1, t.monthDay, t.hour, t.minute, t.second);
			break;
		case YEAR:
			s = String.format("%4d", t.year);
			break;
		case MONTH:
			s = String.format("%4d-%02d", t.year, t.month + 1);
			break;
		case DAY:
			s = String.format("%4d-%02d-%02d", t.year, t.month + 1, t.monthDay);
			break;
		case TIME:
			s = String.format("%02d:%02d:%02d",  t.hour, t.minute, t.second);
			break;
		case MINITER:
			s = String.format("%4d-%02d-%02d %02d:%02d", t.year,
					t.month + 1, t.monthDay, t.hour, t.minute);
			break;
		default:
			s = "";
			break;
		}
		
		return s;
	}

	public synchronized String getDateString(Date fdate) {
		// Uses the pattern of the selected type's current granularity, so Now mode gives the full
		// timestamp and MONTH mode only yyyy-MM.
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE[timeType[dataType]]);
		return sdf.format(fdate);
	}

	public synchronized String getDateString(Date fdate, int type) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE[type]);
		return sdf.format(fdate);
	}

	public synchronized Date getDate(String ftime, int i) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE[i]);
		Date fdate;
		// On a ParseException the method returns the current time instead of failing, so callers
		// cannot tell bad input from now.
		try {
			fdate = sdf.parse(ftime);
		} catch (ParseException e) {
			e.printStackTrace();
			fdate = new Date();
		}
		return fdate;
	}

	public synchronized Date getDate(String ftime) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE[Now]);
		Date fdate;
		try {
			fdate = sdf.parse(ftime);
		} catch (ParseException e) {
			e.printStackTrace();
			fdate = new Date();
		}
		return fdate;
	}

	public synchronized int getDataRange(int index) {
		return dataRange[dataType][index];
	}

	public synchronized float[] copyMonthScale(Date[] src, int tCount) {
		return copyMonthScale(src, tCount, false);
	}

	public synchronized float[] copyMonthScale(Date[] src, int tCount,
			boolean isDesc) {
		float[] dest = null;
		if (src == null || 0 == src.length) {
			return null;
			
		}  else {
			dest = new float[src.length];
			if (isDesc) {
				for (int i = 0; i < src.length; i++) {
					// Day of month times 1440, plus the minutes into the day. Day 3 at 10:30 gives
					// 3*1440+600+30 = 4950, which becomes 495 with tCount 10. tCount 0 gives
					// Infinity, since the division is in float.
					float minuteOfMonth = (src[i].getDate()
							+ 0) * 24 * 60
							+ src[i].getHours() * 60
							+ src[i].getMinutes();
					dest[src.length - i - 1] = minuteOfMonth/tCount;
				}
			} else {
				for (int i = 0; i < src.length; i++) {
					float minuteOfMonth = (src[i].getDate()
							+ 0) * 24 * 60
							+ src[i].getHours() * 60
							+ src[i].getMinutes();
					dest[i] = minuteOfMonth/tCount;
				}
			}
		}
		return dest;
	}

	public int getDays(String time) {
		// Strings shorter than 10 characters give 0. Otherwise the first 10 characters are read as
		// yyyy-MM-dd, and both dates are set to midnight.
		if (time.length() < 10)
			return 0;
		Time t = new Time();
		t.setToNow();
		Date dd1 = new Date();
		dd1.setYear(t.year);
		dd1.setMonth(t.month + 1);
		dd1.setDate(t.monthDay);
		dd1.setHours(0);
		dd1.setMinutes(0);
		dd1.setSeconds(0);
		Date dd2 = new Date();
		dd2.setYear(Integer.parseInt(time.substring(0, 4)));
		dd2.setMonth(Integer.parseInt(time.substring(5, 7)));
		dd2.setDate(Integer.parseInt(time.substring(8, 10)));
		dd2.setHours(0);
		dd2.setMinutes(0);
		dd2.setSeconds(0);
		// The result is the whole days from today to the given date, truncated toward zero. It is
		// positive for a later date.
		return (int) ((dd2.getTime() - dd1.getTime()) / (86400000));
	}

	public int getDays(int tar0, int tar) {
		// Both arguments are packed yyyymmdd integers, split as in getDateString(float). The
		// result counts days from tar to tar0.
		Date dd1 = new Date();
		dd1.setYear(tar0 / 10000);
		dd1.setMonth(tar0 % 10000 / 100);
		dd1.setDate(tar0 % 100);
		dd1.setHours(0);
		dd1.setMinutes(0);
		dd1.setSeconds(0);
		Date dd2 = new Date();
		dd2.setYear(tar / 10000);
		dd2.setMonth(tar % 10000 / 100);
		dd2.setDate(tar % 100);
		dd2.setHours(0);
		dd2.setMinutes(0);
		dd2.setSeconds(0);
		return (int) ((dd1.getTime() - dd2.getTime()) / (86400000));
	}

	public void openInputMethod(Context context, final EditText edit) {
		// A new Timer per call runs the task once after 200 ms, on the Timer's thread rather than
		// the UI thread.
		Timer timer = new Timer();
		// 设置定时任务
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 弹出键盘
				InputMethodManager inputManager = (InputMethodManager) edit
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);
			}
		}, 200);
		
	}

	public void closeInputMethod(Context context) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// context must be an Activity with a focused view; otherwise the cast or getCurrentFocus()
		// fails.
		inputMethodManager.hideSoftInputFromWindow(
				((Activity) context).getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private static final String[] TOAST_MSG = { "不能为空", "不能≤0", "", "日期不能比今天早",
			"没有更新" };

	public boolean showToast(Context context, String msg, int num) {
		// num indexes TOAST_MSG: 0 to 4 append a suffix, larger values throw, and a negative value
		// shows msg alone.
		if (num >= 0) {
			Toast toast = Toast.makeText(context, msg + TOAST_MSG[num],
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		}
		return false;
	}
	
	public static int ReadShareDataI(Context context, String key,
			String defValue) {
		SharedPreferences sharedata = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Values are stored as strings, so stored or default text that is not an integer makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(sharedata.getString(key, defValue));
	}

	public static void saveShareDataI(Context context, String name, String value) {
		SharedPreferences sharedata = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(name, value);
		editor.commit();
	}

}
