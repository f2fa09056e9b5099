/*
 * Ring progress view whose progress color can be changed at run time: it keeps the parent's
 * drawing and only recolors the inherited progressPaint from a color resource, then redraws.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.content.Context;
import android.util.AttributeSet;

import cn.garrotro.quanjia.ui.bloodpressure.DrawCircleProgress;

/**
 * 血糖环形进度条：环形进度条，进度颜色随血糖等级变化（颜色资源id）。
 */
public class BDGlucoseCircleProgress extends DrawCircleProgress {

	public BDGlucoseCircleProgress(Context context) {
		super(context);
	}

	public BDGlucoseCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @param colorRes 颜色资源id */
	public void setProgressColor(int colorRes) {
		// Takes a resource id, not a color value; passing an ARGB int here would be looked up as a
		// resource.
		progressPaint.setColor(getResources().getColor(colorRes));
		invalidate();
	}
}
