/*
 * Draws a horizontally scrollable bar chart of blood-pressure readings. Each reading gets a
 * systolic bar and a diastolic bar side by side, a point on an optional pulse polyline, and date
 * and time labels under a baseline. While drawing, each reading is stored as a pillar holding its
 * bar hit box and its popup box; onTouchEvent maps taps back to a reading or popup and reports
 * them through CallBackInterface. setDate must run before the view is measured or drawn, because
 * onMeasure uses the axis length it computes and onDraw reads mDateMap. The popup for one reading
 * is drawn only after setDrawMrak turns marking on with an index into the list rebuilt by the last
 * draw.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.garrotro.quanjia.bean.bloodpress.pillar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawPillarChart extends View implements GestureDetector.OnGestureListener {
	
	private boolean isDrawMark = false;
	private int mX, mY, mIndex;
	private Map<String, Object> mDateMap;
	private Context mContext;
	private Bitmap bitMap;
	/**
	 * Selection state is static, so the last tapped popup box and pillar are shared by all
	 * instances of this view.
	 */
	private static float selectedX1 = 0, selectedX2 = 0, selectedY1 = 0,
			selectedY2 = 0;
	private static boolean isShow = false;
	private static pillar selectedPillar;
	/**
	 * When false, the pulse line, the level strings and the heart-rate text are all skipped.
	 */
	private Boolean mIsShow = true;
	private CallBackInterface backInterface;
	private Canvas canvas = new Canvas();
	private Paint paintLine, paintZhu1, paintZhu2, paintZhou, paintKuang,
			paintB, paintPao;
	/**
	 * y0 is the baseline at 170dp; space is the 60dp step between readings; width is the 20dp
	 * width of one bar.
	 */
	private int x0, y0, x00;
	private int width;
	private int pWidth;
	private int pWidth2;
	private int tvWidth;
	private int tvWidth2;
	private int zhouLenth;
	private int qiPaoWidth;
	private int biaoWidth;
	private int biaoHight;
	private int space;
	/**
	 * One pillar per reading, cleared and refilled on every onDraw, then read by onTouchEvent and
	 * by the popup drawing.
	 */
	List<pillar> list;
    float canvasWidth;

    public DrawPillarChart(Context context) {
        super(context);
        mContext = context;
        // All sizes are converted to pixels once, with the display density in effect when the view
        // is built.
        x0 = dip2px(context, 20);
        x00 = dip2px(context, 0);
        y0 = dip2px(context, 170);
        space = dip2px(context, 60);
        width = dip2px(context, 20);
        pWidth = dip2px(context, 3);
        pWidth2 = dip2px(context, 1);
        tvWidth = dip2px(context, 10);
        tvWidth2 = dip2px(context, 9);
        qiPaoWidth = dip2px(context, 90);
        biaoWidth = dip2px(context, 3);
        biaoHight = dip2px(context, 17);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(0xffd7a3e2);
        paintLine.setStrokeWidth(pWidth);
        paintLine.setStyle(Paint.Style.STROKE);

        paintZhu1 = new Paint();
        paintZhu1.setAntiAlias(true);
        paintZhu1.setColor(0xffd4dcf1);
        paintZhu1.setStrokeWidth(pWidth);
        paintZhu1.setStyle(Paint.Style.FILL);

        paintZhu2 = new Paint();
        paintZhu2.setAntiAlias(true);
        paintZhu2.setColor(0xffefe0ed);
        paintZhu2.setStrokeWidth(pWidth);
        paintZhu2.setStyle(Paint.Style.FILL);

        paintZhou = new Paint();
        paintZhou.setAntiAlias(true);
        paintZhou.setColor(0xff000000);
        paintZhou.setStrokeWidth(pWidth2);
        paintZhou.setStyle(Paint.Style.FILL);
        paintZhou.setTextSize(tvWidth);

        paintKuang = new Paint();
        paintKuang.setAntiAlias(true);
        paintKuang.setColor(0xff999999);
        paintKuang.setStrokeWidth(pWidth2);
        paintKuang.setStyle(Paint.Style.STROKE);

        paintB = new Paint();
        paintB.setAntiAlias(true);
        paintB.setColor(0xffffffff);
        paintB.setStrokeWidth(pWidth2);
        paintB.setStyle(Paint.Style.FILL);

        paintPao = new Paint();
        paintPao.setAntiAlias(true);
        paintPao.setColor(0xff000000);
        paintPao.setStrokeWidth(pWidth2);
        paintPao.setStyle(Paint.Style.FILL);
        paintPao.setTextSize(tvWidth2);

        list = new ArrayList<pillar>();
    }

    public void setOnCallBackClick(CallBackInterface mBackInterface) {
        backInterface = mBackInterface;
    }

    public interface CallBackInterface {
        //回调
        void callBackClick(float x, float y, int index, boolean show);

        //点击提示框的回调
        void callBackClick2(pillar pillar);
    }

    /**
     * Does not invalidate by itself; index must be a valid position in list from the last draw, or
     * the get in onDraw throws.
     */
    public void setDrawMrak(boolean isdrawMark, float x, float y, int index) {
        isDrawMark = isdrawMark;
        mX = (int) x;
        mY = (int) y;
        mIndex = index;
    }

    /**
     * Expects "time" and the level keys as String arrays and "hight", "low" and "speed" as int
     * arrays of the same length.
     */
    public void setDate(Map<String, Object> dateMap) {

        this.mDateMap = dateMap;
        String[] bp_time = (String[]) dateMap.get("time");
        // Axis length in pixels: with density 2 and 5 readings, 5 * 120 + 180 = 780.
        zhouLenth = bp_time.length * space + qiPaoWidth;
    }


    public void setShow(Boolean isShow) {
        this.mIsShow = isShow;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        canvasWidth= getWidth();
		String[] bp_time = (String[]) mDateMap.get("time");
		int[] bp_sbp = (int[]) mDateMap.get("hight");
		int[] bp_dbp = (int[]) mDateMap.get("low");
		int[] bp_pulse = (int[]) mDateMap.get("speed");
		// Single empty placeholders, replaced by the map's level arrays only when mIsShow is set.
		String[] level1 = { "" };
		String[] level2 = { "" };
		String[] level3 = { "" };

		if (mIsShow) {
			level1 = (String[]) mDateMap.get("level1");
			level2 = (String[]) mDateMap.get("level2");
			level3 = (String[]) mDateMap.get("level3");
		}

        // The baseline is stretched to at least the view's width so it never stops short on
        // screen.
        if (zhouLenth<canvasWidth){
            zhouLenth= (int) canvasWidth;
        }
		canvas.drawLine(-10, y0+dip2px(mContext, 1), zhouLenth, y0+dip2px(mContext, 1), paintZhou);
		
		Path path = new Path();
		Path pathTishiKuang = new Path();
		// Left offset of the first reading: 135dp for one reading, 105, 75 and 45dp for two to
		// four, and 27dp for five or more.
		int xDirection=dip2px(mContext, 27);
		
		if(bp_time.length==1){
			xDirection=dip2px(mContext, 135);
		}
		if(bp_time.length==2){
			xDirection=dip2px(mContext, 105);
		}
		if(bp_time.length==3){
			xDirection=dip2px(mContext, 75);
		}
		if(bp_time.length==4){
			xDirection=dip2px(mContext, 45);
		}
		
		list.clear();
		for (int i = 0; i < bp_time.length; i++) {
			
			if (mIsShow) {
				if (i == 0) {
					// Pulse points sit on the edge shared by the two bars of each reading.
					path.moveTo(width+xDirection + space * i,
							dip2px(mContext, getValue(bp_pulse[i])));
	
				} else {
					path.lineTo(width+xDirection + space * i,
							dip2px(mContext, getValue(bp_pulse[i])));

				}
			}
			// The systolic bar spans one bar width from the reading's left edge down to the
			// baseline; the diastolic bar takes the next bar width.
			canvas.drawRect(space * i+xDirection,
					dip2px(mContext, getValue(bp_sbp[i])), width+xDirection + space
							* i, y0, paintZhu1);

			canvas.drawRect(width+xDirection + space * i,
                    dip2px(mContext, getValue(bp_dbp[i])), width * 2+xDirection
							+ space * i, y0, paintZhu2);

			// Needs time strings of at least 16 characters; for "yyyy-MM-dd HH:mm" these
			// substrings give "MM-dd" on the first line and "HH:mm" on the second.
			canvas.drawText(bp_time[i].substring(5, 10), space * i +xDirection+ 20, y0
					+ dip2px(mContext, 10), paintZhou);
			canvas.drawText(bp_time[i].substring(11, 16), space * i +xDirection+ 20, y0
					+ dip2px(mContext, 19), paintZhou);
			pillar z = new pillar();
			z.setX1(space * i+xDirection);
			// The hit box covers both bars horizontally and runs from the top of the systolic bar
			// down to the baseline.
			z.setX2(width * 2+xDirection + space * i);
			z.setY1(dip2px(mContext, getValue(bp_sbp[i])));
			z.setY2(y0);
			z.setHight(bp_sbp[i]);
			z.setLow(bp_dbp[i]);
			z.setTime(bp_time[i]);

			if (mIsShow) {
				z.setSpeed(bp_pulse[i]);
				z.setLevel1(level1[i]);
				z.setLevel2(level2[i]);
				z.setLevel3(level3[i]);
			}
			// The popup spans from 45dp left of the shared bar edge to 100dp right of it.
			z.setX11(width+xDirection + space * i - dip2px(mContext, 45));
			z.setX21(width+xDirection + space * i + dip2px(mContext, 100));

			// getValue is at most 40 for readings of 230 or more, where the bar is too high for a
			// box above it, so the box is pinned between 1dp and 36dp from the top.
			if (getValue(bp_sbp[i]) <= 40) {
				z.setY11(dip2px(mContext, 36));
				z.setY21(dip2px(mContext, 1));
			} else {
				// Otherwise Y11 is the box bottom, 5dp above the bar top, and Y21 the box top,
				// 40dp above it.
				z.setY11(dip2px(mContext, getValue(bp_sbp[i]))
						- dip2px(mContext, 5));
				z.setY21(dip2px(mContext, getValue(bp_sbp[i]))
						- dip2px(mContext, 40));
			}
			list.add(z);
			canvas.drawPath(path, paintLine);

		}
		if (isDrawMark) {
			int i = mIndex;
			pillar z = list.get(i);
			// Outlines the box with 1dp cut corners and a pointer whose tip is 5dp below the
			// bottom at the shared bar edge.
			pathTishiKuang.moveTo(z.getX11() + dip2px(mContext, 45), z.getY11()
					+ dip2px(mContext, 5));
			pathTishiKuang.lineTo(z.getX11() + dip2px(mContext, 40), z.getY11());
			pathTishiKuang.lineTo(z.getX11() + dip2px(mContext, 1), z.getY11());
			pathTishiKuang.lineTo(z.getX11(),
					z.getY11() - dip2px(mContext, 1));
			pathTishiKuang.lineTo(z.getX11(),
					z.getY21() + dip2px(mContext, 1));
			pathTishiKuang.lineTo(z.getX11() + dip2px(mContext, 1),
					z.getY21());
			pathTishiKuang.lineTo(z.getX21() - dip2px(mContext, 1),
					z.getY21());
			pathTishiKuang.lineTo(z.getX21(),
					z.getY21() + dip2px(mContext, 1));
			pathTishiKuang.lineTo(z.getX21(),
					z.getY11() - dip2px(mContext, 1));
			pathTishiKuang.lineTo(z.getX21() - dip2px(mContext, 1),
					z.getY11());
			pathTishiKuang.lineTo(z.getX11() + dip2px(mContext, 50), z.getY11());
			pathTishiKuang.lineTo(z.getX11() + dip2px(mContext, 45), z.getY11()
					+ dip2px(mContext, 5));
			// Filled white first, then outlined grey on top.
			canvas.drawPath(pathTishiKuang, paintB);
			canvas.drawPath(pathTishiKuang, paintKuang);
			canvas.drawText("\u9ad8\u538b:" + z.getHight() + "mmHg", z.getX11()
					+ dip2px(mContext, 3), z.getY21() + dip2px(mContext, 15),
					paintPao);
			canvas.drawText("\u4f4e\u538b:" + z.getLow() + "mmHg", z.getX11()
					+ dip2px(mContext, 75), z.getY21() + dip2px(mContext, 15),
					paintPao);

			if (mIsShow) {
				canvas.drawText("\u5fc3\u7387:" + z.getSpeed() + "\u6b21/\u5206",
						z.getX11() + dip2px(mContext, 3), z.getY21()
								+ dip2px(mContext, 30), paintPao);
			}

		}
	}

	/**
	 * Maps a reading on a 0..300 scale to dp from the top of a 170dp area: 0 gives 170, 150 gives
	 * 85, 120 gives 170 - 68 = 102, 300 gives 0, and higher readings go negative.
	 */
	public int getValue(int num) {
		return 170 - (num * 170 / 300);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are overridden: the width is at least 1080 pixels or the axis length
		// if larger, and the height is the baseline plus 20dp.
		int sizeNum = 1080;
		if (zhouLenth >= 1080) {
			sizeNum = zhouLenth;
		}
		this.setMeasuredDimension(sizeNum, y0
				+ dip2px(mContext, 20));
	}

	/**
	 * Rounds to the nearest pixel: 20dp at density 3 gives 60 + 0.5, truncated to 60.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouchData = false;
		float x = event.getX();
		float y = event.getY();
		for (int i = 0; i < list.size(); i++) {
			pillar z = list.get(i);
			float x1 = z.getX1();
			float x2 = z.getX2();
			float y1 = z.getY1();
			float y2 = z.getY2();
			// Only an ACTION_DOWN inside a bar selects it, records its popup box and reports its
			// index.
			if (x > x1 && x < x2 && y > y1 && y < y2) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					selectedX1 = z.getX11();
					selectedX2 = z.getX21();
					selectedY1 = z.getY11();
					selectedY2 = z.getY21();
					selectedPillar = z;
					isTouchData = true;
					isShow = true;

                    if (backInterface != null) {
                        backInterface.callBackClick(x, y, i, true);
                    }

				}
			}
			// The popup box checked here is the one recorded by an earlier down, so a second tap
			// on the shown box reports its pillar and closes it.
			if (isShow && mIsShow && x > selectedX1 && x < selectedX2
					&& y > selectedY2 && y < selectedY1) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (backInterface != null) {
						backInterface.callBackClick2(selectedPillar);
					}
					isShow = false;
				}

			}
		}
		// Any event that is not a down on a bar, including an ACTION_UP after a tap, reports false
		// and clears the selection.
		if (!isTouchData) {
            if (backInterface != null) {
                backInterface.callBackClick(x, y, 0, false);
            }
            isShow = false;
        }
		
		// Returns View's default result, so this view receives the rest of a gesture only if it is
		// clickable.
		return super.onTouchEvent(event);
	}

	/**
	 * These gesture callbacks all return false or do nothing.
	 */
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
