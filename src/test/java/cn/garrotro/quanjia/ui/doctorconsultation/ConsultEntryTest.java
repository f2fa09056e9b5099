/*
 * Tests the consultation entry screen and the doctor screen it leads to. Without a login, every
 * entry starts the login screen; once logged in, each starts the doctor screen with an indexpage
 * extra that selects the pager page and the checked tab. The second test opens the report page
 * directly, finds its list by walking the fragment's views, and follows the privilege link to the
 * upgrade web page.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 6: the consultation entry, the report-reading tab and the member upgrade page. */
public class ConsultEntryTest extends ConsultCase {

	@Test
	public void entriesOpenThePageAskedForOrLogin() throws Exception {
		// as the home grid, banner and reports start it: no extras
		DoctorConsultationActivity entry = Robolectric.buildActivity(DoctorConsultationActivity.class).setup().get();
		// The four entries are tried in this order both logged out and logged in.
		int[] ids = {R.id.rl_myask, R.id.rl_zixunhistorical, R.id.rl_readReport, R.id.bt_onlineconsultation};
		for (int id : ids) {
			entry.findViewById(id).performClick();
			assertEquals(UserLogin.class.getName(), started(entry));
		}
		loginAs("amy");
		// The expected indexpage for each entry in the same order; -1 is getIntExtra's default
		// here, so it stands for an absent extra.
		int[] pages = {-1, 1, 2, -1};
		Intent history = null;
		for (int i = 0; i < ids.length; i++) {
			entry.findViewById(ids[i]).performClick();
			Intent next = shadowOf(entry).getNextStartedActivity();
			assertEquals(ChunyuDoctorActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(pages[i], next.getIntExtra("indexpage", -1));
			// Keeps the intent from the second entry, page 1, to build the doctor screen from.
			history = i == 1 ? next : history;
		}
		ChunyuDoctorActivity doctor = Robolectric.buildActivity(ChunyuDoctorActivity.class, history).setup().get();
		// indexpage 1 opens the pager at page 1 with the expert tab checked.
		assertEquals(1, ((ViewPager) doctor.findViewById(R.id.viewpager)).getCurrentItem());
		RadioGroup tabs = (RadioGroup) doctor.findViewById(R.id.chunyu_radiogroup);
		assertEquals(R.id.chunyu_rb_expert, tabs.getCheckedRadioButtonId());
		// a tab moves the pager back
		tabs.check(R.id.chunyu_rb_consult);
		assertEquals(0, ((ViewPager) doctor.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void reportTabIsEmptyAndPrivilegeOpensTheUpgradePage() throws Exception {
		loginAs("bob");
		Intent intent = new Intent(app(), ChunyuDoctorActivity.class).putExtra("indexpage", 2);
		ChunyuDoctorActivity doctor = Robolectric.buildActivity(ChunyuDoctorActivity.class, intent).setup().get();
		// The pager's page 2 fragment is found by the tag FragmentPagerAdapter gives it.
		Fragment report = doctor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
		// the report list holds no rows: its empty view shows
		ListView list = find(report.getView(), ListView.class);
		// rows() unwraps the pull-to-refresh header adapter, so the count covers the report rows
		// alone.
		assertEquals(0, rows(list).getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		// The report detail screen opens without extras and shows its title.
		DoctorReportDetailActivity detail = Robolectric.buildActivity(DoctorReportDetailActivity.class).setup().get();
		assertEquals("解读报告", ((HeaderView) detail.findViewById(R.id.headview)).headerTextView.getText().toString());

		doctor.findViewById(R.id.tv_chunyu_tequan).performClick();
		Intent upgrade = shadowOf(doctor).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), upgrade.getComponent().getClassName());
		// The upgrade page is asked for with page_type 3.
		assertEquals(3, upgrade.getIntExtra("page_type", 0));
	}
}
