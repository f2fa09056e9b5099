/*
 * Robolectric tests that drive the registration screens by typing into fields and clicking
 * buttons, then check toasts, started intents, the in-process server's account data and the app's
 * login info. Input checks are expected to reject bad forms before any request goes out, which
 * `asked(server, path)` confirms. Answers from the server arrive asynchronously, so steps that
 * depend on them poll with `waitFor`. Name registration and mobile registration both lead to the
 * profile form, and saving that form leads to mobile binding.
 */
package cn.garrotro.quanjia.ui.login;

import static cn.garrotro.quanjia.ui.login.LoginTest.asked;
import static cn.garrotro.quanjia.ui.login.LoginTest.assertStarts;
import static cn.garrotro.quanjia.ui.login.LoginTest.clickToNext;
import static cn.garrotro.quanjia.ui.login.LoginTest.code;
import static cn.garrotro.quanjia.ui.login.LoginTest.open;
import static cn.garrotro.quanjia.ui.login.LoginTest.signIn;
import static cn.garrotro.quanjia.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.Button;
import android.widget.CheckBox;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.NormalRegistRequestHelper;
import cn.garrotro.quanjia.ui.HomePage;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import server.ApiServer;

/**
 * Registration by mobile and by account name, completing the profile and binding a mobile.
 */
public class RegisterTest extends ServerTestCase {

	/**
	 * Opens a new registration activity on each call, so each check in the validation test starts
	 * from a form whose code field is empty and whose terms box is unchecked.
	 */
	private UserRegisterMobileActivity mobileForm(String mobile, String password) {
		UserRegisterMobileActivity reg = open(UserRegisterMobileActivity.class, new Intent());
		type(reg, R.id.et_register_username, mobile);
		type(reg, R.id.et_register_password, password);
		return reg;
	}

	/**
	 * Enters through the login screen's mobile-register link, so the intent built by the login
	 * screen is the one that opens this form.
	 */
	@Test
	public void registerByMobileWithSmsCodeOpensProfileLoggedIn() throws Exception {
		UserRegisterMobileActivity reg = open(UserRegisterMobileActivity.class,
				clickToNext(open(UserLogin.class, new Intent()), R.id.tv_register_mobile));
		type(reg, R.id.et_register_username, "13800000002");
		Button getCode = (Button) reg.findViewById(R.id.user_getmsg_button);
		getCode.performClick();
		// The label ending with that suffix shows that the countdown has started; the button stays
		// unclickable while it runs.
		waitFor(() -> getCode.getText().toString().endsWith("秒"));
		assertFalse(getCode.isClickable());

		type(reg, R.id.et_register_password, "secret1");
		// Reads the code back from the server under the key it used for this mobile, so the form
		// sends exactly the code the server expects.
		type(reg, R.id.et_register_yzm, code(server, "1/13800000002"));
		((CheckBox) reg.findViewById(R.id.cb_register_tiaokuan)).setChecked(true);
		Intent next = clickToNext(reg, R.id.user_register_button);

		assertStarts(PerfectUserInfo.class, next);
		assertEquals("mobileregister", next.getStringExtra("type"));
		assertEquals("13800000002", next.getStringExtra("user_name"));
		// The app is logged in before the profile form opens, so registration alone creates the
		// session.
		assertEquals("13800000002", app().getLoginInfo().getMobile());
		assertTrue(app().isLogin());
	}

	@Test
	public void mobileRegistrationChecksInputAndCode() throws Exception {
		// The cases run in order: 7 digits, then 11 non-digits, then a 5-character password, then
		// an empty code, then a code with the terms unchecked; each one stops at its own toast.
		UserRegisterMobileActivity reg = mobileForm("1380000", "secret1");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		reg = mobileForm("abcdefghijk", "secret1");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		reg = mobileForm("13800000002", "12345");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("密码长度至少为6", ShadowToast.getTextOfLatestToast());
		reg = mobileForm("13800000002", "secret1");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_yzm, "123456");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("必须同意《全嘉健康服务条款》", ShadowToast.getTextOfLatestToast());
		// None of the rejected forms reached the mobile registration endpoint.
		assertFalse(asked(server, "v1/user/mobilereg"));

		((CheckBox) reg.findViewById(R.id.cb_register_tiaokuan)).setChecked(true);
		// The count is taken before the click, so the wait ends only when the server's answer
		// produces a new toast.
		int shown = ShadowToast.shownToastCount();
		reg.findViewById(R.id.user_register_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The server never issued "123456", so it refuses the code and no login happens.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());

