/*
 * Draws a fixed vertical axis: a line from 52 dp down to just below the 220 dp baseline, plus
 * seven labelled tick marks 28 dp apart. These use the same baseline and spacing as the grid in
 * DrawTriangularChart, so the labels line up with its lines when the two views share a vertical
 * origin.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garrotro.quanjia.bean.bloodpress.pillar;
import cn.garrotro.quanjia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DrawTriangularChartAxle extends View {
	private Paint paintZhou;

	private Canvas canvas;
	private Context mContext;

	public DrawTriangularChartAxle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawTriangularChartAxle(Context context) {
		super(context);
		init(context);
	}

	private String[] text = { "", "偏低", "正常", "临界", "轻度", "中度", "重度" };
	private int x0;
	private int x00;
	private int y0;
	private int pWidth2;

	private void init(Context context) {
		canvas = new Canvas();
		mContext = context;
		x0 = dp2px(20.0f);
		x00 = dp2px(0);
		y0 = dp2px(220.0f);
		pWidth2 = dp2px(1.0f);
		tvWidth = dp2px(10.0f);
		biaoWidth = dp2px(3.0f);
		biaoHight = dp2px(28.0f);
		
		paintZhou = new Paint();
		paintZhou.setAntiAlias(true);
		paintZhou.setColor(0xff595757);
		paintZhou.setStrokeWidth(pWidth2);
		paintZhou.setStyle(Paint.Style.FILL);
		paintZhou.setTextSize(tvWidth);
		list = new ArrayList<pillar>();
		
	}

	List<pillar> list ;
	
	private int biaoHight;
	private int biaoWidth;
	private int tvWidth;
	private float canvasWidth;
	private float canvasHight;
	private int zhouLenth;

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		canvasWidth = this.getWidth();
		canvasHight = this.getHeight();

		canvas.drawLine(x0 + biaoWidth + dp2px(2.0f), dp2px(52.0f), x0
						+ biaoWidth + dp2px(2.0f), y0 + dp2px(0.5f), paintZhou);

		for (int i = 0; i < 7; i++) {
			 // Each label's baseline sits 5 dp below its line, which roughly centres the 10 dp
			 // text on it.
			 canvas.drawText(text[i], x00, y0 - biaoHight * i + dp2px(5.0f),
			 paintZhou);
			 canvas.drawLine(x0 + dp2px(2.0f), y0 + dp2px(0.5f) - biaoHight
			 * i, x0 + biaoWidth + dp2px(2.0f), y0 + dp2px(0.5f) -
			 biaoHight * i, paintZhou);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// zhouLenth is never assigned in this class, so it stays 0 and the width is always 1080
		// px.
		setMeasuredDimension(zhouLenth >= 1080 ? zhouLenth : 1080, this
				.dp2px(250.0f));
		
	}
	
	public int dp2px(float i) {
		return  Util.dip2px(mContext, i);
	}

}
