/*
 * Lists a JSON array of search results that the caller passes as the "stringArray" extra. The
 * "type" extra chooses one of three layouts: doctors (1, the default), hospitals (2), or for any
 * other value doctor-style rows in the keshi container. Each row is inflated, filled from its
 * item's fields and given a click handler. Doctor rows store the doctor, hospital and department
 * ids and names in SharedPreferences, then open DoctorInformation. Hospital rows store the
 * hospital id and name, then open SelectKeShi. Later booking screens read those stored keys, as
 * ReservationSuccess does for hospital_name, keshi_name and doctor_name.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import org.json.JSONArray;
import org.json.JSONException;

public class Search_More extends BaseActivity implements HeaderView.HeaderViewListener,View.OnClickListener{
	
	private HeaderView mHeaderView;
	private LayoutInflater inflater;
	private LinearLayout ll_search_doctor;
	private LinearLayout ll_search_hospital;
	private LinearLayout ll_search_keshi;
	/**
	 * Type codes compared with the "type" extra; any value other than these two selects the keshi
	 * list.
	 */
	protected int DOCTOR = 1;
	protected int HOSPITAL = 2;
	private int type = 0;
	/**
	 * Parsed once in init from the intent extra, then read by whichever load method onCreate
	 * picks.
	 */
	private JSONArray jsonArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_more);
		init();
		initView();
		// init has to run first, because it sets both type and jsonArray.
		if(DOCTOR == type){
			loadDotorData();
		}else if(HOSPITAL == type){
			loadHospitalData();
		}else{
			loadKeShiData();
		}
	}
	
	
	private void init() {
		Intent intent = getIntent();
		// A missing "type" extra means DOCTOR.
		type = intent.getIntExtra("type", DOCTOR);
		String stringArray = intent.getStringExtra("stringArray");
		// If the text cannot be parsed, the exception is shown as a short toast and its stack
		// trace is printed.
		try {
			jsonArray = new JSONArray(stringArray);
		} catch (JSONException e) {
			Util.toastS(getApplicationContext(), "字符串转换JSONArray异常");
			e.printStackTrace();
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initView(){
		mHeaderView = (HeaderView)findViewById(R.id.headview);
		if(DOCTOR == type){
			mHeaderView.setTitleText("更多医生");
		}else{
			mHeaderView.setTitleText("更多医院");
		}
		mHeaderView.setHeaderViewListener(this);
		ll_search_doctor = (LinearLayout)findViewById(R.id.ll_search_doctor);
		ll_search_hospital = (LinearLayout)findViewById(R.id.ll_search_hospital);
		ll_search_keshi = (LinearLayout)findViewById(R.id.ll_search_keshi);
	}

	@Override
	public void moreClickListener() {
		
	}

	@Override
	public void pressBackListener() {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:break;
		}
	}
	
	
	/**
	 * Clears the container first so a rebuild does not duplicate rows, then adds one
	 * search_doctor_item row per array element, in array order.
	 */
	private void loadDotorData(){
		ll_search_doctor.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			// optString returns "" for a missing key, so an item without a field shows blank text
			// and stores an empty value.
			final String doctor_name = jsonArray.optJSONObject(i).optString("doctor_name");
			final String zcid = jsonArray.optJSONObject(i).optString("zcid");
			final String unit_name = jsonArray.optJSONObject(i).optString("unit_name");
			final String dep_name = jsonArray.optJSONObject(i).optString("dep_name");
			final String doctor_id = jsonArray.optJSONObject(i).optString("doctor_id");
			final String uid = jsonArray.optJSONObject(i).optString("unit_id");
			final String depid = jsonArray.optJSONObject(i).optString("dep_id");
			View viewItem = inflater.inflate(R.layout.search_doctor_item, null);
			TextView tv_doctor_name = (TextView)viewItem.findViewById(R.id.tv_doctor_name);
			TextView tv_doctor_level = (TextView)viewItem.findViewById(R.id.tv_doctor_level);
			TextView tv_hospital_name = (TextView)viewItem.findViewById(R.id.tv_hospital_name);
			TextView tv_keshi = (TextView)viewItem.findViewById(R.id.tv_keshi);
			tv_doctor_name.setText(doctor_name);
			tv_doctor_level.setText(zcid);
			tv_hospital_name.setText(unit_name);
			tv_keshi.setText(dep_name);
			viewItem.setClickable(true);
			// The final locals are captured fresh in each iteration, so each row's handler stores
			// its own item's values.
			viewItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Search_More.this, DoctorInformation.class);
					intent.putExtra("doctor_id", doctor_id);
					
					// These keys are written before startActivity so the following screens can
					// read the chosen doctor, hospital and department; docid repeats the doctor_id
					// that is also passed as an extra.
					SharedPreferencesUtils.setParam(getApplicationContext(), "docid", doctor_id);//docid
					SharedPreferencesUtils.setParam(getApplicationContext(), "uid", uid);
					SharedPreferencesUtils.setParam(getApplicationContext(), "depid", depid);
					SharedPreferencesUtils.setParam(getApplicationContext(), "hospital_name", unit_name);//医院名
					SharedPreferencesUtils.setParam(getApplicationContext(), "keshi_name", dep_name);//科室名
					SharedPreferencesUtils.setParam(getApplicationContext(), "doctor_name", doctor_name);//医生名
					SharedPreferencesUtils.setParam(getApplicationContext(), "zcid", zcid);//医生级别
					
					startActivity(intent);
				}
			});
			ll_search_doctor.addView(viewItem);
		}
	}
	
	
	
	/**
	 * Uses the same clear-then-append pattern as loadDotorData, but with search_hospital_item rows
	 * that show only the hospital name and level.
	 */
	private void loadHospitalData(){
		ll_search_hospital.removeAllViews();
		for(int i=0;i<jsonArray.length();i++){
			final String uid = jsonArray.optJSONObject(i).optString("unit_id");
			final String unit_name = jsonArray.optJSONObject(i).optString("unit_name");
			final String unit_level = jsonArray.optJSONObject(i).optString("unit_level");
			View viewItem = inflater.inflate(R.layout.search_hospital_item, null);
			TextView tv_hospital_name = (TextView)viewItem.findViewById(R.id.tv_hospital_name);
			tv_hospital_name.setText(unit_name);
			TextView tv_hospital_level = (TextView)viewItem.findViewById(R.id.tv_hospital_level);
			tv_hospital_level.setText(unit_level);
			viewItem.setClickable(true);
			viewItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only uid and hospital_name are written here; the department and doctor keys
					// are left as they were.
					SharedPreferencesUtils.setParam(getApplicationContext(), "uid", uid);
					SharedPreferencesUtils.setParam(getApplicationContext(), "hospital_name", unit_name);
					Intent intent = new Intent(Search_More.this, SelectKeShi.class);
					// The hospital name also reaches SelectKeShi as the "hospital" extra.
					intent.putExtra("hospital", unit_name);
					startActivity(intent);
				}
			});
			ll_search_hospital.addView(viewItem);
		}
	}
	
	
	
	
	/**
	 * Builds the same rows as loadDotorData, from the same field keys and with the same click
	 * behaviour, but into ll_search_keshi; it runs for any type other than 1 or 2.
	 */
	private void loadKeShiData(){
		ll_search_keshi.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			final String doctor_name = jsonArray.optJSONObject(i).optString("doctor_name");
			final String zcid = jsonArray.optJSONObject(i).optString("zcid");
			final String unit_name = jsonArray.optJSONObject(i).optString("unit_name");
			final String dep_name = jsonArray.optJSONObject(i).optString("dep_name");
			final String doctor_id = jsonArray.optJSONObject(i).optString("doctor_id");
			final String uid = jsonArray.optJSONObject(i).optString("unit_id");
			final String depid = jsonArray.optJSONObject(i).optString("dep_id");
			View viewItem = inflater.inflate(R.layout.search_doctor_item, null);
			TextView tv_doctor_name = (TextView)viewItem.findViewById(R.id.tv_doctor_name);
			TextView tv_doctor_level = (TextView)viewItem.findViewById(R.id.tv_doctor_level);
			TextView tv_hospital_name = (TextView)viewItem.findViewById(R.id.tv_hospital_name);
			TextView tv_keshi = (TextView)viewItem.findViewById(R.id.tv_keshi);
			tv_doctor_name.setText(doctor_name);
			tv_doctor_level.setText(zcid);
			tv_hospital_name.setText(unit_name);
			tv_keshi.setText(dep_name);
			viewItem.setClickable(true);
			viewItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the same seven preference keys as a doctor row before opening
					// DoctorInformation.
					Intent intent = new Intent(Search_More.this, DoctorInformation.class);
					intent.putExtra("doctor_id", doctor_id);
					
					SharedPreferencesUtils.setParam(getApplicationContext(), "docid", doctor_id);//docid
					SharedPreferencesUtils.setParam(getApplicationContext(), "uid", uid);
					SharedPreferencesUtils.setParam(getApplicationContext(), "depid", depid);
					SharedPreferencesUtils.setParam(getApplicationContext(), "hospital_name", unit_name);//医院名
					SharedPreferencesUtils.setParam(getApplicationContext(), "keshi_name", dep_name);//科室名
					SharedPreferencesUtils.setParam(getApplicationContext(), "doctor_name", doctor_name);//医生名
					SharedPreferencesUtils.setParam(getApplicationContext(), "zcid", zcid);//医生级别
					
					startActivity(intent);
				}
			});
			ll_search_keshi.addView(viewItem);
		}
	}
}
