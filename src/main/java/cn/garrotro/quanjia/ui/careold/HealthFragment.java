/*
 * Shows a family member's health summary in five categories (blood pressure, blood glucose, sport,
 * sleep and weight), each split into three buckets with a count and a percentage. onCreateView
 * calls init, which binds the views and, when online, starts loadData. The GET reply returns
 * through onDataChanged to parseHistoryData, and then showDetailData and refreshView fill the text
 * views. A pull-down gesture runs loadData again. Tapping a category opens its history screen, and
 * a confirm dialog drives putData_cancel, whose POST reply goes through parseRemoveResultData back
 * to OldMainActivity. The host activity must be a FamilyItemActivity, because init and loadData
 * cast to it.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseHistoryActivity;
import cn.garrotro.quanjia.ui.bloodpressure.ActBPHistry;
import cn.garrotro.quanjia.ui.slimming.SlimmingHistory;
import cn.garrotro.quanjia.ui.sports.ActSleepHistory;
import cn.garrotro.quanjia.ui.sports.ActSportHistory;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshScrollView;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the category rows and the cancel button, and as the
 * DomCallbackListener that receives the results of both requests, told apart by tag.
 */
public class HealthFragment extends Fragment implements View.OnClickListener, DomCallbackListener {
	private View view;
	private FamilyItem familyItem;
	private LayoutInflater inflater;
	private PullToRefreshScrollView pr_scrollview;
	private AppContext app;
	/**
	 * Spinner shown only for the first load started from init; onDataChanged and onError dismiss
	 * it whichever request they answer.
	 */
	private ProgressDialog loading;
	/**
	 * Holds only the helper made by putData_cancel; loadData builds its own local helper with the
	 * same name.
	 */
	private RequestHelper careOldRequestHelper;
	/**
	 * Shared by the dial and message branches of onClick; each branch overwrites it before use.
	 */
	private Uri uri;

	/**
	 * Count and percent views for each bucket; each group of six is filled by one refreshView call
	 * in showDetailData.
	 */
	private TextView xueya_high,
			xueya_highpercentage,
			xueya_normal,
			xueya_normalpercentage,
			xueya_low,
			xueya_lowpercentage;

	private TextView xuetang_highxt,
			xuetang_highxtpercentage,
			xuetang_lowxt,
			xuetang_lowxtpercentage,
			xuetang_normalxt,
			xuetang_normalxtpercentage;

	private TextView yundong_excess,
			yundong_excesspercentage,
			yundong_notFinished,
			yundong_notFinishedpercentage,
			yundong_finished,
			yundong_finishedpercentage;

	private TextView sleep_good,
			sleep_goodpercentage,
			sleep_general,
			sleep_generalpercentage,
			sleep_bad,
			sleep_badpercentage;

