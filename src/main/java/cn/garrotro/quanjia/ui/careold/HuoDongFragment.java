/*
 * Shows an elder's activity summary for the current device inside a pull-to-refresh scroll view:
 * last position and its time, yesterday's wear time and rest state, and today's fall and manual
 * alarm counts, and lets the user remove the family member. Device number, elder id, date and bind
 * time come from the host FamilyItemActivity; the summary comes from a GET tagged
 * health_behavior_data and removal is a POST tagged remove_family_number. Both replies arrive in
 * onDataChanged, which routes them by tag to parseData or parseRemoveResultData. A pull-down does
 * not load here but asks the host to refresh its binding list, while refreshData, the listener
 * method registered with the host in initData, reloads through loadData(false). Without a device
 * number the view switches to a not-monitored state whose report area opens the binding screen.
 */
package cn.garrotro.quanjia.ui.careold;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.careold.FamilyItem;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshScrollView;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongFragment extends Fragment implements
				View.OnClickListener,FamilyItemActivity.RefreshDataListener,DomCallbackListener{
		private View view;
		private TextView health_report,yesterday_data_state,fall_over,total_adorn,get_location,location_time,
				top_notice,location_info,today_man_alert,alarm_notbind,bt_family_quxiao;
		/**
		 * Taken from the host in init; supplies the avatar, the display name and the member id
		 * used for removal.
		 */
		private FamilyItem familyItem;
		private String currentId;
		private AppContext app;
		private PullToRefreshScrollView pr_scrollview;
		private LinearLayout health_report_layout;
		private ProgressDialog loading;
		private ImageView alarm_image;
		/**
		 * device_no is re-read from the host on every load; date is passed on to the location and
		 * alarm screens.
		 */
		private String device_no,date;
		private RequestHelper careOldRequestHelper;
		private RelativeLayout yesterday_data_state_layout,total_adorn_layout,alert_layout;
		private JSONObject mWorkReset = null;


		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

				view = inflater.inflate(R.layout.behavior_fragment, null);
				// init must come before initData, because initData writes to top_notice, which
				// init looks up.
				init(inflater);
				initData();
				return  view;
		}
		/**
		 * The data is reloaded each time this tab becomes visible, as well as once in
		 * onCreateView. A hint that comes before the view is made is left to onCreateView.
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
				super.setUserVisibleHint(isVisibleToUser);
				if (isVisibleToUser && view != null) {
						initData();
				}

		}


		private void init(LayoutInflater inflater) {
				loading = GeneralUtils.getLoadingDialog(getActivity());
				app = (AppContext) getActivity().getApplicationContext();
				// The host must be a FamilyItemActivity; every cast to it in this class throws
				// ClassCastException otherwise.
				familyItem = ((FamilyItemActivity) getActivity()).getFamilyItem();
				pr_scrollview = (PullToRefreshScrollView) view
								.findViewById(R.id.pr_scrollview);
				pr_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
								// Passing false makes getData hand the refresh to the host instead
								// of loading here.
								getData(false);
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

						}
				});
				ScrollView scrollView = pr_scrollview.getRefreshableView();


				// With a root given, inflate attaches the layout to the ScrollView and returns
				// that ScrollView, so the lookups below search inside it.
				View view_health_data = inflater.inflate(
								R.layout.huodongfragment, scrollView);
				ImageView location_image = (ImageView) view_health_data
								.findViewById(R.id.location_image);
				location_image.setOnClickListener(this);
				get_location = (TextView) view_health_data
								.findViewById(R.id.get_location);
				get_location.setOnClickListener(this);
				health_report = (TextView) view_health_data
								.findViewById(R.id.health_report);
				yesterday_data_state = (TextView) view_health_data
								.findViewById(R.id.yesterday_data_state);
				health_report.setOnClickListener(this);
				alarm_image = (ImageView) view_health_data
								.findViewById(R.id.alarm_image);
				health_report_layout = (LinearLayout) view_health_data
								.findViewById(R.id.health_report_layout);

				location_info = (TextView) view_health_data
								.findViewById(R.id.location_info);
				location_time = (TextView) view_health_data
								.findViewById(R.id.location_time);
				today_man_alert = (TextView) view_health_data
								.findViewById(R.id.today_man_alert);
				fall_over = (TextView) view_health_data
								.findViewById(R.id.fall_over);
				total_adorn = (TextView) view_health_data
								.findViewById(R.id.total_adorn);
				top_notice = (TextView) view_health_data
								.findViewById(R.id.top_notice);
				alarm_notbind=(TextView) view_health_data.findViewById(R.id.alarm_notbind);
				bt_family_quxiao=(TextView) view_health_data.findViewById(R.id.bt_family_quxiao);
				bt_family_quxiao.setOnClickListener(this);
				 yesterday_data_state_layout=(RelativeLayout) view_health_data.findViewById(R.id.yesterday_data_state_layout);
				 total_adorn_layout=(RelativeLayout) view_health_data.findViewById(R.id.total_adorn_layout);
				 alert_layout=(RelativeLayout) view_health_data.findViewById(R.id.alert_layout);


				// While device_no is empty, onClick ignores these rows and the report text; only
				// removal and the binding shortcut still act.
				yesterday_data_state_layout.setOnClickListener(this);
				total_adorn_layout.setOnClickListener(this);
				alert_layout.setOnClickListener(this);
		}
		private void initData() {
				((FamilyItemActivity) getActivity()).setRefreshDataListener(this);
				device_no = ((FamilyItemActivity) getActivity()).getDevice_no();
				currentId = ((FamilyItemActivity) getActivity()).getCurrentId();
				date =  ((FamilyItemActivity) getActivity()).getDate();

				// bindTime is parsed as a millisecond timestamp; a value that is not a number
				// throws NumberFormatException here.
				String bindTime = ((FamilyItemActivity) getActivity()).getBindTime();
				if (!TextUtils.isEmpty(bindTime)) {
						Date date = new Date();
						// 24 * 3600 * 1000 is 86,400,000 ms, one day, and fits in an int; a device
						// bound less than that ago gets the wait notice, which parseData may
						// overwrite later.
						if ((date.getTime() - Long.parseLong(bindTime)) < 24 * 3600 * 1000) {
								top_notice.setText("设备佩戴一天后，全嘉就会将老人的作息日报派发给你哦");
						}
				}
				getData(true);
		}
		public void getData(boolean isFirstGet) {

				if (!isFirstGet){//不为TRUE说明刷新了BINDING页面的数据
						((FamilyItemActivity) getActivity()).getData("refresh_binding_list");//点击下拉刷新下，所有数据初始化
				}else{
						loadData(isFirstGet);
				}

		}

		public void loadData(boolean isFirstGet) {
				device_no = ((FamilyItemActivity) getActivity()).getDevice_no();
				// An empty device number switches to the no-data view; a first load stops here,
				// while a refresh goes on to the network check and the request with that empty
				// number.
				if (TextUtils.isEmpty(device_no)) {
						setViewNoData();
						Toast.makeText(getActivity(),
										"未绑定设备",
										Toast.LENGTH_SHORT).show();
						if (isFirstGet) return;//第一次进去不提示网络错误
				}else{//设备不为空，恢复初始状态
						// Undoes the visibility changes setViewNoData made and drops its click
						// listener, so the binding shortcut stops firing; the texts it set are
						// left for parseData to overwrite.
						get_location.setText("查询位置");
						location_time.setVisibility(View.VISIBLE);
						health_report.setVisibility(View.VISIBLE);
						alarm_notbind.setVisibility(View.GONE);
						alarm_image.setVisibility(View.VISIBLE);
						health_report_layout.setOnClickListener(null);
				}
				if (app.isNetworkConnected()) {
						if (isFirstGet) {
								// The dialog shows only on a first load, since a pull already
								// shows its header; onDataChanged or onError dismisses it.
								loading.show();
						}
						getBehaviorData("health_behavior_data");
				} else {
						Toast.makeText(
										getActivity(),
										"网络连接错误",
										Toast.LENGTH_SHORT).show();
						// A pull-down has to be ended here, because no request was sent that could
						// end it.
						pr_scrollview.onPullDownRefreshComplete();	}
		}



		public void setViewNoData() {
				location_info.setText("未监测");
				location_time.setVisibility(View.GONE);
				yesterday_data_state.setText("未监测");
				top_notice.setText("陪伴是对父母最好的关爱，E伴老人行为记录仪——让关爱更轻松");
				alarm_notbind.setVisibility(View.VISIBLE);
				alarm_image.setVisibility(View.GONE);
				total_adorn.setText("未监测");
				get_location.setText("服务未开启");

				// INVISIBLE keeps the view's space in the layout, unlike GONE.
				health_report.setVisibility(View.INVISIBLE);
				// This listener is only set here and dropped once a device is found, so the
				// health_report_layout case in onClick is reachable only while the no-data view shows.
				health_report_layout.setOnClickListener(HuoDongFragment.this);

		}


		@Override
		public void onClick(View v) {
				switch (v.getId()) {
								case R.id.location_image:
								case R.id.get_location:
										// These entries do nothing without a device number; the
										// value used is whatever the last initData or loadData
										// read.
										if (!TextUtils.isEmpty(device_no)) {
												Intent intent = new Intent(getActivity(),
																FamilyLocationInfoActivity.class);
												intent.putExtra("date", date);
												intent.putExtra("device_no", device_no);
												intent.putExtra("currentId", currentId);
												intent.putExtra("headImage", familyItem.getMemheadpic());//头像
												getActivity().startActivity(intent);

										}
										break;
								case R.id.bt_family_quxiao://移除数据
										showRemoveDialog();
										break;
								case R.id.health_report_layout:
										Intent bindintent=new Intent();
										bindintent.setClass(getActivity(), EBanDeviceBindingActivity.class);
										bindintent.putExtra("currentId", currentId);
										bindintent.putExtra("nickName", familyItem.getFsname());
										startActivity(bindintent);

										break;
								case R.id.health_report:
										if (!TextUtils.isEmpty(device_no)) {
												Intent intent_report = new Intent(getActivity(),
																FamilyHealthReportDateDetailActivity.class);
												intent_report.putExtra("device_no", device_no);
												intent_report.putExtra("currentId", currentId);
												intent_report.putExtra("isReadYesterDay", true);//跳转到日报，且为已读状态
												getActivity().startActivity(intent_report);
										}

										break;
								case R.id.yesterday_data_state_layout://昨日详情
										if (!TextUtils.isEmpty(device_no)) {
												Intent behavior=new Intent(getActivity(),FamilyBehaviorDataActivity.class);
												behavior.putExtra("device_no",device_no);
												behavior.putExtra("currentId",currentId);
												getActivity().startActivity(behavior);
										}

										break;
								case R.id.alert_layout://老人告警
										if (!TextUtils.isEmpty(device_no)) {
												Intent  alarm=new Intent(getActivity(),
																FamilyAlarmListActivity.class);
												alarm.putExtra("device_no",device_no);
												alarm.putExtra("currentId",currentId);
												alarm.putExtra("alarm_date",date);

												getActivity().startActivity(alarm);

										}

										break;

								default:
										break;
				}
		}



//	 弹框提示移除单个绑定设备
		public void showRemoveDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.app_familylove_cancel);
				builder.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
																			int which) {
												dialog.dismiss();
												// The network is checked before sending; the
												// member's fsmemid goes out as relation_id.
												if(!app.isNetworkConnected()){
														Util.toastL(getActivity(),"网络不可用，请稍后再试");
												}else{
														putData_cancel("" + familyItem.getFsmemid());

												}
										}
								});

				builder.setNegativeButton(R.string.cancle,
								new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
																			int which) {
												dialog.dismiss();

										}
								});
				builder.show();

		}

		/*
		* 获取老人行为数据
		* */
		private void getBehaviorData(String action) {
				// A new helper is made per request; the action is the tag onDataChanged uses to
				// route the reply to parseData.
				careOldRequestHelper = new CareOldRequestHelper(getActivity(),action);
				careOldRequestHelper.setUiDataListener(this);
				HashMap<String, Object> params = new HashMap<String,Object>() {
						{
								put("token", app.getLoginInfo().getToken());
								put("profile_id",""+app.getLoginInfo().getProfile_id());
								put("elder_profile_id",currentId);
								put("device_no",device_no);
						}
				};
				careOldRequestHelper.sendGETRequest(URLs.GETBEHAVIORDATA_URL, params);

		}



