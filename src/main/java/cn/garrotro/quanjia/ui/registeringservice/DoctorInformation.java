/*
 * Shows one doctor's details and two tabs, a description and a booking fragment, switched by a
 * radio group. The doctor id comes from the launching intent and is sent in a single GET request.
 * The reply fills the header views and sets the public detail, expert and zcid fields that
 * DoctorDescriptionFragment reads. Fragments are added once with tags and afterwards only shown or
 * hidden, so switching tabs keeps their state.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.registeringservice.SelectDoctorListAdapter;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.HeaderView.HeaderViewListener;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

//医生信息
public class DoctorInformation extends  BaseFragmentActivity implements HeaderViewListener,DomCallbackListener{

	private HeaderView mHeaderView;
	private RadioGroup radiogroup;
	private RadioButton rb_doctor_description ,rb_yuyue;//医生介绍，预约
	private FragmentManager fragmentManager;
	private DoctorDescriptionFragment doctorDescriptionFragment;
	private DoctorYuYueFragment doctorYuYueFragment;
	private ListView listView;
	private SelectDoctorListAdapter adapter;
	private ProgressDialog loading;// 加载框
	private AppContext app;
	private LinearLayout ll_liucheng;
	private TextView sanjiao1,sanjiao3 , tv_doctor_name , tv_doctor_leve, tv_hospital,  tv_keshi;
	private ImageView iv_doctor_photo;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	/**
	 * Doctor id from the launching intent, sent as the doctor_id request parameter.
	 */
	private String doctor_id;
	private PullToRefreshListView pr_doctor_list;
	private boolean from_search;//从搜索界面跳转过来时不显示流程
	/**
	 * Public so DoctorDescriptionFragment can read detail and expert; only detail, expert and zcid
	 * are set from the reply.
	 */
	public String image ,detail,expert,zcid,dep_name,doctor_name,unit_name;//图片，介绍，擅长，职称
	private ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_information);
		init();
		initView();
		loading.show();
		loadNumData();
	}

	private void init() {
		doctor_id=getIntent().getStringExtra("doctor_id");
		from_search = getIntent().getBooleanExtra("from_search",false);
		imageLoader = MyImageLoader.createImgLoader(this,imageLoader);
		app = (AppContext) getApplicationContext();
		loading = new ProgressDialog(this);
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		loading.setCanceledOnTouchOutside(false);
		fragmentManager = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager restores added fragments; looking
		// them up by tag lets showFragment reuse them instead of adding copies.
		doctorDescriptionFragment = (DoctorDescriptionFragment) fragmentManager.findFragmentByTag("doctor_description");
		doctorYuYueFragment = (DoctorYuYueFragment) fragmentManager.findFragmentByTag("doctor_yuyue");
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("医生信息");
		mHeaderView.setHeaderViewListener(this);
		radiogroup =(RadioGroup) findViewById(R.id.radiogroup);
		rb_doctor_description =(RadioButton) findViewById(R.id.rb_doctor_description);
		rb_yuyue =(RadioButton) findViewById(R.id.rb_yuyue);
		ll_liucheng=(LinearLayout) findViewById(R.id.ll_liucheng);
		sanjiao1=(TextView) findViewById(R.id.sanjiao1);
		sanjiao3=(TextView) findViewById(R.id.sanjiao3);
		tv_doctor_name=(TextView) findViewById(R.id.tv_doctor_name);
		tv_doctor_leve=(TextView) findViewById(R.id.tv_doctor_leve);
		tv_hospital=(TextView) findViewById(R.id.tv_hospital);
		tv_keshi=(TextView) findViewById(R.id.tv_keshi);
		iv_doctor_photo=(ImageView) findViewById(R.id.iv_doctor_photo);
		// Each tab highlights its own button, moves the triangle marker and shows its fragment;
		// the flow strip appears only on the booking tab and only when not opened from search.
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_doctor_description:
					rb_doctor_description.setTextColor(Color.parseColor("#FCBA1E"));
					rb_yuyue.setTextColor(Color.parseColor("#595757"));
					ll_liucheng.setVisibility(View.GONE);
					sanjiao1.setVisibility(View.VISIBLE);
					sanjiao3.setVisibility(View.GONE);
					showFragment(1);
					break;
                   
					
				case R.id.rb_yuyue:
					rb_yuyue.setTextColor(Color.parseColor("#FCBA1E"));
					rb_doctor_description.setTextColor(Color.parseColor("#595757"));
					if(from_search){
						ll_liucheng.setVisibility(View.GONE);
					}else{
						ll_liucheng.setVisibility(View.VISIBLE);
					}
					sanjiao1.setVisibility(View.GONE);
					sanjiao3.setVisibility(View.VISIBLE);
					showFragment(2);
					break; 
				}
			}
		});
		// Checking the booking button fires the listener above, so the booking tab and its
		// fragment are shown first.
		rb_yuyue.setChecked(true);
	}

	@Override
	public void moreClickListener() {
		
	}

	@Override
	public void pressBackListener() {
		finish();
		
	}
    
	
	/**
	 * Hides both fragments, then shows or adds one: index 1 is the description and 2 is booking;
	 * any other index leaves both hidden.
	 */
	public void showFragment(int index) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
		switch (index) {
		case 1:
			if (doctorDescriptionFragment != null) {
				ft.show(doctorDescriptionFragment);
			} else {
				doctorDescriptionFragment = new DoctorDescriptionFragment();
				// The tag matches the lookup in init, so a restored fragment is found again.
				ft.add(R.id.content, doctorDescriptionFragment, "doctor_description");
			}
			break;
		case 2:
			if (doctorYuYueFragment != null) {
				ft.show(doctorYuYueFragment);
			} else {
				doctorYuYueFragment = new DoctorYuYueFragment();
				ft.add(R.id.content, doctorYuYueFragment, "doctor_yuyue");
			}
			break;
			
		default:
			break;  
		}
		ft.commit();
	}

	public void hideFragments(FragmentTransaction ft) {
		if (doctorDescriptionFragment != null) {
			ft.hide(doctorDescriptionFragment);
		}
		if (doctorYuYueFragment != null) {
			ft.hide(doctorYuYueFragment);
		}
	}
	
