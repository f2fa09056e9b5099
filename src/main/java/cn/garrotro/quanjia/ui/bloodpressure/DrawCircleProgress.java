/*
 * Keeps a target fraction in percent and the fraction actually drawn in shown. setPercent makes
 * them equal and redraws at once, while startUAnimation moves shown from 0 up to percent. onDraw
 * sizes the ring from the view's smaller side and draws the grey full circle, then the coloured
 * arc for shown.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环上从顶部顺时针画出 percent 比例的进度弧。
 * The fraction is clamped to 0..1 (NaN counts as 0); startUAnimation grows the arc from 0.
 */
public class DrawCircleProgress extends View {

    protected Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float percent = 0;// 目标比例
    /**
     * Kept apart from percent so the animation can draw values in between without changing the
     * target.
     */
    private float shown = 0;// 当前画出的比例

    public DrawCircleProgress(Context context) {
        this(context, null);
    }

    public DrawCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(0xFFE5E5E5);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF9B7BD8);
    }

    public void setPercent(float percent) {
        if (Float.isNaN(percent) || percent < 0) percent = 0;
        this.percent = Math.min(percent, 1f);
        shown = this.percent;
        invalidate();
    }

    /** 从0动画增长到当前比例 */
    public void startUAnimation() {
        // Animates toward the target set before the call over 1,000 ms, redrawing on each frame.
        // If percent is 0 the arc stays hidden.
        ValueAnimator animator = ValueAnimator.ofFloat(0, percent);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the smaller side. The oval is inset by half a stroke so the
        // thick line stays inside the view. For a 200×100 view: size 100, stroke 10, oval from
        // (55,5) to (145,95).
        float stroke = size / 10;
        bgPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke / 2, top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // Starts at -90°, which is the top, and sweeps clockwise. For example, shown 0.25 gives a
        // 90° arc.
        if (shown > 0) canvas.drawArc(oval, -90, shown * 360, false, progressPaint);
    }
}
