/**
 * Stand-in for the QQ SDK entry point (not the real library). shareToQQ records the Bundle in
 * {@link #sharedBundles} and reports to the listener that nothing was sent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

	/** Every Bundle passed to shareToQQ, oldest first; tests read or clear it. */
	public static final List<Bundle> sharedBundles = Collections.synchronizedList(new ArrayList<Bundle>());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedBundles.add(params);
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ is not available", null));
		}
	}
}
