/*
 * Builds a popup menu from the sports popup layout and sends clicks on its five rows to one
 * listener supplied by the caller. Which rows show depends on the class of the hosting activity:
 * the two history screens hide the start and recording rows. The window is half the screen width
 * minus 50 pixels, focusable, on a transparent background. It dismisses itself when a touch is
 * released above the pop_layout child.
 */
package cn.garrotro.quanjia.widget.sports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.sports.ActSleepHistory;
import cn.garrotro.quanjia.ui.sports.ActSportHistory;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;

public class MovementPopupWindow extends PopupWindow {

	private View mMenuView;
	public ViewGroup movement_ll_startdate,movement_ll_recording,movement_ll_history,movement_ll_ranking,movement_ll_share;
	public TextView tv_history;
	@SuppressWarnings("deprecation")
	public MovementPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sports_popup_dialog, null);
		context.getWindowManager().getDefaultDisplay().getHeight();

		// Display width in pixels; for example, 1080 gives a popup width of 1080 / 2 - 50 = 490.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		movement_ll_startdate = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_startdate);
        movement_ll_startdate.setOnClickListener(itemsOnClick);
		movement_ll_recording = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_recording);
        movement_ll_recording.setOnClickListener(itemsOnClick);
		movement_ll_history = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_history);
        movement_ll_history.setOnClickListener(itemsOnClick);
        movement_ll_ranking = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_ranking);
        movement_ll_ranking.setOnClickListener(itemsOnClick);
        TextView textView= (TextView) mMenuView.findViewById(R.id.tv_rank);
        textView.setText("排行");
        movement_ll_share = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_share);
        movement_ll_share.setOnClickListener(itemsOnClick);
		// This branch and the unconditional movement_ll_startdate.setVisibility(View.VISIBLE) after
		// it both make the start row visible, so the later check for the history screens is what
		// decides it.
		if(context instanceof ActSportsAndSleep){
			//有历史且有开始测量
			movement_ll_startdate.setVisibility(View.VISIBLE);
			// The label is changed through a local, so tv_history stays null when the host is
			// ActSportsAndSleep.
			TextView t=(TextView)mMenuView.findViewById(R.id.tv_history);
			t.setText("历史记录");
		}
        movement_ll_startdate.setVisibility(View.VISIBLE);
		if(context instanceof ActSportHistory||context instanceof ActSleepHistory){
			//有历史没有开始测量
			movement_ll_startdate.setVisibility(View.GONE);
			movement_ll_recording.setVisibility(View.GONE);
			// tv_history is assigned only for the two history hosts, so it is null for any other
			// host and callers must check it before use.
			tv_history = (TextView) mMenuView.findViewById(R.id.tv_history);
		}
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

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is relative to mMenuView, the same frame event.getY uses for a listener
				// on mMenuView. With a top of 40, a release at y = 20 dismisses and one at y = 100
				// does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming every event, ACTION_DOWN included, keeps this listener receiving the
				// later ACTION_UP it checks.
				return true;
			}
		});

	}
}
