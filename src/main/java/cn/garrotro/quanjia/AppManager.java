package cn.garrotro.quanjia;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the open activities so that the app can close them all when it exits.
 */
public class AppManager {

	/**
	 * The stack is static and shared. An activity stays held until finishActivity or AppExit
	 * removes it.
	 */
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void AppExit(Context context) {
		// The stack is emptied once after the loop, so the loop never changes the list it walks.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
