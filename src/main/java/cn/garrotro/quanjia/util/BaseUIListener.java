package cn.garrotro.quanjia.util;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result listener for sharing to QQ: tells the user how the share ended.
 */
public class BaseUIListener implements IUiListener {

	/**
	 * Used only for the toasts; the response and the error details are not used.
	 */
	private Context mContext;

	public BaseUIListener(Context context) {
		mContext = context;
	}

	@Override
	public void onComplete(Object response) {
		Util.toastS(mContext, "分享成功");
	}

	@Override
	public void onError(UiError error) {
		Util.toastS(mContext, "分享失败");
	}

	@Override
	public void onCancel() {
		Util.toastS(mContext, "取消分享");
	}
}
