/*
 * Builds the drop-down menu for the history screen from history_popup_dialog. The ranking, share
 * and list rows all report to the one click listener passed in, so the caller tells them apart by
 * view id. The popup is half the screen width less 50 pixels, wraps its height, takes focus, and
 * closes itself when a touch is released above the pop_layout block.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

/**
 * 历史页右上角菜单：排行、分享、图表/列表切换，各项点击交给调用者的监听器按 id 区分。
 * mode 为当前显示方式（0 图表，1 列表），切换项显示另一种；type 1（血压）没有排行。
 */
public class History_PopupWindow extends PopupWindow {

	private View mMenuView;

	public History_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// The short form uses mode 0, meaning the chart is showing so the toggle reads 列表, and
		// type SlimmingHistory.TIZHONG.
		this(context, itemsOnClick, 0, SlimmingHistory.TIZHONG);
	}

	public History_PopupWindow(Activity context, View.OnClickListener itemsOnClick, int mode, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.history_popup_dialog, null);
		// This is the screen width in pixels; for example, 1080 gives a popup width of 1080 / 2 -
		// 50 = 490.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		View history_ll_ranking = mMenuView.findViewById(R.id.history_ll_ranking);
		history_ll_ranking.setOnClickListener(itemsOnClick);
		// Type 1 hides the ranking row. Its listener stays attached, but a GONE view receives no
		// clicks.
		if (type == 1) {
			history_ll_ranking.setVisibility(View.GONE);
		}
		mMenuView.findViewById(R.id.history_ll_share).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.history_ll_list).setOnClickListener(itemsOnClick);
		TextView history_tv_list = (TextView) mMenuView.findViewById(R.id.history_tv_list);
		history_tv_list.setText(mode == 0 ? "列表" : "图表");

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w / 2 - 50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 点在菜单上方的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout within the menu view marks where the menu block begins. An
				// ACTION_UP with y above it dismisses the popup; for example, y 30 against a top
				// of 80 dismisses it. Returning true consumes the touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
