/*
 * Custom View that draws blood-glucose readings as a line chart on a fixed, non-linear mmol/L
 * scale and reports taps through CallBackInterface. setData supplies the records and an optional
 * [low, high] normal range and sets the content width. onDraw draws the grid, the shaded normal
 * band, the polyline, date labels and dots, and rebuilds one hit box per record, which
 * onTouchEvent tests against. A marker and value bubble are drawn only after setDrawMrak has
 * stored an index, and that index must address a record from the latest onDraw. The touch and
 * bubble state is held in static fields shared by all instances.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;
import cn.garrotro.quanjia.bean.bloodglucose.pillar;

import java.util.ArrayList;
import java.util.List;

public class BloodHistoryChart extends View implements GestureDetector.OnGestureListener {

	// 原点位置
	private int originX;
	//左边范围
	private int gridLeft;
	// 原点位置
	private int axisY;
	// 间隔
	private int space ;
	//负向
	private int width ;
	// 中间变量
	private int mX, mY;
	// 获取点击柱状图的个数
	private int mIndex;
	// 获取x坐标数据
	private ArrayList<HealthRecord> mList;
	//是否描绘标记点
	private boolean isDrawMark = false;

	private float canvasWidth;
	private float canvasHight;
	// 线宽度
	private int pWidth;
	private int pWidth2;
	private int tvWidth;
	private int tvWidth2;
	//气泡宽度多少
	private int qiPaoWidth;
	private int zhouLenth;
	private int biaoWidth;
	private int biaoHight;
	//正常值范围
	private float[] normalValue;
	// 画笔变量
	private Paint paintLine, paintZhu1, paintZhu2, paintZhou,paint6Zhou, paintText, paintPao
				,paintbackground,panitImaginary
			  ,paintKuang, paintB,paintCircle, paintCircle1,paintCircle2;
	// 刻度内容
	private String[] textArray = { "", "3.0", "4.0", "5.0", "6.0", "7.0", "8.0", "9.0", "11.0","15.0","33.0","" };
	/**
	 * Static, so this bubble-open flag is shared by every chart instance. A record tap on
	 * ACTION_DOWN sets it; a bubble tap or any event that hits no record clears it.
	 */
	private static boolean isShow = false; // 气泡是否弹出
	//虚线
	private PathEffect effects = new DashPathEffect(new float[] {8, 8, 8, 8}, 1);
	// 回调接口
	private CallBackInterface backInterface;
	/** 其它变量 **/
	private Canvas canvas;
	/**
	 * Hit boxes rebuilt on every onDraw, in the same order as mList, so mIndex and the index given
	 * to callBackClick address the same record.
	 */
	private List<pillar> list;
	private Bitmap bitMap;
	private Context mContext;
	/**
	 * When false, the polyline path stays empty and bubble taps are ignored; the grid, labels and
	 * dots are still drawn.
	 */
	private  Boolean mIsShow = true;

	public BloodHistoryChart(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BloodHistoryChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/** 设置回调函数 **/
	public void setOnCallBackClick(CallBackInterface mBackInterface) {
		backInterface = mBackInterface;
	}

	/**
	 * 设置柱形图点击监听
	 * @param isdrawMark 是否绘制标记点
	 * @param x  x坐标
	 * @param y  y坐标
	 * @param index 第几个点的索引
	 */
	public void setDrawMrak(boolean isdrawMark, float x, float y,int index) {
		this.isDrawMark = isdrawMark;
		this.mX = (int) x;
		this.mY = (int) y;
		this.mIndex = index;
	}

	/** 设置柱形图数据 **/
	public void setData(ArrayList<HealthRecord> list, float[] normalValue,ArrayList<String> timeList ) {
		this.mList = list;
		this.normalValue = normalValue;
		if (mList != null){
			// Content width is one space (35dp) per record plus the bubble width (90dp), e.g. 10
			// records give 350 + 90 = 440dp in pixels. It is only set for a non-null list, and
			// onDraw widens it to the view width if it is smaller.
			this.zhouLenth = mList.size() * space + qiPaoWidth;
		}
	}

	/** 设置图表是否存在 **/
	public void setShow(Boolean isShow) {
		this.mIsShow = isShow;
	}

	private void init() {
		canvas = new Canvas();
		
		// All geometry is converted from dp to pixels once, at construction. The x axis sits 220dp
		// down and each grid step is biaoHight (16dp).
		originX = dip2px(20);
		gridLeft = dip2px(0);
		axisY = dip2px(220);//原点Y
		space = dip2px(35);//刻度间隙
		width = dip2px(20);//负向范围
		pWidth = dip2px(1);
		pWidth2 = dip2px(4);
		tvWidth = dip2px(10);
		tvWidth2 = dip2px(13);
		qiPaoWidth = dip2px(90);//气泡宽度
		biaoWidth = dip2px(3);
		biaoHight = dip2px(16);



		// 曲线的画笔
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(getResources().getColor(R.color.bg_zise));
		paintLine.setStrokeWidth(pWidth);
		paintLine.setStyle(Style.STROKE);

		paintZhu1 = new Paint();
		paintZhu1.setAntiAlias(true);
		paintZhu1.setColor(0xffebebeb);
		paintZhu1.setStrokeWidth(pWidth);
		paintZhu1.setStyle(Style.FILL);
		paintZhu2 = new Paint();
		paintZhu2.setAntiAlias(true);
		paintZhu2.setColor(0xffbab9ba);
		paintZhu2.setStrokeWidth(pWidth);
		paintZhu2.setStyle(Style.FILL);
		//坐标轴
		paintZhou = new Paint();
		paintZhou.setAntiAlias(true);
		paintZhou.setColor(getResources().getColor(R.color.chart_gray_side));
		paintZhou.setStrokeWidth(pWidth);
		paintZhou.setStyle(Style.FILL);
		paintZhou.setTextSize(tvWidth);
		//分刻度坐标
		paint6Zhou = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint6Zhou.setAntiAlias(true);
		paint6Zhou.setColor(getResources().getColor(R.color.chart_gray_side));
		paint6Zhou.setStrokeWidth(dip2px(0.5f));
		paint6Zhou.setStyle(Style.STROKE);
		paint6Zhou.setTextSize(tvWidth);
		//虚线轴
		panitImaginary = new Paint(Paint.ANTI_ALIAS_FLAG);
		panitImaginary.setAntiAlias(true);
		panitImaginary.setColor(getResources().getColor(R.color.chart_gray_side));
		panitImaginary.setStrokeWidth(dip2px( 0.02f));
		panitImaginary.setStyle(Style.STROKE);
		panitImaginary.setTextSize(tvWidth);
		panitImaginary.setPathEffect(effects);//画笔虚线属性
		//柱子 文字的画笔
		paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(getResources().getColor(R.color.chart_gray_text));
		paintText.setStrokeWidth(pWidth2);
		paintText.setStyle(Style.FILL);
		paintText.setTextSize(tvWidth);
		//气泡框
		paintKuang = new Paint();
		paintKuang.setAntiAlias(true);
		paintKuang.setColor(0xff999999);
		paintKuang.setStrokeWidth(pWidth);
		paintKuang.setStyle(Style.STROKE);
		//画笔白色的
		paintB = new Paint();
		paintB.setAntiAlias(true);
		paintB.setColor(0xffffffff);
		paintB.setStrokeWidth(pWidth2);
		paintB.setStyle(Style.FILL);
		//气泡文字
		paintPao = new Paint();
		paintPao.setAntiAlias(true);
		paintPao.setColor(getResources().getColor(R.color.chart_gray_text));
		paintPao.setStrokeWidth(pWidth2);
		paintPao.setStyle(Style.FILL);
		paintPao.setTextSize(tvWidth2);
		//曲线圆点的画笔
		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setColor(0xffffffff);
		paintCircle.setStrokeWidth(pWidth);
		paintCircle.setStyle(Style.FILL);
		//曲线圆点的画笔
		paintCircle1 = new Paint();
		paintCircle1.setAntiAlias(true);
		paintCircle1.setColor(getResources().getColor(R.color.bg_zise));
		paintCircle1.setStrokeWidth(pWidth);
		paintCircle1.setStyle(Style.FILL);
		//曲线圆点的画笔
		paintCircle2 = new Paint();
		paintCircle2.setAntiAlias(true);
		paintCircle2.setColor(getResources().getColor(R.color.bg_zise));
		paintCircle2.setStrokeWidth(pWidth2);
		paintCircle2.setStyle(Style.STROKE);
		//背景阴影
		paintbackground = new Paint();
		paintbackground.setAntiAlias(true);
		paintbackground.setColor(getResources().getColor(R.color.chart_gray_background));
		paintbackground.setStrokeWidth(0);
		paintbackground.setStyle(Style.FILL);
		//气泡范围
		list = new ArrayList<pillar>();
	}

	/** 界面填充数据，重点！ **/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvasWidth = getWidth();
		canvasHight = getHeight();
		//画布宽度小于初始值，重新赋值
		if (zhouLenth < canvasWidth) {
			zhouLenth = (int) canvasWidth;
		}
		//绘制坐标轴,设置输入的宽度
		canvas.drawLine(-10, axisY+dip2px(0.5f), zhouLenth, axisY+dip2px(0.5f), paintZhou);
		//绘制正常值数据，阴影
		if (normalValue != null && normalValue.length == 2) {
			float low = normalValue[0];
			float high = normalValue[1];
			// Uses the same mapping getValue applies from 3 to 9: the axis minus one step minus
			// 16dp per unit above 3. For example, low 4 gives a y of 220 − 16 − 16 = 188dp.
			canvas.drawRect(gridLeft,
					axisY+dip2px(0.5f) - biaoHight * 1 - biaoHight * (high - 3),
					zhouLenth,
					axisY+dip2px(0.5f) - biaoHight * 1 - biaoHight * (low - 3),
					paintbackground);
		}

		//刻度长度有多长，
		for (int i = 0; i < textArray.length - 1; i++) {
			//刻度虚线
			canvas.drawLine(
					gridLeft,
					axisY+dip2px(0.5f) - biaoHight * i,
					zhouLenth,
					axisY+dip2px(0.5f) - biaoHight * i,
					panitImaginary);
		}
		//刻度下时间进行分割
		Path path = new Path();
		Path path2 = new Path();
		//气泡
		Path pathRectangle = new Path();
		Path pathTishiKuang = new Path();
		// Record i's vertical line and dot sit at width + xDirection + space*i, i.e. 35dp +
		// 35dp*i. Its date label starts 20px right of 15dp + 35dp*i.
		int xDirection = dip2px(15);//负坐标的位置
		//绘制曲线和点，重点！
		list.clear();
		if(mList != null){
			boolean isLineTo = false;
			for (int i = 0; i < mList.size(); i++) {
				HealthRecord record = mList.get(i);
				// getValue yields a y position in dp, which is then converted to px. A non-numeric
				// value string throws NumberFormatException here. A value of "-1" falls in the
				// below-3 branch: 220 + 5 = 225dp, just under the axis.
				float value = dip2px(getValue(Float.parseFloat(record.getValue())));
				Log.i("test",""+value);
				String time = record.getTime();

				//画折线效果（折线中间遇-1时，断开连接）
				if(mIsShow){
					// Tracing the values [-1, 5, -1, 6]: index 0 moves the pen to the -1 spot;
					// index 1 matches neither inner branch, but the block below sets isLineTo and
					// moves to it. Index 2 is a "-1" after isLineTo and is skipped. Index 3 draws
					// lineTo, so the line bridges straight from 5 to 6.
					if (i == 0) {
						//路径移动方法，设置原点(1.地址  2.x坐标， 3.y坐标)
						path.moveTo(width + xDirection + space * i, value);
					} else {
						//结尾value为-1
						if(!isLineTo && "-1".equals(record.getValue())){
							path.moveTo(width + xDirection + space * i, value);
						}else if (isLineTo && !"-1".equals(record.getValue())){
							path.lineTo(width + xDirection + space * i, value);
						}
					}

					if(!isLineTo && !"-1".equals(record.getValue())){
						isLineTo = true;
						path.moveTo(width + xDirection + space * i, value);
					}
				}

				//画线
				canvas.drawLine(width + xDirection + space * i, dip2px(52), width + xDirection + space * i, axisY+dip2px(0.5f), paint6Zhou);
				// time must be at least 10 characters; substring(5, 10) takes characters 5 to 9,
				// and a shorter string throws StringIndexOutOfBoundsException.
				canvas.drawText(time.substring(5, 10),space * i + xDirection + 20, axisY+dip2px(13), paintText);
				pillar z = new pillar();
				// 点击柱形的边界
				z.setX1(space * i + xDirection);
				z.setX2(width * 2 + xDirection + space * i);
				z.setY1(value);
				z.setY2(axisY);
				z.setHight(Float.parseFloat(record.getValue()));
				z.setTime(time);
				String id = record.getParamLogId();
				// A record with an empty id leaves the pillar's id unset; a non-numeric id throws
				// NumberFormatException.
				if(!TextUtils.isEmpty(id)){
					z.setId(Integer.parseInt(id));
				}
				//气泡框的边界
				z.setX11(width + xDirection + space * i- dip2px(45));
				z.setX21(width + xDirection + space * i + dip2px(100));
				// The bubble box spans from 45dp left of the point to 100dp right of it, above the
				// point; Y11 is its lower edge and Y21 its upper edge. When the point lies within
				// 40px of the top, a fixed box from 1dp to 36dp is used instead.
				if(value <=40){
					z.setY11(dip2px(36));
					z.setY21(dip2px(1));
				}else{
					z.setY11(value - dip2px(5));
					z.setY21(value  - dip2px(40));
				}
				list.add(z);
			}
			//画布对象
			canvas.drawPath(path, paintLine);
			//曲线上绘制点
			for (int i = 0; i < mList.size(); i++) {
				HealthRecord record = mList.get(i);
				// Gap entries ("-1") get no dot. Dots are drawn after the path so they sit on top
				// of the line.
				if("-1".equals(record.getValue())){

				}else{
					//画线
					int value = dip2px(getValue(Float.parseFloat(record.getValue())));
					//负向范围
					canvas.drawCircle(width + xDirection + space * i, value,
							dip2px(3), paintCircle1);
				}
			}
			//手动指定点
			if (isDrawMark) {
				// mIndex must be below the size of the list built in this draw, otherwise list.get
				// throws.
				int i = mIndex;
				pillar z = list.get(i);
				// The marker's centre is recovered from the bubble box as (X11 + 45dp, Y11 + 5dp);
				// a filled white circle is drawn inside a 5dp coloured ring.
				canvas.drawCircle(z.getX11() + dip2px(45),
						z.getY11() + dip2px(5), dip2px(5),
						paintCircle2);
				canvas.drawCircle(z.getX11() + dip2px(45),
						z.getY11() + dip2px(5), dip2px(3.5f),
						paintCircle);

				//上部
				pathTishiKuang.moveTo(z.getX11() + dip2px(45),
						z.getY11() + dip2px(5) - dip2px(10));

				pathTishiKuang.lineTo(z.getX11() + dip2px(40),
						z.getY11() - dip2px(10));// 平移至起始位置
				// Y11往上的直线
				pathTishiKuang.lineTo(z.getX11() + dip2px(1),
						z.getY11() - dip2px(10));
				pathTishiKuang.lineTo(z.getX11(), z.getY11()
						- dip2px(1) - dip2px(10)

				);
				// X11左侧的直线
				pathTishiKuang.lineTo(z.getX11(), z.getY21()
						+ dip2px(1) - dip2px(10));
				pathTishiKuang.lineTo(z.getX11() + dip2px(1),
						z.getY21() - dip2px(10));
				// Y21下方的直线
				pathTishiKuang.lineTo(z.getX21() - dip2px(1),
						z.getY21() - dip2px(10));
				pathTishiKuang.lineTo(z.getX21(), z.getY21()
						+ dip2px(1) - dip2px(10));
				// X21右侧的直线
				pathTishiKuang.lineTo(z.getX21(), z.getY11()
						- dip2px(1) - dip2px(10));
				pathTishiKuang.lineTo(z.getX21() - dip2px(1),
						z.getY11() - dip2px(10));
				// Y11下方的直线

				pathTishiKuang.lineTo(z.getX11() + dip2px(50),
						z.getY11() - dip2px(10));

				pathTishiKuang.lineTo(z.getX11() + dip2px(45),
						z.getY11() + dip2px(5) - dip2px(10));
				// Filled white first and stroked grey second, so the border stays visible over the
				// fill.
				canvas.drawPath(pathTishiKuang, paintB);
				canvas.drawPath(pathTishiKuang, paintKuang);
				// Shows the raw reading stored in the pillar (its hight), not the scaled y
				// position.
				canvas.drawText("血糖:"+z.getHight() + "mmol/L",
						z.getX11() + dip2px(15),
						z.getY21() + dip2px(10),
						paintPao);
			}


		}

	}
	//数据转换换算
	public float getValue(float num){
		//根据刻度值转化为整数数据
		float mNum = num;

		// Piecewise-linear scale from mmol/L to y in dp, steeper at low values: 16dp per unit from
		// 3 to 9 (5 → 220 − 48 = 172), 8dp up to 11, 4dp up to 15 and 0.9dp up to 33 (33 → 76 −
		// 16.2 = 59.8). The segments join at 9 (108), 11 (92) and 15 (76). Below 3 it runs 5dp per
		// unit down to the axis at 0. Values above 33 are returned unchanged.
		if(num < 3){
			mNum = 220F - 5F*num ;//多余数据显示在3
		}else if(num >=3 && num <= 9){
			mNum = 220F - ((num-2)*16);//圆点的位置
		}else if(num > 9 && num <= 11){
			mNum = (108F - (num-9)*8);
		}else if(num > 11 && num <= 15){
			mNum = (92F - (num-11)*4);
		}else if(num > 15 && num <= 33){
			mNum = (76F - (num-15)*0.9F);
		}
		return mNum;
	}
	// dip转PX
	public int dip2px(float dpValue) {
		// Adds 0.5 before truncating, to round; e.g. 35dp at density 3.0 gives 105.5, which
		// becomes 105.
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 系统期待onMeasure函数被改写能测量合适的尺寸 **/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("test", "zhouLenth==onMeasure===" + zhouLenth);
		// Width is at least 1080px and grows with zhouLenth. Height is fixed at 250dp, leaving
		// 30dp below the 220dp axis for the date labels.
		setMeasuredDimension(zhouLenth >= 1080 ? zhouLenth : 1080, dip2px(250));
	}

	// 气泡的边界
	private static float touchLeft = 0, touchRight = 0, touchTop = 0,
			touchBottom = 0;
	/**
	 * Static and shared across instances: the record hit by the last matching ACTION_DOWN, handed
	 * to callBackClick2 when its bubble is tapped.
	 */
	private static pillar selectedPillar;

	/** 系统方法 **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouchData = false;;
		/*
		 * MotionEvent:处理 Touch 发生的 action (手指按在界面上, 手指在界面上滑动, 手指离开界面) 同时, 对于所有的
		 * Touch Event 可以加时间戳 --
		 * 比较特殊的一方面是那个InputDevice, 在安卓中InputDevice在安卓中分为普通的触摸屏和其它, 通过
		 * 这个可以决定不同的处理方式;
		 */
		float x = event.getX();
		float y = event.getY();
		// Every action passes through this loop, but only ACTION_DOWN can set isTouchData. For
		// move and up events, callBackClick(x, y, 0, false) fires and the bubble flag is cleared.
		for (int i = 0; i < list.size(); i++) {
			pillar z = list.get(i);
			float x1 = z.getX1();
			float x2 = z.getX2();
			float y1 = z.getY1();
			float y2 = z.getY2();

			// Hit test against the column box from onDraw, with strict bounds: between X1 and X2
			// and between the point's y and the axis.
			if (x > x1 && x < x2 && y > y1 && y < y2) {
				// 用户点击了某个柱子，手指按下
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchLeft = z.getX11();
					touchRight = z.getX21();
					touchTop = z.getY11();
					touchBottom = z.getY21();
					selectedPillar = z;
					isTouchData = true;
					isShow = true;

					if (backInterface != null) {
						backInterface.callBackClick(x, y, i, true);
					}
				}
			}
			// 是否存在气泡
			if (isShow) {
				if(mIsShow){
					// The y test reads bottom < y < top because the stored bottom (Y21) is the
					// upper edge on screen.
					if (x > touchLeft && x < touchRight && y > touchBottom
							&& y < touchTop) {
						// 点击了气泡
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (backInterface != null) {
								backInterface.callBackClick2(selectedPillar);
							}
							isShow = false;
						}
					}
				}

			}
		}
		// A touch on no record tells the listener with index 0 and flag false, and closes the
		// bubble.
		if (!isTouchData) {
			if (backInterface != null) {
				backInterface.callBackClick(x, y, 0, false);
			}
			isShow = false;
		}
		return super.onTouchEvent(event);
	}

	// 点击传递的数据给chartLayout
	public interface CallBackInterface {
		/**
		 * i indexes the current record list; flag is true only for a record hit on ACTION_DOWN.
		 */
		public void callBackClick(float x, float y, int i, boolean flag);

		public void callBackClick2(pillar p);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
