/*
 * Shows today's blood glucose summary in a fragment: the latest reading with its level and
 * progress ring, weekly counts, and a pie of normal, high and low readings. onCreateView builds
 * the views, registers a refresh receiver, prepares the chart, the right sliding menu and the
 * meal-period dialog, sets the current period from the clock, and requests the day's report. Every
 * request passes this fragment as listener, and onDataChanged routes each reply by its action tag
 * to resetView, resetStatus or resetTimeStatus. Those handlers share timePeriod, devide_no and the
 * static bGlucoseData with the click handlers. initDialog must run before setDate, and initData
 * before getData.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TextColorUtil;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodGlucoseMainFragment extends Fragment implements
		View.OnClickListener, DomCallbackListener {

	private ImageView get_data_image;
	private PieChart mChart;
	private TextView measure_times, avg_value, high_times, low_times,
			normal_times, tv_device_bind, tv_manual_input, tv_blucose_notice,
			tv_bb_value, bdglucose_status, time1, time2;
	private BloodGlucoseRequestHelper mBloodGlucoseRequestHelper;
	private BroadcastReceiver mReceiver;
	private BDGlucoseCircleProgress bdglucose_progress;
	private ProgressDialog loading;
	private AppContext app;
	/**
	 * Pie values in the order normal, high, low. The initial {1, 1, 1} draws three equal slices
	 * until a report arrives.
	 */
	private int[] unusualDate = { 1, 1, 1 };
	private SlidingMenu menu;
	private Fragment rightMenuFragment;
	private AlertDialog dialog;
	/**
	 * Seven meal-period labels in the dialog, filled by initDialog in the same order as ids. Index
	 * i stands for period i + 1.
	 */
	private TextView[] tvs = new TextView[7];
	private int[] ids = { R.id.tv_breakfast, R.id.tv_abreakfast,
			R.id.tv_lunch, R.id.tv_alunch, R.id.tv_dinner, R.id.tv_adinner,
			R.id.tv_night };
	/**
	 * Static, so the last raw report reply is kept across fragment instances and can be read
	 * through getBGlucoseData().
	 */
	private static String bGlucoseData = "";
	/**
	 * Captured once by setDate when the view is created and not updated afterwards, so the current
	 * period stays fixed while the view lives.
	 */
	private int hour, minute;
	/**
	 * Device number from the last device-state reply. changeTime sends it with a period change.
	 */
	private String devide_no;
	private ImageView iv_doctor, iv_report_btn;
	private LinearLayout ll_menu_open, device_status;
	/**
	 * One-shot flag: when set, the right menu opens after the next report loads, and onDataChanged
	 * then clears it.
	 */
	private boolean mIsShowRightFg = false;
	/**
	 * 1-based current period (1 to 7) set by setCurrentPeriod. It stays 0 until then.
	 */
	private int timePeriod = 0;

	// 刷新数据的广播
	private static final int REFRESH_DATA = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called in this order because setDate calls setMealState, which reads tvs filled by
		// initDialog, and getData reads app and loading set by initData.
		View v = inflater.inflate(R.layout.blood_blucose_main, null);
		initView(v);
		initBroadcast();
		initPieChart(v);
		initSliding();
		initDialog();
		setDate();
		initData();
		getData();
		return v;
	}

	private void initView(View v) {
		ll_menu_open = (LinearLayout) v.findViewById(R.id.ll_menu_open);
		ll_menu_open.setOnClickListener(this);
		bdglucose_progress = (BDGlucoseCircleProgress) v
				.findViewById(R.id.bdglucose_progress);
		bdglucose_progress.setPercent((float) 0);
		tv_device_bind = (TextView) v.findViewById(R.id.tv_device_bind);
		tv_manual_input = (TextView) v.findViewById(R.id.tv_manual_input);
		iv_report_btn = (ImageView) v.findViewById(R.id.iv_report_btn);
		tv_device_bind.setOnClickListener(this);
		tv_manual_input.setOnClickListener(this);
		iv_report_btn.setOnClickListener(this);
		tv_blucose_notice = (TextView) v.findViewById(R.id.tv_blucose_notice);
		tv_bb_value = (TextView) v.findViewById(R.id.tv_bb_value);
		bdglucose_status = (TextView) v.findViewById(R.id.bdglucose_status);
		time1 = (TextView) v.findViewById(R.id.time1);
		time2 = (TextView) v.findViewById(R.id.time2);
		time2.setVisibility(View.INVISIBLE);
		measure_times = (TextView) v.findViewById(R.id.measure_times);
		avg_value = (TextView) v.findViewById(R.id.avg_value);
		high_times = (TextView) v.findViewById(R.id.high_times);
		low_times = (TextView) v.findViewById(R.id.low_times);
		normal_times = (TextView) v.findViewById(R.id.normal_times);
		iv_doctor = (ImageView) v.findViewById(R.id.iv_doctor);
		iv_doctor.setVisibility(View.VISIBLE);
		get_data_image = (ImageView) v.findViewById(R.id.get_data_image);
		get_data_image.setOnClickListener(this);
		tv_bb_value.setOnClickListener(this);
		device_status = (LinearLayout) v.findViewById(R.id.device_status);
	}

	public void initData() {
		loading = GeneralUtils.getLoadingDialog(getActivity());
		app = (AppContext) getActivity().getApplication();
	}

	public void getData() {
		// Shows the loading dialog only when a request is actually sent. onDataChanged or onError
		// dismisses it.
		if (app.isNetworkConnected()) {
			loading.show();
			getBGlucoseData("get_bglucose_singlereport");
		} else {
			Toast.makeText(getActivity(), "无法连接网络！", Toast.LENGTH_SHORT).show();
		}
	}

	public void refreshData(){
		getData();
	}
	
	private void initSliding() {
		rightMenuFragment = new BloodGlucoseMenuRightFragment();
		menu = new SlidingMenu(getActivity());
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.bp_rightmenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.15f);
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.blood_glucose_rightmenu);
		// Places the menu fragment into the container inside the sliding menu layout that was just
		// set.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_right_menu, rightMenuFragment).commit();
	}

	private void initPieChart(View v) {
		mChart = (PieChart) v.findViewById(R.id.bglucose_chart);
		mChart.setClickable(false);
		mChart.setDrawYValues(false);
		mChart.setDrawXValues(false);
		mChart.setDrawCenterText(false);
		mChart.setTouchEnabled(false);
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColor(0xbbffffff);
		mChart.setHoleRadius(30f);
		mChart.setTransparentCircleRadius(38f);
		mChart.setDescription("");
		mChart.setRotationAngle(270f);
		// With percent values the three counts are drawn as shares of their total, so only their
		// ratio matters.
		mChart.setUsePercentValues(true);
		setData(unusualDate);
		mChart.animateXY(1500, 1500);
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.NONE);
	}

	/**
	 * Builds one entry per count with x index i and empty labels. The three colors are applied to
	 * the slices in the same order as the counts.
	 */
	private void setData(int[] mUnusualDate) {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < mUnusualDate.length; i++) {
			yVals.add(new Entry(mUnusualDate[i], i));
			xVals.add("");
		}
		PieDataSet set1 = new PieDataSet(yVals, "");
		set1.setSliceSpace(2f);
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(0xffc6b7a5);
		colors.add(0xff9e8e7b);
		colors.add(0xffd4cbbf);
		set1.setColors(colors);
		PieData data = new PieData(xVals, set1);
		mChart.setData(data);
		mChart.invalidate();
	}

	public void setShowRightFlag(boolean isShowRightFg) {
		mIsShowRightFg = isShowRightFg;
	}

	private void initBroadcast() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts carrying any other action value, or none (read as 0), are ignored.
				switch (intent.getIntExtra("action", 0)) {
				case REFRESH_DATA:
					getData();
					break;

				default:
					break;
				}
			}
		};

		// 注册广播，主要是刷新数据
		IntentFilter filter = new IntentFilter(
				"bg_main_get_data_broadcast");
		getActivity().registerReceiver(mReceiver, filter);
	}

	private void getBGlucoseData(String action) {
		// The action string becomes the thread tag that onDataChanged later matches against.
		mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(
				getActivity(), action);
		mBloodGlucoseRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("token", app.getLoginInfo().getToken());
				// profile_id is sent as a string here but as the login uid in the device-state
				// request.
				put("profile_id", app.getLoginInfo().getProfile_id() + "");
				// Always asks for today's report, using the date from getDate.
				put("day", getDate());
			}
		};
		mBloodGlucoseRequestHelper.sendGETRequest(
				URLs.ACTION_GETBGLUCOSE_SINGLEREPORT, params);
	}

	private void getDeviceState(String action) {
		BloodGlucoseRequestHelper mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(
				getActivity(), action);
		mBloodGlucoseRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				// The fixed numeric type and appid values are passed through as they are.
				put("profile_id", app.getLoginUid());
				put("type", 2);
				put("appid", 2);
				DeviceInfoUtil infoUtil = new DeviceInfoUtil(getActivity());
				put("app_release_no", infoUtil.getAppVersion());
			}
		};
		mBloodGlucoseRequestHelper.sendGETRequest(
				URLs.SPORT_DEVOCE_STATE, params);
	}

	private void changeTime(String action, final int preiod) {
		BloodGlucoseRequestHelper mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(
				getActivity(), action);
		mBloodGlucoseRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("profile_id", app.getLoginUid() + "");
				put("token", app.getLoginInfo().getToken());
				// devide_no is only set once resetStatus has seen the matching device in a
				// device-state reply.
				put("device_no", devide_no);
				// preiod is 1-based, as computed by MealClickListener.
				put("period", preiod + "");
			}
		};
		mBloodGlucoseRequestHelper.sendPOSTRequest(
				URLs.ACTION_GETBGLUCOSE_UPDATEPREIOD, params);
	}

	// 当前时间
	public String getDate() {
		// Formats with the default time zone and locale as a four-digit year, two-digit month and
		// two-digit day separated by hyphens.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_device_bind:
			Intent intent = new Intent(getActivity(),
					BloodGlucoseBindDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_manual_input:
			Intent intent1 = new Intent(getActivity(),
					BloodGlucoseRecordAddActivity.class);
			// Started through the activity, so the result with request code 2 goes to the
			// activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent1, 2);
			break;
		case R.id.get_data_image:
			getData();
			break;

		case R.id.tv_bb_value:

			// The value text reads "0" when today's report had no reading (see resetView), so
			// tapping the number opens manual entry only in that case.
			if ("0".equals(tv_bb_value.getText().toString())) {
				Intent intent2 = new Intent(getActivity(),
						BloodGlucoseRecordAddActivity.class);
				getActivity().startActivityForResult(intent2, 2);
			}
			break;
		case R.id.ll_menu_open:
			menu.showMenu();
			break;
		case R.id.iv_report_btn:
			Intent history = new Intent(getActivity(),
					BloodGlucoseHistoryActivity.class);
			getActivity().startActivity(history);
			break;
		default:

			break;
		}
	}

	/**
	 * 设置时间
	 */
	private void setDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		// Pads only the minute: 9:05 shows as "9:05", and 14:30 as "14:30".
		time2.setText(hour + ":" + (minute >= 10 ? minute : ("0" + minute)));
		setCurrentPeriod();
	}

	public void setCurrentPeriod() {
		// Hours 23 and 0 to 5 fall to the else branch, period 7. For example, hour 14 matches 13
		// to 15 and gives period 4 "午餐后", and setMealState then gets index 3.
		if ((hour < 23) && (hour >= 6)) {
			if ((hour >= 6) && (hour < 8)) {
				time1.setText("早餐前");
				time1.setTag(1);
				timePeriod = 1;
			} else if ((hour >= 8) && (hour < 10)) {
				time1.setText("早餐后");
				time1.setTag(2);
				timePeriod = 2;
			} else if ((hour >= 10) && (hour < 13)) {
				time1.setText("午餐前");
				time1.setTag(3);
				timePeriod = 3;
			} else if ((hour >= 13) && (hour < 15)) {
				time1.setText("午餐后");
				time1.setTag(4);
				timePeriod = 4;
			} else if ((hour >= 15) && (hour < 19)) {
				time1.setText("晚餐前");
				time1.setTag(5);
				timePeriod = 5;
			} else if ((hour >= 19) && (hour < 23)) {
				time1.setText("晚餐后");
				time1.setTag(6);
				timePeriod = 6;
			}
		} else {
			time1.setText("凌晨");
			time1.setTag(7);
			timePeriod = 7;
		}
		// The tag holds the 1-based period, and setMealState takes a 0-based index, hence the
		// minus one.
		setMealState(((Integer) time1.getTag()) - 1);
	}

	private void initDialog() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.bglucose_mealselect, null);
		MealClickListener mealClickListener = new MealClickListener();
		for (int i = 0; i < ids.length; i++) {
			tvs[i] = (TextView) view.findViewById(ids[i]);
			tvs[i].setTag(i);
			tvs[i].setOnClickListener(mealClickListener);
		}
		dialog = new AlertDialog.Builder(getActivity(), R.style.unbindDialog)
				.setView(view).create();
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// At this point timePeriod is still 0, so no label is greyed. setCurrentPeriod applies the
		// real state afterwards.
		setMealState(0);
	}

	public class MealClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tags are 0-based, so only the current period and later ones respond. With timePeriod
			// 4, labels 3 to 6 react and a tap on label 1 is ignored.
			if (timePeriod - 1 <= (Integer) v.getTag()) {
				dialog.dismiss();
				// The local value shadows the field and converts the tapped index to the 1-based
				// period sent to the server. The timePeriod field itself is not changed.
				final int timePeriod = (Integer) v.getTag() + 1;
				setMealState((Integer) v.getTag());
				if (app.isNetworkConnected()) {
					loading.show();
					changeTime("bglucose_changetime", timePeriod);
				} else {
					Toast.makeText(getActivity(), "无法连接网络！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	private void setMealState(int index) {
		// Highlights the label at index, resets the others to white, and greys the text of every
		// label before the current period. Text colors are only ever set to grey here, never back.
		for (int i = 0; i < tvs.length; i++) {
			if (i == index) {
				tvs[i].setBackgroundColor(getResources().getColor(
						R.color.bloodglucose_linght_gray));
			} else {
				tvs[i].setBackgroundColor(0xffffffff);
			}
			if (i < timePeriod - 1) {
				tvs[i].setTextColor(getResources().getColor(
						R.color.grey_french));
			}
		}
	}

	public void resetView(String data) {
		if (data != null) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				if (json.optInt("status") == 200) {
					JSONObject obj = json.optJSONObject("data");
					// An empty data object leaves the view as it is.
					if (obj == null || "{}".endsWith(obj.toString())) {
						return;
					}
					// A reply with upload_type 1 and no period set opens the meal-period dialog so
					// the user can assign one.
					if (obj.optInt("upload_type") == 1
							&& obj.optInt("period") == 0) {
						dialog.show();
					}
					int today_flag = obj.optInt("today_flag");
					// today_flag 0 means no measurement today: only the doctor image is shown, and
					// the rest of the view keeps its earlier values.
					if (today_flag == 0) {
						time2.setVisibility(View.GONE);
						iv_doctor.setVisibility(View.VISIBLE);
					} else {
						time2.setVisibility(View.VISIBLE);
						iv_doctor.setVisibility(View.GONE);
						tv_blucose_notice.setText(obj.optString("explain"));
						tv_bb_value
								.setText(TextUtils.isEmpty(obj
										.optString("value")) ? "0" : obj
										.optString("value"));
						time2.setText(TimeUtil.getTimeStr(obj
								.optLong("measure_time")));
						measure_times.setText(obj.optString("week_times"));
						if (TextUtils.isEmpty(obj.optString("avg_value"))) {
							avg_value.setText("0");
						} else {
							Double d = obj.optDouble("avg_value");
							// Rounds the weekly average to one decimal, for example 6.45 becomes
							// "6.5" under the default half-even rounding.
							DecimalFormat b = new DecimalFormat("0.0");
							avg_value.setText(b.format(d) + "");
						}
						high_times.setText(obj.optString("high_times"));
						low_times.setText(obj.optString("low_times"));
						normal_times.setText(obj.optString("normal_times"));
						String[] level = getResources().getStringArray(
								R.array.bloodglucose_level);
						String[] time_quantum = getResources().getStringArray(
								R.array.bloodglucose_measure_time);
						if (obj.has("level")) {
							int bb_level = obj.optInt("level");
							// Maps level -2 to 4 onto the seven entries of the level array. For
							// example, level -2 uses index 0 and level 1 uses index 3.
							// Out-of-range levels leave the text and colors unchanged.
							if (bb_level >= -2 && bb_level <= 4) {
								bdglucose_status.setText(level[bb_level + 2]);
								int color = TextColorUtil
										.getBloodGlucoseTextColor(bb_level);
								tv_bb_value.setTextColor(getResources()
										.getColor(color));
								bdglucose_progress.setProgressColor(color);
							}
						}
						// With no reading, the value text set to "0" above is drawn in the neutral
						// brown-gray instead of a level color.
						if (TextUtils.isEmpty(obj.optString("value"))) {
							tv_bb_value.setTextColor(getResources().getColor(
									R.color.brown_gray));
						}
						// The ring fills in proportion to the value on a scale up to 33. For
						// example, 6.6 gives 0.2.
						bdglucose_progress.setPercent((float) (obj
								.optDouble("value") / 33));
						bdglucose_progress.invalidate();
						bdglucose_progress.startUAnimation();
						int period = obj.optInt("period");
						// Replaces the clock-derived label with the server's period, where period
						// p uses entry p - 1 of the measure-time array.
						if (period >= 1 && period <= 7) {
							time1.setText(time_quantum[period - 1]);
						}
						// Same normal, high, low order as the slice colors in setData.
						unusualDate = new int[] { obj.optInt("normal_times"),
								obj.optInt("high_times"),
								obj.optInt("low_times") };
						setData(unusualDate);
						mChart.animateXY(1500, 1500);
						Legend l = mChart.getLegend();
						l.setPosition(Legend.LegendPosition.NONE);
					}
				} else {
					Util.toastS(getActivity(),
							json.optString("msg", getString(R.string.unknow_error)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Util.toastS(getActivity(), R.string.load_failed);
		}
	}

	public void resetStatus(String data) {
		if (data != null) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				if (json.optInt("status") == 200) {
					// Unlike the optional reads elsewhere, a missing or non-array "data" throws
					// here and is only logged by the catch below.
					JSONArray array = json.getJSONArray("data");
					if (array == null || array.length() == 0)
						return;
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Only entries with this device name affect the view. If several match,
						// the last one decides the status and devide_no.
						if ("糖护士血糖仪".equals(obj.optString("device_name"))) {
							int status = obj.optInt("status");
							devide_no = obj.optString("device_no");
							// Status 1 shows the device panel and the device name. Any other
							// status offers binding instead.
							if (status == 1) {
								device_status.setVisibility(View.VISIBLE);
								tv_device_bind.setText("糖护士血糖仪");
							} else {
								device_status.setVisibility(View.GONE);
								tv_device_bind.setText("绑定设备");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Util.toastS(getActivity(), R.string.load_failed);
		}
	}

	public void resetTimeStatus(String data) {
		if (data != null) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				if (json.optInt("status") == 200) {
					JSONObject obj = json.optJSONObject("data");
					// A data status of 1 confirms the period change and reloads the report, so the
					// new period label comes from the server.
					if (obj != null && obj.optInt("status") == 1) {
						getData();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Util.toastS(getActivity(), R.string.load_failed);
		}
	}

	public static String getBGlucoseData() {
		return bGlucoseData;
	}

	/**
	 * Callback contract with a single refresh method.
	 */
	public interface RefreshDataListener {

		public void refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Device state is queried on every resume without the loading dialog. The reply is handled
		// by resetStatus.
		if (app.isNetworkConnected()) {
			getDeviceState("get_bglucose_device_state");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initBroadcast, which runs on each onCreateView, so each
		// receiver is unregistered with its view.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// Dismissed for every reply, including the device-state reply that never showed it.
		if (loading != null) {
			loading.dismiss();
		}
		if (thread_tag.equals("get_bglucose_singlereport")) {
			// Stored before the attachment check, so the static copy stays current even when the
			// fragment is detached.
			bGlucoseData = data + "";
			if (getActivity() == null) {
				return;
			}
			resetView(bGlucoseData);
			// Passes the raw report to the right menu fragment, limited to this app's package,
			// with action 11 and the data extra.
			Intent intent = new Intent();
			intent.setAction("bg_right_menu_data_change_broadcast");
			intent.setPackage(getActivity().getPackageName());
			intent.putExtra("action", 11);
			intent.putExtra("data", bGlucoseData);
			getActivity().sendBroadcast(intent);
			if (mIsShowRightFg) {
				menu.showMenu();
			}
			mIsShowRightFg = false;
		} else if (thread_tag.equals("get_bglucose_device_state")) {
			resetStatus(data + "");
		} else if (thread_tag.equals("bglucose_changetime")) {
			resetTimeStatus(data + "");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if (loading != null) {
			loading.dismiss();
		}
		// Errors that arrive after the fragment has detached are dropped silently once the dialog
		// is closed.
		if (getActivity() == null) {
			return;
		}
		Util.toastS(getActivity(), errorMessage);
	}
}
