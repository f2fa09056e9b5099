/*
 * Drives login, password reset by SMS code, the terms page and logout against the ApiServer from
 * ServerTestCase. Its package-level static helpers are reused by EditProfileTest and
 * ThirdPartyTest: open builds an activity through setup, clickToNext waits for the next started
 * activity, signIn creates a session without the login screen, and asked scans the request log.
 * Server account objects change as requests are handled, so their fields are read only after
 * waitFor has seen the app finish the step.
 */
package cn.garrotro.quanjia.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.AccountRoutes;
import server.ApiServer;

/**
 * Password login, forgotten password, terms, third-party sign-in and logout.
 */
public class LoginTest extends ServerTestCase {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and runs the looper until the activity starts the next one. */
	static Intent clickToNext(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// A one-slot array lets the lambda keep the intent it pops: getNextStartedActivity
		// consumes each intent, so a second call would return a later one.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void assertStarts(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** Like loginAs, but hands back the server's account. */
	static ApiServer.Account signIn(ApiServer server, String name) {
		// Registers the account with password secret1, then fills a User with its name, profile id
		// and a server-issued token. Saving it as the app's login needs no login request; the
		// account is returned so callers can read what the server stores.
		ApiServer.Account a = server.register(name, "secret1");
		User user = new User();
		user.setAccount_name(name);
		user.setProfile_id(a.profileId);
		user.setToken(server.login(a));
		AppContext.getAppContext().saveLoginInfo(user);
		return a;
	}

	/** Whether the server was asked for that path (requests of earlier tests may still land). */
	static boolean asked(ApiServer server, String path) {
		// The log is appended by request handling, so it is read under the server's lock; the
		// first exact path match returns true.
		synchronized (server) {
			for (ApiServer.Req r : server.log) {
				if (r.path.equals(path)) {
					return true;
				}
			}
		}
		return false;
	}

	static String code(ApiServer server, String key) {
		// Reads the verification code the account module stored under the key, or null before one
		// is issued, which is why the reset waits on it.
		return server.module(AccountRoutes.class).codes.get(key);
	}

	@Test
	public void passwordLoginFromHomeSavesUserBroadcastsAndReturnsOk() throws Exception {
		ApiServer.Account alice = server.register("alice", "secret1");
		// With nobody logged in, AppMain's set view leads to UserLogin.
		Intent toLogin = clickToNext(open(AppMain.class, new Intent()), R.id.set);
		assertStarts(UserLogin.class, toLogin);

		UserLogin login = open(UserLogin.class, toLogin);
		type(login, R.id.et_login_username, "alice");
		type(login, R.id.et_login_password, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Login completes asynchronously; the screen finishing marks it done.
		waitFor(login::isFinishing);

		assertEquals(alice.token, app().getLoginInfo().getToken());
		assertEquals(alice.profileId, app().getLoginInfo().getProfile_id());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The newest broadcast must carry action 131075; the value is compared as it stands.
		assertEquals(131075, sent.get(sent.size() - 1).getIntExtra("action", 0));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		server.register("alice", "secret1");
		UserLogin login = open(UserLogin.class, new Intent());
		// The username is checked before the password, and neither refusal sends a request, as
		// asked then confirms.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名或手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_username, "alice");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(asked(server, "v1/user/login"));

		type(login, R.id.et_login_password, "wrong11");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());
		// After a wrong password the app stays logged out and the login screen stays open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordResetsWithSmsCodeAndNewPasswordLogsIn() throws Exception {
		ApiServer.Account bob = server.register("bob", "oldpass1");
		// A mobile number is added so that both the reset and the later login by number can find
		// the account.
		bob.info.addProperty("mobile", "13800000001");
		ForgotPassword forgot = open(ForgotPassword.class, clickToNext(open(UserLogin.class, new Intent()), R.id.tv_forget_password));
		type(forgot, R.id.et_forgot_mobile, "13800000001");
		forgot.findViewById(R.id.btn_forgot_getcode).performClick();
		waitFor(() -> code(server, "2/13800000001") != null);
		type(forgot, R.id.et_forgot_code, code(server, "2/13800000001"));
		forgot.findViewById(R.id.btn_forgot_next).performClick();
		type(forgot, R.id.et_new_password, "newpass1");
		type(forgot, R.id.et_new_password_again, "newpass1");
		forgot.findViewById(R.id.btn_new_password_ok).performClick();
		waitFor(forgot::isFinishing);
		// The reset replaced the password on the server, and login by mobile with the new one then
		// succeeds.
		assertEquals("newpass1", bob.password);

		UserLogin login = open(UserLogin.class, new Intent());
		type(login, R.id.et_login_username, "13800000001");
		type(login, R.id.et_login_password, "newpass1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(bob.token, app().getLoginInfo().getToken());
	}

	@Test
	public void forgotPasswordRefusesUnknownMobileWrongCodeAndMismatch() throws Exception {
		server.register("bob", "oldpass1").info.addProperty("mobile", "13800000001");
		ForgotPassword forgot = open(ForgotPassword.class, new Intent());
		type(forgot, R.id.et_forgot_mobile, "13900000009");
		forgot.findViewById(R.id.btn_forgot_getcode).performClick();
		// The server refuses to issue a code for a number no account has.
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		type(forgot, R.id.et_forgot_mobile, "13800000001");
		// The wrong code is not checked at this step: the mismatch is refused locally first, and
		// only then does the server reject the code.
		type(forgot, R.id.et_forgot_code, "000000");
		forgot.findViewById(R.id.btn_forgot_next).performClick();
		type(forgot, R.id.et_new_password, "newpass1");
		type(forgot, R.id.et_new_password_again, "newpass2");
		forgot.findViewById(R.id.btn_new_password_ok).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.et_new_password_again, "newpass1");
		forgot.findViewById(R.id.btn_new_password_ok).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void termsShowTheTermsText() throws Exception {
		Clause clause = open(Clause.class, clickToNext(open(UserRegisterMobileActivity.class, new Intent()),
				R.id.tv_register_mobile_tiaokuan));
		// The terms link shows the terms string resource unchanged.
		assertEquals(clause.getString(R.string.app_termOfServiceContent),
				((TextView) clause.findViewById(R.id.tv_clause)).getText().toString());
	}

	@Test
	public void logoutFromSettingsEndsTheSessionOnBothSides() throws Exception {
		ApiServer.Account carol = signIn(server, "carol");
		// Unlike SettingsTest, Settings is opened without the "0010" extra.
		Settings settings = open(Settings.class, new Intent());
		settings.findViewById(R.id.btn_setting_exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !app().isLogin());
		// The server has cleared the session token.
		assertNull(carol.token);
		// The first recorded broadcast must be the logout's 131076, so nothing earlier in this
		// test may broadcast.
		assertEquals(131076, shadowOf(app()).getBroadcastIntents().get(0).getIntExtra("action", 0));
	}
}
