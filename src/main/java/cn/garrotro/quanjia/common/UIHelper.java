/*
 * Wraps Activity.finish so screens close through one static call.
 */
package cn.garrotro.quanjia.common;

import android.app.Activity;

/**
 * Screen navigation helpers.
 */
public class UIHelper {

	public static void finish(Activity activity) {
		activity.finish();
	}
}
