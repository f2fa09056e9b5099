/*
 * Custom view that draws a circular progress ring with up to four centered lines of text.
 * onMeasure places the ring in a square that is 80% of the smaller measured side, centered in the
 * view. onDraw creates any missing paints through init, then drawTable strokes a full background
 * circle and a progress arc from the top, sized by the position's share of the min..max range.
 * setPos clamps the value and redraws. Animation restarts the position at zero and steps it back
 * up every 10 ms, using a background thread that posts to a Handler.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.garrotro.quanjia.R;

/**
 * 画表
 *
 */
public class DrawChart extends View {

    /**
     * Read only by createBitmap1.
     */
    Bitmap bitmap;
    // 控制整个表区域
    private int CHARTH = 500, CHARTW = 400;
    /**
     * Bounds of the ring's square in pixels; onMeasure replaces these defaults.
     */
    private int OFFSET_left = 25;
    private int OFFSET_top = 25;
    private int OFFSET_right = 325;
    private int OFFSET_bottom = 325;

    // 表范围
    private int mnMin = 0;
    /**
     * Range for the position; setPos keeps mnPos inside it.
     */
    private int mnMax = 360;
    private int mnPos = 0;
    /**
     * Target value held while Animation counts mnPos up from zero.
     */
    private int mnTempPos = 0;
    // 动画
    double mfAnimationStep = 1;

    Paint mPaitnBkgndArc = null;// 背景画笔
    Paint mPaintProgress = null;// 进度画笔
    /**
     * Thin stroke used for the two small marker circles at the ends of the arc.
     */
    Paint mPaintProgress2 = null;// 进度画笔
    Paint mPaintText = null;// 文字画笔
    Paint mPaintTextT = null;// 文字画笔
    Paint mPaintTextB = null;// 文字画笔
    Paint mPaintTextC = null;// 文字画笔
    // 颜色
    int mcrBkgndArc = Color.GRAY;
    int mcrProgress = 0xFF000088;
    int mcrTextT = Color.GREEN;
    int mcrTextB = 0xFF333333;
    int mcrTextC = Color.GREEN;
    int mcrText = 2131231130;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 显示的文字
    private String mstrText = "";
    /**
     * Three smaller lines: T is drawn above the main text, B below it and C further below.
     */
    private String mstrT = "";
    private String mstrB = "";
    private String mstrC = "";

    /**
     * @param context
     */
    public DrawChart(Context context) {
        super(context);
        // Paints are created before the color setters run, so each setter reaches a live paint.
        init();
        setBkgndArcColor(context.getResources().getColor(R.color.qingzhise));
        setProgressColor(context.getResources().getColor(R.color.miao3_theme_purple));
        setTextColor(context.getResources().getColor(R.color.miao3_theme_purple));
        setTextTColor(context.getResources().getColor(R.color.base_black8));
        setTextBColor(context.getResources().getColor(R.color.miao3_theme_purple));
    }

