package cn.garrotro.quanjia.ui.bloodglucose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodpress.pillar;
import cn.garrotro.quanjia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class BloodHistoryChartAxle extends View {

	private Context mContext;

	// 坐标轴起始位置
	private int x0;
	private int x00;
	private int y0;

	private int pWidth2;// 画笔宽度
	private int tvWidth;// 字体大小

	private int biaoWidth;
	private int biaoHight;

	private int zhouLenth;

	List<pillar> list;

	private Canvas canvas;
	private Paint paintZhou, paintText;
	// 画布宽高
	private float canvasHight, canvasWidth;

	public BloodHistoryChartAxle(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		canvas = new Canvas();

		mContext = context;

		x0 = dp2px(20);
		x00 = dp2px(0);
		y0 = dp2px(220);

		pWidth2 = dp2px(1);// 画笔宽度
		tvWidth = dp2px(10);// 字体大小

		biaoWidth = dp2px(3);
		biaoHight = dp2px(16);

		paintZhou = new Paint();
		paintZhou.setAntiAlias(true);
		paintZhou.setColor(getResources().getColor(R.color.chart_gray_side));
		paintZhou.setStrokeWidth(pWidth2);
		paintZhou.setStyle(Paint.Style.FILL);
		paintZhou.setTextSize(tvWidth);
		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(getResources().getColor(R.color.chart_gray_text));
		paintText.setStrokeWidth(pWidth2);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextSize(tvWidth);
		list=new ArrayList<pillar>();
	}

	public BloodHistoryChartAxle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	/**
	 * Labels run from bottom to top, so index 0 is drawn lowest, and the empty first and last
	 * entries leave both ends unlabeled. The spacing is even, so 15.0 to 33.0 gets the same gap as
	 * 3.0 to 4.0.
	 */
	private String[] text = { "", "3.0", "4.0", "5.0", "6.0", "7.0", "8.0",
			"9.0", "11.0", "15.0", "33.0", "" };

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvasWidth = getWidth();
		canvasHight = getHeight();

		// 竖线
		canvas.drawLine(x0 + biaoWidth+dp2px(2.0f), dp2px(52.0f), x0 + biaoWidth+dp2px(2.0f), y0 + dp2px(0.5f), paintZhou);

		// 纵轴刻度文字
		for (int i = 0; i < text.length; i++) {
			// Each baseline sits 16dp above the previous one: text[1] is at 225 − 16 = 209dp and
			// text[11] at 49dp, just above the line's top at 52dp.
			canvas.drawText(text[i], x00, y0 + dp2px(5.0f) - biaoHight * i, paintText);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// While zhouLenth is 0 the width is 1080 pixels, and only a value of 1080 or more makes it
		// wider.
		int px = zhouLenth >= 1080 ? zhouLenth : 1080;

		setMeasuredDimension(px,
				dp2px(250.0f));
	}

	public int dp2px(float dipValue) {
		return Util.dip2px(mContext, dipValue);
	}

}
