/*
 * Process-wide singleton caching blood pressure records, loaded from PersistenceManager on the
 * first getInstance call. Callers edit the list returned by the getter, then call
 * setUserBloodPressureList to save it; an is_use string is kept separately in PreferenceManager.
 */
package com.belvetia.open.sdk.manager;

import android.content.Context;

import com.belvetia.open.sdk.bean.BloodPressureParams;

import java.util.ArrayList;
import java.util.List;

public class GlobalValueManager {

	private static GlobalValueManager instance = null;

	private List<BloodPressureParams> mUserBloodPressureList;

	private static final String IS_USE = "is_use";

	// 缓存中的未上传血压数据
	private static final String UNUPLOAD_BP_INFO = "unupload_bp_info";

	private GlobalValueManager(Context context) {
		load(context);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls ignore
	 * their context.
	 */
	public static synchronized GlobalValueManager getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalValueManager(context);
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private void load(Context context) {
		mUserBloodPressureList = (List<BloodPressureParams>) PersistenceManager
				.getInstance(context).getObject(UNUPLOAD_BP_INFO);
		// A missing stored list becomes an empty one, so the getter never returns null.
		if (mUserBloodPressureList == null) {
			mUserBloodPressureList = new ArrayList<BloodPressureParams>();
		}
	}

	public List<BloodPressureParams> getUserBloodPressureList() {
		return mUserBloodPressureList;
	}

	/**
	 * Saves the shared list, including edits made through the getter's reference.
	 */
	public void setUserBloodPressureList(Context context) {
		PersistenceManager.getInstance(context).putObject(UNUPLOAD_BP_INFO,
				mUserBloodPressureList);
	}

	public void setString(Context context, String content) {
		PreferenceManager.getInstance(context)
				.putString(IS_USE, content);
	}

	public String getString(Context context) {
		return PreferenceManager.getInstance(context).getString(IS_USE,
				"");
	}
}
