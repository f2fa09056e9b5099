/*
 * Opens ShareDialog on a blank host activity and checks what the WeChat and QQ SDK classes
 * recorded. Those records are the static lists WXAPIFactory.sentRequests and
 * Tencent.sharedBundles, cleared before each test so that indices start at 0. Either app counts as
 * present only after install() registers its package with the shadow package manager; without it
 * the sheet only shows a toast. The last test sets the SDK's next reply code, sends, and launches
 * WXEntryActivity with the intent it started, to check how each reply is handled.
 */
package cn.garrotro.quanjia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.ShareDialog;
import cn.garrotro.quanjia.wxapi.WXEntryActivity;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 10 and 11: the share sheet (WeChat, QQ, copy link, screenshot) and the WeChat callback. */
public class ShareTest extends HomeCase {

	/**
	 * Blank activity that owns every sheet; each test gets a fresh one.
	 */
	private Activity host;

	@Before
	public void openHost() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// These recorders are static and outlive a test, so they are emptied here.
		WXAPIFactory.sentRequests.clear();
		Tencent.sharedBundles.clear();
	}

	/**
	 * Makes the package manager report the app as installed, which the sheet checks before
	 * sending.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/**
	 * Description and copy URL are set before show so the buttons can use them; showType and
	 * fromType pick what is shared, as each test shows.
	 */
	private ShareDialog sheet(int showType, int fromType) {
		ShareDialog dialog = new ShareDialog(host, false, showType, fromType);
		dialog.setDescription("今天的血压");
		dialog.setCopyUrl("http://h5.example/share/bp.html");
		dialog.show();
		return dialog;
	}

	@Test
	public void sheetSendsToWeChatAndQqAndCopiesTheLink() {
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		ShareDialog dialog = sheet(1, 1);
		dialog.findViewById(R.id.share_haoyou).performClick();
		// Sending to a WeChat friend also closes the sheet.
		assertFalse(dialog.isShowing());
		// Requests are recorded in click order: index 0 is the friend (session) send, index 1 the
		// timeline send.
		sheet(1, 1).findViewById(R.id.share_pengyouquan).performClick();
		SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
		assertEquals("全嘉健康", session.message.title);
		assertEquals("今天的血压", session.message.description);
		// The page link is built for fromType 1 and carries userid=0, with no login set up in this
		// test.
		assertTrue(((WXWebpageObject) session.message.mediaObject).webpageUrl.startsWith("http://app.example/action/ajax/weixin.jsp?action=xueya&userid=0&day="));
		assertTrue(session.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		// The timeline message takes the description as its title, while the friend message uses
		// the app name.
		assertEquals("今天的血压", timeline.message.title);

		// showType 2 shares an image: the QQ bundle is of image type and points at a non-empty
		// local file.
		sheet(2, 0).findViewById(R.id.share_qq).performClick();
		Bundle qq = Tencent.sharedBundles.get(0);
		assertEquals(QQShare.SHARE_TO_QQ_TYPE_IMAGE, qq.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE));
		assertTrue(new File(qq.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL)).length() > 0);

		sheet(1, 0).findViewById(R.id.copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link puts exactly the URL set on the sheet onto the clipboard and confirms with a
		// toast.
		assertEquals("http://h5.example/share/bp.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("链接已复制！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sheetWithoutTheAppsSendsNothing() {
		sheet(1, 0).findViewById(R.id.share_haoyou).performClick();
		assertEquals("未安装微信或者微信不可用", ShadowToast.getTextOfLatestToast());
		sheet(1, 0).findViewById(R.id.share_qq).performClick();
		assertEquals("未安装QQ或者QQ不可用", ShadowToast.getTextOfLatestToast());
		// Neither missing app received anything; only toasts were shown.
		assertTrue(WXAPIFactory.sentRequests.isEmpty());
		assertTrue(Tencent.sharedBundles.isEmpty());
	}

	@Test
	public void weChatReplyToAShareReachesTheCallback() {
		install("com.tencent.mm");
		// Each row pairs a reply code with the toast expected; null marks the success case, after
		// which the entry activity stays open. -1 is none of the named codes and gets the generic
		// message.
		Object[][] cases = {{BaseResp.ErrCode.ERR_OK, null}, {BaseResp.ErrCode.ERR_AUTH_DENIED, "发送失败"},
				{BaseResp.ErrCode.ERR_USER_CANCEL, "取消"}, {-1, "出现异常"}};
		for (Object[] c : cases) {
			WXAPIFactory.setNextReplyForTest((Integer) c[0]);
			sheet(1, 0).findViewById(R.id.share_haoyou).performClick();
			// The SDK answers a send by starting WXEntryActivity with the reply in the intent.
			Intent reply = shadowOf(app()).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
			// Only the failure replies finish the entry activity, and only they are checked for a
			// toast.
			assertEquals(c[1] != null, entry.isFinishing());
			if (c[1] != null) {
				assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
