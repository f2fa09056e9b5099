/** Stand-in for the blood-pressure meter SDK's preference helper (not the real library): strings in the app's SharedPreferences. */
package com.belvetia.open.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	private static final String PREFS_NAME = "bp_sdk_prefs";

	private final SharedPreferences prefs;

	private PreferenceManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** A fresh wrapper each call, so no stale Context is held. */
	public static PreferenceManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new PreferenceManager(app != null ? app : context);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
