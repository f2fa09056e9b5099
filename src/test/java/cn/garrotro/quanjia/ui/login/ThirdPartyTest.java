/*
 * Drives the WeChat and Weibo buttons on UserLogin through UMShareAPI. Its requests list records
 * each platform asked, and it grants a sign-in only after grantNextSignInForTest has been given
 * the platform's user data. A granted sign-in starts SSOLoginSuccessActivity. From there
 * take_acount registers a new account and goes on to PerfectUserInfo, while bind_acount links an
 * existing account by username and password. Results are read from AccountRoutes.thirdParty, keyed
 * by login type and platform id, as in "3/wx-open-1".
 */
package cn.garrotro.quanjia.ui.login;

import static cn.garrotro.quanjia.ui.login.LoginTest.assertStarts;
import static cn.garrotro.quanjia.ui.login.LoginTest.clickToNext;
import static cn.garrotro.quanjia.ui.login.LoginTest.open;
import static cn.garrotro.quanjia.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.ui.HomePage;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;
import server.ApiServer;

/**
 * Third-party sign-in: the buttons ask the sign-in stand-in, which signs nobody in; a sign-in that
 * the test grants reaches 授权成功, which registers a new account or links an existing one.
 */
public class ThirdPartyTest extends ServerTestCase {

	/** The platform user data of a granted sign-in, as the sign-in stand-in hands it over. */
	private static Map<String, String> user(String openid) {
		// Map keys are the ones the app reads from a granted sign-in; gender 女 is expected to
		// arrive as 2.
		Map<String, String> data = new HashMap<>();
		data.put("uid", "wx-user");
		data.put("openid", openid);
		data.put("name", "Kate");
		data.put("gender", "女");
		data.put("iconurl", "http://img.example/sso/kate.png");
		data.put("accessToken", "wx-token");
		return data;
	}

	@Test
	public void weChatSignInFromLoginRegistersThroughGrantedSignIn() throws Exception {
		// The recorder list is static, so it is emptied before counting requests.
		UMShareAPI.requests.clear();
		UserLogin login = open(UserLogin.class, new Intent());
		// Without WeChat installed the button only shows a toast and asks nothing.
		login.findViewById(R.id.wechat_login).performClick();
		assertEquals("您还没有安装微信客户端，无法使用微信登录", ShadowToast.getTextOfLatestToast());
		assertTrue(UMShareAPI.requests.isEmpty());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(weChat);
		login.findViewById(R.id.wechat_login).performClick();
		// Once installed the sign-in is asked for but not granted, so a failure toast shows and no
		// screen starts.
		assertEquals("微信授权失败，请使用账号登录", ShadowToast.getTextOfLatestToast());
		assertEquals(SHARE_MEDIA.WEIXIN, UMShareAPI.requests.get(0));
		assertNull(shadowOf(login).getNextStartedActivity());

		UMShareAPI.grantNextSignInForTest(user("wx-open-1"));
		Intent granted = clickToNext(login, R.id.wechat_login);
		assertStarts(SSOLoginSuccessActivity.class, granted);
		// WeChat sign-ins carry login_type 3, and gender 女 is passed on as 2.
		assertEquals(3, granted.getIntExtra("login_type", 0));
		assertEquals(2, granted.getIntExtra("gender", 0));
		SSOLoginSuccessActivity sso = open(SSOLoginSuccessActivity.class, granted);
		assertEquals("微信", ((TextView) sso.findViewById(R.id.tv_user_type)).getText().toString());
		Intent next = clickToNext(sso, R.id.take_acount);
		assertStarts(PerfectUserInfo.class, next);
		// Registration stores the new account under login type 3 and the openid; its token and
		// profile id, the latter as a string, are passed on to PerfectUserInfo.
		ApiServer.Account kate = server.module(AccountRoutes.class).thirdParty.get("3/wx-open-1");
		assertEquals("Kate", kate.info.get("nickname").getAsString());
		assertEquals(2, kate.info.get("sex").getAsInt());
		assertEquals(kate.token, next.getStringExtra("token"));
		assertEquals(kate.profileId + "", next.getStringExtra("userid"));
		assertEquals("sso", next.getStringExtra("login_type"));
		assertEquals(kate.token, app().getLoginInfo().getToken());
	}

	@Test
	public void refusedWeiboSignInStaysOnLoginAndAGrantedOneLinksAnExistingAccount() throws Exception {
		ApiServer.Account liam = server.register("liam", "secret1");
		UserLogin login = open(UserLogin.class, new Intent());
		// Weibo has no install check here: the ungranted sign-in is refused at once and nobody is
		// logged in.
		login.findViewById(R.id.weibo_login).performClick();
		assertEquals("微博授权失败，请使用账号登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app().isLogin());

		// For Weibo the openid key is removed and the id travels as uid, which the app passes on
		// as openid with login_type 2.
		Map<String, String> weibo = user(null);
		weibo.remove("openid");
		weibo.put("uid", "wb-open-2");
		UMShareAPI.grantNextSignInForTest(weibo);
		Intent granted = clickToNext(login, R.id.weibo_login);
		assertEquals(2, granted.getIntExtra("login_type", 0));
		assertEquals("wb-open-2", granted.getStringExtra("openid"));
		BindAcountActivity bind = open(BindAcountActivity.class,
				clickToNext(open(SSOLoginSuccessActivity.class, granted), R.id.bind_acount));
		type(bind, R.id.bind_username, "liam");
		type(bind, R.id.bind_password, "wrong11");
		// A wrong password refuses the bind and leaves the app logged out.
		bind.findViewById(R.id.bind_ok_button).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());

		type(bind, R.id.bind_password, "secret1");
		bind.findViewById(R.id.bind_ok_button).performClick();
		// A correct bind shows a dialog; its negative button leads to HomePage with action 131075
		// and finishes the bind screen.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(bind).getNextStartedActivity();
		assertStarts(HomePage.class, home);
		assertEquals(131075, home.getIntExtra("action", 0));
		assertTrue(bind.isFinishing());
		// The Weibo id is now linked to the same account object that was registered earlier, and
		// the app holds that account's token.
		assertEquals(liam, server.module(AccountRoutes.class).thirdParty.get("2/wb-open-2"));
		assertEquals(liam.token, app().getLoginInfo().getToken());
	}
}
