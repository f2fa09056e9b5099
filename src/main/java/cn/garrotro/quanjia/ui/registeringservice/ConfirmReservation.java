/*
 * Shows a booking summary read from shared preferences (hospital, department, doctor, title, time
 * slot and fee) and lets the user pick a patient and a payment method before placing the order.
 * Each time the screen starts or resumes, the logged-in user's patient list is requested. A
 * patient whose is_fix is 2 is taken as the default and written to the same preference keys a
 * manual pick uses. Submitting posts an order built from preference keys, including the chosen
 * patient's trueAutoid. Both replies return through onDataChanged and are routed by request tag; a
 * successful order stores order_no and opens ReservationSuccess.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.HeaderView.HeaderViewListener;
import cn.garrotro.quanjia.widget.registeringservice.LoadingDialog2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//确认预约页面
public class ConfirmReservation extends BaseActivity implements
		OnClickListener, DomCallbackListener, HeaderViewListener {

	private LinearLayout ll_ill_person;// 就诊人LinearLayout
	private TextView tv_ill_person;// 就诊人TextView
	private LayoutInflater inflater;
	/**
	 * Single dialog shared by the patient and payment pickers; each click swaps its content layout
	 * and rebinds its buttons.
	 */
	private AlertDialog myDialog;
	private HeaderView mHeaderView;
	private LoadingDialog2 loading;// 加载框
	private AppContext app;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	private TextView tv_yuyue_hospital,tv_yuyue_keshi,tv_yuyue_doctor,tv_yuyue_doctor_level,
	tv_yuyue_date,tv_yuyue_feiyong,tv_set_pay_type;//医院，科室，医生，职称，时段，费用,支付方式
	/**
	 * Patient array from the latest list reply: null until a reply arrives, and replaced by every
	 * reply, including with null when the reply has no patients key.
	 */
	private JSONArray patients;
	/**
	 * Index into patients of the default patient, or -1 when none was found.
	 */
	private int fix_postion=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_reservation);
		init();
		initView();
		loading.show();
		loadNumData();
		
	}

	private void init() {
		// Built once with the app's dialog style and reused for both pickers.
		myDialog = new AlertDialog.Builder(this, R.style.hcb_dialog).create();
		app = (AppContext) getApplication();
		loading = new LoadingDialog2(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("确认预约");
		mHeaderView.setHeaderViewListener(this);
		findViewById(R.id.ll_treating_person).setOnClickListener(this);
		findViewById(R.id.ll_pay_type).setOnClickListener(this);
		tv_ill_person = (TextView) findViewById(R.id.tv_ill_person);
		findViewById(R.id.bt_submit).setOnClickListener(this);

		tv_yuyue_hospital=(TextView) findViewById(R.id.tv_yuyue_hospital);//动态设值，是医院名称
		tv_yuyue_keshi=(TextView) findViewById(R.id.tv_yuyue_keshi);//动态设值，是科室名称
		tv_yuyue_doctor=(TextView) findViewById(R.id.tv_yuyue_doctor);//动态设值，是医生名称
		tv_yuyue_doctor_level=(TextView) findViewById(R.id.tv_yuyue_doctor_level);//动态设值，是医生职称
		tv_yuyue_date=(TextView) findViewById(R.id.tv_yuyue_date);//动态设值，是时段 
		tv_yuyue_feiyong=(TextView) findViewById(R.id.tv_yuyue_feiyong);//动态设值，是费用
		tv_set_pay_type=(TextView) findViewById(R.id.tv_set_pay_type);//动态设值，是支付方式 
		
		// The leading empty string turns the Object returned by getParam into text.
		tv_yuyue_hospital.setText(""+SharedPreferencesUtils.getParam(getApplicationContext(), "hospital_name", ""));
		tv_yuyue_keshi.setText(""+SharedPreferencesUtils.getParam(getApplicationContext(), "keshi_name", ""));
		tv_yuyue_doctor.setText(""+SharedPreferencesUtils.getParam(getApplicationContext(), "doctor_name", ""));
		// The zcid key holds the doctor's title, shown in the title field.
		tv_yuyue_doctor_level.setText(""+SharedPreferencesUtils.getParam(getApplicationContext(), "zcid", ""));
		tv_yuyue_date.setText(""+SharedPreferencesUtils.getParam(getApplicationContext(), "to_date", "") +"  "+SharedPreferencesUtils.getParam(getApplicationContext(), "begin_time", ""));
		// The fee is shown with a yuan sign in front of the stored amount.
		tv_yuyue_feiyong.setText("￥"+ SharedPreferencesUtils.getParam(getApplicationContext(), "guahao_amt", ""));
	}
   
    
	@Override
	public void moreClickListener() {
		
	}

	@Override
	public void pressBackListener() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			// A logged-out user is sent to the login screen and no order is sent.
			if(app.isLogin()){
				loading.show();
				// The loading text is changed after show, so the dialog opens with the
				// order-submitting message.
				loading.setLoadText("正在提交订单，请稍后...");
				loadYuYueData();	
			}else{
				Intent intent=new Intent(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_treating_person:// 就诊人
			// show() comes before getWindow().setContentView so the dialog's own layout is
			// installed first and the custom layout then replaces it.
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.ms_ill_person);
			myDialog.setCanceledOnTouchOutside(false);
			ll_ill_person = (LinearLayout) myDialog.getWindow().findViewById(
					R.id.ll_ill_person);
			// With no patient list yet, the dialog offers only the add and close actions.
			if(patients!=null&&patients.length()>0){
				showIllPerson(patients);
			}
			myDialog.getWindow().findViewById(R.id.tv_add_ill_person)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							// Returning from AddIllPerson runs onResume, which reloads the list so
							// a new patient shows up.
							startActivity(new Intent(ConfirmReservation.this , AddIllPerson.class));
						}
					});
			// 删除
			myDialog.getWindow().findViewById(R.id.tv_delete)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			break;
		case R.id.ll_pay_type:
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.ms_pay_type);
			myDialog.setCanceledOnTouchOutside(false);
			ll_ill_person = (LinearLayout) myDialog.getWindow().findViewById(R.id.ll_pay_type);
			TextView tv_pay_type=(TextView) myDialog.getWindow().findViewById(R.id.tv_pay_type);
			tv_pay_type.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					// Only one payment option exists in this layout; tapping it copies its trimmed
					// label into the summary.
					tv_set_pay_type.setText(tv_pay_type.getText().toString().trim());//更新支付方式
				}
			});
			// 删除
			myDialog.getWindow().findViewById(R.id.tv_delete)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			break;
		}
	}
    
	/**
	 * 预约下单：profile_id, token, doctor_id, true_id, sch_id, detl_id,
	 * to_date, interval, cost
	 */
    private void loadYuYueData(){
    	// The tag myregistration_service routes the reply to the order branch of onDataChanged.
    	registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "myregistration_service");
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>() {
			{   //cost费用
				put("profile_id", "" + app.getLoginInfo().getProfile_id());
				put("token", app.getLoginInfo().getToken());
				put("doctor_id",
						""
								+ SharedPreferencesUtils
										.getParam(
												getApplicationContext(),
												"docid",
												""));
				
				// trueAutoid is read with an int default of 0, so with no patient chosen true_id
				// is sent as "0".
				put("true_id", ""
						+ SharedPreferencesUtils.getParam(
								getApplicationContext(), 
								"trueAutoid",0));
				
				put("sch_id", ""
						+ SharedPreferencesUtils.getParam(
								getApplicationContext(), 
								"sch_id",""));
				put("detl_id", ""
						+ SharedPreferencesUtils.getParam(
								getApplicationContext(),
								"detlid",
								""));
				put("to_date", ""
						+ SharedPreferencesUtils.getParam(
								getApplicationContext(), 
								"to_date",""));
				// The interval parameter carries the slot's begin_time.
				put("interval", ""
						+ SharedPreferencesUtils.getParam(
								getApplicationContext(), 
								"begin_time",""));
				put("cost", ""
						+ SharedPreferencesUtils.getParam(
								getApplicationContext(), 
								"guahao_amt",""));
			}
		};
		// Sent as POST; the reply or failure arrives in onDataChanged or onError.
		registeringServiceRequestHelper.sendPOSTRequest(URLs.ACTION_ORDER_ADD,params);
    }
    

	private void loadNumData(){//就诊人列表
		// When logged out, no request is sent, but onCreate and onResume have already shown the
		// loading dialog, so it is dismissed here.
		if(app.isLogin()){
			// The tag registration_ill_person routes the reply to the patient-list branch of
			// onDataChanged.
			registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "registration_ill_person");
			registeringServiceRequestHelper.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("profile_id", app.getLoginInfo().getProfile_id());
					put("token", app.getLoginInfo().getToken());
					}
			};
			registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_PATIENT_LIST,params);
		}else if (loading != null) {
			loading.dismiss();
		}
	}

	//显示就诊人列表，点击后保存所选就诊人
	private void showIllPerson(JSONArray jsonArray) {
		//每一个item
		ll_ill_person.removeAllViews();//先干掉所有视图
		for (int i = 0; i < jsonArray.length(); i++) {
			 JSONObject illperson_jsonObject=jsonArray.optJSONObject(i);
			 // Values are copied into final locals so each item's click listener keeps its own
			 // patient's data.
			 final String true_name=illperson_jsonObject.optString("true_name");//就诊人名字
			 final String cardId=illperson_jsonObject.optString("card_id");//就诊人卡号
			 final int sex=illperson_jsonObject.optInt("sex");//就诊人性别
			 final String birth=illperson_jsonObject.optString("birth_date");//就诊人出生日期
			 final int trueAutoid=illperson_jsonObject.optInt("true_id");//就诊人ID
			 
			View viewItem = inflater.inflate(R.layout.ms_ill_person_item, null);
			TextView tv_item_ill_person = (TextView) viewItem
					.findViewById(R.id.tv_item_ill_person);
			tv_item_ill_person.setText(true_name);
			viewItem.setClickable(true);
			viewItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same keys as the default-patient branch of onDataChanged; a later
					// list reply with a default overwrites a manual pick, for example after
					// onResume.
					SharedPreferencesUtils.setParam(getApplicationContext(), "truename", true_name);
					SharedPreferencesUtils.setParam(getApplicationContext(), "card", cardId);
					SharedPreferencesUtils.setParam(getApplicationContext(), "sex", sex);
					SharedPreferencesUtils.setParam(getApplicationContext(), "birth", birth);
					SharedPreferencesUtils.setParam(getApplicationContext(), "trueAutoid", trueAutoid);
					tv_ill_person.setText(true_name);
					// Closing the dialog after a pick ends the selection.
					myDialog.dismiss();
				}
			});
			ll_ill_person.addView(viewItem);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		// Runs after onCreate as well, so the list is requested on first start and again on every
		// return to this screen.
		loading.show();
		loadNumData();
	}
	@Override
	public void onDataChanged(String thread_tag, Object object) {
		if ("myregistration_service".equals(thread_tag)) {// 预约下单
			if (loading != null) {
				loading.dismiss();
			}
			// The order reply is read from data.status and, on success, data.order.
			JSONObject data=((JSONObject) object).optJSONObject("data");
			int status=data.optInt("status");
			// Status 1 means the order was created; any other value only shows a failure toast.
			if (1==status) {
				JSONObject order=data.optJSONObject("order");
				String order_no=order.optString("order_no");//得到订单号
				SharedPreferencesUtils.setParam(getApplicationContext(), "order_no",
						order_no);
				startActivity(new Intent(this, ReservationSuccess.class));
				// Finishing removes this screen, so Back from the success page does not return to
				// it.
				finish();
			} else {
				MyToast.showToast("预约下单失败");
			}
		}else if ("registration_ill_person".equals(thread_tag)) {// 请求就诊人列表
			if (loading != null) {
				loading.dismiss();
			}
			JSONObject jsonObject=((JSONObject) object).optJSONObject("data");
			patients=jsonObject.optJSONArray("patients");
			if (patients!=null&&patients.length()>0) {
				// The position is reset for each reply, so finding no default patient leaves it at
				// -1; with several defaults the last one wins.
				fix_postion=-1;
				for (int i = 0; i < patients.length(); i++) {//寻找默认就诊人的位置
					JSONObject ill_person_json_object=patients.optJSONObject(i);
					int is_fix=ill_person_json_object.optInt("is_fix");//默认和非默认
					if (2==is_fix) {//找到了默认的就诊人了
						fix_postion=i;//默认就诊人的位置
					}	
				}
				// With no default patient, the label and stored patient keys keep their previous
				// values.
				if (fix_postion!=-1){
					tv_ill_person.setText(patients.optJSONObject(fix_postion).optString("true_name"));
					SharedPreferencesUtils.setParam(getApplicationContext(), "card", patients.optJSONObject(fix_postion).optString("card_id"));
					SharedPreferencesUtils.setParam(getApplicationContext(), "truename",  patients.optJSONObject(fix_postion).optString("true_name"));
					SharedPreferencesUtils.setParam(getApplicationContext(), "sex",  patients.optJSONObject(fix_postion).optInt("sex"));
					SharedPreferencesUtils.setParam(getApplicationContext(), "birth",  patients.optJSONObject(fix_postion).optString("birth_date"));						
					SharedPreferencesUtils.setParam(getApplicationContext(), "trueAutoid", patients.optJSONObject(fix_postion).optInt("true_id"));
				}	
			} 
		}
	}
	@Override
	public void onError(String errorCode, String errorMessage) {
		// Shared by both requests: the loading dialog is closed and the server's message is shown.
		if (loading != null) {
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
	}


}
