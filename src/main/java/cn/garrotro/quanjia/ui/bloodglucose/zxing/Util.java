package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import android.widget.EditText;

/**
 * Helpers of the blood glucose device screens: time formatting, number check and edit box
 * decoration (the shared implementations in util.Util).
 */
public class Util {

	/**
	 * These only delegate to cn.garrotro.quanjia.util.Util, so a change there applies to these
	 * screens too.
	 */
	public static String fomateTime(long time, String pattern) {
		return cn.garrotro.quanjia.util.Util.fomateTime(time, pattern);
	}

	public static boolean isNumber(String str) {
		return cn.garrotro.quanjia.util.Util.isNumber(str);
	}

	public static void showEditError(EditText edt, String msg) {
		cn.garrotro.quanjia.util.Util.showEditError(edt, msg);
	}

	public static void setEditWithClearButton(EditText edt, int res) {
		cn.garrotro.quanjia.util.Util.setEditWithClearButton(edt, res);
	}
}
