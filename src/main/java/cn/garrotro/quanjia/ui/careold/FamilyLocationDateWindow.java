/*
 * Builds a popup menu from the location date layout and wires its four row groups to the one click
 * listener the caller supplies, so the caller tells the rows apart by the clicked view. The window
 * is half the screen width less 50 pixels, as tall as its content, focusable and transparent. A
 * touch released above the top of pop_layout closes it.
 */
package cn.garrotro.quanjia.ui.careold;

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
 * 位置 选择日期
 */
public class FamilyLocationDateWindow extends PopupWindow {
	/**
	 * Inflated root, kept so the touch listener can look up pop_layout each time a touch arrives.
	 */
	private View mMenuView;
	private ViewGroup movement_ll_startdate;
	private ViewGroup movement_ll_recording;
	private ViewGroup movement_ll_history;
	private ViewGroup movement_ll_ranking;
	private ViewGroup movement_ll_share;

	@SuppressWarnings("deprecation")
	public FamilyLocationDateWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's layout params, so the window's size comes
		// only from the setWidth and setHeight calls below.
		mMenuView = inflater.inflate(R.layout.location_date_propwindow, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 添加键
		movement_ll_startdate = (ViewGroup) mMenuView
				.findViewById(R.id.movement_ll_startdate);
		movement_ll_startdate.setOnClickListener(itemsOnClick);
		movement_ll_recording = (ViewGroup) mMenuView
				.findViewById(R.id.movement_ll_recording);
		movement_ll_recording.setOnClickListener(itemsOnClick);
		movement_ll_history = (ViewGroup) mMenuView
				.findViewById(R.id.movement_ll_history);
		movement_ll_history.setOnClickListener(itemsOnClick);
		movement_ll_ranking = (ViewGroup) mMenuView
				.findViewById(R.id.movement_ll_ranking);
		movement_ll_ranking.setOnClickListener(itemsOnClick);
		// 设置弹出窗口的布局界面
		this.setContentView(mMenuView);
		// 设置弹出窗口的宽
		this.setWidth(w / 2 - 50);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗口可获得焦点
		this.setFocusable(true);
		// 设置动画
		this.setAnimationStyle(R.style.mystyle);
		// 设置窗口的背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		/** 在这里实现点击消失 */
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Read at touch time rather than here, because the layout is not yet measured
				// while the constructor runs. getTop is relative to pop_layout's parent, while
				// event y is relative to mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: if pop_layout's top is 120, a release at y 80 dismisses the window
					// and a release at y 200 keeps it open.
					if (y < height) {
						dismiss();
					}
				}
				// Returning true on ACTION_DOWN is what makes the later ACTION_UP reach this
				// listener, so every touch is consumed, whether or not it dismisses.
				return true;
			}
		});
	}
}
