/*
 * Lists the hospitals of the chosen city 20 at a time. Pull-down reloads from page 1 and pull-up
 * appends the next page. Every request goes through loadNumData, and the tag it is given, refresh
 * or load, tells onDataChanged whether to replace the adapter or add to it. The page field is
 * moved forward before each pull-up and moved back in onError. Tapping the title opens SelectCity,
 * and an OK result reloads the list. Tapping a row broadcasts the hospital name, stores its
 * unit_id and unit_name, clears cat_no and opens SelectKeShi.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.registeringservice.SelectHospitalListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHospital extends BaseActivity implements HeaderView.HeaderViewListener,
		HeaderView.HeaderMiddleTextListener, DomCallbackListener {
	/**
	 * Request code for SelectCity; onActivityResult does not compare it, since this is the only
	 * request started here.
	 */
	private final static int REQUEST_SELECT_CITY = 0;
	private HeaderView mHeaderView;
	private AppContext app;
	private ProgressDialog loading;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	/**
	 * Holds the array from the latest refresh response; each refresh replaces it, even with a null
	 * or empty array.
	 */
	private JSONArray hospitals;
	private PullToRefreshListView pr_hospital_list;
	private ListView listView;
	private SelectHospitalListAdapter adapter;
	/**
	 * 1-based number of the last page requested; every pull-down resets it to 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hospital);
		init();
		initView();
		loading.show();
		loadNumData(page, "myregistration_refresh");
	}

	private void loadNumData(int page, String tag) {
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
				this, tag);
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				// area_id comes from the stored city_id, with 11111 as the fallback; page_num is
				// the method parameter, which shadows the field of the same name.
				put("area_id", SharedPreferencesUtils.getParam(getApplicationContext(), "city_id", 11111));
				put("page_num", page);
				put("page_size", 20);
			}
		};
		registeringServiceRequestHelper.sendGETRequest(
				URLs.ACTION_HOSPITAL_LIST, params);
	}

	private void init() {
		app = (AppContext) getApplicationContext();
		loading = new ProgressDialog(this);
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		loading.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		String city_name = (String) SharedPreferencesUtils.getParam(getApplicationContext(),
				"city_name", "全国");
		mHeaderView.setTitleText(city_name);
		mHeaderView.setDrawableRight(this, R.drawable.gdxz);
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setHeaderMiddleTextListener(this);
		pr_hospital_list = (PullToRefreshListView) findViewById(R.id.pr_hospital_list);
		pr_hospital_list.setPullRefreshEnabled(true);
		// Pull-up stays enabled until an empty page turns it off; a refresh that returns hospitals
		// turns it back on.
		pr_hospital_list.setPullLoadEnabled(true);
		pr_hospital_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String format = "yyyy-MM-dd HH:mm";
						pr_hospital_list.setLastUpdatedLabel(TimeUtil
								.getCurrentTime(format));
						page = 1;
						// page is reset before the call, so after a refresh the next pull-up asks
						// for page 2.
						loadNumData(page, "myregistration_refresh");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is incremented before the response arrives; an error rolls it
						// back, so the next pull-up asks for the same page again.
						page++;
						loadNumData(page, "myregistration_load");
					}
				});
		listView = pr_hospital_list.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		// A transparent divider 1 pixel high leaves a thin gap between rows.
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView guahao_tv_rec_name = (TextView) view
						.findViewById(R.id.guahao_tv_rec_name);
				Intent intent = new Intent();
				intent.setAction("hospitalselect");
				// The name is read from the tapped row's TextView, not from hospitals, and goes
				// both into the hospitalselect broadcast and into the hospital extra.
				intent.putExtra("hospital", guahao_tv_rec_name.getText());
				sendBroadcast(intent);
				Intent selectKeShiIntent = new Intent(SelectHospital.this,
						SelectKeShi.class);
				selectKeShiIntent.putExtra("hospital", guahao_tv_rec_name.getText());
				selectKeShiIntent.putExtra("uid",
						hospitals.optJSONObject(position).optString("unit_id"));
				// SelectKeShi reads uid and hospital_name from preferences for its request and
				// title; cat_no is reset to empty so it holds no department chosen under another
				// hospital.
				SharedPreferencesUtils.setParam(getApplicationContext(), "uid",
						hospitals.optJSONObject(position).optString("unit_id"));
				SharedPreferencesUtils.setParam(getApplicationContext(),
						"hospital_name", hospitals.optJSONObject(position)
								.optString("unit_name"));
				SharedPreferencesUtils.setParam(getApplicationContext(),"cat_no","");
				startActivity(selectKeShiIntent);
			}
		});
	}

	@Override
	public void moreClickListener() {
	}

	@Override
	public void pressBackListener() {
		finish();
	}

	@Override
	public void middleTextClickListener() {
		Intent intent = new Intent(SelectHospital.this, SelectCity.class);
		startActivityForResult(intent, REQUEST_SELECT_CITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Triggers the list's pull-down refresh. Only the city extra of the result is read
			// here, for the title, because loadNumData takes area_id from the stored city_id.
			pr_hospital_list.doPullRefreshing(false, 0);
			mHeaderView.setTitleText(data.getStringExtra("city"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lifecycle hooks for the Baidu and Umeng analytics SDKs, paired with the matching calls
		// in onResume.
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		// Responses are told apart by the tag handed to loadNumData; a response with any other tag
		// is ignored.
		if ("myregistration_refresh".equals(thread_tag)) {
			if (loading != null)
				loading.dismiss();
			hospitals = ((JSONObject) object).optJSONObject("data").optJSONArray("hospitals");
			if (hospitals != null && hospitals.length() > 0) {
				adapter = new SelectHospitalListAdapter(this, hospitals);
				listView.setAdapter(adapter);
				// A non-empty first page makes the list visible again and re-enables pull-up,
				// undoing what an earlier empty page or empty load set.
				pr_hospital_list.setVisibility(View.VISIBLE);
				pr_hospital_list.setPullLoadEnabled(true);
			} else {
				// An empty first page hides the whole list until a later refresh returns hospitals.
				pr_hospital_list.setVisibility(View.INVISIBLE);
			}
			pr_hospital_list.onPullDownRefreshComplete();
		} else if ("myregistration_load".equals(thread_tag)) {
			// The page is appended into hospitals itself (the adapter's array), so row clicks keep
			// matching it.
			JSONArray more = ((JSONObject) object).optJSONObject("data").optJSONArray("hospitals");
			if (more != null && more.length() > 0) {
				adapter.addData(more);
				adapter.notifyDataSetChanged();
			} else {
				// An empty page turns off pull-up loading until a later refresh returns hospitals.
				pr_hospital_list.setPullLoadEnabled(false);
			}
			pr_hospital_list.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if (loading != null)
			loading.dismiss();
		// Both indicators are ended because the failed request may have been either a refresh or a
		// load.
		pr_hospital_list.onPullDownRefreshComplete();
		pr_hospital_list.onPullUpRefreshComplete();
		// Example: a pull-up raises page from 2 to 3; if it fails, page returns to 2 and the next
		// pull-up requests 3 again. A failed request for page 1 leaves page at 1.
		if (page > 1) {
			page--;
		}
		MyToast.showToast(errorMessage);
	}
}
