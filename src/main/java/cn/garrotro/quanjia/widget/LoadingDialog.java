/*
 * Shows a loading layout in a dialog that uses the Dialog style, centered, opaque, and with no
 * dimming behind it. The view is inflated and the window attributes applied in the constructor, so
 * setLoadText can change the message before or after the dialog is shown.
 */
package cn.garrotro.quanjia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

public class LoadingDialog extends Dialog {
	private LayoutInflater inflater;
	private Context mContext;
	private WindowManager.LayoutParams lp;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext=context;
		inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.loadingdialog, null);
		loadtext=(TextView) view.findViewById(R.id.loading_text);
		setContentView(view);
		// The window's own attributes are edited and written back; dimAmount 0 leaves the area
		// outside the dialog undimmed.
		lp= getWindow().getAttributes();
		lp.gravity= Gravity.CENTER;//设置居中显示
		lp.dimAmount=0;//窗体以外的区域透明度
		lp.alpha=1f;//窗体透明度
		this.getWindow().setAttributes(lp);
	}
	
	public void setLoadText(String content){
		loadtext.setText(content);
	}
}
