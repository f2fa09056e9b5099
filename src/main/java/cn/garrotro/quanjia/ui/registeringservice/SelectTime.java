/*
 * Lists the bookable time slots of a chosen doctor and sends the user on to the next step of
 * registration. The slot request uses the doctor, morning and afternoon ids stored in preferences.
 * When the user is logged in, a second request fetches their patient list. The slot reply is
 * turned into one inflated row per slot; a slot with no numbers left cannot be clicked. A tap
 * saves the slot's ids and time range to preferences. It then opens the reservation confirmation
 * if patients exist, certification if none do, or the login screen when the user is logged out.
 * onResume repeats both requests, so slots and patients are refreshed on every return to the
 * screen.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//选择时间
public class SelectTime extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener {

	private HeaderView mHeaderView;
	private LinearLayout ll_am_time;
	private LayoutInflater inflater;
	private ProgressDialog loading;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	private AppContext app;

	private Intent intent;
	/**
	 * Patients of the logged-in user from the last patient-list reply; null until one arrives, and
	 * its size decides which screen a slot tap opens.
	 */
	private JSONArray illPerson_JSONArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time);
		init();
		initView();
		loading.show();
		loadNumData();
		loadPersonData();
	}

	/**
	 * 接口请求数据
	 */
	private void loadNumData() {
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
				this, "myregistration_service");
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				// Ids are read from preferences with an empty string as the default.
				put("doctor_id", SharedPreferencesUtils.getParam(
						SelectTime.this, "docid", ""));
				put("am_id", SharedPreferencesUtils.getParam(
						SelectTime.this, "am_id", ""));
				put("pm_id", SharedPreferencesUtils.getParam(
						SelectTime.this, "pm_id", ""));
			}
		};
		registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_DOCTOR_DETLS,params);
	}

	private void init() {
		app = (AppContext) getApplication();
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		loading = new ProgressDialog(this);
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		loading.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("选择时间");
		mHeaderView.setHeaderViewListener(this);
		ll_am_time = (LinearLayout) findViewById(R.id.ll_am_time);
	}

	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		finish();
	}

	private void refreshView(JSONArray jsonArray) {
		// Clears the old rows first so that a reload on resume does not add duplicates.
		ll_am_time.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			final String begin_time = jsonObject.optString("begin_time");
			final String end_time = jsonObject.optString("end_time");
			final String detlid = jsonObject.optString("detl_id");
			final String sch_id = jsonObject.optString("sch_id");
			final String time_type = jsonObject.optString("time_type");
			View viewItem = inflater.inflate(R.layout.select_time_item, null);
			((TextView) viewItem.findViewById(R.id.tv_am)).setText(time_type);
			((TextView) viewItem.findViewById(R.id.tv_begin_time)).setText(begin_time);
			((TextView) viewItem.findViewById(R.id.tv_end_time)).setText(end_time);
			String left_num = jsonObject.optString("left_num");
			// Only the exact string "0" marks a full slot; any other value, including an absent
			// field, gives a clickable row showing that count.
			if ("0".equals(left_num)) {
				((TextView) viewItem.findViewById(R.id.haoyuan_num)).setBackgroundResource(R.drawable.yueman);
				viewItem.setFocusable(false);
				viewItem.setClickable(false);
			} else {
				((TextView) viewItem.findViewById(R.id.haoyuan_num)).setText(left_num + " 个可预约号");
				viewItem.setClickable(true);
				viewItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The slot ids are saved before the login check, so they are still in
						// preferences if the user has to log in first.
						SharedPreferencesUtils.setParam(getApplicationContext(), "detlid", detlid);
						SharedPreferencesUtils.setParam(getApplicationContext(), "sch_id", sch_id);
						if (app.isLogin()) {
							if (illPerson_JSONArray != null && illPerson_JSONArray.length() > 0) {
								// The range is stored as one string, e.g. begin "08:00" and end
								// "08:30" become "08:00-08:30".
								SharedPreferencesUtils.setParam(getApplicationContext(), "begin_time", begin_time + "-" + end_time);
								intent = new Intent(SelectTime.this, ConfirmReservation.class);
							} else {
								SharedPreferencesUtils.setParam(getApplicationContext(), "begin_time", begin_time + "-" + end_time);
								intent = new Intent(SelectTime.this, Certification.class);
							}
							startActivity(intent);
						} else {
							// Flag set before opening login.
							SharedPreferencesUtils.setParam(getApplicationContext(), "select_time_flag", 1);
							intent = new Intent(SelectTime.this, UserLogin.class);
							startActivity(intent);
						}
					}
				});
			}
			ll_am_time.addView(viewItem);
		}
	}

	private void loadPersonData() {
		// When logged out no request is sent, and illPerson_JSONArray keeps whatever it held
		// before.
		if (app.isLogin()) {
			registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
					this, "registration_ill_person");
			registeringServiceRequestHelper.setUiDataListener(this);

			HashMap<String, Object> params = new HashMap<String, Object>() {
				{
					put("profile_id", app.getLoginInfo().getProfile_id());
					put("token", app.getLoginInfo().getToken());
				}
			};
			registeringServiceRequestHelper.sendGETRequest(
					URLs.ACTION_PATIENT_LIST, params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the front, for example after login or
		// certification, so the patient list used for the next tap is current.
		loading.show();
		loadNumData();
		loadPersonData();
	}

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		if ("myregistration_service".equals(thread_tag)) {
			if (loading != null) {
				loading.dismiss();
			}
			JSONArray detls = ((JSONObject) object).optJSONObject("data")
					.optJSONArray("detls");
			// An empty or missing slot array leaves any rows already shown unchanged.
			if (detls != null && detls.length() > 0) {
				refreshView(detls);
			}
		} else if ("registration_ill_person".equals(thread_tag)) {
			// Either reply dismisses the dialog, so it may close before the slot list has arrived.
			if (loading != null) {
				loading.dismiss();
			}
			// Left null if the reply has no "patients" array; a slot tap then leads to
			// Certification.
			illPerson_JSONArray = ((JSONObject) object)
					.optJSONObject("data").optJSONArray("patients");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Errors from either request close the dialog and show the server's message.
		if (loading != null) {
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
	}
}
