/** Stand-in for the blood-pressure meter SDK's object store (not the real library): keeps objects in memory for the life of the process. */
package com.belvetia.open.sdk.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PersistenceManager {

	private static PersistenceManager instance;

	private final Map<String, Object> objects = new HashMap<String, Object>();

	private PersistenceManager() {
	}

	public static synchronized PersistenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PersistenceManager();
		}
		return instance;
	}

	/** Returns null when nothing was stored under the key. */
	public synchronized Object getObject(String key) {
		return objects.get(key);
	}

	public synchronized void putObject(String key, Object value) {
		objects.put(key, value);
	}
}
