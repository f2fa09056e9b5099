/*
 * Drives the registering search screen as a user would. The registering home's search bar opens
 * the search screen, and typed keywords go to the server's hospital search. Each following screen
 * is reached through `next`, which waits for the intent the current screen started and launches
 * it. So every step must come after the tap that starts its screen. Results are checked in the
 * preview containers, in the "more" rows, in Search_More's full lists, and in the values the
 * screens store in preferences under "keshi_name" and "uid".
 */
package cn.garrotro.quanjia.ui.registeringservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.garrotro.quanjia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Search from the registering screen: one hit opens it, more show a preview and "more".
 */
public class RegisteringSearchTest extends RegisteringTestCase {

	/**
	 * Starts from the registering home and taps the search bar once it is laid out. It then
	 * launches the screen that tap started and fails unless that screen is Registering_Search.
	 */
	private Registering_Search open() throws Exception {
		RegisteringServiceActivity home = Robolectric.buildActivity(RegisteringServiceActivity.class).setup().get();
		tap(home, R.id.ll_search);
		return next(home, Registering_Search.class);
	}

	@Test
	public void doctorsByNameShowAPreviewAndTheRestUnderMore() throws Exception {
		Registering_Search search = open();
		((EditText) search.findViewById(R.id.et_search_content)).setText("王");
		LinearLayout preview = (LinearLayout) search.findViewById(R.id.ll_search_doctor);
		// The preview fills only after the server's reply arrives, so the test polls until two
		// doctor rows are present before checking the "more" row.
		waitFor(() -> preview.getChildCount() == 2);
		assertEquals(View.VISIBLE, search.findViewById(R.id.rl_search_doctor_more).getVisibility());
		// The request log shows the typed keyword was sent unchanged as the `keyword` parameter of
		// the hospital search path.
		assertTrue(server.log.stream().anyMatch(r -> r.path.equals("v1/hospital/search") && "王".equals(r.get("keyword"))));

		tap(search, R.id.rl_search_doctor_more);
		Search_More more = next(search, Search_More.class);
		LinearLayout doctors = (LinearLayout) more.findViewById(R.id.ll_search_doctor);
		assertEquals(2, doctors.getChildCount());
		// Idling the main looper runs the pending layout pass. Without it, both rows could report
		// zero positions and the stacking check below would prove nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(doctors.getChildAt(1).getTop() >= doctors.getChildAt(0).getBottom());
		// The second doctor in the full list is the one with id d3, and choosing it also stores
		// its department name under keshi_name.
		doctors.getChildAt(1).performClick();
		DoctorInformation doctor = next(more, DoctorInformation.class);
		assertEquals("d3", doctor.getIntent().getStringExtra("doctor_id"));
		assertEquals("消化内科", pref("keshi_name", ""));
	}

	@Test
	public void oneHitOpensItAndHospitalsListUnderTheirMore() throws Exception {
		Registering_Search search = open();
		EditText box = (EditText) search.findViewById(R.id.et_search_content);
		box.setText("第一");
		// A keyword that matches a single hospital skips the lists and opens SelectKeShi directly,
		// after storing that hospital's id h1 as uid.
		next(search, SelectKeShi.class);
		assertEquals("h1", pref("uid", ""));

		box.setText("骨");
		// A single doctor hit likewise goes straight to the doctor page and marks the intent with
		// from_search.
		DoctorInformation doctor = next(search, DoctorInformation.class);
		assertEquals("d5", doctor.getIntent().getStringExtra("doctor_id"));
		assertTrue(doctor.getIntent().getBooleanExtra("from_search", false));

		box.setText("北京");
		LinearLayout preview = (LinearLayout) search.findViewById(R.id.ll_search_hospital);
		waitFor(() -> preview.getChildCount() == 2);
		tap(search, R.id.rl_search_hospital_more);
		Search_More more = next(search, Search_More.class);
		((LinearLayout) more.findViewById(R.id.ll_search_hospital)).getChildAt(1).performClick();
		// Picking the second hospital from the full list stores h2 as uid.
		next(more, SelectKeShi.class);
		assertEquals("h2", pref("uid", ""));

		// Earlier starts were already taken by `next`, so a null next-started activity here means
		// cancel started nothing. Cancel also empties the preview and hides the more row.
		search.findViewById(R.id.bt_cancel).performClick();
		assertEquals(0, preview.getChildCount());
		assertEquals(View.GONE, search.findViewById(R.id.rl_search_hospital_more).getVisibility());
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}
}
