/*
 * Draws one month as a 7x7 grid: the first row holds weekday titles starting from Sunday, the
 * other six rows hold the days, laid out from the weekday of the 1st. The month field always holds
 * the 1st of the shown month; the navigation and set methods move it and redraw. A tap is mapped
 * back to a day on finger lift, checked by canSelect, recorded in selStart, selEnd and downDate,
 * and reported through both listener callbacks.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历控件：画出一个月的日期（星期标题 + 6行7列），点击可选日期后通过 OnItemClickListener 回调。
 * Single mode selects one day; select-more mode takes a start tap then an end tap. By default only
 * days up to today can be picked; setAllCanSelect(true) allows every day.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);

		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isClickToday);
	}

	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	private Calendar month = Calendar.getInstance();// 当前显示月的1号
	private Date selStart, selEnd, downDate;
	/**
	 * waitEnd is true only in select-more mode after a start tap, while the end tap is awaited.
	 */
	private boolean selectMore, allCanSelect, todayCanSelect = true, waitEnd;
	private OnItemClickListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Snapping to the 1st keeps the column offset used by onDraw and onTouchEvent correct.
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setAllCanSelect(boolean allCanSelect) {
		this.allCanSelect = allCanSelect;
	}

	public void setIsTodayCanSelect(boolean todayCanSelect) {
		this.todayCanSelect = todayCanSelect;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 显示该日期所在的月 */
	public void setCalendarData(Date date) {
		month.setTime(date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	/** @return "yyyy-M" */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	public void setYearAndMonth(String year, String monthOfYear) {
		// Calendar months are zero-based, so a month string "3" is stored as index 2.
		month.set(Integer.parseInt(year), Integer.parseInt(monthOfYear) - 1, 1);
		invalidate();
	}

	/** 上一月，返回 "yyyy-M" */
	public String clickLeftMonth() {
		// Calendar.add carries into the year, e.g. going back from January gives December of the
		// year before.
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	/** 下一月，返回 "yyyy-M" */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	/** 该日是否可点选 */
	protected boolean canSelect(Calendar day) {
		int cmp = compareDay(day, Calendar.getInstance());
		// Compares with the current day on each call: allCanSelect overrides everything, otherwise
		// future days are refused and today follows todayCanSelect, which is true by default.
		return allCanSelect || cmp < 0 || (cmp == 0 && todayCanSelect);
	}

	private static int compareDay(Calendar a, Calendar b) {
		// year*10000 + month*100 + day orders days correctly because the month (0-11) and the day
		// (1-31) each fit in two digits, e.g. month index 2, day 5 adds 205 to year*10000.
		int da = a.get(Calendar.YEAR) * 10000 + a.get(Calendar.MONTH) * 100 + a.get(Calendar.DAY_OF_MONTH);
		int db = b.get(Calendar.YEAR) * 10000 + b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH);
		return da < db ? -1 : (da == db ? 0 : 1);
	}

	private boolean isSelected(Calendar day) {
		if (selStart == null) return false;
		Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
		s.setTime(selStart);
		// With no end set, the selection is the start day alone.
		e.setTime(selEnd == null ? selStart : selEnd);
		return compareDay(day, s) >= 0 && compareDay(day, e) <= 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact height the view takes its width as its height, which makes the cells of
		// the 7 rows square.
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : w;// 7行正方形格子
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		paint.setTextSize(Math.min(cw, ch) * 0.4f);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF999999);
		for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * (i + 0.5f), ch * 0.6f, paint);
		Calendar day = (Calendar) month.clone();
		// This is the column of the 1st: DAY_OF_WEEK is 1 for Sunday, giving 0, and 7 for
		// Saturday, giving 6.
		int offset = day.get(Calendar.DAY_OF_WEEK) - 1;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar today = Calendar.getInstance();
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			int cell = offset + d - 1;
			// With offset 3, day 10 is cell 12, i.e. column 5 and day row 1, centred at 2.5 cell
			// heights because row 0 holds the titles.
			float cx = cw * (cell % 7 + 0.5f), cy = ch * (cell / 7 + 1.5f);
			boolean sel = isSelected(day);
			if (sel) {
				paint.setColor(0xFF9B7BD8);
				canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.4f, paint);
			}
			// Colour priority: white text on the filled circle when selected, then grey for
			// unselectable days, orange for today and dark grey otherwise.
			if (sel) paint.setColor(0xFFFFFFFF);
			else if (!canSelect(day)) paint.setColor(0xFFCCCCCC);
			else if (compareDay(day, today) == 0) paint.setColor(0xFFFF8800);
			else paint.setColor(0xFF333333);
			// Moving the baseline down by about a third of the text size centres the digits
			// vertically on cy.
			canvas.drawText(String.valueOf(d), cx, cy + paint.getTextSize() * 0.35f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN has to be consumed, or the view would not receive the later ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
		if (event.getAction() != MotionEvent.ACTION_UP) return false;
		int col = (int) (event.getX() / (getWidth() / 7f));
		// Subtracting one skips the title row.
		int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
		Calendar day = (Calendar) month.clone();
		// This inverts the draw layout, d = row*7 + col - offset + 1; e.g. offset 3, row 1, col 5
		// gives 7+5-3+1 = 10.
		int d = row * 7 + col - (day.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		// Taps on the titles, on the blank cells before the 1st or after the last day, or past the
		// right edge are consumed and ignored.
		if (row < 0 || col > 6 || d < 1 || d > day.getActualMaximum(Calendar.DAY_OF_MONTH)) return true;
		day.set(Calendar.DAY_OF_MONTH, d);
		if (!canSelect(day)) return true;
		downDate = day.getTime();
		if (selectMore && waitEnd) {// 第二次点击：确定区间结束
			// An end tap before the start swaps the two, so selStart never comes after selEnd.
			if (downDate.before(selStart)) {
				selEnd = selStart;
				selStart = downDate;
			} else {
				selEnd = downDate;
			}
			waitEnd = false;
		} else {
			// A first tap, or any tap in single mode, selects one day; in select-more mode the
			// view then waits for the end tap.
			selStart = selEnd = downDate;
			waitEnd = selectMore;
		}
		invalidate();
		if (listener != null) {
			// isToday reads the clock again here instead of using the today value from drawing.
			boolean isToday = compareDay(day, Calendar.getInstance()) == 0;
			listener.OnItemClick(selStart, selEnd, downDate);
			// Both overloads run for every accepted tap, in this order; while a range is still
			// waiting for its end tap, selEnd equals selStart.
			listener.OnItemClick(selStart, selEnd, downDate, isToday);
		}
		return true;
	}
}
