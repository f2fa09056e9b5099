/*
 * Lists daily health reports for the elder and device supplied by the host
 * FamilyHealthReportActivity, ten per page, in a pull-to-refresh list. Pulling down reloads page 1
 * and pulling up requests the next page. Each reply comes through onDataChanged into parseData,
 * which builds a new adapter for page 1 and appends later pages to the existing one. Tapping a row
 * opens that day's detail, and the ids of rows opened while unread are collected in readList,
 * which every new adapter receives.
 */
package cn.garrotro.quanjia.ui.careold;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.FamilyHealthDateListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HealthDayFragment extends Fragment implements DomCallbackListener {
	private View view;
	private AppContext app;
	private String device_no;
	private String current_id;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private ProgressDialog loading;
	/**
	 * One-based number of the last page requested. parseData reads it to choose between replacing
	 * and appending, and onError lowers it.
	 */
	private int page = 1;
	/**
	 * Sent as page_size on every request.
	 */
	private int length = 10;
	private LayoutInflater inflater;
	/**
	 * Rows of the first page from the latest reload; row clicks index into it by position.
	 */
	private JSONArray jsonArray = new JSONArray();
	private FamilyHealthDateListAdapter adapter;
	private RequestHelper careOldRequestHelper;
	/**
	 * Ids of rows opened while is_look was 0. The list lives as long as the fragment and is handed
	 * to each adapter built in resetData.
	 */
	private ArrayList<Integer> readList = new ArrayList<Integer>();

	private final int GETDAYREPORTLIST_DOWN = 111;
	private final int GETDAYREPORTLIST_UP = 112;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDAYREPORTLIST_DOWN:
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						jsonArray = json.optJSONArray("dataArray");
						resetData();
					}
				} else {
					Util.toastS(getActivity(), R.string.load_failed);
				}
				pullListView.onPullDownRefreshComplete();
				break;
			case GETDAYREPORTLIST_UP:
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						jsonArray = json.optJSONArray("dataArray");
						adapter.addData(jsonArray);
						adapter.notifyDataSetChanged();
						if (jsonArray == null || jsonArray.length() == 0) {
							Util.toastS(getActivity(), "无更多数据");
						}
					} else {
						Util.toastS(getActivity(), "无更多数据");
					}
				} else {
					Util.toastS(getActivity(), R.string.load_failed);
				}
				pullListView.onPullUpRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.healthdatefragment, null);
		// init sets app and device_no, which the request below reads, so it has to run first.
		init();
		page = 1;
		app.isNetworkConnected();
		// Every time the view is created the list starts again from page 1.
		getDayReportlist("get_healthdayreport_list", page);
		return view;
	}

	private void init() {
		loading = GeneralUtils.getLoadingDialog(getActivity());
		app = (AppContext) getActivity().getApplicationContext();
		// The host has to be FamilyHealthReportActivity; any other activity makes these casts
		// throw ClassCastException.
		device_no = ((FamilyHealthReportActivity) getActivity()).getDevice_no();
		current_id = ((FamilyHealthReportActivity) getActivity())
				.getCurrent_id();
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.report_refreshlist);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setPullLoadEnabled(true);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String format = "yyyy-MM-dd HH:mm";
						pullListView.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
						// Resetting to 1 makes parseData replace the list instead of appending to
						// it.
						page = 1;
						getDayReportlist("get_healthdayreport_list", page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number is raised before the request and rolled back on failure.
						page = page + 1;
						getDayReportlist("get_healthdayreport_list", page);
					}
				});

		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// With a divider height of 1, the transparent drawable leaves a one-pixel gap between
		// rows.
		listView.setDivider(getResources().getDrawable(
				R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						FamilyHealthReportDateDetailActivity.class);
				try {
					// Clicked rows are looked up by position in jsonArray, which holds every page
					// loaded (the adapter adds later pages to it).
					JSONObject obj = jsonArray.getJSONObject(position);
					// Only rows with is_look 0 are recorded and get a readId extra; the others
					// open with only the date and ids.
					if (obj.optInt("is_look") == 0) {
						readList.add(obj.optInt("id"));
						intent.putExtra("readId", obj.optInt("id") + "");
					}
					intent.putExtra("time", obj.optString("report_date"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("device_no", device_no);
				intent.putExtra("currentId", current_id);
				startActivity(intent);
				// Redraws the rows after readList may have grown.
				adapter.notifyDataSetChanged();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * A fresh adapter is built over jsonArray each time. A null array, meaning the reply had no
	 * inner data key, keeps the current adapter.
	 */
	private void resetData() {
		if (jsonArray != null) {
			adapter = new FamilyHealthDateListAdapter(getActivity(), jsonArray,
					1, readList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The page parameter shadows the field. It is final because the anonymous map initializer
	 * captures it. The elder id is read from the host again rather than from current_id.
	 */
	private void getDayReportlist(String thread_tag, final int page) {
		careOldRequestHelper = new CareOldRequestHelper(getActivity(),
				thread_tag);
		careOldRequestHelper.setUiDataListener(this);
		// 发送网络请求
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id()+"");
				put("elder_profile_id",
						((FamilyHealthReportActivity) getActivity())
								.getCurrent_id());
				put("report_type", 1);
				put("page_no", page);
				put("page_size", length);
				put("device_no", device_no);
			}
		};
		careOldRequestHelper.sendGETRequest(URLs.GETREPORT_URL, params);
	}

	public void parseData(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				// The first page replaces the whole list; a later page is added to it.
				if (json.optInt("status") == 200 && page > 1 && adapter != null) {
					adapter.addData(json.optJSONObject("data").optJSONArray("data"));
					adapter.notifyDataSetChanged();
				} else if (json.optInt("status") == 200) {
					jsonArray = json.optJSONObject("data")
							.optJSONArray("data");
					resetData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Util.toastS(getActivity(), R.string.load_failed);
		}
		// Both indicators are stopped, whichever pull started the request, and also when the reply
		// was null.
		pullListView.onPullDownRefreshComplete();
		pullListView.onPullUpRefreshComplete();
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		Log.i("test", "data=====" + data);
		if (loading != null)
			loading.dismiss();
		// Replies under any other tag are ignored apart from dismissing the dialog.
		if (thread_tag.equals("get_healthdayreport_list")) {
			parseData(data + "");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if (loading != null)
			loading.dismiss();
		Util.toastS(getActivity(), errorMessage);
		// For example, if the request for page 3 fails, page drops back to 2, so the next pull up
		// asks for 3 again. Page 1 is never lowered.
		if (page > 1) {
			page--;
		}
		pullListView.onPullDownRefreshComplete();
		pullListView.onPullUpRefreshComplete();
	}
}
