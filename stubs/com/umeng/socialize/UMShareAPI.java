/**
 * Stand-in for the Umeng social SDK's sign-in entry (not the real library; sign-in services are not
 * rebuilt). getPlatformInfo records the platform asked in {@link #requests} and answers that nobody
 * signed in, unless a test's own call to {@link #grantNextSignInForTest} granted the next sign-in with
 * the platform user data it gives (keys uid, openid, name, gender, iconurl, accessToken).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UMShareAPI {

	/** Every platform asked for a sign-in, oldest first; tests read or clear it. */
	public static final List<SHARE_MEDIA> requests = Collections.synchronizedList(new ArrayList<SHARE_MEDIA>());

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	private static Map<String, String> granted;

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/** Grants the next sign-in, whatever the platform, with the given platform user data. */
	public static synchronized void grantNextSignInForTest(Map<String, String> userData) {
		granted = userData;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		requests.add(platform);
		Map<String, String> data;
		synchronized (UMShareAPI.class) {
			data = granted;
			granted = null;
		}
		listener.onStart(platform);
		if (data == null) {
			listener.onError(platform, 2, new IllegalStateException("nobody signed in"));
		} else {
			listener.onComplete(platform, 2, data);
		}
	}
}
