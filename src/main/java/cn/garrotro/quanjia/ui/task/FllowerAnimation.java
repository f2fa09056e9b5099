/*
 * Draws a polyline track that grows along a list of points over time. startAnimation sums the
 * segment lengths and animates a distance from 0 to that total. On each frame, buildPath rebuilds
 * the path up to that distance and stores its end in x, y, which is then reported through XYChange
 * before a redraw. When the run ends, the given rotate animation, if any, starts on the target
 * view.
 */
package cn.garrotro.quanjia.ui.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.RotateAnimation;

import java.util.List;

/**
 * 等级轨迹动画：沿给定的点依次移动，每一帧通过 XYChange 回报当前坐标并画出已走过的轨迹；
 * 走完后在目标控件上播放传入的旋转动画（可为 null）。
 */
public class FllowerAnimation extends View {

	public interface XYChange {
		void currentXY(float X, float Y);
	}

	private List<CPoint> points;
	private XYChange xyChange;
	private float progress;// 已走过的长度
	private float x, y;// 当前位置
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public FllowerAnimation(Context context, List<CPoint> points) {
		super(context);
		this.points = points;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFFFFC000);
	}

	public void setXyChange(XYChange xyChange) {
		this.xyChange = xyChange;
	}

	private static float length(CPoint a, CPoint b) {
		return (float) Math.hypot(b.x - a.x, b.y - a.y);
	}

	public void startAnimation(final View target, final RotateAnimation animation) {
		float total = 0;
		// For example, points (0,0), (30,40) and (30,100) give a total of 50 + 60 = 110.
		for (int i = 1; i < points.size(); i++) total += length(points.get(i - 1), points.get(i));
		ValueAnimator animator = ValueAnimator.ofFloat(0, total);
		// The run lasts 300 ms per segment and at least 300 ms, so the three-point example runs
		// 600 ms.
		animator.setDuration(300L * Math.max(1, points.size() - 1));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				progress = (Float) a.getAnimatedValue();
				buildPath();
				if (xyChange != null) xyChange.currentXY(x, y);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				if (animation != null) target.startAnimation(animation);
			}
		});
		animator.start();
	}

	/** 把走过的轨迹（长度 progress）放进 path，终点存入 x, y */
	private void buildPath() {
		// points must hold at least one point, or get(0) throws.
		CPoint p = points.get(0);
		path.reset();
		path.moveTo(p.x, p.y);
		x = p.x;
		y = p.y;
		float left = progress;
		for (int i = 1; i < points.size() && left > 0; i++) {
			CPoint a = points.get(i - 1), b = points.get(i);
			// Each segment is taken whole until the remaining distance is shorter, then cut at
			// left / len. With progress 80 in the example, the first segment is full and the
			// second stops at 30/60, so x, y ends at (30,70). A zero-length segment counts as full
			// so nothing is divided by zero.
			float len = length(a, b), f = len == 0 ? 1 : Math.min(1, left / len);
			x = a.x + (b.x - a.x) * f;
			y = a.y + (b.y - a.y) * f;
			path.lineTo(x, y);
			left -= len;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}
}
