/*
 * A ViewPager that lets the TouchImageView in mCurrentView decide when a swipe may turn the page.
 * The event reaches the pager's own handling only when the image allows scrolling, when it is at
 * its right edge and the finger moves left, at its left edge and the finger moves right, or, for
 * actions without a displacement, when it is at either edge. mCurrentView must be set before the
 * first touch.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;
	public GalleryViewPager(Context context)
	{
		super(context);
	}
	public GalleryViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * last is set only on finger down, so the result is the total shift since then: down at x 300
	 * and a move to 250 give -50. Other actions return null.
	 */
	private float[] handleMotionEvent(MotionEvent event) 
	{
		float shuiping = 0;
		float chuizhi = 0;
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		// 第一个手指落下
			case MotionEvent.ACTION_DOWN:
				last = new PointF(event.getX(0),event.getY(0));
				break;
		// 手指离开屏幕，或者手指移动
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE: 
			{
				PointF curr = new PointF(event.getX(0), event.getY(0));
				shuiping = curr.x - last.x;
				chuizhi =  curr.y - last.y;
				return new float[] { shuiping, chuizhi };
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled=false;
		// A release always reaches the pager first, so it sees the end of a gesture even when the
		// checks below turn the event away.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) 
		{
			super.onTouchEvent(event);
		}
		float[] diff = handleMotionEvent(event);
		if ( mCurrentView.pagerCanScroll() ) 
		{
			handled= super.onTouchEvent(event);
		} 
		else if (diff != null && mCurrentView.onRightSide && ( diff[0]) < 0) 
		{
			handled= super.onTouchEvent(event);
		} 
		else if (diff != null && mCurrentView.onLeftSide && ( diff[0]) > 0) 
		{
			handled= super.onTouchEvent(event);
		} 
		else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) 
		{
			handled= super.onTouchEvent(event);
		}

		return handled;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) 
	{
		boolean intercepted = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			super.onInterceptTouchEvent(event);
		}
		float[] diff = handleMotionEvent(event);
		if ( mCurrentView.pagerCanScroll() ) 
		{
			// An IllegalArgumentException from the pager is swallowed, and the event then counts
			// as not intercepted.
			try {
				return super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
			}
			
		} 
		else if (diff != null && mCurrentView.onRightSide && ( diff[0]) < 0) 
		{
			return super.onInterceptTouchEvent(event);
		} 
		else if (diff != null && mCurrentView.onLeftSide && ( diff[0]) > 0) 
		{
			return super.onInterceptTouchEvent(event);
		} 
		else if (diff == null&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) 
		{
			return super.onInterceptTouchEvent(event);
		}
		return intercepted;
	}

	private PointF last;//上一个点

}
