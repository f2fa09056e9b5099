/*
 * Builds a popup menu of four rows that all share the caller's click listener, so that listener
 * must tell the rows apart by view id. Everything is inflated and configured once from the
 * constructor: width, content height, focus, an animation style and a transparent background. A
 * touch listener dismisses the popup on a release above pop_layout, and setEbanInfoGone shows or
 * hides three of the rows.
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

public class FamilyItemPopupWindow extends PopupWindow {

	private Activity mContext;
	private View mMenuView;
	private View.OnClickListener mItemOnClickListener;
	private ViewGroup affection_remind;
	private ViewGroup bind_e_layout;//绑定易班
	private ViewGroup family_health_report;//家人健康报告
	private ViewGroup affection_money;//我为家人代缴
	


	public FamilyItemPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		this.mContext = context;
		this.mItemOnClickListener = itemsOnClick;

		initView();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取自定义布局的视图
		mMenuView = inflater.inflate(R.layout.familyitem__popup_dialog, null);
		// 获取屏幕的高宽
		int hight = mContext.getWindowManager().getDefaultDisplay().getHeight();
		// The popup width is half the screen less 50 px, e.g. 490 px on a 1080 px screen.
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();


		//设置易班信息布局点击事件
		bind_e_layout =(ViewGroup) mMenuView
				.findViewById(R.id.bind_e_layout);
		bind_e_layout.setOnClickListener(mItemOnClickListener);

		affection_remind = (ViewGroup) mMenuView.findViewById(R.id.affection_remind);
		affection_remind.setOnClickListener(mItemOnClickListener);

		family_health_report = (ViewGroup) mMenuView.findViewById(R.id.family_health_report);
		family_health_report.setOnClickListener(mItemOnClickListener);

		affection_money = (ViewGroup) mMenuView.findViewById(R.id.affection_money);
		affection_money.setOnClickListener(mItemOnClickListener);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w/2-50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only releases above pop_layout's top dismiss; returning true consumes every
				// touch that reaches the menu view.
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

	/**
	 * true shows the remind, health report and payment rows and false hides them; the bind row is
	 * left as it is.
	 */
	public void setEbanInfoGone(boolean isBindEban){
		if(isBindEban){
			affection_remind.setVisibility(View.VISIBLE);
			family_health_report.setVisibility(View.VISIBLE);
			affection_money.setVisibility(View.VISIBLE);
		}else{
			affection_remind.setVisibility(View.GONE);
			family_health_report.setVisibility(View.GONE);
			affection_money.setVisibility(View.GONE);
		}

	}

}
