/*
 * Stateless helpers for the screens: short and long toasts from text or resource ids, logging
 * forwarded to TLog, dp-to-pixel conversion, PNG encoding of bitmaps, time-based transaction tags,
 * digit checks and edit-box errors. setEditWithClearButton attaches a text watcher and a touch
 * listener that stay on the edit box for its lifetime.
 */
package cn.garrotro.quanjia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers shared by the screens: toasts, logging, sizes, share payloads and edit boxes.
 */
public class Util {

	public static void toastS(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastS(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastL(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void toastL(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void d(String tag, String msg) {
		TLog.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		TLog.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		TLog.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		TLog.v(tag, msg);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10dp at density 1.5 gives 15.5, which
		// becomes 15, and 3dp at 1.5 gives 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compression, so when needRecycle is true the caller must
		// not use the bitmap afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static String buildTransaction(final String type) {
		// For type "img" at time t in milliseconds the tag is "img" followed by t; two calls in
		// the same millisecond give the same tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static String fomateTime(long utd, String fomate) {
		return TimeUtil.fomateTime(utd, fomate);
	}

	public static boolean isNumber(String str) {
		// One or more digits 0-9 with nothing else, e.g. "12" passes while "", "-1" and "1.5"
		// fail.
		return str != null && str.matches("\\d+");
	}

	public static void showEditError(EditText edt, String msg) {
		// Focusing first makes the error popup appear at this box.
		edt.requestFocus();
		edt.setError(msg);
	}

	/** Shows the clear icon at the right of a non-empty edit box; tapping it empties the box. */
	public static void setEditWithClearButton(final EditText edt, int res) {
		final Drawable clear = edt.getResources().getDrawable(res);
		// The bounds are needed because setCompoundDrawables draws with the drawable's own bounds,
		// unlike the intrinsic-bounds variant.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The left, top and bottom drawables are set to null too, so this helper replaces
				// all compound drawables of the box.
				edt.setCompoundDrawables(null, null, s.length() > 0 ? clear : null, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right drawable; the tap counts only on finger lift and only
				// inside the strip of the icon's width just left of the right padding.
				if (edt.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() > edt.getWidth() - edt.getPaddingRight() - clear.getIntrinsicWidth()) {
					edt.setText("");
				}
				// Returning false lets the edit box handle the touch as well, so cursor placement
				// and focus still work.
				return false;
			}
		});
	}
}
