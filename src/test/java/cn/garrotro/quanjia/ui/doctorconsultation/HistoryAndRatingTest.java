/*
 * Exercises the consultation history and rating screens against the test server. The cases cover
 * the history tab's rows and status labels, the my-consultations page filling after a broadcast,
 * and the appraise screen posting stars, two grid choices and text. Questions are created with
 * ask() and moved along with routes().reply and close(). The tests then compare adapter rows and
 * the server's stored question, including its problem_status and assess object. As these tests
 * expect them, status is 2 after a reply, 3 once the conversation was read, 4 when closed and 5
 * when rated.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.mycenter.MyDoctorPageActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the history tab, my consultations, and rating an answer. */
public class HistoryAndRatingTest extends ConsultCase {

	/**
	 * Works for any view containing a TextView with that id: a list row or a window's decor view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}


	@Test
	public void historyTabListsQuestionsAndOpensTheConversation() throws Exception {
		loginAs("amy");
		String first = ask("血糖餐后偏高需要吃药吗");
		ask("晚上睡不着，白天没精神怎么办");
		routes().reply(first, "cd1", "先控制饮食，两周后复查", "", "");
		Intent intent = new Intent(app(), ChunyuDoctorActivity.class).putExtra("indexpage", 1);
		ChunyuDoctorActivity doctor = Robolectric.buildActivity(ChunyuDoctorActivity.class, intent).setup().get();
		// The fragment is looked up by the tag FragmentPagerAdapter gives its pages
		// ("android:switcher:", pager id, ":", position), so this is the second page.
		Fragment history = doctor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		ListView list = find(history.getView(), ListView.class);
		waitFor(() -> rows(list).getCount() == 2);
		// The question asked last is row 0, so the list is newest first.
		View newest = rows(list).getView(0, null, list);
		assertEquals("晚上睡不着，白天没精神怎么办", text(newest, R.id.tv_chunyu_title));
		assertEquals("待处理", text(newest, R.id.tv_problem_status));
		View answered = rows(list).getView(1, null, list);
		assertEquals("新回复", text(answered, R.id.tv_problem_status));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.chunyu_tv_mark).getVisibility());
		assertEquals("内科", text(answered, R.id.chunyu_department_name));
		assertEquals("免费", text(answered, R.id.chunyu_status_mianfei));
		answered.performClick();
		Intent chat = shadowOf(doctor).getNextStartedActivity();
		assertEquals(DoctorQuestionDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(first, chat.getStringExtra("problem_id"));
		// The detail screen is opened with status 2 because the question had a doctor's reply.
		assertEquals(2, chat.getIntExtra("problem_status", 0));
		// reading the conversation marks the reply read; leaving it reloads the list
		ActivityController<DoctorQuestionDetailActivity> read = Robolectric.buildActivity(DoctorQuestionDetailActivity.class, chat).setup();
		waitFor(() -> routes().question(first).get("problem_status").getAsInt() == 3);
		read.pause().stop().destroy();
		waitFor(() -> "已回复".equals(text(rows(list).getView(1, null, list), R.id.tv_problem_status)));
	}

	@Test
	public void myConsultationsShowNothingThenTheNewQuestion() throws Exception {
		loginAs("bob");
		MyDoctorPageActivity my = Robolectric.buildActivity(MyDoctorPageActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.zixun_info);
		// The test waits for the first logged request, the list load, so the empty-state check
		// happens after the empty answer has arrived.
		waitFor(() -> server.log.size() == 1);
		assertEquals(View.VISIBLE, my.findViewById(R.id.no_data_layout).getVisibility());
		String id = ask("体检发现尿酸高，要注意什么");
		// The page is not rebuilt, so this broadcast alone must make it reload; the action value
		// is whatever the app listens for.
		app().sendBroadcast(new Intent("cn.garrotro.quanjia.QUESTION").putExtra("action", 131073));
		// The adapter can still be null before the first data arrives, hence the null checks
		// inside the wait.
		waitFor(() -> list.getAdapter() != null && rows(list) != null && rows(list).getCount() == 1);
		assertEquals(View.GONE, my.findViewById(R.id.no_data_layout).getVisibility());
		rows(list).getView(0, null, list).performClick();
		Intent chat = shadowOf(my).getNextStartedActivity();
		assertEquals(DoctorQuestionDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, chat.getStringExtra("problem_id"));
	}

	@Test
	public void ratingTheAnswerClosesTheQuestion() throws Exception {
		loginAs("cat");
		String id = ask("膝盖爬楼梯时疼，需要检查吗");
		routes().reply(id, "cd1", "建议拍片看看", "", "");
		routes().close(id);
		Intent intent = new Intent(app(), DoctorQuestionDetailActivity.class).putExtra("problem_id", id).putExtra("problem_status", 4);
		DoctorQuestionDetailActivity chat = Robolectric.buildActivity(DoctorQuestionDetailActivity.class, intent).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.lv_question_detail);
		// Three rows for two messages; the extra last row holds the rating link.
		waitFor(() -> rows(messages).getCount() == 3);
		rows(messages).getView(2, null, messages).findViewById(R.id.tv_to_appraise).performClick();
		// Rating is started for a result so the conversation can react when it ends.
		Intent rate = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(id, rate.getStringExtra("problem_id"));

		DoctorAppraiseActivity appraise = Robolectric.buildActivity(DoctorAppraiseActivity.class, rate).setup().get();
		RatingBar stars = (RatingBar) appraise.findViewById(R.id.rb_pingjia);
		stars.setRating(4);
		// The listener is called directly with fromUser true, as a touch would report it;
		// setRating alone reports a change made by code.
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
		assertEquals("满意", text(appraise.getWindow().getDecorView(), R.id.tv_pingjia));
		GridView help = (GridView) appraise.findViewById(R.id.gv_pingjia_bangzhu);
		GridView service = (GridView) appraise.findViewById(R.id.gv_pingjia_fuwu);
		// Grid positions are zero-based, while the stored values are one-based: position 2 is
		// saved as "3" and position 0 as "1".
		help.performItemClick(help.getAdapter().getView(2, null, help), 2, 2);
		service.performItemClick(service.getAdapter().getView(0, null, service), 0, 0);
		((EditText) appraise.findViewById(R.id.et_pingjia)).setText("回复很及时");
		button(appraise, "提交").performClick();
		// Submitting finishes the page only after the server accepts, so the test waits for
		// finishing before reading the result.
		waitFor(appraise::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(appraise).getResultCode());
		JsonObject assess = routes().question(id).getAsJsonObject("assess");
		assertEquals("4", assess.get("star").getAsString());
		assertEquals("3", assess.get("doctor_help").getAsString());
		assertEquals("1", assess.get("doctor_service").getAsString());
		assertEquals("回复很及时", assess.get("content").getAsString());
		assertEquals(5, routes().question(id).get("problem_status").getAsInt());
		// back in the conversation the messages are loaded again
		int before = server.log.size();
		// Delivering RESULT_OK back to the conversation must trigger a new request, and the first
		// one logged after the mark has to be the detail fetch.
		shadowOf(chat).receiveResult(rate, Activity.RESULT_OK, null);
		waitFor(() -> server.log.size() > before);
		assertEquals("v1/consult/question/detail", server.log.get(before).path);
	}

	@Test
	public void ratingNeedsStarsAndADoctorsAnswer() throws Exception {
		loginAs("dan");
		String id = ask("最近老是口干，是糖尿病吗");
		Intent intent = new Intent(app(), DoctorAppraiseActivity.class).putExtra("problem_id", id);
		DoctorAppraiseActivity appraise = Robolectric.buildActivity(DoctorAppraiseActivity.class, intent).setup().get();
		// With no stars set, only the toast appears and the request log size stays the same.
		int before = server.log.size();
		button(appraise, "提交").performClick();
		assertEquals("你还没有进行评价", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.log.size());
		// no doctor has answered yet: the server refuses and the page stays
		RatingBar stars = (RatingBar) appraise.findViewById(R.id.rb_pingjia);
		// Stars are given, but the question has no reply yet, so the server's refusal must keep
		// the page open and store no assess.
		stars.setRating(5);
		button(appraise, "提交").performClick();
		waitFor(() -> "医生尚未回复，暂不能评价".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!appraise.isFinishing());
		assertTrue(!routes().question(id).has("assess"));
	}

	/**
	 * Returns the first view whose text contains the label (FIND_VIEWS_WITH_TEXT matching). If
	 * nothing matches, get(0) throws IndexOutOfBoundsException.
	 */
	private static View button(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
