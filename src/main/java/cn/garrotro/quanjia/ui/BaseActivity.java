package cn.garrotro.quanjia.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.garrotro.quanjia.AppManager;

/**
 * Base of the app's screens: registers each with AppManager so that exiting closes them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, so the activity is created before AppManager gets it.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity: each screen goes to AppManager again once it is destroyed.
		AppManager.getAppManager().finishActivity(this);
	}
}
