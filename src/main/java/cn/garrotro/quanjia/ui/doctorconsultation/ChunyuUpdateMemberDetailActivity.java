/*
 * Builds an upgrade screen whose three service rows and two payment buttons are all inflated in
 * code, after initView has wired the header and pay button. The service rows sit in a
 * LinearLayout, not a RadioGroup, so single choice is kept by hand: lastCheckedID records the
 * checked index, and each row's listener unchecks that index when another row becomes checked.
 * Payment buttons are added to a RadioGroup instead. The pay button only disables itself and shows
 * a toast.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * 升级页面
 *
 */

public class ChunyuUpdateMemberDetailActivity extends BaseActivity implements
		HeaderView.HeaderViewListener, View.OnClickListener {
	private HeaderView headview;

	private Button chunyu_btn_pay;// 支付按钮

	private RadioGroup chunyu_rg_pay;// 支付方式

	private RadioButton[] rbService;// 服务类型单选框

	private int lastCheckedID;// 选中单选框记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chunyu_update_member_detail);
		initView();
		refreshView();
	}

	private void refreshView() {
		// param fills the parent and is given to each payment button; params is a full-width line
		// one pixel high, used for the divider views.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 1);

		/** 可选服务 **/
		LinearLayout chunyu_ll_service = (LinearLayout) findViewById(R.id.chunyu_ll_service);
		// Clearing first lets refreshView rebuild both sections from scratch without duplicating
		// rows.
		chunyu_ll_service.removeAllViews();
		rbService = new RadioButton[3];
		for (int i = 0; i < 3; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.member_service_item, null);

			rbService[i] = (RadioButton) view
					.findViewById(R.id.service_rb_select);
			// Ids are set to the array index 0 to 2, so buttonView.getId() in the listener can
			// index rbService directly.
			rbService[i].setId(i);

			// The first row starts checked; a divider is added before each later row, giving the
			// order row 0, line, row 1, line, row 2.
			if (i == 0) {
				// The listener is attached further down, so setting this initial state fires no
				// callback.
				rbService[i].setChecked(true);
				lastCheckedID = i;
			} else {
				rbService[i].setChecked(false);
				View v = new View(this);
				v.setLayoutParams(params);
				v.setBackgroundResource(R.color.black_e5);
				chunyu_ll_service.addView(v);
			}

			rbService[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Range check keeps the lookup inside the three-element array.
						if (lastCheckedID >= 0
								&& lastCheckedID < rbService.length) {
							// Unchecking the previous row fires its own listener with isChecked
							// false, which does nothing, so no loop occurs.
							rbService[lastCheckedID].setChecked(false);
						}
						lastCheckedID = buttonView.getId();
					}
				}
			});

			chunyu_ll_service.addView(view);
		}

		/** 支付方式 **/
		chunyu_rg_pay = (RadioGroup) findViewById(R.id.chunyu_rg_pay);
		chunyu_rg_pay.removeAllViews();

		for (int i = 0; i < 2; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.member_pay_item, null);
			rb.setText("支付宝");
			rb.setId(i);
			rb.setLayoutParams(param);

			// As with the service rows, the first button starts checked and a divider goes before
			// the second.
			if (i == 0) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
				View v = new View(this);
				v.setLayoutParams(params);
				v.setBackgroundResource(R.color.black_e5);
				chunyu_rg_pay.addView(v);
			}

			chunyu_rg_pay.addView(rb);
		}
	}

	private void initView() {
		headview = (HeaderView) findViewById(R.id.headview);
		headview.setTitleText("升级");
		headview.setHeaderViewListener(this);

		chunyu_btn_pay = (Button) findViewById(R.id.chunyu_btn_pay);
		chunyu_btn_pay.setOnClickListener(this);
	}

	/**
	 * 顶部条更多按钮 点击事件
	 */
	@Override
	public void moreClickListener() {

	}

	/**
	 * 顶部条back按钮 点击事件
	 */
	@Override
	public void pressBackListener() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chunyu_btn_pay:// 支付按钮
			// Disabled after one tap; nothing in this class enables it again, so it stays disabled
			// while the screen is open.
			chunyu_btn_pay.setEnabled(false);
			MyToast.showToast("支付");
			break;
		}

	}

}
