/*
 * Stores the ruler position as a fractional tick count while dragging, turning finger movement in
 * pixels into ticks through the tick spacing and snapping to the nearest tick on release. Every
 * change goes through notifyValue, which calls the listener only when the rounded value differs
 * from the last one reported. onDraw draws only the ticks that fit around the fixed center
 * pointer.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刻度尺：左右拖动选择数值，每一小格为1（血糖0.1mmol/L），每10格一个长刻度并标出 值/10。
 * The chosen value (0..MAX) is reported through OnValueChangeListener whenever it changes.
 */
public class CustomRuler extends View {

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	private static final int MAX = 330;// 33.0 mmol/L
	private float lineSpace = 10;// 每格间距(px)
	private float value = 0;
	/**
	 * Starts at -1 so the first notifyValue always reports.
	 */
	private int reported = -1;
	private float lastX;
	private OnValueChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomRuler(Context context) {
		this(context, null);
	}

	public CustomRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * @param spaceDp 每格间距(dp)
	 * @param defaultValue 初始值（格数）
	 */
	public void initViewParam(float spaceDp, int defaultValue) {
		// Converts dp to pixels: 8dp at density 2 gives 16px per tick.
		lineSpace = spaceDp * getResources().getDisplayMetrics().density;
		// The initial value is not clamped to 0..MAX here.
		value = defaultValue;
		notifyValue();
		invalidate();
	}

	private void notifyValue() {
		int v = Math.round(value);
		// Example: dragging from 52.4 to 52.6 rounds 52 to 53 and reports once; further moves
		// inside 53 report nothing.
		if (v != reported) {
			reported = v;
			if (listener != null) listener.onValueChange(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging right lowers the value: 30px right with 10px spacing subtracts 3, clamped
			// to 0..MAX.
			value = Math.max(0, Math.min(MAX, value - (event.getX() - lastX) / lineSpace));
			lastX = event.getX();
			notifyValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			value = Math.round(value);// 对齐到刻度
			notifyValue();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, h = getHeight();
		paint.setTextSize(h / 5);
		paint.setStrokeWidth(2);
		paint.setColor(0xFF999999);
		canvas.drawLine(0, 0, getWidth(), 0, paint);
		// Example: width 400, spacing 10, value 52.3 gives 20 ticks each side, so ticks 31 to 73
		// are drawn.
		int first = Math.max(0, (int) (value - cx / lineSpace) - 1);
		int last = Math.min(MAX, (int) (value + cx / lineSpace) + 1);
		for (int i = first; i <= last; i++) {
			float x = cx + (i - value) * lineSpace;
			// Every tenth tick is h/2 long, every fifth h/3, the rest h/5.
			float len = i % 10 == 0 ? h / 2 : (i % 5 == 0 ? h / 3 : h / 5);
			canvas.drawLine(x, 0, x, len, paint);
			if (i % 10 == 0) canvas.drawText(String.valueOf(i / 10), x, len + paint.getTextSize() * 1.2f, paint);
		}
		paint.setColor(0xFF9B7BD8);// 中间指针
		paint.setStrokeWidth(4);
		canvas.drawLine(cx, 0, cx, h * 0.6f, paint);
	}
}
