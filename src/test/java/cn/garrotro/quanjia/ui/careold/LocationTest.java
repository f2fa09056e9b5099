/*
 * Tests the elder's position screen reached from the behaviour page: the current position marker,
 * the whole day's track, the track's time groups, and picking other days in the calendar. Markers
 * are read from the first overlay of the map view. Calendar days are chosen by synthetic touches
 * that tap() computes from the calendar's size.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.CalendarView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** Job 3: the elder's position and track on the map stand-in, the groups of 10, the calendar. */
public class LocationTest extends ElderCareCase {

	@SuppressWarnings("unchecked")
	private static List<OverlayItem> markers(FamilyLocationInfoActivity map) {
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The first overlay of the map view holds the position markers.
		return ((ItemizedOverlay<OverlayItem>) view.getOverlays().get(0)).getAllItem();
	}

	/** Taps a day of the month the calendar shows, as a finger does. */
	private static void tap(CalendarView calendar, Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The cell in a seven-column grid: DAY_OF_WEEK of the 1st minus 1 (Sunday 0), plus the day
		// minus 1. For example, a month starting on Wednesday (4) and day 10 give 3 + 9 = 12,
		// which is column 5 of week row 1.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
		// The height is split into seven rows, with one row above the weeks, so week row 0 is
		// centred at 1.5 rows. Cell 12 gives y = height / 7 × 2.5.
		float y = calendar.getHeight() / 7f * (cell / 7 + 1.5f);
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void currentPositionTrackGroupsAndAnotherDay() throws Exception {
		family(true);
		bind();
		FamilyItemActivity item = member();
		View behaviour = MemberPageTest.page(item, 1);
		waitFor(() -> "1次".equals(text(behaviour, R.id.fall_over)));
		behaviour.findViewById(R.id.get_location).performClick();
		FamilyLocationInfoActivity map = next(item, FamilyLocationInfoActivity.class);
		waitFor(() -> text(map, R.id.track_title).endsWith("10个位置点"));
		// The current position shows the track's span and count but a single marker.
		assertEquals("08:15到19:00  10个位置点", text(map, R.id.track_title));
		assertEquals(1, markers(map).size());
		assertEquals("北京市和平里社区", markers(map).get(0).getTitle());

		// today_track shows all 10 points of the day.
		map.findViewById(R.id.today_track).performClick();
		assertEquals(10, markers(map).size());
		map.findViewById(R.id.timelist).performClick();
		ListView times = (ListView) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// The time list has two groups; picking the second narrows the track to 07:10–07:40 with 2
		// points.
		assertEquals(2, times.getAdapter().getCount());
		times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
		assertEquals("07:10到07:40  2个位置点", text(map, R.id.track_title));
		assertEquals(2, markers(map).size());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		map.moreClickListener();
		// When yesterday falls in the previous month, the calendar is paged back once first.
		if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			map.findViewById(R.id.left).performClick();
		}
		CalendarView calendar = (CalendarView) map.findViewById(R.id.calendar);
		waitFor(() -> calendar.getWidth() > 0);
		tap(calendar, yesterday);
		// Tapping a day sends a second position request, and that day has three points.
		waitFor(() -> requests("v1/elder/position/list") == 2 && markers(map).size() == 3);
		map.findViewById(R.id.today_track).performClick();
		assertEquals(3, markers(map).size());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), text(map, R.id.tt_title));
		assertTrue(text(map, R.id.track_title).endsWith("个位置点"));

		// a day without a track shows no track title
		Calendar empty = Calendar.getInstance();
		empty.add(Calendar.DATE, -2);
		map.moreClickListener();
		// The month in the calendar's own format, year and unpadded month, such as 2024-3.
		String month = empty.get(Calendar.YEAR) + "-" + (empty.get(Calendar.MONTH) + 1);
		// Pages back at most twice until the calendar shows that month.
		for (int i = 0; i < 2 && !calendar.getYearAndmonth().equals(month); i++) {
			map.findViewById(R.id.left).performClick();
		}
		tap(calendar, empty);
		waitFor(() -> requests("v1/elder/position/list") == 3 && markers(map).isEmpty());
		assertEquals("", text(map, R.id.track_title));
	}
}
