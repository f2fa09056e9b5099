package cn.garrotro.quanjia.ui.login;

import static cn.garrotro.quanjia.ui.login.LoginTest.assertStarts;
import static cn.garrotro.quanjia.ui.login.LoginTest.clickToNext;
import static cn.garrotro.quanjia.ui.login.LoginTest.open;
import static cn.garrotro.quanjia.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.ui.HomePage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;
import server.ApiServer;

/**
 * Third-party sign-in: the buttons reach the sign-in stand-ins, which sign nobody in; behind
 * them a granted sign-in registers a new account or links an existing one.
 */
public class ThirdPartyTest extends ServerTestCase {

	/** The extras a granted WeChat sign-in hands to SSOLoginSuccessActivity. */
	private Intent granted(String openid) {
		return new Intent().putExtra("portrait", "http://img.example/sso/kate.png").putExtra("nickname", "Kate")
				.putExtra("userid", "wx-user").putExtra("login_type", 3).putExtra("openid", openid)
				.putExtra("access_token", "wx-token").putExtra("gender", 2);
	}

	@Test
	public void signInButtonsAnswerNotSignedInAndAGrantedSignInRegisters() throws Exception {
		UserLogin login = open(UserLogin.class, new Intent());
		login.findViewById(R.id.wechat_login).performClick();
		assertEquals("您还没有安装微信客户端，无法使用微信登录", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.weibo_login).performClick();
		assertEquals("微博授权失败，请使用账号登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app().isLogin());

		SSOLoginSuccessActivity sso = open(SSOLoginSuccessActivity.class, granted("wx-open-1"));
		Intent next = clickToNext(sso, R.id.take_acount);
		assertStarts(PerfectUserInfo.class, next);
		ApiServer.Account kate = server.module(AccountRoutes.class).thirdParty.get("3/wx-open-1");
		assertEquals("Kate", kate.info.get("nickname").getAsString());
		assertEquals(2, kate.info.get("sex").getAsInt());
		assertEquals(kate.token, next.getStringExtra("token"));
		assertEquals(kate.profileId + "", next.getStringExtra("userid"));
		assertEquals("sso", next.getStringExtra("login_type"));
		assertEquals(kate.token, app().getLoginInfo().getToken());
	}

	@Test
	public void aGrantedSignInLinksToAnExistingAccount() throws Exception {
		ApiServer.Account liam = server.register("liam", "secret1");
		BindAcountActivity bind = open(BindAcountActivity.class,
				clickToNext(open(SSOLoginSuccessActivity.class, granted("wx-open-2")), R.id.bind_acount));
		type(bind, R.id.bind_username, "liam");
		type(bind, R.id.bind_password, "wrong11");
		bind.findViewById(R.id.bind_ok_button).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app().isLogin());

		type(bind, R.id.bind_password, "secret1");
		assertStarts(HomePage.class, clickToNext(bind, R.id.bind_ok_button));
		assertEquals(liam, server.module(AccountRoutes.class).thirdParty.get("3/wx-open-2"));
		assertEquals(liam.token, app().getLoginInfo().getToken());
	}
}
