/*
 * Draws a ring sized to the shorter side, with a coloured arc over it that sweeps pos degrees
 * clockwise from the top. setPos clamps to the min/max given by setRange, so setRange must come
 * first; a later setRange does not re-clamp the stored pos.
 */
package cn.garrotro.quanjia.widget.careold;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 弧形刻度：灰色底环上从顶部顺时针画出 pos 度的弧，弧度限制在 setRange 给出的范围内
 * （保证很小的值也看得见、很大的值也留有缺口）。
 */
public class ArcView extends View {

    private int min = 0, max = 360, pos = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public ArcView(Context context) {
        super(context);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** @param pos 角度 0..360 */
    public void setPos(int pos) {
        // Example: with range 10..350, setPos(3) draws 10° and setPos(360) draws 350°.
        this.pos = Math.max(min, Math.min(max, pos));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()), stroke = size / 12;
        // Insetting the oval by half the stroke on each side keeps the thick stroke inside the
        // view.
        float left = (getWidth() - size + stroke) / 2, top = (getHeight() - size + stroke) / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE5E5E5);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF9B7BD8);
        canvas.drawArc(oval, -90, pos, false, paint);
    }
}