		// Gives a second account this mobile, so a code request for the same number is refused as
		// already registered.
		server.register("dave", "secret1").info.addProperty("mobile", "13800000003");
		type(reg, R.id.et_register_username, "13800000003");
		reg.findViewById(R.id.user_getmsg_button).performClick();
		waitFor(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerByNameOpensProfileWithTheAccount() throws Exception {
		UserRegisterNormalActivity reg = open(UserRegisterNormalActivity.class,
				clickToNext(open(UserLogin.class, new Intent()), R.id.tv_register_normal));
		type(reg, R.id.et_register_username, "erin_01");
		type(reg, R.id.et_register_password, "secret1");
		Intent next = clickToNext(reg, R.id.user_register_button);

		assertStarts(PerfectUserInfo.class, next);
		assertEquals("register", next.getStringExtra("type"));
		assertEquals("erin_01", next.getStringExtra("user_name"));
		assertEquals("erin_01", app().getLoginInfo().getAccount_name());
		// The profile form receives the profile id as a string extra, built by concatenating it
		// with an empty string.
		assertEquals(app().getLoginInfo().getProfile_id() + "", next.getStringExtra("userid"));
	}

	@Test
	public void nameRegistrationChecksNameAndPasswordAndRefusesATakenName() throws Exception {
		// The name is registered first, so the final, valid attempt collides with it on the
		// server.
		server.register("frank", "secret1");
		UserRegisterNormalActivity reg = open(UserRegisterNormalActivity.class, new Intent());
		// "abc" is one character short of the minimum of 4, and "fr#nk" fails on the '#'; the
		// 5-character password is one short of 6.
		type(reg, R.id.et_register_username, "abc");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("用户名长度至少为4", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_username, "fr#nk");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("用户名只支持中英文、数字、下划线及邮箱", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_register_username, "frank");
		type(reg, R.id.et_register_password, "12345");
		reg.findViewById(R.id.user_register_button).performClick();
		assertEquals("密码长度至少为6", ShadowToast.getTextOfLatestToast());
		// All three failures were caught locally, and none reached the name registration endpoint.
		assertFalse(asked(server, "v1/user/reg"));

		type(reg, R.id.et_register_password, "secret1");
		reg.findViewById(R.id.user_register_button).performClick();
		// Only the valid form reaches the server, which refuses the duplicate name and leaves the
		// app logged out.
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());
	}

