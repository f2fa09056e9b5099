/*
 * Shows the confirmation screen after a booking. On creation it reads the booking details that
 * earlier screens left in SharedPreferences (order number, hospital, department, doctor, date,
 * fee, patient name, card and phone), masks the phone and card, and fills the text views. It then
 * posts a patient-update request carrying the login profile id, token and stored trueAutoid, with
 * this activity as listener; the reply's status is only logged. The header back button and the
 * hardware back key both return to RegisteringServiceActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * finish this screen.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预约成功页面
 */
public class ReservationSuccess extends BaseActivity implements HeaderView.HeaderViewListener,View.OnClickListener,DomCallbackListener{

	private HeaderView mHeaderView;
	private TextView tv_success_orderNo;
	private TextView tv_success_hospital;
	private TextView tv_success_keshi;
	private TextView tv_success_doctor;
	private TextView tv_success_date;
	private TextView tv_success_feiyong;
	private TextView tv_ill_person;
	private TextView tv_success_card;
	private TextView tv_success_phone;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	private AppContext app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_reservation);

		// init must run before initView and changeIllPeople, because both read the login info
		// through app, which stays null until init sets it.
		init();
		initView();
		//修改病人信息
		changeIllPeople();

	}

	private void changeIllPeople(){
		// The tag given here comes back to onDataChanged as thread_tag; this screen sends only
		// this one request, so onDataChanged does not check the tag.
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(ReservationSuccess.this,"myregistration_service");
		registeringServiceRequestHelper.setUiDataListener(ReservationSuccess.this);

		// An anonymous HashMap subclass whose instance initializer fills the three POST fields.
		HashMap<String,String> params = new HashMap<String,String>(){
			{
				put("profile_id", app.getLoginInfo().getProfile_id() + "");
				put("token", app.getLoginInfo().getToken());
				// trueAutoid defaults to 0 when nothing is stored, so true_id is then sent as "0";
				// appending "" turns the stored value into a string.
				put("true_id", SharedPreferencesUtils.getParam(getApplicationContext(), "trueAutoid", 0) + "");
			}
		};
		registeringServiceRequestHelper.sendPOSTRequest(URLs.ACTION_PATIENT_UPDATE, params);
	}

	private void init() {
		app= (AppContext) getApplicationContext();
	}

	private void initView() {
		mHeaderView = (HeaderView)findViewById(R.id.headview);
		mHeaderView.setTitleText("预约成功");
		mHeaderView.setHeaderViewListener(ReservationSuccess.this);

		tv_success_orderNo = (TextView)findViewById(R.id.tv_success_orderNo);
		tv_success_hospital = (TextView)findViewById(R.id.tv_success_hospital);
		tv_success_keshi = (TextView)findViewById(R.id.tv_success_keshi);
		tv_success_doctor = (TextView)findViewById(R.id.tv_success_doctor);
		tv_success_date = (TextView)findViewById(R.id.tv_success_date);
		tv_success_feiyong = (TextView)findViewById(R.id.tv_success_feiyong);
		tv_ill_person = (TextView)findViewById(R.id.tv_ill_person);
		tv_success_card = (TextView)findViewById(R.id.tv_success_card);
		tv_success_phone = (TextView)findViewById(R.id.tv_success_phone);
		
		
		
		// The phone is taken from the login info first. It falls back to the stored "phone" value,
		// which is the empty string when absent.
		String phone = app.getLoginInfo().getMobile();
		if(StringUtils.isEmpty(phone)){
			phone = (String)SharedPreferencesUtils.getParam(getApplicationContext(), "phone", "");
		}
		String card = (String)SharedPreferencesUtils.getParam(getApplicationContext(), "card", "");
		// An 11-digit number such as 13812345678 becomes 138****5678; one under 7 characters is
		// shown as it is.
		String phoneNum = phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
		// An 18-character ID keeps its first 3 and last 6, with 9 stars between them; one under
		// 12 characters is shown as it is.
		String cardNum = card.length() < 12 ? card : card.substring(0, 3) + "*********" + card.substring(12, card.length());
		tv_success_phone.setText(phoneNum);
		// Each stored value is appended to "" so a non-string preference still shows as text; an
		// absent key shows as blank.
		tv_success_orderNo.setText(SharedPreferencesUtils.getParam(getApplicationContext(), "order_no", "")+"");
		tv_success_hospital.setText(SharedPreferencesUtils.getParam(getApplicationContext(), "hospital_name", "")+"");
		tv_success_keshi.setText(SharedPreferencesUtils.getParam(getApplicationContext(), "keshi_name", "")+"");
		tv_success_doctor.setText(SharedPreferencesUtils.getParam(getApplicationContext(), "doctor_name", "")+"");
		tv_success_date.setText(SharedPreferencesUtils.getParam(getApplicationContext(), "to_date", "")+"");
		// The yuan sign is always prefixed, so an absent amount shows only the sign.
		tv_success_feiyong.setText("￥"+SharedPreferencesUtils.getParam(getApplicationContext(), "guahao_amt", "")+"");
		tv_ill_person.setText(SharedPreferencesUtils.getParam(getApplicationContext(), "truename", "")+"");
		tv_success_card.setText(cardNum);
		
	}
	
	@Override
	public void moreClickListener() {
		
	}
	
	

	@Override
	public void pressBackListener() {
		// CLEAR_TOP closes any activities stacked above an existing RegisteringServiceActivity, so
		// going back skips the booking steps in between.
		Intent intent2 = new Intent(getApplicationContext(), RegisteringServiceActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) after redirecting the same way as pressBackListener. Every other
		// key returns the superclass result.
		boolean returnbool = true;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent intent2 = new Intent(getApplicationContext(), RegisteringServiceActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			finish();
		}else{
			returnbool = super.onKeyDown(keyCode, event);
		}

		return returnbool;
	}

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		// The cast requires the request helper to deliver a JSONObject for this request.
		JSONObject json = (JSONObject) object;
		// The status is 0 if the response has no "data" object; the status is only
		// logged.
		int status = json.optJSONObject("data") == null ? 0 : json.optJSONObject("data").optInt("status");
		TLog.d("hcb---->status=",status+"");
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		
	}

}
