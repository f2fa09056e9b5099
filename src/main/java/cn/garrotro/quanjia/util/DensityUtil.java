package cn.garrotro.quanjia.util;

import android.content.Context;

import cn.garrotro.quanjia.AppContext;

/**
 * Sizes and colours for code that has no context of its own.
 */
public class DensityUtil {

	/**
	 * Gives the application object, for code that holds no context.
	 */
	public static AppContext getAppContext() {
		return AppContext.getAppContext();
	}

	public static int dip2px(Context context, float dpValue) {
		return Util.dip2px(context, dpValue);
	}

	/**
	 * Resolved against the application's resources, not an activity's.
	 */
	public static int getColor(int colorRes) {
		return getAppContext().getResources().getColor(colorRes);
	}
}
