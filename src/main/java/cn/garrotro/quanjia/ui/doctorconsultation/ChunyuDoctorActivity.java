/*
 * Hosts three pages in a ViewPager and keeps them in step with a RadioGroup of three buttons.
 * Checking a button moves the pager, and selecting a page checks the matching button. Each handler
 * first compares against the current state, so the two listeners stop after one round instead of
 * re-triggering each other. The "content" intent extra goes to the fragment adapter and
 * "indexpage" picks the starting page. The privilege label is shown only to logged-in users, and
 * tapping it opens a web page or the login screen.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.doctorconsultation.DoctorConsultationFragmentAdapter;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;

/**
 * 咨询医师以及报告页面
 */
public class ChunyuDoctorActivity extends BaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private ImageButton bt_fanhui;// 返回键

	private TextView tv_chunyu_tequan;// 特权

	private RadioGroup chunyu_radiogroup;// xml文件中radioGroup布局

	private ViewPager viewpager;// 内容

	/**
	 * Used to hide the soft keyboard when switching to the second or third page.
	 */
	private InputMethodManager im;// 键盘管理器;

	/**
	 * Becomes -1 when the intent carries no "indexpage" extra.
	 */
	private int indexpage;// 根据indexpage 显示第几页

	private DoctorConsultationFragmentAdapter adapter;// 适配器

	private AppContext app;// 全局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chunyu_doctor);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		app = (AppContext) getApplication();
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		bt_fanhui = (ImageButton) findViewById(R.id.bt_fanhui);
		tv_chunyu_tequan = (TextView) findViewById(R.id.tv_chunyu_tequan);
		chunyu_radiogroup = (RadioGroup) findViewById(R.id.chunyu_radiogroup);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		bt_fanhui.setOnClickListener(this);
		tv_chunyu_tequan.setOnClickListener(this);

		/**
		 * 如果用户登录的时候显示特权, 如果用户没有登录的时候不显示特权
		 */
		if (app.isLogin()) {
			tv_chunyu_tequan.setVisibility(View.VISIBLE);
		} else {
			tv_chunyu_tequan.setVisibility(View.GONE);
		}

		chunyu_radiogroup.setOnCheckedChangeListener(this);

		adapter = new DoctorConsultationFragmentAdapter(
				getSupportFragmentManager(), this, getIntent().getStringExtra(
						"content"));
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(this);

		// 根据传入的indexpage跳转到对应的页面
		indexpage = getIntent().getIntExtra("indexpage", -1);
		// Only 1 and 2 are acted on; any other value, including the -1 default and 0, leaves the
		// pager on its initial item 0, which matches the consult tab.
		if (1 == indexpage) {
			viewpager.setCurrentItem(1, true);
		} else if (2 == indexpage) {
			viewpager.setCurrentItem(2, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fanhui:// 返回键
			finish();

			break;

		case R.id.tv_chunyu_tequan:// 特权

			// Login is checked again at tap time, because visibility was set only once in initView
			// and the login state may have changed since then.
			if (app.isLogin()) {
				Intent intent = new Intent(ChunyuDoctorActivity.this,
						WebviewActivity.class);
				intent.putExtra("page_type", 3);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ChunyuDoctorActivity.this,
						UserLogin.class);
				startActivity(intent);
			}

			break;

		}

	}

	/**
	 * RadioGroup 选中事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.chunyu_rb_consult:// 医生咨询
			// Skipping the move when the pager is already on this page ends the
			// radio-to-pager-to-radio loop here.
			if (viewpager.getCurrentItem() != 0) {
				viewpager.setCurrentItem(0, true);
			}

			break;

		case R.id.chunyu_rb_expert:// 听听专家
			// getCurrentFocus returns null when no view has focus, and the token can only be taken
			// from a focused view; the consult case above does not hide the keyboard.
			if (getCurrentFocus() != null) {
				IBinder windowToken = getCurrentFocus()
						.getApplicationWindowToken();
				im.hideSoftInputFromWindow(windowToken,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			if (viewpager.getCurrentItem() != 1) {
				viewpager.setCurrentItem(1, true);
			}

			break;

		case R.id.chunyu_rb_report:// 售出的报告
			if (getCurrentFocus() != null) {
				IBinder windowToken = getCurrentFocus()
						.getApplicationWindowToken();
				im.hideSoftInputFromWindow(windowToken,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			if (viewpager.getCurrentItem() != 2) {
				viewpager.setCurrentItem(2, true);
			}

			break;

		}
	}

	/**
	 * Scroll callbacks are required by OnPageChangeListener but unused; only onPageSelected
	 * matters.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * vIewPager 中切换视图的时候, 在下方立即更换界面
	 */
	@Override
	public void onPageSelected(int page) {
		switch (page) {
		case 0:

			// check() fires onCheckedChanged, which then finds the pager already on page 0 and
			// does not move it again.
			if (chunyu_radiogroup.getCheckedRadioButtonId() != R.id.chunyu_rb_consult) {
				chunyu_radiogroup.check(R.id.chunyu_rb_consult);
			}

			break;

		case 1:

			if (chunyu_radiogroup.getCheckedRadioButtonId() != R.id.chunyu_rb_expert) {
				chunyu_radiogroup.check(R.id.chunyu_rb_expert);
			}

			break;

		case 2:

			if (chunyu_radiogroup.getCheckedRadioButtonId() != R.id.chunyu_rb_report) {
				chunyu_radiogroup.check(R.id.chunyu_rb_report);
			}

			break;

		}

	}

}
