/*
 * Builds a drop-down menu popup with five tappable rows, all sharing one click listener supplied
 * by the caller, so the caller tells the rows apart by view id. The constructor inflates the
 * layout, wires the rows, then sizes the window to half the screen width minus 50 pixels, with a
 * height that follows the content. A transparent background and the focusable setting let the
 * window receive touches. A touch listener on the root view dismisses the popup when a finger
 * lifts above the top of the inner pop_layout container.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.garrotro.quanjia.R;

public class PopBPMainMenu extends PopupWindow {

	private View mMenuView;
	private ViewGroup movement_ll_startdate,movement_ll_recording,movement_ll_history,movement_ll_ranking,movement_ll_share;
	
	public PopBPMainMenu(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bp_popup_menu_dialog, null);
		
		context.getWindowManager().getDefaultDisplay().getHeight();
        // Display width in pixels; on a 1080-pixel-wide screen the popup width set below becomes
        // 1080/2-50 = 490.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
      
        // Each lookup is cast to ViewGroup and used at once, so the layout must contain all five
        // ids as ViewGroups or the constructor throws.
        movement_ll_startdate = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_startdate);
        movement_ll_startdate.setOnClickListener(itemsOnClick);
        movement_ll_recording  = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_recording);
        movement_ll_recording.setOnClickListener(itemsOnClick);
        movement_ll_history   = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_history);
        movement_ll_history.setOnClickListener(itemsOnClick);
        movement_ll_ranking   = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_ranking);
        movement_ll_ranking.setOnClickListener(itemsOnClick);
        movement_ll_share   = (ViewGroup) mMenuView.findViewById(R.id.movement_ll_share);
        movement_ll_share.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(w/2-50);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mystyle);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top edge of pop_layout in mMenuView coordinates, the same space as event.getY()
				// because the listener sits on mMenuView; a lift above this edge lands on the
				// transparent area outside the menu.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}			
				// The event is consumed whether or not the popup was dismissed, and only ACTION_UP
				// can trigger the dismissal.
				return true;
			}
		});

	}

}