/**
 * Only this request is sent from this screen, so onDataChanged reads every reply as doctor
 * details.
 */
private void loadNumData(){//医生信息
	registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "myregistration_service");
	registeringServiceRequestHelper.setUiDataListener(this);
	HashMap<String, Object> params = new HashMap<String, Object>() {
		{
			put("doctor_id",doctor_id);
		}
	};
	registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_DOCTOR_INFO,params);
}

@Override
public void onDataChanged(String thread_tag, Object object) {
	if (loading != null) {
		loading.dismiss();
	}
	JSONObject data=((JSONObject) object).optJSONObject("data");
	JSONObject doctor=data.optJSONObject("doctor");
	// Stored in the public fields because the description fragment reads them when its view is
	// created.
	detail=doctor.optString("detail");
	expert=doctor.optString("expert");
	zcid=doctor.optString("zcid");
	// An empty image URL shows the bundled doctor picture instead of loading from the network.
	if (!StringUtils.isEmpty(doctor.optString("image"))) {
		imageLoader.displayImage(doctor.optString("image"), iv_doctor_photo);
	}else{
		iv_doctor_photo.setImageResource(R.drawable.doctor_pic);
	}
	tv_doctor_leve.setText(zcid);
	tv_doctor_name.setText(doctor.optString("doctor_name"));
	tv_hospital.setText(doctor.optString("unit_name"));
	tv_keshi.setText(doctor.optString("dep_name"));
}
@Override
public void onError(String errorCode, String errorMessage) {
	if (loading != null) {
		loading.dismiss();
	}
	MyToast.showToast(errorMessage);
}

  
}
