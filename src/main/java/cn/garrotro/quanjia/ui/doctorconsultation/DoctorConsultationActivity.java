/*
 * Entry screen whose three step rows and one button each open ChunyuDoctorActivity when
 * app.isLogin() is true, and UserLogin otherwise. The history row passes an "indexpage" extra of 1
 * and the report row passes 2. The first row and the button pass no extra, so they start the same
 * intent. Each row also has a touch listener that swaps its number icon, arrow and text colour on
 * press and release. That listener returns false, so the click handler still receives the gesture.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * 医生咨询入口界面
 * <p>
 * 已登录时跳转到春雨医生页面，未登录时跳转到登录页面。
 * 
 */
public class DoctorConsultationActivity extends BaseActivity implements
		View.OnClickListener, HeaderView.HeaderViewListener, View.OnTouchListener {
	Button bt_onlineconsultation;
	// 问诊步骤
	RelativeLayout rl_myask;
	private RelativeLayout rl_zixunhistorical;
	private RelativeLayout rl_readReport;
	private HeaderView headview;
	// 步骤序号
	private ImageView iv_number1, iv_number2, iv_number3;
	// 向下箭头
	private ImageView iv_jiantou1, iv_jiantou2, iv_jiantou3;
	private TextView tv_myask, tv_zixunhistorical, tv_readReport;
	/**
	 * Set in initView and read on each click, so the login state is checked at the moment of the
	 * click.
	 */
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_consultation);
		initView();
	}

	/**
	 * Each row is registered for both click and touch: touch draws the pressed look and click does
	 * the navigation.
	 */
	private void initView() {
		app = (AppContext) getApplication();
		headview = (HeaderView) findViewById(R.id.headview);
		headview.setTitleText("医生咨询");
		headview.setHeaderViewListener(this);
		bt_onlineconsultation = (Button) findViewById(R.id.bt_onlineconsultation);

		// 来跳转过去的三个button
		// 我要咨询
		iv_number1 = (ImageView) findViewById(R.id.iv_number1);
		tv_myask = (TextView) findViewById(R.id.tv_myask);
		iv_jiantou1 = (ImageView) findViewById(R.id.iv_jiantou1);
		rl_myask = (RelativeLayout) findViewById(R.id.rl_myask);
		rl_myask.setOnClickListener(this);
		rl_myask.setOnTouchListener(this);
		// 咨询记录
		iv_number2 = (ImageView) findViewById(R.id.iv_number2);
		tv_zixunhistorical = (TextView) findViewById(R.id.tv_zixunhistorical);
		iv_jiantou2 = (ImageView) findViewById(R.id.iv_jiantou2);
		rl_zixunhistorical = (RelativeLayout) findViewById(R.id.rl_zixunhistorical);
		rl_zixunhistorical.setOnClickListener(this);
		rl_zixunhistorical.setOnTouchListener(this);
		// 报告解读
		iv_number3 = (ImageView) findViewById(R.id.iv_number3);
		tv_readReport = (TextView) findViewById(R.id.tv_readReport);
		iv_jiantou3 = (ImageView) findViewById(R.id.iv_jiantou3);
		rl_readReport = (RelativeLayout) findViewById(R.id.rl_readReport);
		rl_readReport.setOnClickListener(this);
		rl_readReport.setOnTouchListener(this);
		bt_onlineconsultation = (Button) findViewById(R.id.bt_onlineconsultation);
		// The button gets only the click listener, so it takes no part in onTouch's pressed
		// styling.
		bt_onlineconsultation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Sends no "indexpage" extra, unlike the other two rows.
		case R.id.rl_myask:
			if (app.isLogin()) {
				intent = new Intent(DoctorConsultationActivity.this,
						ChunyuDoctorActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(DoctorConsultationActivity.this,
						UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_zixunhistorical:
			if (app.isLogin()) {
				intent = new Intent(DoctorConsultationActivity.this,
						ChunyuDoctorActivity.class);
				// ChunyuDoctorActivity reads this extra; the report row sends 2.
				intent.putExtra("indexpage", 1);
				startActivity(intent);
			} else {
				intent = new Intent(DoctorConsultationActivity.this,
						UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.rl_readReport:
			if (app.isLogin()) {
				intent = new Intent(DoctorConsultationActivity.this,
						ChunyuDoctorActivity.class);
				intent.putExtra("indexpage", 2);
				startActivity(intent);
			} else {
				intent = new Intent(DoctorConsultationActivity.this,
						UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.bt_onlineconsultation:
			if (app.isLogin()) {
				intent = new Intent(DoctorConsultationActivity.this,
						ChunyuDoctorActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(DoctorConsultationActivity.this,
						UserLogin.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN switches a row to its highlighted images and colour, and ACTION_UP switches
		// it back.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.rl_myask) {
				setDrawable(iv_number1, R.drawable.btn_number01);
				tv_myask.setTextColor(Color.parseColor("#FCBA1E"));
				setDrawable(iv_jiantou1, R.drawable.btn_xyb);
			} else if (v.getId() == R.id.rl_zixunhistorical) {
				setDrawable(iv_number2, R.drawable.btn_number02);
				tv_zixunhistorical.setTextColor(Color.parseColor("#FCBA1E"));
				setDrawable(iv_jiantou2, R.drawable.btn_xyb);
			} else {
				setDrawable(iv_number3, R.drawable.btn_number03);
				tv_readReport.setTextColor(Color.parseColor("#FCBA1E"));
				setDrawable(iv_jiantou3, R.drawable.btn_xyb);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.rl_myask) {
				setDrawable(iv_number1, R.drawable.btn_number1);
				tv_myask.setTextColor(Color.parseColor("#2f2f2f"));
				setDrawable(iv_jiantou1, R.drawable.btn_xyb1);
			} else if (v.getId() == R.id.rl_zixunhistorical) {
				setDrawable(iv_number2, R.drawable.btn_number2);
				tv_zixunhistorical.setTextColor(Color.parseColor("#2f2f2f"));
				setDrawable(iv_jiantou2, R.drawable.btn_xyb1);
			} else {
				setDrawable(iv_number3, R.drawable.btn_number3);
				tv_readReport.setTextColor(Color.parseColor("#2f2f2f"));
				setDrawable(iv_jiantou3, R.drawable.btn_xyb1);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires on
		// release.
		return false;
	}

	/**
	 * Replaces the view's background, not an ImageView source, so the icons are drawn as
	 * backgrounds.
	 */
	public void setDrawable(View v, int id) {
		Resources resources = getResources();
		Drawable btnDrawable = resources.getDrawable(id);
		v.setBackgroundDrawable(btnDrawable);
	}

	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		// The header back action simply closes this screen.
		finish();
	}
}
