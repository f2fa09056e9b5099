/** Stand-in for the Bugly crash-report SDK (not the real library): reports nothing, lets the app's calls run. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
