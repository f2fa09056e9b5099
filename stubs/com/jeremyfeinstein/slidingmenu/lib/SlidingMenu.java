/**
 * Small stand-in for the SlidingMenu library (not the real library). A ViewGroup holding a menu
 * frame behind a content frame; showMenu/showContent/toggle slide the content aside to reveal the
 * menu (no drag gestures). Only the setters the app calls exist; the touch mode and fade degree are
 * just stored.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		// The menu frame comes first so it is drawn behind the content.
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame.setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/**
	 * Any int is accepted, and anything other than RIGHT lays out as LEFT; the library's setMode
	 * throws IllegalStateException for a mode other than LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public int getBehindOffset() {
		return behindOffset;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public float getFadeDegree() {
		return fadeDegree;
	}

	/** Moves the activity's current content view inside this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the content view's children are always moved; in the library,
		// SLIDING_WINDOW moves the window's decor child instead.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			contentFrame.addView(child);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false);
		menuFrame.removeAllViews();
		menuFrame.addView(menu);
	}

	public View getMenu() {
		return menuFrame.getChildCount() > 0 ? menuFrame.getChildAt(0) : null;
	}

	public View getContent() {
		return contentFrame.getChildCount() > 0 ? contentFrame.getChildAt(0) : null;
	}

	/**
	 * Jumps straight to the open state on the next layout, with no animation; the library's
	 * showMenu slides the content aside with an animation.
	 */
	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!menuShowing);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private void setMenuShowing(boolean show) {
		menuShowing = show;
		menuFrame.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
	}

	private int menuWidth(int width) {
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		menuFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth(width);
		int contentLeft = 0;
		if (mode == RIGHT) {
			menuFrame.layout(width - menuWidth, 0, width, height);
			if (menuShowing) {
				contentLeft = -menuWidth;
			}
		} else {
			menuFrame.layout(0, 0, menuWidth, height);
			if (menuShowing) {
				contentLeft = menuWidth;
			}
		}
		contentFrame.layout(contentLeft, 0, contentLeft + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
			int edge = mode == RIGHT ? contentFrame.getRight() : contentFrame.getLeft() - shadowWidth;
			shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
