/*
 * Calls the test server directly, through post and upload, to check the rules the screen tests
 * rely on. These are levels by value and meal period, refused non-numeric uploads, period updates
 * for meter readings, the history's week and three-month slices, an empty day's report and the
 * status for a stale token.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import static org.junit.Assert.assertEquals;

import cn.garrotro.quanjia.bean.User;

import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * The server rules the jobs rest on: levels by meal band, refused uploads, the meal period of a
 * meter reading, the history's slices and an expired login.
 */
public class BloodGlucoseServerRulesTest extends BloodGlucoseCase {

	/**
	 * Asks for the single report of one record id and returns the level inside its data.
	 */
	private int levelOf(User u, String id) throws Exception {
		return post("v1/bg/singlereport", "token", u.getToken(), "profile_id", "" + u.getProfile_id(), "id", id)
				.getAsJsonObject("data").get("level").getAsInt();
	}

	@Test
	public void levelsUploadsPeriodsAndSlices() throws Exception {
		User u = loginAs("bgrules");
		long now = System.currentTimeMillis();
		// Each row is a value, a period and the expected level. For example, 7.5 is level 2 at
		// period 1 but 0 at period 2, so the bands depend on the period.
		String[][] cases = {{"2.5", "1", "-2"}, {"4.0", "1", "-1"}, {"6.1", "1", "0"}, {"7.5", "1", "2"},
				{"7.5", "2", "0"}, {"12.0", "4", "2"}, {"20.0", "7", "4"}};
		for (int i = 0; i < cases.length; i++) {
			// Each case is 5 days older than the one before, so their ages run from 0 to 30 days.
			upload(u, cases[i][0], Integer.parseInt(cases[i][1]), now - i * 86400000L * 5, "-1");
			// Assumes the server lists records in upload order, so index i is the record just
			// uploaded.
			String id = server.records(u.getProfile_id(), "bg").get(i).get("id").getAsString();
			assertEquals(cases[i][0] + "/" + cases[i][1], Integer.parseInt(cases[i][2]), levelOf(u, id));
		}
		// A non-numeric value is refused with status 0, and the record count stays at 7.
		assertEquals(0, upload(u, "abc", 1, now, "-1").getAsJsonObject("data").get("status").getAsInt());
		assertEquals(7, server.records(u.getProfile_id(), "bg").size());

		// a meter reading's period: only a reading of that meter still without one
		upload(u, "7.5", 0, now, "9001");
		String[] update = {"token", u.getToken(), "profile_id", "" + u.getProfile_id(), "device_no", "9002", "period", "2"};
		// No reading of meter 9002 exists, so nothing matches and the status is 0.
		assertEquals(0, post("v1/bg/updatepreiod", update).getAsJsonObject("data").get("status").getAsInt());
		// Index 5 holds the device_no value, which now names the meter that has a reading without
		// a period.
		update[5] = "9001";
		assertEquals(1, post("v1/bg/updatepreiod", update).getAsJsonObject("data").get("status").getAsInt());
		JsonObject meter = server.records(u.getProfile_id(), "bg").get(7);
		assertEquals(2, meter.get("period").getAsInt());
		// Once the reading has period 2, 7.5 is rated level 0, matching the case table.
		assertEquals(0, meter.get("level").getAsInt());
		// A second update finds no meter reading still without a period, so it is refused.
		assertEquals(0, post("v1/bg/updatepreiod", update).getAsJsonObject("data").get("status").getAsInt());

		String[] history = {"token", u.getToken(), "profile_id", "" + u.getProfile_id(), "period", "week"};
		// The week slice covers case 0 and the meter reading, both at now, plus case 1 at 5 days
		// old, giving 3. The three-month slice also takes the cases up to 30 days old, giving 8.
		assertEquals(3, post("v1/bg/history", history).getAsJsonArray("data").size());
		history[5] = "month_3";
		assertEquals(8, post("v1/bg/history", history).getAsJsonArray("data").size());

		JsonObject none = post("v1/bg/singlereport", "token", u.getToken(), "profile_id", "" + u.getProfile_id(), "day", "2001-01-01")
				.getAsJsonObject("data");
		assertEquals(0, none.get("today_flag").getAsInt());
		assertEquals(0, none.get("week_times").getAsInt());
		// A stale token gets status 40008 at the top level of the reply, not inside data.
		assertEquals(40008, post("v1/bg/history", "token", "stale", "profile_id", "1").get("status").getAsInt());
	}
}
