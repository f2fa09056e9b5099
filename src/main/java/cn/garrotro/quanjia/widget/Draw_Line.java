/*
 * Line chart view. Callers store one or more series through the setValue overloads, which all end
 * in the two-array form. They then call setTable to derive the y-axis from those values, or
 * setDefaultTable to clear them and give the axis directly. setTable reads the stored values, so
 * it must follow setValue. onDraw lays out an xCount by yCount grid, labels the y-axis from yMin
 * and yStep and the x-axis in days out of 35, then draws each series with x positions as fractions
 * of the plot width.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 折线图：在网格上画一条或多条折线。每条线的横坐标是 0..1 的比例（按35天换算），纵轴刻度由
 * setTable 按数据自动计算，或由 setDefaultTable 直接给出（此时不画数据）。
 */
public class Draw_Line extends View {

	/**
	 * Series colours, reused in order when there are more than three lines.
	 */
	private static final int[] COLORS = {0xFF9B7BD8, 0xFFFF8800, 0xFF4CAF50};
	private float[][] values;// 每条线的数值
	private float[][] xs;// 每条线的横坐标比例
	/**
	 * Grid defaults used until setTable or setDefaultTable is called.
	 */
	private int xCount = 5, yCount = 6;
	private float yMin = 0, yStep = 1;
	private boolean showPoint;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Draw_Line(Context context) {
		super(context);
	}

	public Draw_Line(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(int[] value, float[] x) {
		float[] f = new float[value.length];
		for (int i = 0; i < value.length; i++) f[i] = value[i];
		setValue(f, x);
	}

	public void setValue(float[] value, float[] x) {
		setValue(new float[][] {value}, new float[][] {x});
	}

	/** 多条线共用同一组横坐标 */
	public void setValue(float[][] value, float[] x) {
		float[][] x2 = new float[value.length][];
		for (int i = 0; i < value.length; i++) x2[i] = x;
		setValue(value, x2);
	}

	public void setValue(float[][] value, float[][] x) {
		values = value;
		xs = x;
	}

	/**
	 * 按数据计算纵轴：xCount 竖格数，yCount 横格数，margin 上下留白(占数据范围的百分比)，
	 * floor 纵轴最小值的下限，unit 每格取整单位，point 为1时画数据点。
	 */
	public void setTable(int xCount, int yCount, int margin, int floor, int unit, int point) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int l = 0; values != null && l < values.length; l++)
			for (int i = 0; values[l] != null && i < values[l].length; i++) {
				min = Math.min(min, values[l][i]);
				max = Math.max(max, values[l][i]);
			}
		// With no values (null or empty arrays), min and max both become floor. The padding is
		// then 0 and the step falls back to unit, so the axis starts at floor.
		if (min > max) min = max = floor;
		// Worked example: values 12..88, margin 10, floor 0, unit 10, yCount 6. pad is 7.6, min
		// 4.4 rounds down to 0, max is 95.6, and step is ceil(95.6/6/10)*10 = 20. The axis
		// therefore runs 0..120.
		float pad = (max - min) * margin / 100f;
		min = Math.max(floor, min - pad);
		max = max + pad;
		min = (float) Math.floor(min / unit) * unit;
		float step = (float) Math.ceil((max - min) / yCount / unit) * unit;
		if (step <= 0) step = unit;
		this.xCount = xCount;
		this.yCount = yCount;
		this.yMin = (float) Math.floor(min / unit) * unit;
		this.yStep = step;
		this.showPoint = point == 1;
	}

	/** 空表：清除数据，纵轴从 min 到 max，每格 step */
	public void setDefaultTable(int xCount, int yCount, float min, float max, float step, int unit, int point) {
		values = null;
		xs = null;
		this.xCount = xCount;
		// yCount is derived from the range rather than passed in; min 0, max 100 and step 20 give
		// 5 rows.
		this.yCount = Math.round((max - min) / step);
		this.yMin = min;
		this.yStep = step;
		this.showPoint = point == 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All layout scales with height. The text size is one sixteenth of it. The left margin of
		// three text heights leaves room for the y labels, and the bottom margin of two for the x
		// labels.
		float text = getHeight() / 16f;
		float left = text * 3, top = text, right = getWidth() - text, bottom = getHeight() - text * 2;
		float cw = (right - left) / xCount, ch = (bottom - top) / yCount;
		paint.setTextSize(text);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFDDDDDD);
		for (int i = 0; i <= yCount; i++) canvas.drawLine(left, bottom - ch * i, right, bottom - ch * i, paint);
		for (int i = 0; i <= xCount; i++) canvas.drawLine(left + cw * i, top, left + cw * i, bottom, paint);
		paint.setColor(0xFF999999);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= yCount; i++) {
			float v = yMin + yStep * i;
			String s = v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
			canvas.drawText(s, left - text / 2, bottom - ch * i + text / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// Only the inner vertical lines get labels, using integer days 35*i/xCount; with xCount 5
		// they read 7, 14, 21 and 28 日.
		for (int i = 1; i < xCount; i++) canvas.drawText(35 * i / xCount + "日", left + cw * i, bottom + text * 1.5f, paint);
		if (values == null) return;
		// Full value span of the axis: a value at yMin lands on bottom, and one at yMin+range
		// lands on top.
		float range = yStep * yCount;
		paint.setStrokeWidth(3);
		for (int l = 0; l < values.length; l++) {
			// A series missing its values or x positions is skipped. Otherwise only as many points
			// are drawn as both of its arrays hold.
			if (values[l] == null || xs[l] == null) continue;
			paint.setColor(COLORS[l % COLORS.length]);
			float px = 0, py = 0;
			for (int i = 0; i < values[l].length && i < xs[l].length; i++) {
				float x = left + xs[l][i] * (right - left);
				float y = bottom - (values[l][i] - yMin) / range * (bottom - top);
				// Each point joins the previous one, so the first point of a series starts no
				// segment.
				if (i > 0) canvas.drawLine(px, py, x, y, paint);
				if (showPoint) canvas.drawCircle(x, y, 5, paint);
				px = x;
				py = y;
			}
		}
	}
}
