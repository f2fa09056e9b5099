/*
 * Shows short toasts through the application-wide context from AppContext, so callers need no
 * Activity; one overload takes message text and the other a string resource id.
 */
package cn.garrotro.quanjia.util;

import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;

public class MyToast {

	public static void showToast(String msg){
		Toast toast = null;
		if (toast == null){
			toast = Toast.makeText(AppContext.getAppContext(), msg,
					Toast.LENGTH_SHORT);
		}else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToast(int id){
		Toast toast = null;
		if (toast == null){
			toast = Toast.makeText(AppContext.getAppContext(), id,
					Toast.LENGTH_SHORT);
		}else {
			toast.setText(id);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
