/*
 * Tests the thermometer screen and the temperature history against the test server, with the
 * Bluetooth thermometer simulated by BleThermometer, whose connect and pushReading calls drive the
 * screen. Each reading is shown at once and uploaded, and the screen keeps the newest two as
 * current and last; an upload for a child no longer followed is refused. The history tests put
 * readings straight into the server's store and check how the screen groups them by day.
 */
package cn.garrotro.quanjia.ui.child;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import device.thermometer.BleThermometer;
import server.ChildRoutes;
import server.ElderCareRoutes;

/** Jobs 5 and 6: measuring with the thermometer and the temperature history. */
public class ThermometerTest extends ChildCase {

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void readingsAreUploadedAndTheLastTwoShown() throws Exception {
		ChildMainActivity main = launch(ChildMainActivity.class, followChild("kid", "儿子", 2));
		main.findViewById(R.id.test_temperature).performClick();
		ThermometerActivity t = next(main, ThermometerActivity.class);
		// Before any reading, both summaries show 暂无.
		waitFor(() -> "本次：暂无".equals(text(t, R.id.tv_current)) && "上次：暂无".equals(text(t, R.id.tv_last)));

		BleThermometer.current().connect("TS-01");
		assertEquals("设备序列号：TS-01", text(t, R.id.tv_device_sn));
		// The reading shows at once in the large label, and the current summary follows once the
		// upload finishes.
		BleThermometer.current().pushReading(37.8f);
		assertEquals("37.8℃", text(t, R.id.tv_temperature));
		waitFor(() -> text(t, R.id.tv_current).startsWith("本次：37.8℃"));
		BleThermometer.current().pushReading(36.6f);
		// A second reading moves 37.8 to last and makes 36.6 current.
		waitFor(() -> text(t, R.id.tv_current).startsWith("本次：36.6℃") && text(t, R.id.tv_last).startsWith("上次：37.8℃"));
		List<JsonObject> stored = server.module(ChildRoutes.class).temperatures.get(kid.profileId);
		assertEquals(2, stored.size());
		assertEquals("TS-01", stored.get(0).get("device_sn").getAsString());
		// The stored rows carry the connected device's serial number, and the 37.8 reading has
		// status 1.
		assertEquals(1, stored.get(0).get("status").getAsInt());

		// the thermometer on sale (its commodity number) and the history
		t.findViewById(R.id.tv_buy_device).performClick();
		// The buy link is the goods URL with the thermometer's commodity number appended.
		assertEquals(URLs.ACTION_NEEDGOODS_URL + "TW2016001", started(t, MiaoServiceDetailActivity.class).getStringExtra("url"));
		t.findViewById(R.id.header_right_text).performClick();
		assertEquals(kid.profileId + "", started(t, TemperatureHistoryActivity.class).getStringExtra("child_id"));
	}

	@Test
	public void uploadRefusedForAChildNoLongerFollowed() throws Exception {
		ThermometerActivity t = launch(ThermometerActivity.class, followChild("kid", "儿子", 2));
		// Clearing the relations makes the server refuse the upload; the refusal is toasted and
		// nothing is stored.
		server.module(ElderCareRoutes.class).relations.clear();
		BleThermometer.current().pushReading(37.0f);
		waitFor(() -> "没有关注这个宝贝".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, server.module(ChildRoutes.class).temperatures.get(kid.profileId));
	}

	@Test
	public void historyShowsTheLastSevenDaysByDayNewestFirst() throws Exception {
		followChild("kid", "儿子", 2);
		Calendar c = Calendar.getInstance();
		// Placing now at 08:00 keeps a reading one minute or one day earlier inside the calendar
		// day it is meant for.
		c.set(Calendar.HOUR_OF_DAY, 8);
		long now = c.getTimeInMillis();
		// Worked example: index 0 is yesterday 07:59 at 36.5, index 1 today 08:00 at 36.6, index 2
		// yesterday 08:00 at 36.7, and index 3 eight days back at 36.8, which falls outside the
		// seven days and leaves two groups.
		long[] times = {now - DAY - 60000, now, now - DAY, now - 8 * DAY};
		List<JsonObject> store = server.module(ChildRoutes.class).temperatures.computeIfAbsent(kid.profileId, k -> new ArrayList<>());
		for (int i = 0; i < times.length; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("time", times[i] + "");
			r.addProperty("temperature", 36.5 + i / 10.0);
			r.addProperty("status", 0);
			store.add(r);
		}
		TemperatureHistoryActivity h = Robolectric.buildActivity(TemperatureHistoryActivity.class,
				new Intent().putExtra("child_id", kid.profileId + "")).setup().get();
		ExpandableListAdapter a = ((ExpandableListView) h.findViewById(R.id.lv)).getExpandableListAdapter();
		waitFor(() -> a.getGroupCount() == 2);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Group 0 is today and group 1 yesterday, so days run newest first.
		assertEquals(day.format(new Date(now)), group(a, 0));
		assertEquals(day.format(new Date(now - DAY)), group(a, 1));
		assertEquals(2, a.getChildrenCount(1));
		// Child 0 of yesterday is the 08:00 reading at 36.7, though it was stored after the 07:59
		// one, so readings within a day are newest first too.
		View newest = a.getChildView(1, 0, false, null, null);
		assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(now - DAY)), ((TextView) newest.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("36.7℃", ((TextView) newest.findViewById(R.id.tv_temperature)).getText().toString());
	}

	@Test
	public void emptyHistoryShowsNoDays() throws Exception {
		followChild("kid", "儿子", 2);
		TemperatureHistoryActivity h = Robolectric.buildActivity(TemperatureHistoryActivity.class,
				new Intent().putExtra("child_id", kid.profileId + "")).setup().get();
		// One request must have gone out; the sleep and the extra wait give its empty answer time
		// to reach the adapter, so a zero count isn't read too early.
		waitFor(() -> server.log.size() == 1);
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(0, ((ExpandableListView) h.findViewById(R.id.lv)).getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Reads the date label from the header view of group pos.
	 */
	private static String group(ExpandableListAdapter a, int pos) {
		return ((TextView) a.getGroupView(pos, false, null, null).findViewById(R.id.tv_date)).getText().toString();
	}
}
