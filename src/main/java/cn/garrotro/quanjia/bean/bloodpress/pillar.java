/*
 * Mutable holder for one blood-pressure bar: two float rectangles, for the bar and its tip box,
 * plus the reading they stand for. Unlike the glucose bar, the readings here are ints. The three
 * level strings can be set but have no getters.
 */
package cn.garrotro.quanjia.bean.bloodpress;

/**
 * One bar of the blood-pressure charts: the bar rectangle (X1,Y1)-(X2,Y2), the tip box
 * (X11,Y11)-(X21,Y21) and the reading shown in the tip (systolic, diastolic, pulse, time, levels,
 * record id).
 */
public class pillar {

    /**
     * X1 with Y1 is one corner of the bar, and X2 with Y2 is the opposite corner.
     */
    private float X1, X2, Y1, Y2;
    /**
     * Tip box corners, (X11,Y11) and (X21,Y21), in the same float units as the bar.
     */
    private float X11, X21, Y11, Y21;
    /**
     * Systolic value, first in the class comment's order of systolic, diastolic, pulse.
     */
    private int hight;
    /**
     * Diastolic value.
     */
    private int low;
    /**
     * Pulse value.
     */
    private int speed;
    private String time;
    /**
     * Record id of the reading, separate from the bar's place in the chart.
     */
    private int id;
    /**
     * Level texts. They can be set only, and stay null until their setter is called.
     */
    private String level1, level2, level3;

    public float getX1() {
        return X1;
    }

    public void setX1(float x1) {
        X1 = x1;
    }

    public float getX2() {
        return X2;
    }

    public void setX2(float x2) {
        X2 = x2;
    }

    public float getY1() {
        return Y1;
    }

    public void setY1(float y1) {
        Y1 = y1;
    }

    public float getY2() {
        return Y2;
    }

    public void setY2(float y2) {
        Y2 = y2;
    }

    public float getX11() {
        return X11;
    }

    public void setX11(float x11) {
        X11 = x11;
    }

    public float getX21() {
        return X21;
    }

    public void setX21(float x21) {
        X21 = x21;
    }

    public float getY11() {
        return Y11;
    }

    public void setY11(float y11) {
        Y11 = y11;
    }

    public float getY21() {
        return Y21;
    }

    public void setY21(float y21) {
        Y21 = y21;
    }

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public void setLevel3(String level3) {
        this.level3 = level3;
    }
}
