/*
 * Drives the Settings screen and the screens it leads to: each row starts its activity, the
 * message dialog writes SettingsMsg preferences, and the clean row empties the cache directory.
 * The About screen checks for updates against the upgrade reply held by the server's HomeRoutes
 * module, and feedback posts to v1/feedback. Logout needs a session from loginAs first, then a
 * confirm in its dialog, then a wait, because the server call and its results arrive off the test
 * thread. Reads of server.log are made under the server's lock because requests are appended to it
 * as they are handled.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.AboutMiaoActivity;
import cn.garrotro.quanjia.ui.FeedBackActivity;
import cn.garrotro.quanjia.ui.PartnerActivity;
import cn.garrotro.quanjia.ui.Settings;
import cn.garrotro.quanjia.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import server.ApiServer;
import server.HomeRoutes;

/** Job 9: the settings tab, its message switches, cache, logout, about, feedback and partners. */
public class SettingsTest extends HomeCase {

	private static Settings launch() {
		// Every test here that uses this helper starts Settings with the boolean extra "0010" set
		// to false.
		return Robolectric.buildActivity(Settings.class, new Intent().putExtra("0010", false)).setup().get();
	}

	@Test
	public void entriesOpenTheirScreensAndKeepMessageSwitches() throws Exception {
		Settings settings = launch();
		// With nobody logged in the exit button is hidden; the logout test shows it visible once
		// loginAs has run.
		assertEquals(View.GONE, settings.findViewById(R.id.btn_setting_exit).getVisibility());
		settings.findViewById(R.id.rl_setting_feedback).performClick();
		assertEquals(FeedBackActivity.class.getName(), started(settings));
		settings.findViewById(R.id.rl_setting_about).performClick();
		assertEquals(AboutMiaoActivity.class.getName(), started(settings));
		settings.findViewById(R.id.rl_setting_recommend).performClick();
		assertEquals(PartnerActivity.class.getName(), started(settings));
		// The partner list is checked in its own PartnerActivity, whose grid adapter is expected
		// to hold eight entries.
		GridView partners = (GridView) Robolectric.buildActivity(PartnerActivity.class).setup().get().findViewById(R.id.gv);
		assertEquals(8, partners.getAdapter().getCount());

		settings.findViewById(R.id.rl_setting_msg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.cb_msg_night).performClick();
		// The read defaults to true, so a false result proves that the click wrote the switch off
		// rather than leaving it unset.
		assertFalse(app().getSharedPreferences("SettingsMsg", 0).getBoolean("night", true));

		// createNewFile must succeed, which proves the file was absent before, so its later
		// absence shows the clean row deleted it.
		File cached = new File(app().getCacheDir(), "img.cache");
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.rl_setting_clean).performClick();
		assertFalse(cached.exists());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		loginAs("amy");
		Settings settings = launch();
		View exit = settings.findViewById(R.id.btn_setting_exit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout finishes asynchronously, so waitFor polls until the app reports no login.
		waitFor(() -> !app().isLogin());
		synchronized (server) {
			// The last logged request must be the logout, and by then the server account holds no
			// token.
			ApiServer.Req logout = server.log.get(server.log.size() - 1);
			assertEquals("v1/user/loginout", logout.path);
			assertNull(logout.account.token);
		}
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, exit.getVisibility());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The newest broadcast carries action 131076 on Constant.ACTION_USER; the value is
		// compared as it stands.
		assertEquals(131076, sent.get(sent.size() - 1).getIntExtra("action", 0));
		assertEquals(Constant.ACTION_USER, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdates() throws Exception {
		AboutMiaoActivity about = Robolectric.buildActivity(AboutMiaoActivity.class).setup().get();
		assertEquals("版本：3.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals("miaomore-guanfang-1", ((TextView) about.findViewById(R.id.tv_about_channel)).getText().toString());
		about.findViewById(R.id.about_update).performClick();
		// With the server's default upgrade reply the check ends in the already-latest toast.
		waitFor(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));

		// Raising version_code to 6000 and version to 3.1 in the stored reply makes the next check
		// show a cancelable update dialog titled with 3.1.
		server.module(HomeRoutes.class).upgrade.addProperty("version_code", 6000);
		server.module(HomeRoutes.class).upgrade.addProperty("version", "3.1");
		about.findViewById(R.id.about_update).performClick();
		waitFor(() -> "软件版本更新 3.1".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Publishing with empty content is refused with a toast before any request is sent.
		feedback.findViewById(R.id.feedback_publish).performClick();
		assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_content)).setText("血压图表很清楚");
		feedback.findViewById(R.id.feedback_publish).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// The server keeps each feedback text it receives, and exactly one v1/feedback request
		// must have arrived.
		assertEquals("[血压图表很清楚]", server.module(HomeRoutes.class).feedback.toString());
		assertEquals(1, requests("v1/feedback"));
	}
}
