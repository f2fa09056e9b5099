/*
 * Draws the fixed value axis that goes with the pillar chart: a vertical line ending at the
 * baseline and ten labelled ticks from 0 to 270 in steps of 30. It uses the same 170dp baseline
 * and dp conversion as DrawPillarChart. Each 30 units are 17dp, matching getValue's 170dp per 300,
 * so a tick lines up with a bar of the same reading. zhouLenth is never assigned here, so the
 * measured width is always 1080 pixels.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garrotro.quanjia.bean.bloodpress.pillar;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>Class: DrawPillarchartAxle</p>
 *<p>Function: 绘制血压详情坐标轴</p>
 */
public class DrawPillarchartAxle extends View {

	private Context mContext;

	private Paint paintZhou;
private int x0, y0, x00;
private int tvWidth;
private int pWidth2;
private int zhouLenth;
private int biaoWidth;
private int biaoHight;
float canvasWidth;
private Canvas canvas;
List<pillar> list;
	public DrawPillarchartAxle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
        canvas = new Canvas();
		mContext = context;
		x0 = dip2px(context, 20);
        x00 = dip2px(context, 0);
        y0 = dip2px(context, 170);
        pWidth2 = dip2px(context, 1);
        tvWidth = dip2px(context, 10);
        biaoWidth = dip2px(context, 3);
        biaoHight = dip2px(context, 17);
		 paintZhou = new Paint();
	        paintZhou.setAntiAlias(true);
	        paintZhou.setColor(0xff000000);
	        paintZhou.setStrokeWidth(pWidth2);
	        paintZhou.setStyle(Paint.Style.FILL);
	        paintZhou.setTextSize(tvWidth);
	        list = new ArrayList<pillar>();
	}

	 public DrawPillarchartAxle(Context context) {
	        super(context);
	        init(context);
	    }
	 
	 @Override
	 protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
	        canvasWidth= getWidth();
			// The axis line is drawn at the right end of the ticks, from the top of the view to
			// 1dp below the baseline.
			canvas.drawLine(x0+biaoWidth, 0, x0+biaoWidth, y0+dip2px(mContext, 1), paintZhou);
			for (int i = 0; i < 10; i++) {

				// Label i sits at the left edge with its baseline 5dp below its tick; for i = 5
				// the label "150" is 85dp above the baseline, where getValue(150) places a bar
				// top.
				canvas.drawText((i*30)+"", x00, y0-biaoHight*i + dip2px(mContext, 5), paintZhou);
				canvas.drawLine(x0, y0+dip2px(mContext, 1)-biaoHight*i, x0+biaoWidth, y0+dip2px(mContext, 1)-biaoHight*i, paintZhou);
			}
			
	 }
	 public int getValue(int num) {
			return 170 - (num * 170 / 300);
		}
	 @Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Same sizing as the chart: at least 1080 pixels wide and the baseline plus 20dp high,
			// whatever the parent's specs.
			int sizeNum = 1080;
			if (zhouLenth >= 1080) {
				sizeNum = zhouLenth;
			}
			this.setMeasuredDimension(sizeNum, y0
					+ dip2px(mContext, 20));
	  }
	 public int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		public int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		}
	 
}
