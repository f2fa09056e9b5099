package cn.garrotro.quanjia.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.garrotro.quanjia.AppManager;

/**
 * Base of the app's screens that host fragments: registers each with AppManager.
 */
public class BaseFragmentActivity extends FragmentActivity {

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
