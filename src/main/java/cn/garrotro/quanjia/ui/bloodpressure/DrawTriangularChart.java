/*
 * Draws a chart that grows to the right, with one two-tone triangle per record over seven
 * horizontal grid lines, two lines of time text under each base and a dot on each apex; each apex
 * height comes from the record's integer level. setDate supplies the records and sets the content
 * width. onDraw rebuilds the pillar hit boxes from scratch on every pass, and onTouchEvent tests
 * touches against what the last draw produced. Presses go out through CallBackInterface, and
 * setDrawMrak picks which record's tooltip onDraw paints. The armed tooltip bounds and the
 * selected record are static, so every instance of this view shares them.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.garrotro.quanjia.bean.bloodpress.pillar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawTriangularChart extends View implements GestureDetector.OnGestureListener{
    private List<Map<String, Object>> mList;
    private List<pillar> list;
    private Bitmap bitMap;
    private PathEffect effects = new DashPathEffect(new float[]{8.0f, 8.0f, 8.0f, 8.0f}, 1.0f);

    private Paint paintLine;
    private Paint paintZhu1;
    private Paint paintZhu2;
    private Paint paintZhou;
    private Paint paint6Zhou;
    private Paint panitImaginary;
    private Paint paintKuang;
    private Paint paintB;

    private Paint paintPao;
    private Paint paintCircle;
    private Paint paintCircle1;
    private Paint paintCircle2;
    private Canvas canvas;
    private Context mContext;

    public DrawTriangularChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DrawTriangularChart(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private CallBackInterface backInterface;

    /**
     * callBackClick gets the touch point together with the record index and true for a down inside
     * a triangle, or index 0 and false for any other event; callBackClick2 gets the record whose
     * tooltip area was pressed.
     */
    public interface CallBackInterface {
        public void callBackClick(float X, float Y, int index,
                                  boolean isclick);
        public void callBackClick2(pillar pillars);
    }

    public void setOnCallBackClick(CallBackInterface mBackInterface) {
        backInterface = mBackInterface;
    }

    private boolean isDrawMark = false;
    private int mX;
    private int mY;
    private int mIndex;
    private Boolean mIsShow = true;
    /**
     * Because these are static, a press on one chart can arm or clear the tooltip state seen by
     * another instance.
     */
    private static boolean isShow = false;
    private static float tipLeftX = 0;
    private static float tipRightX = 0;
    private static float tipTopY = 0;
    private static float tipBottomY = 0;
    private static pillar selectedPillar;

    /**
     * 主动调用显示气泡提示
     * @param isdrawMark
     *            是否显示气泡，true 是显示
     */
    public void setDrawMrak(boolean isdrawMark, float X, float Y, int index) {
        // onDraw reads list.get(mIndex), so the index must be below the record count at the next
        // draw. Nothing here invalidates the view, so the change shows on the next redraw.
        isDrawMark = isdrawMark;
        mX = (int) X;
        mY = (int) Y;
        mIndex = index;
    }

    /**
     * 实例化数据
     */
    public void setDate(List<Map<String, Object>> list) {
        mList = list;
        if (list != null) {
            // One step per record plus room for a tooltip: 10 records give 10 × 60 dp + 90 dp =
            // 690 dp, in pixels. onDraw widens this to at least the view width, and onMeasure
            // reads it.
            zhouLenth = mList.size() * space + qiPaoWidth;
        }
    }

    public void setShow(Boolean isShow) {
        mIsShow = isShow;

    }

    private int x0;
    private int x00;

    private int y0;

    private int space;
    private int width;

    private String[] text = { "", "偏低", "正常", "临界", "轻度", "中度", "重度" };

    private void init() {
        canvas = new Canvas();
        x0 = dip2px(20.0f);
        x00 = dip2px(0);
        y0 = dip2px(220.0f);

        // Each record advances 60 dp. A triangle base is 2 × width + 2 × 10 dp = 60 dp, so
        // adjacent bases meet with no gap or overlap.
        space = dip2px(60.0f);
        width = dip2px(20.0f);
        pWidth = dip2px(1.0f);
        pWidth2 = dip2px(4.0f);
        tvWidth = dip2px(10.0f);
        tvWidth2 = dip2px(9.0f);
        qiPaoWidth = dip2px(90.0f);
        biaoWidth = dip2px(3.0f);
        // The 28 dp between grid lines equals the step in getValue, so a record of level n has its
        // apex on grid line n.
        biaoHight = dip2px(28.0f);
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(0xff959595);
        paintLine.setStrokeWidth(pWidth);
        paintLine.setStyle(Paint.Style.STROKE);

        paintZhu1 = new Paint();
        paintZhu1.setAntiAlias(true);
        paintZhu1.setColor(0xffebebeb);
        paintZhu1.setStrokeWidth(pWidth);
        paintZhu1.setStyle(Paint.Style.FILL);

        paintZhu2 = new Paint();
        paintZhu2.setAntiAlias(true);
        paintZhu2.setColor(0xffbab9ba);
        paintZhu2.setStrokeWidth(pWidth);
        paintZhu2.setStyle(Paint.Style.FILL);

        paintZhou = new Paint();
        paintZhou.setAntiAlias(true);
        paintZhou.setColor(0xff505757);
        paintZhou.setStrokeWidth(pWidth);
        paintZhou.setStyle(Paint.Style.FILL);
        paintZhou.setTextSize(tvWidth);

        paint6Zhou = new Paint();
        paint6Zhou.setAntiAlias(true);
        paint6Zhou.setColor(0xFFA0A0A0);
        paint6Zhou.setStrokeWidth(dip2px(0.5f));
        paint6Zhou.setStyle(Paint.Style.FILL);
        paint6Zhou.setTextSize(tvWidth);

        paintKuang = new Paint();
        paintKuang.setAntiAlias(true);
        paintKuang.setColor(0xff999999);
        paintKuang.setStrokeWidth(pWidth);
        paintKuang.setStyle(Paint.Style.STROKE);

        paintB = new Paint();
        paintB.setAntiAlias(true);
        paintB.setColor(Color.WHITE);// 0xffffffff
        paintB.setStrokeWidth(pWidth2);
        paintB.setStyle(Paint.Style.FILL);

        paintPao = new Paint();
        paintPao.setAntiAlias(true);
        paintPao.setColor(0xff505757);
        paintPao.setStrokeWidth(pWidth2);
        paintPao.setStyle(Paint.Style.FILL);
        paintPao.setTextSize(tvWidth2);

        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(0xffffffff);
        paintCircle.setStrokeWidth(pWidth);
        paintCircle.setStyle(Paint.Style.FILL);

        paintCircle1 = new Paint();
        paintCircle1.setAntiAlias(true);
        paintCircle1.setColor(0xfffcba1e);
        paintCircle1.setStrokeWidth(pWidth);
        paintCircle1.setStyle(Paint.Style.STROKE);

        paintCircle2 = new Paint();
        paintCircle2.setAntiAlias(true);
        paintCircle2.setColor(0xfffcba1e);
        paintCircle2.setStrokeWidth(pWidth2);
        paintCircle2.setStyle(Paint.Style.STROKE);

        panitImaginary = new Paint();
        panitImaginary.setAntiAlias(true);
        panitImaginary.setColor(0xFFA0A0A0);
        panitImaginary.setStrokeWidth(0.5f);
        panitImaginary.setStyle(Paint.Style.STROKE);

        // Holds the hit boxes of the last drawn frame, in the same order as mList.
        list = new ArrayList<pillar>();

    }

    private int pWidth;
    private int pWidth2;
    private int biaoHight;
    private int biaoWidth;
    private int qiPaoWidth;
    private int tvWidth;
    private int tvWidth2;
    private float canvasWidth;
    private float canvasHight;

    private int zhouLenth;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getX();
        float rawY = event.getY();
        boolean isTouchData = false;

        // 判断点击的是哪个区域
        for (int i = 0; i < list.size(); i++) {
            pillar z = list.get(i);
            float m_X1 = z.getX1();
            float m_X2 = z.getX2();
            float m_Y1 = z.getY1();
            float m_Y2 = z.getY2();
            // The comparisons are strict, so a touch exactly on an edge misses. The box covers the
            // inner 40 dp of the base, from the apex down to the baseline, as a rectangle rather
            // than the triangle.
            if (rawX > m_X1 && rawX < m_X2 && rawY > m_Y1 && rawY < m_Y2) {
                // Only a down arms the tooltip; a move or up over the same triangle leaves
                // isTouchData false and is reported below as a miss.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tipLeftX = z.getX11();
                    tipRightX = z.getX21();
                    tipTopY = z.getY11();
                    tipBottomY = z.getY21();
                    selectedPillar = z;

                    // 数据点击时，isTouchData设为true，后面就不会触发画面控件的显隐
                    isTouchData = true;
                    isShow = true;
                    if (backInterface != null) {
                        backInterface.callBackClick(rawX, rawY, i, true);
                    }
                }
            }

            // 气泡点击事件
            if (isShow && mIsShow) {
                // Y21 is 40 dp above the apex and Y11 is 5 dp above it, so tipBottomY holds the
                // smaller screen y and the test reads bottom < y < top.
                if (rawX > tipLeftX && rawX < tipRightX && rawY > tipBottomY && rawY < tipTopY) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        backInterface.callBackClick2(selectedPillar);
                        isShow = false;
                    }
                }
            }
        }

        // 控件显隐
        if (!isTouchData) {
            if (backInterface != null) {
                backInterface.callBackClick(rawX, rawY, 0, false);
            }
            isShow = false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvasWidth = this.getWidth();
        canvasHight = this.getHeight();

        // Stretching to the view width keeps the grid lines full width when there are few records;
        // the stretched value stays until setDate resets it.
        if (zhouLenth < canvasWidth) {
            zhouLenth = (int) canvasWidth;
        }
        new Path();
        // 绘制刻度横线
        for (int i = 0; i < 7; i++) {
            // Draws seven lines, with i = 0 at the baseline and i = 6 at 220 − 6 × 28 = 52 dp,
            // each 0.5 dp lower.
            canvas.drawLine(x00, y0 + dip2px(0.5f) - biaoHight * i, zhouLenth, y0 + dip2px(0.5f) - biaoHight * i,
                    paint6Zhou);
        }

        canvas.drawLine(-10, y0 + dip2px(0.5f), zhouLenth, y0 + dip2px(0.5f), paintZhou);

        Path leftTrianglePath = new Path();
        Path rightTrianglePath = new Path();
        Path calloutPath = new Path();

        // With 1 to 4 records the offset is 165 dp − 30 dp per record, which keeps the middle of
        // the group at 20 + mLeft + (n − 1) × 30 = 155 dp. From 5 records on, the offset is a
        // fixed 27 dp.
        int mLeft = dip2px(27.0f);
        // Clearing the hit boxes too stops touches from matching triangles that are no longer
        // drawn.
        if (mList == null) {
            list.clear();
            return;
        }
        if (mList.size() == 1) {
            mLeft = dip2px(135);
        }
        if (mList.size() == 2) {
            mLeft = dip2px(105);
        }
        if (mList.size() == 3) {
            mLeft = dip2px(75);
        }
        if (mList.size() == 4) {
            mLeft = dip2px(45);
        }
        list.clear();
        int oldY = 0;
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> map = mList.get(i);
            // level is unboxed for getValue, so it must be present. Level 3 gives 220 − 84 = 136
            // dp, which is three grid lines up.
            int apexY = dip2px(getValue((Integer) map.get("level")));
            String time = (String) map.get("bp_time");

            if (mIsShow) {
                if (i != 0) {
                    // This line is drawn before the triangle fills, so any part of it that crosses
                    // a triangle is painted over.
                    canvas.drawLine(width + mLeft + (i - 1) * space, oldY, width
                            + mLeft + space * i, apexY, paintLine);
                }
            }
            oldY = apexY;

            // The left half runs from 10 dp left of the box to the centre line under the apex, and
            // the right half runs to 10 dp right of the box. Each half is its own contour, and
            // both are filled later in one pass each, lighter on the left and darker on the right.
            leftTrianglePath.moveTo((width + mLeft + space * i), apexY);
            leftTrianglePath.lineTo(space * i + mLeft - dip2px(10.0f), y0);
            leftTrianglePath.lineTo(width + mLeft + space * i, y0);

            rightTrianglePath.moveTo((width + mLeft + space * i), apexY);
            rightTrianglePath.lineTo((width + width + mLeft + space * i)
                    + dip2px(10.0f), y0);
            rightTrianglePath.lineTo(width + mLeft + space * i, y0);

            // bp_time must be at least 16 characters long. Characters 5–9 and 11–15 go on two
            // lines under the base, 20 px right of the box's left edge.
            canvas.drawText(time.substring(5, 10), space * i + mLeft + 20, y0 + dip2px(13.0f),
                    paintZhou);
            canvas.drawText(time.substring(11, 16), space * i + mLeft + 20, y0 + dip2px(23.0f),
                    paintZhou);

            pillar z = new pillar();
            z.setX1(space * i + mLeft);
            z.setX2(width + width + mLeft + space * i);
            z.setY1(apexY);
            z.setY2(y0);
            z.setHight((Integer) map.get("bp_sbp"));
            z.setLow((Integer) map.get("bp_dbp"));
            z.setTime(time);
            z.setId((Integer) map.get("id"));
            if (mIsShow) {
                z.setSpeed((Integer) map.get("bp_pulse"));
            }

            // Sets the tooltip box from 45 dp left to 100 dp right of the apex, and from 40 dp to
            // 5 dp above it; onTouchEvent tests these same values.
            z.setX11(width + mLeft + space * i - dip2px(45.0f));
            z.setX21(width + mLeft + space * i + dip2px(100.0f));
            z.setY11(apexY - dip2px(5.0f));
            z.setY21(apexY - dip2px(40.0f));
            list.add(z);

        }

        canvas.drawPath(leftTrianglePath, paintZhu1);
        canvas.drawPath(rightTrianglePath, paintZhu2);

        // The dots are drawn after the fills so they sit on top: a 3 dp ring with a 2.5 dp white
        // disc inside it.
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> map = mList.get(i);
            int apexY = dip2px(getValue((Integer) map.get("level")));
            canvas.drawCircle(width + mLeft + space * i, apexY,
                    dip2px(3.0f), paintCircle1);
            canvas.drawCircle(width + mLeft + space * i, apexY,
                    dip2px(2.5f), paintCircle);
        }

        if (isDrawMark) {
            pillar z = list.get(mIndex);
            // Adding 45 dp and 5 dp undoes the tooltip offsets, so the highlight ring lands on the
            // apex itself.
            canvas.drawCircle(z.getX11() + dip2px(45), z.getY11() + dip2px(5),
                    dip2px(5.0f), paintCircle2);
            canvas.drawCircle(z.getX11() + dip2px(45), z.getY11() + dip2px(5),
                    dip2px(3.5f), paintCircle);
            // The callout is the tooltip box shifted 10 dp up, with 1 dp bevelled corners and a 5
            // dp pointer whose tip sits 10 dp above the apex. It is filled white first, then
            // outlined.
            calloutPath.moveTo(z.getX11() + dip2px(45), z.getY11() + dip2px(5) - dip2px(10));
            calloutPath.lineTo(z.getX11() + dip2px(40), z.getY11() - dip2px(10));
            calloutPath.lineTo(z.getX11() + dip2px(1), z.getY11() - dip2px(10));
            calloutPath.lineTo(z.getX11(), z.getY11() - dip2px(1) - dip2px(10));
            calloutPath.lineTo(z.getX11(), z.getY21() + dip2px(1) - dip2px(10));
            calloutPath.lineTo(z.getX11() + dip2px(1), z.getY21() - dip2px(10));
            calloutPath.lineTo(z.getX21() - dip2px(1), z.getY21() - dip2px(10));
            calloutPath.lineTo(z.getX21(), z.getY21() + dip2px(1) - dip2px(10));
            calloutPath.lineTo(z.getX21(), z.getY11() - dip2px(1) - dip2px(10));
            calloutPath.lineTo(z.getX21() - dip2px(1), z.getY11() - dip2px(10));
            calloutPath.lineTo(z.getX11() + dip2px(50), z.getY11() - dip2px(10));
            calloutPath.lineTo(z.getX11() + dip2px(45), z.getY11() + dip2px(5) - dip2px(10));
            canvas.drawPath(calloutPath, paintB);
            canvas.drawPath(calloutPath, paintKuang);

            // The text rows sit 35 dp and 22 dp above the apex, and the high and low values share
            // the first row 72 dp apart.
            canvas.drawText("高压:" + z.getHight() + "mmHg", (z.getX11() + dip2px(3.0f)),
                    z.getY21() + dip2px(15) - dip2px(10), paintPao);

            canvas.drawText("低压:" + z.getLow() + "mmHg", (z.getX11() + dip2px(75.0f)),
                    z.getY21() + dip2px(15) - dip2px(10), paintPao);

            if (mIsShow) {
                canvas.drawText("心率:" + z.getSpeed() + "次/分", (z.getX11() + dip2px(3.0f)),
                        z.getY21() + dip2px(30) - dip2px(12), paintPao);
            }

        }


    }

    /**
     * 主动调用转换数据
     */
    public int getValue(int i) {
        // Gives a y in dp, with level 0 on the baseline at 220 and each level 28 dp higher. Level
        // 6 gives 52, the top grid line, and levels above 7 give a negative y.
        return 220 - i * 28;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is zhouLenth but never less than 1080 px, and the height is a fixed 250 dp,
        // whatever the parent offered.
        setMeasuredDimension(zhouLenth >= 1080 ? zhouLenth : 1080, dip2px(250.0f));
    }

    @Override
    public boolean onDown(MotionEvent arg0) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {

        return false;
    }

    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel: at density 3.0, 20 dp → 60.5 → 60 px and 0.5 dp → 2 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