	@Test
	public void serverRefusesARegistrationSignedForTheOsVersion() throws Exception {
		// A one-element array lets the anonymous listener hand the message back to the test
		// thread.
		final String[] error = new String[1];
		NormalRegistRequestHelper helper = new NormalRegistRequestHelper(app(), "normal_regist_request");
		helper.setUiDataListener(new DomCallbackListener() {
			public void onDataChanged(String tag, Object data) {
			}

			public void onError(String errorCode, String errorMessage) {
				error[0] = errorMessage;
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account_name", "nora");
		params.put("password", "secret1");
		params.put("timestamp", "1");
		// Signs the parameters with a DeviceInfoUtil built on the running OS release; the test
		// expects the server to reject this signature.
		params.put("sign", new cn.garrotro.deviceinfo.DeviceInfoUtil(app(), 2, 1, Build.VERSION.RELEASE,
				"miaomore-guanfang-1").getSign(params));
		helper.sendPOSTRequest(URLs.USER_NORMAL_REGIST, params);
		// Polls until the listener's onError has stored a message; onDataChanged is ignored.
		waitFor(() -> error[0] != null);
		assertEquals("签名错误", error[0]);
	}

	/** The profile form of a name registration, filled with the nickname and the second sex. */
	private static PerfectUserInfo profileForm(ApiServer.Account account, String nickname) {
		// Carries the extras a name registration passes on, with the profile id sent as a string.
		Intent intent = new Intent().putExtra("type", "register").putExtra("user_name", account.name)
				.putExtra("token", account.token).putExtra("userid", account.profileId + "").putExtra("password", "secret1");
		PerfectUserInfo perfect = open(PerfectUserInfo.class, intent);
		type(perfect, R.id.et_perfect_nick, nickname);
		perfect.findViewById(R.id.tv_perfect_sex).performClick();
		// Picks the item at index 1 of the sex dialog, which the save test later finds stored as
		// sex 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return perfect;
	}

	@Test
	public void completingTheProfileStoresItAndGoesOnToBindAMobile() throws Exception {
		// Signs in first, so the save request carries this account's token.
		ApiServer.Account gina = signIn(server, "gina");
		PerfectUserInfo perfect = profileForm(gina, "Gina");
		Intent next = clickToNext(perfect, R.id.perfect_save_btn);

		assertStarts(BindingAccount.class, next);
		assertEquals("jump", next.getStringExtra("isjump"));
		JsonObject info = gina.info;
		assertEquals("Gina", info.get("nickname").getAsString());
		assertEquals(2, info.get("sex").getAsInt());
		// The test sets no birth date, height or weight, so these values are whatever the form
		// sends when they are left untouched.
		assertEquals("1980-6-15", info.get("birth").getAsString());
		assertEquals(170, info.get("height").getAsInt());
		assertEquals(60, info.get("weight").getAsInt());
		assertEquals("Gina", app().getLoginInfo().getNickname());
	}

	@Test
	public void aRefusedProfileSaveLetsGoOfTheScreen() throws Exception {
		ApiServer.Account ivy = signIn(server, "ivy");
		PerfectUserInfo perfect = profileForm(ivy, "Ivy");
		// With the network cut, the save fails; the loading dialog must close again, and no next
		// screen may start.
		cutNetwork();
		perfect.findViewById(R.id.perfect_save_btn).performClick();
		// Taken right after the click, so this is the loading dialog the save shows.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertNull(shadowOf(perfect).getNextStartedActivity());
	}

	@Test
	public void profileSkipAndChecks() throws Exception {
		ApiServer.Account hank = signIn(server, "hank");
		// A mobile registration passes the mobile and sends no user name or password.
		Intent intent = new Intent().putExtra("type", "mobileregister").putExtra("mobile", "13800000004")
				.putExtra("token", hank.token).putExtra("userid", hank.profileId + "");
		PerfectUserInfo perfect = open(PerfectUserInfo.class, intent);
		// An empty nickname is checked first, then a nickname with no sex chosen.
		perfect.findViewById(R.id.perfect_save_btn).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(perfect, R.id.et_perfect_nick, "Hank");
		perfect.findViewById(R.id.perfect_save_btn).performClick();
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());

		Intent next = clickToNext(perfect, R.id.tvSkip);
		assertStarts(HomePage.class, next);
		assertEquals("fromPerfect", next.getStringExtra("from"));
		// Skipping sends no profile update and no login request.
		assertFalse(asked(server, "v1/user/userinfo/update") || asked(server, "v1/user/login"));
	}

	@Test
	public void bindingAMobileFromTheProfileEditorStoresIt() throws Exception {
		ApiServer.Account ivy = signIn(server, "ivy");
		// The phone item in the profile editor builds the intent that opens binding.
		Intent toBind = clickToNext(open(cn.garrotro.quanjia.ui.mycenter.EditMyProfile.class, new Intent()),
				R.id.edit_myprofile_item_phone);
		BindingAccount bind = open(BindingAccount.class, toBind);
		type(bind, R.id.et_binding_id, "13800000005");
		bind.findViewById(R.id.btn_binding_getyzm).performClick();
		// Polls until the server has stored a code for this mobile, then types that code.
		waitFor(() -> code(server, "3/13800000005") != null);
		type(bind, R.id.et_binding_yzm, code(server, "3/13800000005"));
		Intent next = clickToNext(bind, R.id.btn_binging_success);

		assertStarts(HomePage.class, next);
		assertEquals("13800000005", ivy.info.get("mobile").getAsString());
		assertEquals("13800000005", app().getLoginInfo().getMobile());
	}

	@Test
	public void bindingRefusesAWrongCode() throws Exception {
		ApiServer.Account jack = signIn(server, "jack");
		// Opened with only the isjump extra; an empty mobile is refused before any request.
		BindingAccount bind = open(BindingAccount.class, new Intent().putExtra("isjump", "isjump"));
		bind.findViewById(R.id.btn_binging_success).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_binding_id, "13800000006");
		type(bind, R.id.et_binding_yzm, "000000");
		bind.findViewById(R.id.btn_binging_success).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the account without a mobile and keeps the binding screen open.
		assertNull(jack.info.get("mobile"));
		assertFalse(bind.isFinishing());
	}
}
