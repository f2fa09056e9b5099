/**
 * Stand-in for the WeChat SDK's factory (not the real library). The API it hands out records every
 * request in {@link #sentRequests} and answers that nothing was sent; WeChat counts as installed
 * only when the device has its package (com.tencent.mm). Only when a test's own call
 * ({@link #setNextReplyForTest}) set a reply does the next request count as sent: WeChat's reply, its
 * error code, then opens the app's wxapi.WXEntryActivity, whose handleIntent hands it to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request passed to sendReq, oldest first; tests read or clear it. */
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";

	private static Integer nextReply;

	private WXAPIFactory() {
	}

	/** Makes WeChat answer the next request with this error code. */
	public static synchronized void setNextReplyForTest(int errCode) {
		nextReply = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				return context != null && context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Only checks that WeChat is installed; the SDK also checks that its version supports the
		 * API.
		 */
		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sentRequests.add(req);
			Integer reply;
			synchronized (WXAPIFactory.class) {
				reply = nextReply;
				nextReply = null;
			}
			if (reply == null) {
				return false;
			}
			String pkg = context.getPackageName();
			context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
					.putExtra(ERR_CODE, reply).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(ERR_CODE, 0);
			handler.onResp(resp);
			return true;
		}
	}
}
