/*
 * A mutable x, y pair that FllowerAnimation reads as track waypoints.
 */
package cn.garrotro.quanjia.ui.task;

/**
 * 轨迹上的一个点（x, y 坐标）。
 */
public class CPoint {
	public float x;
	public float y;

	public CPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
