/*
 * Builds a drop-down menu popup from the movement_popup_dialog layout, whose five item groups all
 * send their clicks to the one listener the caller passes in. The popup is half the screen width
 * less 50 pixels, sizes its height to its content, takes focus, and uses a transparent background
 * and the mystyle animation. A touch released above the inner pop_layout view closes it.
 */
package cn.garrotro.quanjia.ui.slimming;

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

public class Slimming_PopupWindow extends PopupWindow {

	private View mMenuView;
	private ViewGroup movement_ll_startdate, movement_ll_recording,
			movement_ll_history, movement_ll_ranking, movement_ll_share;

	public Slimming_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.movement_popup_dialog, null);

		context.getWindowManager().getDefaultDisplay().getHeight();
		// Width in pixels; on a 1080-pixel-wide display the popup is 1080 / 2 - 50 = 490 pixels
		// wide.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		movement_ll_startdate = (ViewGroup) mMenuView
				.findViewById(R.id.movement_ll_startdate);
		// All five items share itemsOnClick, so the caller tells them apart by the View passed to
		// onClick.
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
		movement_ll_share = (ViewGroup) mMenuView
				.findViewById(R.id.movement_ll_share);
		movement_ll_share.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(w / 2 - 50);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 点击弹出框外部区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// pop_layout's top is in mMenuView's coordinates, the same frame as event.getY on
				// this view, so y < height means the finger lifted in the area above the menu
				// content.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every touch, consuming all events that reach mMenuView itself.
				return true;
			}
		});

	}

}
