/*
 * Shows the department categories of the hospital stored under uid and opens SelectSecondKeShi for
 * the tapped category. onCreate prepares the dialog and the list, then loadNumData requests the
 * categories. onDataChanged swaps in a new adapter only when the departmentcats array has entries.
 * A row tap hands the position to the adapter and redraws, saves cat_no and cat_name in
 * preferences and sends cat_no as an extra. The header's more button opens HospitalDetails.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.registeringservice.SelectKeShiListAdapter;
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

public class SelectKeShi extends BaseActivity implements HeaderView.HeaderViewListener,
		DomCallbackListener {

	private HeaderView mHeaderView;
	private AppContext app;
	private ProgressDialog loading;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	private PullToRefreshListView pr_keshi_list;
	private SelectKeShiListAdapter adapter;
	private ListView listView;
	/**
	 * Array the current adapter was built from; row taps read cat_no and cat_name from it by
	 * position. It stays null until a response brings at least one category.
	 */
	private JSONArray departmentcats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_keshi);
		init();
		initView();
		loading.show();
		loadNumData();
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
		// Concatenating with an empty string turns whatever getParam returns into text; with
		// nothing stored, the title is empty.
		mHeaderView.setTitleText(""
				+ SharedPreferencesUtils.getParam(getApplicationContext(),
						"hospital_name", ""));
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setMoreButtonVisible();
		mHeaderView.setMoreButtonBackground(this, R.drawable.tssm);
		pr_keshi_list = (PullToRefreshListView) findViewById(R.id.pr_keshi_list);
		pr_keshi_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String format = "yyyy-MM-dd HH:mm";
				pr_keshi_list.setLastUpdatedLabel(TimeUtil
						.getCurrentTime(format));
				loadNumData();
				// The indicator is ended as soon as the request is sent, not when it is answered;
				// onDataChanged and onError call the same method again when the response arrives.
				pr_keshi_list.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView = pr_keshi_list.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(1);
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Gives the adapter the tapped position and redraws the rows before the next
				// screen opens.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(SelectKeShi.this,
						SelectSecondKeShi.class);
				String cat_no = departmentcats.optJSONObject(position)
						.optString("cat_no");
				String cat_name = departmentcats.optJSONObject(position)
						.optString("cat_name");
				// cat_name and cat_no are saved in preferences for later screens, and cat_no is
				// also sent as an extra.
				SharedPreferencesUtils.setParam(getApplicationContext(),
						"cat_name", cat_name);
				SharedPreferencesUtils.setParam(getApplicationContext(),
						"cat_no", cat_no);
				intent.putExtra("cat_no", cat_no);
				startActivity(intent);
			}
		});
	}

	@Override
	public void moreClickListener() {
		startActivity(new Intent(SelectKeShi.this, HospitalDetails.class));
	}

	@Override
	public void pressBackListener() {
		finish();
	}

	private void loadNumData() {
		// Always sends the same tag, and onDataChanged does not look at it.
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
				this, "myregistration_service");
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				// uid is the unit_id that SelectHospital stores when a row is tapped; it falls
				// back to the empty string.
				put("unit_id", SharedPreferencesUtils.getParam(
						getApplicationContext(), "uid", ""));
			}
		};
		registeringServiceRequestHelper.sendGETRequest(
				URLs.ACTION_DEPARTMENT_CATEGORY_LIST, params);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		if (loading != null)
			loading.dismiss();
		JSONArray list = ((JSONObject) object).optJSONObject("data")
				.optJSONArray("departmentcats");
		// An empty or missing array keeps the previous rows and departmentcats, so taps still
		// match what is shown.
		if (list != null && list.length() > 0) {
			departmentcats = list;
			adapter = new SelectKeShiListAdapter(this, departmentcats, 1);
			listView.setAdapter(adapter);
		}
		pr_keshi_list.onPullDownRefreshComplete();
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if (loading != null)
			loading.dismiss();
		// On failure the old rows stay in place; only the message is shown.
		MyToast.showToast(errorMessage);
		pr_keshi_list.onPullDownRefreshComplete();
	}
}
