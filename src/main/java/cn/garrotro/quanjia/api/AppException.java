package cn.garrotro.quanjia.api;

import android.content.Context;
import android.widget.Toast;

/**
 * An error of a request or of parsing its reply, shown to the user as a toast.
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	/**
	 * Instances come only from the factory below, which wraps the cause.
	 */
	private AppException(Exception cause) {
		super(cause);
	}

	public static AppException xml(Exception e) {
		return new AppException(e);
	}

	public void makeToast(Context ctx) {
		// The same text is shown whatever the cause.
		Toast.makeText(ctx, "数据解析异常", Toast.LENGTH_SHORT).show();
	}
}
