/*
 * Builds a spinner progress dialog with a fixed loading message that touches outside cannot
 * dismiss; the caller still has to show and dismiss it.
 */
package cn.garrotro.quanjia.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 这里存放一些制作界面的通用元素
 */
public class GeneralUtils {
	
	public static ProgressDialog getLoadingDialog(Context mContext){
		ProgressDialog loading = new ProgressDialog(mContext);
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		loading.setCanceledOnTouchOutside(false);
		return loading;
	}
}
