/*
 * Wraps a PopupWindow around a layout inflated from a resource ID and drops it down from an anchor
 * view given at construction. Callers attach click handling with setOnClickListener, then call
 * show.
 */
package cn.garrotro.quanjia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.garrotro.quanjia.R;

/**
 * PopupWindow封装类
 * 
 */

public class PopupMenu extends PopupWindow {

	private View mMenuView;
	private int xoffInPixels;
	private View dropView;

	public PopupMenu(Activity context, int resource,View dropDownAs) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(resource, null);
		// Display sizes are in pixels. The width becomes half the screen minus 50: a 1080-pixel
		// screen gives 490.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w / 2 - 50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so the content view consumes all touches that
				// reach it.
				return true;
			}
		});

		this.dropView = dropDownAs;
	}
	
	public void setOnClickListener(int[] clickableIDs, View.OnClickListener listener) {
		for (int i = 0; i < clickableIDs.length; i++) {
			View view = mMenuView.findViewById(clickableIDs[i]);
			view.setOnClickListener(listener);
		}
	}
	
	public View findViewById(int id) {
		return mMenuView.findViewById(id);
	}

	public void show() {
		// A negative x offset shifts the popup left of the anchor. With a popup of 490 and an
		// anchor of 100 the offset is 400, which puts the popup's right edge 10 px inside the
		// anchor's right edge.
		xoffInPixels =  getWidth() - dropView.getWidth() + 10;
		this.showAsDropDown(dropView, - xoffInPixels, 0);
	}

}
