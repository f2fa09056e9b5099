/*
 * Drives the health assessment screen against the test server. Answers saved through the report
 * endpoint decide the overall risk, the per-disease rows, the completion percentage and which
 * guidance tiles show. Tiles and rows start WebUrlActivity with an "http" extra built from HOST, a
 * page path and the token and profile_id query. loaded() builds that screen to see what it really
 * loads, including a bundled help page and an error page when offline. The second case also reads
 * the host's JSON pages directly and checks that resuming reloads the figures.
 */
package cn.garrotro.quanjia.ui.healthassessment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 5: the health assessment from its host, its tiles and rows, the local and offline pages. */
public class HealthAssessmentTest extends ServerTestCase {

	private static final String HOST = "http://health-api.example/v1/assessment/";

	/** Answers one questionnaire of my center through its endpoint (v1/report/save). */
	private static void answer(User user, int subId, int value) throws Exception {
		// report_id is fixed at 1, and subId and value pick the questionnaire and answer. The
		// stream is opened and closed only to send the request; the body is ignored.
		new URL(URLs.URL_API_HOST + "v1/report/save?token=" + user.getToken() + "&profile_id=" + user.getProfile_id()
				+ "&report_id=1&sub_id=" + subId + "&value=" + value).openStream().close();
	}

	private static ActivityController<HealthassessmentActivity> open() throws Exception {
		ActivityController<HealthassessmentActivity> c = Robolectric.buildActivity(HealthassessmentActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.health_listview);
		// Waits until the adapter holds more than two entries, that is, data rows beyond the
		// header have arrived.
		waitFor(() -> list.getAdapter().getCount() > 2);
		return c;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The row at a list position (header 0): disease, risk and time texts. */
	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Produces strings such as a disease name, its trimmed risk label and whether the time
		// view is visible, joined by "|".
		return text(v, R.id.disease) + "|" + text(v, R.id.risk).trim() + "|" + (v.findViewById(R.id.time).getVisibility() == View.VISIBLE);
	}

	/** A page of the assessment host, as the server answers it. */
	private static JsonObject page(String path) throws Exception {
		try (InputStream in = new URL(HOST + path).openStream()) {
			return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		}
	}

	/** The URL a WebUrlActivity started with this intent loads. */
	private static String loaded(Intent intent) {
		WebUrlActivity page = Robolectric.buildActivity(WebUrlActivity.class, intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void assessmentShowsRisksFromTheAnswersAndOpensItsPages() throws Exception {
		User user = loginAs("amy");
		// Two answers give 40%. With one answer giving 20% and four missing in the second case,
		// there are five questionnaires at 20% each.
		answer(user, 2, 2);
		answer(user, 1, 1);
		HealthassessmentActivity a = open().get();
		assertEquals("风险较高", text(a, R.id.risk).trim());
		ListView list = (ListView) a.findViewById(R.id.health_listview);
		assertEquals("高血压|风险较高|true", row(list, 1));
		assertEquals("糖尿病|未做评估|false", row(list, 2));
		assertEquals("问卷完成度|40%|false", row(list, 5));
		assertEquals("40%", text(a, R.id.wanchengdu_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.fenxiangguanli).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.yundongzhidao).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shanshizhidao).getVisibility());

		// The same token and profile_id query ends every page URL the screen builds.
		String q = "?token=" + user.getToken() + "&profile_id=" + user.getProfile_id();
		a.findViewById(R.id.fenxiangguanli).performClick();
		Intent risk = shadowOf(a).getNextStartedActivity();
		assertEquals("风险管理", risk.getStringExtra("disease"));
		assertEquals(HOST + "risk" + q, loaded(risk));
		a.findViewById(R.id.yundongzhidao).performClick();
		assertEquals(HOST + "sport" + q, shadowOf(a).getNextStartedActivity().getStringExtra("http"));
		// An assessed row (1) opens its result page. An unassessed row (2) opens its questionnaire
		// under question/. The completion row (5) opens the progress page. Each page is tagged
		// with disease_id where it has one.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals("高血压评估", result.getStringExtra("disease"));
		assertEquals(HOST + "result" + q + "&disease_id=1", result.getStringExtra("http"));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertEquals(HOST + "question/" + q + "&disease_id=2", shadowOf(a).getNextStartedActivity().getStringExtra("http"));
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 0);
		assertEquals(HOST + "progress" + q, shadowOf(a).getNextStartedActivity().getStringExtra("http"));

		a.moreClickListener();
		String help = loaded(shadowOf(a).getNextStartedActivity());
		assertEquals("file:///android_asset/healthment/healthshow.html?tips=&status=1", help);
		// Opening the asset shows the file really exists in the app's assets; a missing file
		// throws.
		app().getAssets().open("healthment/healthshow.html").close();
		// With no active network, the same risk intent must load the bundled error page instead of
		// the host.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/err.html", loaded(risk));
		app().getAssets().open("err.html").close();
	}

	@Test
	public void tilesFollowTheirOwnQuestionnairesAndTheirPagesSeen() throws Exception {
		User user = loginAs("amy");
		ActivityController<HealthassessmentActivity> c = Robolectric.buildActivity(HealthassessmentActivity.class).setup();
		HealthassessmentActivity a = c.get();
		// With no answers saved, the screen shows 0%, no risk and none of the three tiles.
		waitFor(() -> "0%".equals(text(a, R.id.wanchengdu_text)));
		assertEquals("未做评估", text(a, R.id.risk));
		assertEquals(View.GONE, a.findViewById(R.id.fenxiangguanli).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.yundongzhidao).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shanshizhidao).getVisibility());

		// the weight answer drives the diet tile only; a page shown clears its tile's "new" mark
		answer(user, 5, 1);
		String q = "?token=" + user.getToken() + "&profile_id=" + user.getProfile_id();
		// The food page reading answer 1 shows that the server stored the weight answer before the
		// screen reloads.
		assertEquals(1, page("food" + q).getAsJsonObject("data").get("answer").getAsInt());
		// Pause then resume on the same activity must refetch; the screen is not rebuilt.
		c.pause().resume();
		waitFor(() -> "20%".equals(text(a, R.id.wanchengdu_text)));
		assertEquals("风险一般", text(a, R.id.risk).trim());
		assertEquals(View.GONE, a.findViewById(R.id.yundongzhidao).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.shanshizhidao).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shanshizhidao_new).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fenxiangguanli_new).getVisibility());

		// the pages: a disease's result and questionnaire, the missing answers, unknown diseases
		assertEquals(1, page("result" + q + "&disease_id=4").getAsJsonObject("data").get("risk").getAsInt());
		JsonObject question = page("question/" + q + "&disease_id=1").getAsJsonObject("data");
		assertEquals("血压问卷", question.get("question").getAsString());
		assertEquals(false, question.get("answered").getAsBoolean());
		// Four missing: five questionnaires minus the one answered.
		assertEquals(4, page("progress" + q).getAsJsonObject("data").getAsJsonArray("missing").size());
		// Unknown diseases and the sport page, unavailable with only the weight answer, report 404
		// in the JSON status field, so page() still returns a body.
		assertEquals(404, page("result" + q + "&disease_id=9").get("status").getAsInt());
		assertEquals(404, page("sport" + q).get("status").getAsInt());
	}
}
