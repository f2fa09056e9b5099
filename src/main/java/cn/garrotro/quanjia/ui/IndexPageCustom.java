/*
 * Lets the user arrange the home-page shortcut grid: a top list of shortcuts and a bottom list of
 * extras, both held by the custom grid widget. The lists are loaded from the "IndexPageCoutom"
 * preferences when the views are built, and written back to the same keys in onPause, so the
 * arrangement chosen here survives between visits. Tapping a top item routes its code string to
 * the matching screen, and some screens send a logged-out user to login first. A delete hook lets
 * the widget ask whether an item may move between the lists.
 */
package cn.garrotro.quanjia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StatisticsConstant;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseMainFgActivity;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPMain;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.drugtest.DrugTestActivity;
import cn.garrotro.quanjia.ui.healthassessment.HealthassessmentActivity;
import cn.garrotro.quanjia.ui.ipartment.Ipartment;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.miaomoment.MiaoNewsActivity;
import cn.garrotro.quanjia.ui.mycenter.MyCenterActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.ui.slimming.Slimming;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.MyGridViewCustom;
import cn.garrotro.quanjia.widget.MyGridViewCustom_Item;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexPageCustom extends Activity implements HeaderView.HeaderViewListener {

	private MyGridViewCustom m_myGridvs;
	private HeaderView mHeaderView;

	private AppContext app;
	/**
	 * Unread-message count taken from the launching intent, 0 when the extra is absent, and passed
	 * on unchanged when the apartment screen is opened.
	 */
	private int m_nMiaoMsgCount = 0;

	private String MORE_SHOUSHEN = "more_shoushen";
	private String MORE_AIQING_GONGYU = "more_aiqing_gongyu"; // 更多爱情公寓
	private String MORE_SHIYONG_GONGJU = "more_shiyong_gongju";// 实用工具

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexpagecustom);

		// init runs first so that app is set before any grid listener can use it; initViews then
		// wires the grid and fills it from preferences.
		init();
		initViews();
		initData();
	}

	private void init() {
		app = (AppContext) getApplication();
		m_nMiaoMsgCount = getIntent().getIntExtra("msgCount", 0);
	}

	private void initViews() {
		// 添加HeaderView标题栏事件
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("更多");
		mHeaderView.setHeaderViewListener(this);

		m_myGridvs = (MyGridViewCustom) findViewById(R.id.mygridviewcustom);

		m_myGridvs
				.setOnMyItemZHENGCHANGClickListener(new MyGridViewCustom.OnMyItemZHENGCHANGClickListener() {

					@Override
					public void onClick(String code) {
						Intent intent = null;
						if (code.equals("我的健康")) {
							if (app.isLogin()) {
								intent = new Intent(IndexPageCustom.this,MyCenterActivity.class);
							} else {
								intent = new Intent(IndexPageCustom.this,UserLogin.class);
							}

						} else if (code.equals("爱情公寓")) {
							if (app.isLogin()) {
								intent = new Intent(IndexPageCustom.this,Ipartment.class);
								intent.putExtra("msgCount", m_nMiaoMsgCount);
							} else {
								intent = new Intent(IndexPageCustom.this,UserLogin.class);
								intent.putExtra("login", "miao");
							}
						} else if(code.equals("健康评估")){
							// The evaluation event goes to both analytics SDKs, tagged with the
							// account name, or with "游客" for a guest; the screen opens either way,
							// so login is not required here.
							if(app.isLogin()){
								MobclickAgent.onEvent(IndexPageCustom.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, app.getLoginInfo().getAccount_name());
								StatService.onEvent(IndexPageCustom.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, app.getLoginInfo().getAccount_name(), 1);
							}else{
								MobclickAgent.onEvent(IndexPageCustom.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, "游客");
								StatService.onEvent(IndexPageCustom.this, StatisticsConstant.SHOU_YE_JIANKANG_PINGGU, "游客", 1);
							}
							intent = new Intent(IndexPageCustom.this, HealthassessmentActivity.class);
						} else if(code.equals("医生咨询")){
							intent = new Intent(IndexPageCustom.this, DoctorConsultationActivity.class);
					    }else if(code.equals("自测用药")){
					    	intent = new Intent(IndexPageCustom.this, DrugTestActivity.class);
					    } else if(code.equals("挂号服务")){
					    	intent = new Intent(IndexPageCustom.this, RegisteringWebviewActivity.class);
					    }else if(code.equals("运动与睡眠")){
					    	intent = new Intent(IndexPageCustom.this,ActSportsAndSleep.class);
							intent.putExtra("movementmain", "movementmain");
					    }else if(code.equals("瘦身")){
							intent = new Intent(IndexPageCustom.this, Slimming.class);
							intent.putExtra("slimming", "slimming");
						}else if(code.equals("血压")){
							//血压
					    	if (app.isLogin()) {
								intent = new Intent(IndexPageCustom.this, ActBPMain.class);
							} else {
								intent = new Intent(IndexPageCustom.this, UserLogin.class);
								intent.putExtra("login", "miao");
							}
					    }else if(code.equals("血糖")){
							//血糖
							 intent = new Intent(IndexPageCustom.this, BloodGlucoseMainFgActivity.class);
							 // Appending "" turns the numeric login uid into a String extra.
							 intent.putExtra("userid", app.getLoginUid() + "");
						}else if(code.equals("资讯")){
							//资讯
							intent = new Intent(IndexPageCustom.this, MiaoNewsActivity.class);
							intent.putExtra("url", URLs.NEWS_HOME);
						}
						
						startActivity(intent);
					}
				});
		
		m_myGridvs.setKONGBAIListener(new MyGridViewCustom_Item.OnClickWhenStateIsKONGBAI() {

			@Override
			public void onClick() {
			}
		});
		
		m_myGridvs.setOnMyItemDeleteListener(new MyGridViewCustom.OnMyItemDeleteListener() {
			
			@Override
			public boolean onDelete(int toptobottom, int position) {
				boolean canDelete = false;
				
				if(toptobottom == 1){
					ArrayList<HashMap<String, String>> arlist = m_myGridvs.getTopArrayList();
					// A removal from the top list is refused when exactly two items remain, so the
					// top row keeps at least two: with three items it returns true, and with two
					// it shows the toast and returns false.
					if(arlist.size() == 2){
						MyToast.showToast("最后两个啦，留下我们吧");
					}else{
						canDelete = true;
					}
				}else if(toptobottom == 2){
					ArrayList<HashMap<String, String>> arlist = m_myGridvs.getTopArrayList();
					// With all seven top slots taken the bottom list may not hand one over; the
					// toast says the home page is full.
					if(arlist.size() == 7){
						MyToast.showToast("首页应用已满，请除去某个应用后添加");
					}else{
						canDelete = true;
					}
				}
				
				return canDelete;
			}
		});
		
		initGridViewDate();
	}

	private void initData() {

	}

	private void initGridViewDate() {
		// 前面的
		ArrayList<HashMap<String, String>> arlist = new ArrayList<HashMap<String, String>>();

		// Key layout shared with onPause: "size" with "code_i"/"img_i" for the top list, and
		// "x_size" with "x_code_i"/"x_img_i" for the bottom list. On a first run both sizes
		// default to 0 and the widget gets empty lists.
		SharedPreferences settings = getSharedPreferences("IndexPageCoutom",MODE_PRIVATE);
		int size = settings.getInt("size", 0);
		for (int i = 0; i < size; i++) {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String code = settings.getString("code_" + i, "");
			// Only code and img are persisted, so the name is rebuilt from the code.
			hashmap.put("name", code);
			hashmap.put("code", code);
			hashmap.put("img", settings.getString("img_" + i, ""));
			arlist.add(hashmap);
		}
		m_myGridvs.setTItemText(arlist);

		// 后面的
		ArrayList<HashMap<String, String>> arlist2 = new ArrayList<HashMap<String, String>>();
		size = settings.getInt("x_size", 0);
		for (int i = 0; i < size; i++) {
			HashMap<String, String> hashmap = new HashMap<String, String>();
			String code = settings.getString("x_code_" + i, "");
			hashmap.put("name", code);
			hashmap.put("code", code);
			hashmap.put("img", settings.getString("x_img_" + i, ""));
			arlist2.add(hashmap);
		}
		m_myGridvs.setBItemText(arlist2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Saving on every pause keeps the preferences in step with the widget's current order,
		// under the same keys that initGridViewDate reads.
		ArrayList<HashMap<String, String>> arlist = m_myGridvs.getTopArrayList();
		int size = arlist.size();
		SharedPreferences settings = getSharedPreferences(
				"IndexPageCoutom", MODE_PRIVATE);
		SharedPreferences.Editor m_Editor = settings.edit();
		m_Editor.putInt("size", size);
		// Entries past the new size are not removed, but readers stop at size: if the top list
		// shrinks from five to four, "code_4" stays stored and is never read.
		for (int i = 0; i < size; i++) {
			HashMap<String, String> hashmap = arlist.get(i);
			m_Editor.putString("code_" + i, hashmap.get("code"));
			m_Editor.putString("img_" + i, hashmap.get("img"));
		}
		
		arlist = m_myGridvs.getBottomArrayList();
		size = arlist.size();
		m_Editor.putInt("x_size", size);
		for (int i = 0; i < size; i++) {
			HashMap<String, String> hashmap = arlist.get(i);
			m_Editor.putString("x_code_" + i, hashmap.get("code"));
			m_Editor.putString("x_img_" + i, hashmap.get("img"));
		}
		
		// commit writes the whole batch synchronously before onPause returns.
		m_Editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void moreClickListener() {
	}

	@Override
	public void pressBackListener() {
		finish();
	}
}
