package cn.garrotro.quanjia.util;

import android.content.Context;

/**
 * Typed settings of my center (the questionnaire answers), kept apart from the shared settings.
 */
public class MyCenterSharedPreferencesUtils {

	/**
	 * A separate file, so these keys never mix with the ones in share_data.
	 */
	private static final String FILE_NAME = "mycenter_data";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferencesUtils.put(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, object);
	}

	/**
	 * The same typing rules as SharedPreferencesUtils.get: the default's type decides what is
	 * read.
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		return SharedPreferencesUtils.get(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
	}
}
