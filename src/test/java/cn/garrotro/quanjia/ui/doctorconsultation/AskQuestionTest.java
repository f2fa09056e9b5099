/*
 * Exercises the question form of the doctor screen. Each test logs a user in, waits for the
 * allowance tips to load, fills in content and age, submits, and then reads what the test server
 * stored for the question. Photos are supplied by replaying the gallery chooser's result with a
 * file URI. The cases cover a full submission with department, sex and photo, the local form
 * checks, the monthly limit enforced by the server, a network failure and a non-image file.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: asking a question on the consult page of the doctor screen. */
public class AskQuestionTest extends ConsultCase {

	private ChunyuDoctorActivity open() throws Exception {
		ChunyuDoctorActivity doctor = Robolectric.buildActivity(ChunyuDoctorActivity.class).setup().get();
		TextView tips = (TextView) doctor.findViewById(R.id.chun_tv_status);
		// Returns only once the tips have text, so each test starts after the allowance request
		// has answered.
		waitFor(() -> tips.getText().length() > 0);
		return doctor;
	}

	private static void fill(Activity a, String content, String age) {
		((EditText) a.findViewById(R.id.chun_et_content)).setText(content);
		((EditText) a.findViewById(R.id.chun_et_age)).setText(age);
	}

	/** Picks the file through the photo dialog's gallery button. */
	private static void pick(Activity doctor, File file) {
		doctor.findViewById(R.id.chun_rl_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_gallery).performClick();
		// The chooser never runs: its pending for-result intent is answered with RESULT_OK and an
		// intent whose data is the file's URI, as a gallery would.
		Intent chooser = shadowOf(doctor).getNextStartedActivityForResult().intent;
		shadowOf(doctor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void askWithDepartmentAndPhotoOpensTheConversation() throws Exception {
		loginAs("amy");
		ChunyuDoctorActivity doctor = open();
		TextView tips = (TextView) doctor.findViewById(R.id.chun_tv_status);
		assertEquals("免费会员本月还可提问3次，升级会员不限次数", tips.getText().toString());
		fill(doctor, "最近总是头晕，血压偏高怎么办", "45");
		doctor.findViewById(R.id.chun_rb_female).performClick();
		doctor.findViewById(R.id.chun_rl_department).performClick();
		// Item 1 of the department list is expected to be 儿科, which the stored question must then
		// carry as clinic_name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("儿科", ((TextView) doctor.findViewById(R.id.chun_tv_department)).getText().toString());
		// a photo from the gallery
		File photo = picture("DCIM/head.png");
		pick(doctor, photo);
		assertEquals(View.VISIBLE, doctor.findViewById(R.id.chun_iv_photo).getVisibility());

		doctor.findViewById(R.id.chun_btn_submit).performClick();
		// A cleared content field marks a finished submit, after which the server holds the
		// question.
		waitFor(() -> ((EditText) doctor.findViewById(R.id.chun_et_content)).getText().length() == 0);
		JsonObject q = routes().questions.get(0);
		assertEquals("最近总是头晕，血压偏高怎么办", q.get("title").getAsString());
		assertEquals(45, q.get("age").getAsInt());
		// Tapping the female button earlier is what yields sex "2".
		assertEquals("2", q.get("sex").getAsString());
		assertEquals("儿科", q.get("clinic_name").getAsString());
		// The stored image is a URL; fetching it and comparing its bytes with the picked file
		// shows that the upload was the photo itself.
		assertArrayEquals(bytes(photo), fetch(q.get("image").getAsString()));
		Intent chat = shadowOf(doctor).getNextStartedActivity();
		assertEquals(DoctorQuestionDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(q.get("problem_id").getAsString(), chat.getStringExtra("problem_id"));
		// the form is reset and the tips are asked for again
		assertEquals(View.GONE, doctor.findViewById(R.id.chun_iv_photo).getVisibility());
		// The count drops from 3 to 2 because the tips are requested again after the question is
		// accepted.
		waitFor(() -> tips.getText().toString().contains("还可提问2次"));
		// the tips lead to the member upgrade page
		tips.performClick();
		Intent upgrade = shadowOf(doctor).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(3, upgrade.getIntExtra("page_type", 0));
	}

	@Test
	public void formChecksAndTheMonthlyAllowance() throws Exception {
		loginAs("bob");
		ChunyuDoctorActivity doctor = open();
		View submit = doctor.findViewById(R.id.chun_btn_submit);
		fill(doctor, " 头疼怎么办  ", "30");
		// The content is under ten characters, so the form refuses it before any request is made.
		submit.performClick();
		assertEquals("问题描述不能少于10个字", ShadowToast.getTextOfLatestToast());
		fill(doctor, "头疼三天了还发烧，要去医院吗", "");
		submit.performClick();
		assertEquals("请输入年龄", ShadowToast.getTextOfLatestToast());
		fill(doctor, "头疼三天了还发烧，要去医院吗", "121");
		submit.performClick();
		assertEquals("请输入正确年龄值", ShadowToast.getTextOfLatestToast());
		// None of the three rejected forms reached the server.
		assertTrue(routes().questions.isEmpty());

		// the month's free questions used up: the server refuses and its message shows
		for (int i = 0; i < 3; i++) {
			ask("第" + i + "个问题：咳嗽一直不好怎么办");
		}
		// Three questions sent through ask use up the allowance of three, so this fourth submit
		// reaches the server and is refused with the server's message, leaving the stored count at
		// 3.
		fill(doctor, "头疼三天了还发烧，要去医院吗", "30");
		submit.performClick();
		waitFor(() -> "本月免费提问次数已用完，升级会员可继续提问".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, routes().questions.size());
		// a submit that the network fails says so
		cutNetwork();
		submit.performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFileThatIsNoPictureLeavesThePicturePickedBefore() throws Exception {
		loginAs("cal");
		ChunyuDoctorActivity doctor = open();
		File photo = picture("DCIM/head.png");
		pick(doctor, photo);
		File notes = new File(photo.getParentFile(), "notes.txt");
		java.nio.file.Files.write(notes.toPath(), "血压记录".getBytes("UTF-8"));
		// A text file is refused with a toast and must not replace the photo already picked, so
		// the later submit still uploads head.png's bytes.
		pick(doctor, notes);
		assertEquals("请选择图片文件", ShadowToast.getTextOfLatestToast());
		fill(doctor, "最近总是头晕，血压偏高怎么办", "45");
		doctor.findViewById(R.id.chun_btn_submit).performClick();
		waitFor(() -> !routes().questions.isEmpty());
		assertArrayEquals(bytes(photo), fetch(routes().questions.get(0).get("image").getAsString()));
	}
}