    public DrawChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setBkgndArcColor(context.getResources().getColor(R.color.qingzhise));
        setProgressColor(context.getResources().getColor(R.color.miao3_theme_purple));
        setTextColor(context.getResources().getColor(R.color.miao3_theme_purple));
        setTextTColor(context.getResources().getColor(R.color.base_black8));
        setTextBColor(context.getResources().getColor(R.color.miao3_theme_purple));
    }

    public void setRange(int nMin, int nMax) {
        this.mnMin = nMin;
        this.mnMax = nMax;
    }

    public void setPos(int nPos) {
        // Clamps into [mnMin, mnMax]: with a range of 0..360, 400 becomes 360 and -5 becomes 0.
        // Clamping uses the current bounds, so setRange must come before setPos.
        this.mnPos = Math.min(mnMax, Math.max(mnMin, nPos));
        Log.e("jibu", "mnMax = " + mnMax + " and mnMin = " + mnMin + " and nPos = " + nPos);
        invalidate();
    }

    /**
     * The order of the correct lifecycle methods shoud be Constructor ->
     * onFinishInflate() -> onMeasure() -> onSizeChanged() -> onLayout() ->
     * onDraw()
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chartHeight = measureHeight(heightMeasureSpec);
        int chartWidth = measureWidth(widthMeasureSpec);

        setMeasuredDimension(chartWidth, chartHeight);

        // The stored sizes serve as defaults for an UNSPECIFIED spec in the next measure pass, and
        // they set drawTable's text offsets.
        this.CHARTW = chartWidth;
        this.CHARTH = chartHeight;

        // A 500-wide, 400-high view gives nWide = 320, so left = (500-320)/2 = 90, top = 40, right
        // = 410 and bottom = 360.
        int nWide = (int) (Math.min(CHARTW, CHARTH) * 0.8f);

        this.OFFSET_left = (CHARTW - nWide) / 2;
        this.OFFSET_top = (CHARTH - nWide) / 2;
        this.OFFSET_right = OFFSET_left + nWide;
        this.OFFSET_bottom = OFFSET_top + nWide;
    }

    private int measureHeight(int measureSpec) {
        // An UNSPECIFIED spec falls through and keeps the last stored height, initially 500.
        int dreamHeight = CHARTH;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            dreamHeight = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            dreamHeight = specSize;
        }
        return dreamHeight;
    }

    private int measureWidth(int measureSpec) {
        // An UNSPECIFIED spec keeps the last stored width, initially 400.
        int dreamWidth = CHARTW;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            dreamWidth = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // match_parent , accurate
            dreamWidth = specSize;
        }
        return dreamWidth;
    }

    /*
     * 在蓝底上绘制bitmap和文字，生成新的Bitmap
     */
    private Bitmap createBitmap1() {
        Bitmap dest = Bitmap.createBitmap(100, 100, Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.BLUE);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText("Hello Android", 25, 55, paint);// 绘制文字
        return dest;
    }

    // 画图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // init only creates paints that are still null, so later draws reuse them.
        init();
        drawTable(canvas);
    }

    private void init() {
        if (mPaitnBkgndArc == null) {
            mPaitnBkgndArc = new Paint();
            mPaitnBkgndArc.setAntiAlias(true);
            mPaitnBkgndArc.setColor(mcrBkgndArc);
            mPaitnBkgndArc.setStrokeWidth(30);
            mPaitnBkgndArc.setStyle(Paint.Style.STROKE);
        }

        if (mPaintProgress == null) {
            mPaintProgress = new Paint();
            mPaintProgress.setAntiAlias(true);
            mPaintProgress.setColor(this.getResources().getColor(R.color.miao3_theme_purple));
            mPaintProgress.setStrokeWidth(30);
            mPaintProgress.setStyle(Paint.Style.STROKE);
        }

        if (mPaintProgress2 == null) {
            mPaintProgress2 = new Paint();
            mPaintProgress2.setAntiAlias(true);
            mPaintProgress2.setColor(this.getResources().getColor(R.color.miao3_theme_purple));
            mPaintProgress2.setStrokeWidth(1);
        }

        if (mPaintText == null) {
            mPaintText = new Paint();
            mPaintText.setAntiAlias(true);
            mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
            mPaintText.setStyle(Style.FILL);
            mPaintText.setTextSize(50);
            mPaintText.setFakeBoldText(true);
            mPaintText.setColor(this.getResources().getColor(R.color.miao3_theme_purple));
        }
        if (mPaintTextT == null) {
            mPaintTextT = new Paint();
            mPaintTextT.setAntiAlias(true);
            mPaintTextT.setFlags(Paint.ANTI_ALIAS_FLAG);
            mPaintTextT.setStyle(Style.FILL);
            mPaintTextT.setTextSize(30);
            mPaintTextT.setColor(mcrTextT);
        }
        if (mPaintTextB == null) {
            mPaintTextB = new Paint();
            mPaintTextB.setAntiAlias(true);
            mPaintTextB.setFlags(Paint.ANTI_ALIAS_FLAG);
            mPaintTextB.setStyle(Style.FILL);
            mPaintTextB.setTextSize(30);
            mPaintTextB.setFakeBoldText(true);
            mPaintTextB.setColor(this.getResources().getColor(R.color.miao3_theme_purple));
        }
        if (mPaintTextC == null) {
            mPaintTextC = new Paint();
            mPaintTextC.setAntiAlias(true);
            mPaintTextC.setFlags(Paint.ANTI_ALIAS_FLAG);
            mPaintTextC.setStyle(Style.FILL);
            mPaintTextC.setTextSize(30);
            mPaintTextC.setColor(mcrTextT);
        }
    }

    // 画表
    private void drawTable(Canvas canvas) {
        // 构建外围
        RectF oval = new RectF();

        oval.left = OFFSET_left;
        oval.top = OFFSET_top;
        oval.right = OFFSET_right;
        oval.bottom = OFFSET_bottom;

        float fAngle = 0.f;
        // The sweep is mnPos less mnMin over the span, so 180 in 0..360 draws half the ring.
        // Equal min and max divide by zero.
        fAngle = ((float) (mnPos - mnMin) / (float) (mnMax - mnMin)) * 360;

        // The background is always a full circle. The progress arc starts at 270°, the top, and
        // runs clockwise by fAngle.
        canvas.drawArc(oval, 0, 360, false, mPaitnBkgndArc);
        canvas.drawArc(oval, 270, fAngle, false, mPaintProgress);

        int centerX;

        float fRadius = 15;
        // Markers appear only when the arc is wider than 5°: one small circle at the arc's start
        // at the top, and one at its end.
        if (fAngle > 5.0f) {// 画小圆
            centerX = OFFSET_left + (OFFSET_right - OFFSET_left) / 2;// 圆心的x坐标
            oval.left = centerX - 15;
            oval.top = OFFSET_top - fRadius;
            oval.right = oval.left + fRadius * 2;
            oval.bottom = oval.top + fRadius * 2;
            canvas.drawArc(oval, 0, 360, false, mPaintProgress2);
            // The end marker is the top point rotated by fAngle around the view's center. At 90°,
            // the point (cx, cy - r) maps to (cx + r*sin, cy - r*cos) = (cx + r, cy), the 3
            // o'clock position.
            float nCenterx = getWidth() / 2, nCentery = getHeight() / 2;
            float k = (float) Math.PI * fAngle / 180f;
            float fSink = (float) Math.sin(k);
            float fCosk = (float) Math.cos(k);
            float x1, y1, newx1, newy1;

            x1 = OFFSET_left + (OFFSET_right - OFFSET_left) / 2;
            y1 = OFFSET_top;

            newx1 = (x1 - nCenterx) * fCosk - (y1 - nCentery) * fSink + nCenterx;
            newy1 = (x1 - nCenterx) * fSink + (y1 - nCentery) * fCosk + nCentery;
            RectF ovalSmall = new RectF();
            ovalSmall.left = newx1 - fRadius;
            ovalSmall.right = newx1 + fRadius;
            ovalSmall.top = newy1 - fRadius;
            ovalSmall.bottom = newy1 + fRadius;
            canvas.drawArc(ovalSmall, 0, 360, false, mPaintProgress2);
        }

        // Each text line is first centered on the whole view. Since fontMetrics.top is negative,
        // baseline = top + (height - (bottom - top)) / 2 - top puts the middle of the glyph box on
        // the view's middle.
        Rect targetRect = new Rect(0, 0, this.getWidth(), this.getHeight());
        int mwidth = (int) (Math.min(CHARTW, CHARTH) * 0.8f);
        // Text sizes are set from dp on every draw, replacing the sizes given in init: 70 dp at
        // density 2 gives 140 px.
        mPaintText.setTextSize(dip2px(70));
        Paint.FontMetricsInt fontMetrics = mPaintText.getFontMetricsInt();
        int baseline = targetRect.top
                + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        mPaintText.setTextAlign(Align.CENTER);
        canvas.drawText(mstrText, targetRect.centerX(), baseline, mPaintText);

        mPaintTextT.setTextSize(dip2px(20));
        fontMetrics = mPaintTextT.getFontMetricsInt();
        baseline = targetRect.top
                + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        mPaintTextT.setTextAlign(Align.CENTER);
        // The smaller lines are offset from center by fractions of the ring size: with a ring of
        // 320, T sits 64 px up, B 64 px down and C 96 px down.
        canvas.drawText(mstrT, targetRect.centerX(), (float) (baseline - mwidth * 0.2), mPaintTextT);

        mPaintTextB.setTextSize(dip2px(20));
        fontMetrics = mPaintTextB.getFontMetricsInt();
        baseline = targetRect.top
                + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        mPaintTextB.setTextAlign(Align.CENTER);
        canvas.drawText(mstrB, targetRect.centerX(), (float) (baseline + mwidth * 0.2), mPaintTextB);
        mPaintTextC.setTextSize(dip2px(20));
        fontMetrics = mPaintTextC.getFontMetricsInt();
        baseline = targetRect.top
                + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        mPaintTextC.setTextAlign(Align.CENTER);
        canvas.drawText(mstrC, targetRect.centerX(), (float) (baseline + mwidth * 0.3),
                mPaintTextC);
    }

    private void drawCurve(Canvas canvas) {
    }

    private void prepareLine() {
    }

    /**
     * Passing false lets several texts change before a single redraw.
     */
    public void setText(String strText, boolean bInvalidata) {
        this.mstrText = strText;
        if (bInvalidata) {
            this.invalidate();
        }
    }

    public String getText() {
        return mstrText;
    }

    public void setTextT(String strText, boolean bInvalidata) {
        this.mstrT = strText;
        if (bInvalidata) {
            this.invalidate();
        }
    }

    public void setTextB(String strText, boolean bInvalidata) {
        this.mstrB = strText;
        if (bInvalidata) {
            this.invalidate();
        }
    }

    public void setTextC(String strText, boolean bInvalidata) {
        this.mstrC = strText;
        if (bInvalidata) {
            this.invalidate();
        }
    }

    /**
     * There is no invalidate here, so a new color shows on the next redraw.
     */
    public void setBkgndArcColor(int color) {
        this.mcrBkgndArc = color;
        if (mPaitnBkgndArc != null) {
            mPaitnBkgndArc.setColor(mcrBkgndArc);
        }
    }

    public void setProgressColor(int color) {
        this.mcrProgress = color;
        if (mPaintProgress != null) {
            mPaintProgress.setColor(mcrProgress);
        }
    }

    public void setTextColor(int color) {
        this.mcrText = color;
        if (mPaintText != null) {
            mPaintText.setColor(color);
        }
    }

    public void setTextTColor(int color) {
        this.mcrTextT = color;
        if (mPaintTextT != null) {
            mPaintTextT.setColor(mcrTextT);
        }
    }

    /**
     * Only the paints are recolored: B takes the given color and C is reset to the top-text color
     * mcrTextT. No field keeps B's color.
     */
    public void setTextBColor(int color) {
        if (mPaintTextB != null) {
            mPaintTextB.setColor(color);
        }
        if (mPaintTextC != null) {
            mPaintTextC.setColor(mcrTextT);
        }
    }

    public void Animation(long time) {
        // The step is the span divided by (10 + time)/10 ticks; 360 over 1000 ms gives 360/101,
        // about 3.56. mnPos is an int, so += truncates; each tick advances by at least 1.
        mfAnimationStep = (mnMax - mnMin) / ((10 + time) / 10.0);
        // The current position becomes the target and the drawn position restarts at zero, so the
        // arc sweeps up from empty. Set the position before calling Animation.
        mnTempPos = mnPos;
        mnPos = 0;
        animationTick();
    }

    /**
     * Each tick creates a Handler on the calling thread, which must have a Looper, and a thread
     * that sleeps 10 ms and then posts what = 1. The handler advances mnPos, redraws and starts
     * the next tick until the target is reached. An interrupted sleep posts -1, which ends the
     * chain.
     */
    private void animationTick() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    boolean bStop = true;
                    if (mnPos < mnTempPos) {
                        // Compound assignment truncates each sum, so a step of 3.56 adds 3 per
                        // tick. The loop stops at the first value at or above the target: with a
                        // target of 100 it goes 99, then 102.
                        mnPos += Math.max(1, mfAnimationStep);
                        bStop = false;
                    }
                    // Every tick redraws, including the last one that ends the chain.
                    invalidate();
                    if (!bStop) {
                        animationTick();
                    }
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    sleep(10);
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 根据手机的分辨率dp 的单位 。
     */
    public int dip2px(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 20 dp at density 2.625
        // gives 52.5 + 0.5 = 53.
        return (int) (dpValue * scale + 0.5f);
    }

}
