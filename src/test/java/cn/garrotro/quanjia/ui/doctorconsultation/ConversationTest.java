/*
 * Drives the question-detail chat screen against the test server through three cases: showing a
 * doctor's text and picture replies and sending text, uploading a picture and a recording and
 * playing the sound back, and refusing empty text, short recordings and messages on a closed
 * question. Each case logs in, asks a question, seeds replies or a close through routes(), and
 * opens the screen with open(). It then checks the rendered rows of lv_question_detail against the
 * messages array the server stores for that question. Sound is written by the test itself, because
 * Robolectric's recorder produces no audio.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the conversation of one question. */
public class ConversationTest extends ConsultCase {

	/**
	 * The caller passes the number of messages stored for the question, and the method waits for
	 * one more row than that. For example, the question plus two replies gives rows 3 and a wait
	 * for 4 rows. In the closed case that extra last row is the one carrying the rating link. The
	 * id and status go in as the extras the screen reads.
	 */
	private DoctorQuestionDetailActivity open(String id, int status, int rows) throws Exception {
		Intent intent = new Intent(app(), DoctorQuestionDetailActivity.class).putExtra("problem_id", id).putExtra("problem_status", status);
		DoctorQuestionDetailActivity chat = Robolectric.buildActivity(DoctorQuestionDetailActivity.class, intent).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.lv_question_detail);
		waitFor(() -> rows(list).getCount() == rows + 1);
		return chat;
	}

	/**
	 * Asks the adapter directly with a null convertView, so each call inflates a new row rather
	 * than returning the view the list is showing.
	 */
	private static View row(Activity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.lv_question_detail);
		return rows(list).getView(position, null, list);
	}

	/**
	 * Reads what the server actually stored, independent of what the screen displays, so sends are
	 * checked at their destination.
	 */
	private JsonArray messages(String id) {
		return routes().question(id).getAsJsonArray("messages");
	}

	/** Presses and holds the talk bar; Robolectric's recorder writes nothing, so the test lays the sound down. */
	private static File record(DoctorQuestionDetailActivity chat, int size) throws Exception {
		// The record button is clicked and pending main-looper work runs before the talk bar gets
		// its press, so the bar is ready for the touch.
		chat.findViewById(R.id.ib_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View talk = chat.findViewById(R.id.textView2);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The path is read from mFileName only after ACTION_DOWN. The bytes written before
		// ACTION_UP set the recording's size: 3000 is rejected and 8000 is sent in the cases
		// below.
		File sound = new File((String) ReflectionHelpers.getField(chat, "mFileName"));
		FileOutputStream out = new FileOutputStream(sound);
		out.write(new byte[size]);
		out.close();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		return sound;
	}

	private static boolean hasPicture(TextView v) {
		// True only when the text is a Spanned holding at least one ImageSpan, which is how a
		// picture bubble is told apart from plain text.
		return v.getText() instanceof Spanned && ((Spanned) v.getText()).getSpans(0, v.length(), ImageSpan.class).length > 0;
	}

	@Test
	public void doctorsRepliesShowAndTextIsSent() throws Exception {
		loginAs("amy");
		String id = ask("头痛两天了，吃什么药比较好");
		routes().reply(id, "cd1", "多休息，可以先服用布洛芬", "", "");
		// The stored upload URL with a name query appended is the image reference; the viewer
		// intent is later expected to carry exactly this string.
		String pic = server.storeUpload(bytes(picture("x.png"))) + "?name=file.jpg";
		routes().reply(id, "cd1", "", pic, "");
		// Status 2 and three messages: the question plus the text and picture replies.
		DoctorQuestionDetailActivity chat = open(id, 2, 3);
		assertEquals("头痛两天了，吃什么药比较好", ((TextView) row(chat, 0).findViewById(R.id.tv_content_self)).getText().toString());
		View answer = row(chat, 1);
		assertEquals("陈明\n主治医师", ((TextView) answer.findViewById(R.id.tv_name_doctor)).getText().toString());
		assertEquals("多休息，可以先服用布洛芬", ((TextView) answer.findViewById(R.id.tv_content_doctor)).getText().toString());
		// the doctor's picture message renders, and the avatar is the doctor's, not the picture
		View picture = row(chat, 2);
		TextView bubble = (TextView) picture.findViewById(R.id.tv_content_doctor);
		// The picture arrives asynchronously, so the test waits for the span before touching the
		// bubble.
		waitFor(() -> hasPicture(bubble));
		ImageView avatar = (ImageView) picture.findViewById(R.id.iv_touxiang_doctor);
		assertEquals(R.drawable.doctor_pic, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		bubble.performClick();
		Intent shower = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
		assertEquals(pic, shower.getStringArrayListExtra("images").get(0));
		// The avatar click must carry the replying doctor's id. The profile screen is then built
		// from that same intent to show the doctor's details fetched from the server.
		avatar.performClick();
		Intent doctor = shadowOf(chat).getNextStartedActivity();
		assertEquals("cd1", doctor.getStringExtra("doctor_id"));
		ChunyuDoctorRenzheng info = Robolectric.buildActivity(ChunyuDoctorRenzheng.class, doctor).setup().get();
		waitFor(() -> "陈明".contentEquals(((TextView) info.findViewById(R.id.tv_name)).getText()));
		assertEquals("北京第一人民医院", ((TextView) info.findViewById(R.id.tv_yiyuan)).getText().toString());

		((EditText) chat.findViewById(R.id.et_msg)).setText("谢谢医生，需要吃几天？");
		chat.findViewById(R.id.btn_send).performClick();
		// Five rows means four messages plus the extra row. The assertions that follow require the
		// server to move the status back to 1 after the patient's message, and the input field to
		// be cleared.
		waitFor(() -> rows((ListView) chat.findViewById(R.id.lv_question_detail)).getCount() == 5);
		assertEquals("谢谢医生，需要吃几天？", messages(id).get(3).getAsJsonObject().get("content").getAsString());
		assertEquals(1, routes().question(id).get("problem_status").getAsInt());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());
	}

	@Test
	public void pictureAndRecordingAreUploadedThenSentAndPlayed() throws Exception {
		loginAs("bob");
		String id = ask("孩子咳嗽一周了，需要拍片吗");
		DoctorQuestionDetailActivity chat = open(id, 1, 1);
		chat.findViewById(R.id.ib_camera).performClick();
		// The first dialog item leads to a picker started for a result. Feeding back a file URI
		// makes the screen upload it, and the fetched bytes must match the photo exactly.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
		File photo = picture("DCIM/throat.png");
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> messages(id).size() == 2);
		assertArrayEquals(bytes(photo), fetch(messages(id).get(1).getAsJsonObject().get("image_url").getAsString()));

		// The recording is deleted in finally, so a timed-out wait still leaves no file behind.
		File sound = record(chat, 8000);
		try {
			waitFor(() -> messages(id).size() == 3);
		} finally {
			sound.delete();
		}
		String audio = messages(id).get(2).getAsJsonObject().get("audio_url").getAsString();
		assertEquals(8000, fetch(audio).length);
		ListView list = (ListView) chat.findViewById(R.id.lv_question_detail);
		waitFor(() -> rows(list).getCount() == 4);
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; here that is a 3000 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Row 2 is the recording: the question at 0 and the picture at 1 come before it.
		row(chat, 2).findViewById(R.id.tv_content_self).performClick();
		assertEquals("正在播放", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyTextShortRecordingAndClosedQuestions() throws Exception {
		loginAs("cat");
		String id = ask("胃疼吃完饭就疼，是什么原因");
		DoctorQuestionDetailActivity chat = open(id, 1, 1);
		((EditText) chat.findViewById(R.id.et_msg)).setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
		// a recording under 7000 bytes is not sent
		record(chat, 3000).delete();
		assertEquals("录音太短啦，重新录一次吧", ShadowToast.getTextOfLatestToast());
		// The short recording left the server with the question alone.
		assertEquals(1, messages(id).size());

		// a closed question: the input gives way to the closed bar, the rating link shows,
		// and the server refuses further messages
		routes().reply(id, "cd2", "建议做胃镜检查", "", "");
		routes().close(id);
		// A second screen is opened with status 4 after the server closed the question; its two
		// messages are the question and the doctor's reply.
		DoctorQuestionDetailActivity closed = open(id, 4, 2);
		row(closed, 1);
		assertEquals(View.GONE, closed.findViewById(R.id.ly_shuru).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.ly_guanbi).getVisibility());
		assertEquals(View.VISIBLE, row(closed, 2).findViewById(R.id.tv_to_appraise).getVisibility());
		((EditText) chat.findViewById(R.id.et_msg)).setText("还是疼");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "问题已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(chat.findViewById(R.id.btn_send).isClickable());
		assertEquals(2, messages(id).size());
	}
}