//		移除单个设备
		public void putData_cancel(final String fs_mem_id) {
				// This tag makes onDataChanged send the reply to parseRemoveResultData.
				careOldRequestHelper = new CareOldRequestHelper(getActivity(),"remove_family_number");
				careOldRequestHelper.setUiDataListener(this);
				HashMap<String, String> params = new HashMap<String,String>() {
						{
								put("token", app.getLoginInfo().getToken());
								put("profile_id",""+app.getLoginInfo().getProfile_id());
								put("relation_id", ""+fs_mem_id);
						}
				};
				careOldRequestHelper.sendPOSTRequest(URLs.ACTION_REMOVEFAMILYNUMBER, params);


		}


		//解析移除结果数据
		public void parseRemoveResultData(String data) {
				// Every path leaves for OldMainActivity and finishes the host: success returns
				// early after doing so, and each failure shows a toast first, then reaches the
				// same navigation at the end.
				if (data != null) {
						try {
								JSONObject json = new JSONObject(data);
								if (json.optInt("status") == 200) {
										// FLAG_ACTIVITY_CLEAR_TOP closes the activities above
										// OldMainActivity when it is already in the back stack.
										Intent intent=new Intent(getActivity(),OldMainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//直接退出到列表页面
										startActivity(intent);
										getActivity().finish();//结束当前页面
										return;

								} else {
										Util.toastS(
														getActivity(),
														json.optString("msg",
																		getString(R.string.unknow_error)));
								}
						} catch (JSONException e) {
								e.printStackTrace();
						}
				} else {
						Util.toastS(getActivity(), R.string.load_failed);
				}
				// Reached after a non-200 status, a JSON parse error or null data, each of which
				// has already shown its toast.
				Intent intent=new Intent(getActivity(),OldMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//直接退出到列表页面
				startActivity(intent);
				getActivity().finish();

		}




		/**
		 * View.setBackground, used for the smile image below, needs API level 16.
		 */
		@TargetApi(16)
		public void parseData(String data) {
				if (data != null) {
						try {
								JSONObject json = new JSONObject(data);
								if (json.optInt("status")==200){
										// The opt getters below give 0 or an empty string for
										// missing keys instead of throwing.
										JSONObject obj = json.optJSONObject("data");
										Long update_time = obj.optLong("update_time");
										location_info.setText(obj.optString("position"));
										// An update_time of 0, including a missing one, leaves
										// location_time as it was.
										if (update_time != 0) {
												location_time.setText(TimeUtil
																.getDateStr(update_time, true));
										}
										// A missing value becomes 0 and is passed to secToTime as
										// the text "0".
										Long totalAdorn = obj.optLong("yesterday_wear");
										total_adorn.setText(TimeUtil.secToTime(""
														+ totalAdorn));
										String yesterState=obj.optString("yesterday_rest");

										if (TextUtils.isEmpty(yesterState)){//没有昨日数据
												yesterday_data_state.setText("暂无昨日数据");
												top_notice.setText("设备佩戴一天后，全嘉就会将老人的作息日报派发给你哦");

										}else{
												yesterday_data_state.setText(yesterState);
												top_notice.setText(obj.optString("yesterday_desc"));
										}

										int fallOver = obj.optInt("inverted_times");//跌倒
										int today_manAlert=obj.optInt("manual_alarm_times");//手动告警
										fall_over.setText(fallOver + "次");
										today_man_alert.setText(today_manAlert+"次");

										// The smile is set only when both counts are 0; nonzero
										// counts leave the background untouched.
										if (fallOver == 0 && today_manAlert == 0) {
												alarm_image.setBackground(getResources().getDrawable(R.drawable.smile));

										}
								} else {
										Util.toastS(
														getActivity(),
														json.optString("msg",
																		getString(R.string.unknow_error)));
								}
						} catch (JSONException e) {
								e.printStackTrace();
						}
				} else {
						Util.toastS(getActivity(), R.string.load_failed);
				}

		}





		@Override
		public void refreshData() {
				loadData(false);
		}

		public void onDataChanged(String thread_tag, Object data) {
				// The dialog is dismissed for every tag, the removal reply included.
				if (loading != null) {
						loading.dismiss();
				}
				if (thread_tag.equals("health_behavior_data")){
						// Only the behaviour reply ends the pull-down, before its data is parsed;
						// the removal reply leaves the pull header alone.
						pr_scrollview.onPullDownRefreshComplete();//结束刷新状态
						parseData(""+data);
				}else if(thread_tag.equals("remove_family_number")){
						parseRemoveResultData(""+data);
				}
		}


		/**
		 * Any request error closes the dialog, ends a pull-down and shows the server's message as a
		 * toast.
		 */
		public void onError(String errorCode, String errorMessage) {
				if (loading != null) {
						loading.dismiss();
				}
				pr_scrollview.onPullDownRefreshComplete();
				Util.toastS(getActivity(), errorMessage);
		}
}