	private TextView weight_heavy,
			weight_heavypercentage,
			weight_general,
			weight_generalpercentage,
			weight_light,
			weight_lightpercentage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so init can inflate the health_data layout into the scroll view.
		this.inflater = inflater;
		// With a null root the layout is not attached here; the fragment manager adds the returned
		// view to the container.
		view = inflater.inflate(R.layout.healthfragment, null);
		init();
		return view;
	}

	private void init() {
		loading = new ProgressDialog(getActivity());
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		loading.setCanceledOnTouchOutside(false);

		app = (AppContext) getActivity().getApplicationContext();
		// Reads the member shown on this screen from the host activity; the cast throws
		// ClassCastException under any other host.
		familyItem = ((FamilyItemActivity) getActivity()).getFamilyItem();
		pr_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.pr_scrollview);
		// Only pull-down is handled; pulling up does nothing.
		pr_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		ScrollView scrollView = pr_scrollview.getRefreshableView();
		// Passing scrollView as root attaches the inflated content to it and returns the root, so
		// view_health_data is the ScrollView itself and the lookups below search its children.
		View view_health_data = inflater.inflate(R.layout.health_data, scrollView);

		xueya_high = (TextView) view_health_data.findViewById(R.id.xueya_high);
		xueya_highpercentage = (TextView) view_health_data.findViewById(R.id.xueya_highpercentage);
		xueya_normal = (TextView) view_health_data.findViewById(R.id.xueya_normal);
		xueya_normalpercentage = (TextView) view_health_data.findViewById(R.id.xueya_normalpercentage);
		xueya_low = (TextView) view_health_data.findViewById(R.id.xueya_low);
		xueya_lowpercentage = (TextView) view_health_data.findViewById(R.id.xueya_lowpercentage);

		xuetang_highxt = (TextView) view_health_data.findViewById(R.id.xuetang_highxt);
		xuetang_highxtpercentage = (TextView) view_health_data.findViewById(R.id.xuetang_highxtpercentage);
		xuetang_normalxt = (TextView) view_health_data.findViewById(R.id.xuetang_normalxt);
		xuetang_normalxtpercentage = (TextView) view_health_data.findViewById(R.id.xuetang_normalxtpercentage);
		xuetang_lowxt = (TextView) view_health_data.findViewById(R.id.xuetang_lowxt);
		xuetang_lowxtpercentage = (TextView) view_health_data.findViewById(R.id.xuetang_lowxtpercentage);

		yundong_excess = (TextView) view_health_data.findViewById(R.id.yundong_excess);
		yundong_excesspercentage = (TextView) view_health_data.findViewById(R.id.yundong_excesspercentage);
		yundong_finished = (TextView) view_health_data.findViewById(R.id.yundong_finished);
		yundong_finishedpercentage = (TextView) view_health_data.findViewById(R.id.yundong_finishedpercentage);
		yundong_notFinished = (TextView) view_health_data.findViewById(R.id.yundong_notFinished);
		yundong_notFinishedpercentage = (TextView) view_health_data.findViewById(R.id.yundong_notFinishedpercentage);

		sleep_good = (TextView) view_health_data.findViewById(R.id.sleep_good);
		sleep_goodpercentage = (TextView) view_health_data.findViewById(R.id.sleep_goodpercentage);
		sleep_general = (TextView) view_health_data.findViewById(R.id.sleep_general);
		sleep_generalpercentage = (TextView) view_health_data.findViewById(R.id.sleep_generalpercentage);
		sleep_bad = (TextView) view_health_data.findViewById(R.id.sleep_bad);
		sleep_badpercentage = (TextView) view_health_data.findViewById(R.id.sleep_badpercentage);

		weight_heavy = (TextView) view_health_data.findViewById(R.id.weight_heavy);
		weight_heavypercentage = (TextView) view_health_data.findViewById(R.id.weight_heavypercentage);
		weight_general = (TextView) view_health_data.findViewById(R.id.weight_general);
		weight_generalpercentage = (TextView) view_health_data.findViewById(R.id.weight_generalpercentage);
		weight_light = (TextView) view_health_data.findViewById(R.id.weight_light);
		weight_lightpercentage = (TextView) view_health_data.findViewById(R.id.weight_lightpercentage);

		// These five rows and the cancel button are the listeners registered here; onClick maps
		// each row to its history screen and the button to the unfollow dialog.
		view_health_data.findViewById(R.id.ll_xueya).setOnClickListener(this);
		view_health_data.findViewById(R.id.ll_xuetang).setOnClickListener(this);
		view_health_data.findViewById(R.id.ll_yundong).setOnClickListener(this);
		view_health_data.findViewById(R.id.ll_shuimian).setOnClickListener(this);
		view_health_data.findViewById(R.id.ll_tizhong).setOnClickListener(this);

		view_health_data.findViewById(R.id.bt_family_quxiao).setOnClickListener(this);

		// When offline nothing is requested, and the views keep the layout's text until a
		// pull-down refresh succeeds.
		if (!app.isNetworkConnected()) {
			Util.toastL(getActivity(), "网络不可用，请稍后再试");
		} else {
			loading.show();
			loadData();
		}

	}

	/**
	 * 填充详细数据
	 *
	 * @param json
	 */
	public void showDetailData(JSONObject json) {


		// Each call maps one JSON array to views in type order 0, 1, 2. For sport that is excess,
		// finished, not finished; for sleep it is good, general, bad; and for weight it is heavy,
		// general, light.
		refreshView(json, "bp",
				xueya_high,
				xueya_highpercentage,
				xueya_normal,
				xueya_normalpercentage,
				xueya_low,
				xueya_lowpercentage);

		refreshView(json, "bg",
				xuetang_highxt,
				xuetang_highxtpercentage,
				xuetang_normalxt,
				xuetang_normalxtpercentage,
				xuetang_lowxt,
				xuetang_lowxtpercentage);

		refreshView(json, "sport",
				yundong_excess,
				yundong_excesspercentage,
				yundong_finished,
				yundong_finishedpercentage,
				yundong_notFinished,
				yundong_notFinishedpercentage);

		refreshView(json, "sleep",
				sleep_good,
				sleep_goodpercentage,
				sleep_general,
				sleep_generalpercentage,
				sleep_bad,
				sleep_badpercentage);


		refreshView(json, "weight",
				weight_heavy,
				weight_heavypercentage,
				weight_general,
				weight_generalpercentage,
				weight_light,
				weight_lightpercentage);

	}

	/**
	 * Reads json[key] as an array of objects with type, times and percent, and writes each into
	 * the pair of views chosen by type: 0 to high, 1 to normal, 2 to low. A missing or empty
	 * array, or a type outside 0 to 2, leaves the existing text unchanged. If a type repeats, the
	 * later entry wins.
	 */
	private void refreshView(JSONObject json,
							 String key,
							 TextView high,
							 TextView highPercent,
							 TextView normal,
							 TextView normalPercent,
							 TextView low,
							 TextView lowPercent) {
		JSONArray categoryArray = json.optJSONArray(key);
		// Declared outside the loop, but each entry reassigns both before the switch writes them.
		String times = "";
		String percent = "";

		if (categoryArray != null && categoryArray.length() != 0) {

			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject obj = categoryArray.optJSONObject(i);
				int type = obj.optInt("type");
				try {
					// optString yields an empty string when times is missing.
					times = obj.optString("times");

					// The 0% pattern multiplies by 100 and rounds to a whole number, so a percent
					// of 0.456 shows as 46%; a missing percent comes back from optDouble as NaN.
					double p = obj.optDouble("percent");
					DecimalFormat df = new DecimalFormat("0%");
					percent = df.format(p);
				} catch (Exception e) {
					e.printStackTrace();
				}

				switch (type) {
					case 0:

						high.setText(times);
						highPercent.setText(percent);

						break;
					case 1:

						normal.setText(times);
						normalPercent.setText(percent);

						break;
					case 2:

						low.setText(times);
						lowPercent.setText(percent);

						break;
					default:
						break;
				}
			}


		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// ACTION_DIAL opens the dialer with the member's number filled in; it does not place
			// the call.
			case R.id.img_family_phone:
				uri = Uri.parse("tel:" + familyItem.getMem_mobile());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				getActivity().startActivity(intent);
				break;
			case R.id.img_family_msg:
				Intent msgint = new Intent(Intent.ACTION_VIEW);
				uri = Uri.parse("smsto:" + familyItem.getMem_mobile());
				// SENDTO with an smsto: URI opens a message editor addressed to the member's
				// mobile number.
				Intent sendIt = new Intent(Intent.ACTION_SENDTO, uri);
				getActivity().startActivity(sendIt);
				break;
			case R.id.ll_xueya:
				// checkNetwork only shows a toast, so the history screen still opens when offline.
				checkNetwork();
				intent = new Intent(getActivity(), ActBPHistry.class);
				// Each history screen gets the member's memuseid as a string extra named old_id,
				// the same value loadData sends as elder_profile_id.
				intent.putExtra("old_id", familyItem.getMemuseid() + "");
				getActivity().startActivity(intent);
				break;
			case R.id.ll_xuetang:
				checkNetwork();
                intent = new Intent(getActivity(), BloodGlucoseHistoryActivity.class);
				intent.putExtra("old_id", familyItem.getMemuseid() + "");
				getActivity().startActivity(intent);
				break;
			case R.id.ll_yundong:
				checkNetwork();
				intent = new Intent(getActivity(), ActSportHistory.class);
				intent.putExtra("old_id", familyItem.getMemuseid() + "");
				// The sport and sleep screens also receive fixed fragmentID values, FG_SPORT and
				// FG_SLEEP.
				intent.putExtra("fragmentID", ActSportsAndSleep.FG_SPORT);
				getActivity().startActivity(intent);
				break;
			case R.id.ll_shuimian:
				checkNetwork();
				intent = new Intent(getActivity(), ActSleepHistory.class);
				intent.putExtra("old_id", familyItem.getMemuseid() + "");
				intent.putExtra("fragmentID", ActSportsAndSleep.FG_SLEEP);
				getActivity().startActivity(intent);
				break;
			case R.id.ll_tizhong:
				checkNetwork();
				intent = new Intent(getActivity(), SlimmingHistory.class);
				Bundle bundle = new Bundle();
				// The weight history also receives a Bundle holding type 2 and an empty healthdate
				// alongside old_id.
				bundle.putInt("type", 2);
				bundle.putString("healthdate", "");
				intent.putExtras(bundle);
				intent.putExtra("old_id", familyItem.getMemuseid() + "");
				getActivity().startActivity(intent);
				break;

			case R.id.bt_family_quxiao:
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.app_familylove_cancel);
				// Only the positive button sends the request, and it checks the network when
				// tapped, not when the dialog opened.
				builder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								if (!app.isNetworkConnected()) {
									Util.toastL(getActivity(), "网络不可用，请稍后再试");
								} else {
									// The relation to remove is identified by fsmemid, not by the
									// memuseid used for the history screens.
									putData_cancel(familyItem.getFsmemid() + "");
								}
							}
						});
				builder.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
				builder.show();
				break;
		}
	}


	private void loadData() {

		// A new helper is made for each load, tagged health_history_report so that onDataChanged
		// routes the reply to parseHistoryData; it shadows the field of the same name.
		CareOldRequestHelper careOldRequestHelper = new CareOldRequestHelper(getActivity(), "health_history_report");
		careOldRequestHelper.setUiDataListener(this);
		// Identifies the logged-in user by token and profile_id, the elder by memuseid, and the
		// device by the host activity's device number.
		HashMap<String, Object> params = new HashMap<String, Object>() {{
			put("token", app.getLoginInfo().getToken());
			put("profile_id", app.getLoginInfo().getProfile_id() + "");
			put("elder_profile_id", familyItem.getMemuseid() + "");
			put("device_no", ((FamilyItemActivity) getActivity()).getDevice_no());

		}};
		careOldRequestHelper.sendGETRequest(URLs.ACTION_FAMILYHEALTHDATA, params);
	}

	// 取消关注
	public void putData_cancel(final String fs_mem_id) {
		// The tag remove_family_number routes the reply to parseRemoveResultData.
		careOldRequestHelper = new CareOldRequestHelper(getActivity(), "remove_family_number");
		careOldRequestHelper.setUiDataListener(this);

		HashMap<String, String> params = new HashMap<String, String>() {{
			put("token", app.getLoginInfo().getToken());
			put("profile_id", app.getLoginInfo().getProfile_id() + "");
			put("relation_id", fs_mem_id + "");
		}};
		careOldRequestHelper.sendPOSTRequest(URLs.ACTION_REMOVEFAMILYNUMBER, params);
	}

	/**
	 * Every path ends by opening OldMainActivity and finishing the host. Status 200 navigates at
	 * once; a non-200 status or null data shows a toast first; a JSON parse error only logs before
	 * the same navigation.
	 */
	public void parseRemoveResultData(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.optInt("status") == 200) {
					Intent intent = new Intent(getActivity(), OldMainActivity.class);
					// CLEAR_TOP returns to an OldMainActivity already on the back stack and drops
					// the screens above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
					return;
				} else {
					Util.toastS(getActivity(), json.optString("msg", getString(R.string.unknow_error)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Util.toastS(getActivity(), R.string.load_failed);
		}

		Intent intent = new Intent(getActivity(), OldMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Only status 200 fills the views, from the data object; any other status shows the server's
	 * msg as a toast, falling back to unknow_error.
	 */
	public void parseHistoryData(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.optInt("status") == 200) {
					JSONObject obj = json.optJSONObject("data");
					showDetailData(obj);

				} else {
					Toast.makeText(getActivity(), json.optString("msg", getString(R.string.unknow_error)), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
		}

		// Reached after success, an error status, a parse failure or null data alike, so the
		// pull-down indicator always stops.
		pr_scrollview.onPullDownRefreshComplete();

	}


	/**
	 * Warns only: it returns nothing and stops nothing, so callers carry on whatever the network
	 * state.
	 */
	public void checkNetwork() {
		if (!app.isNetworkConnected())
			Toast.makeText(getActivity(), "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
	}



	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// Dismissed for a reply to either request; loading is non-null once init has run.
		if (loading != null) loading.dismiss();
		if (thread_tag.equals("remove_family_number")) {
			// data + "" turns the result object into its string form, so a null result arrives as
			// the text null. Tags other than these two are ignored.
			parseRemoveResultData(data + "");
		} else if (thread_tag.equals("health_history_report")) {
			parseHistoryData(data + "");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Failures of both requests are handled alike: stop the spinner, show the message as a
		// toast, and end any pull-down refresh.
		if (loading != null) loading.dismiss();
		Util.toastS(getActivity(), errorMessage);
		pr_scrollview.onPullDownRefreshComplete();
	}
}
