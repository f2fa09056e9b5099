/*
 * Shows a hospital category's second-level departments so the user can pick one. When the screen
 * is created, a loading dialog opens and two requests go out: the department list for the stored
 * unit id and category number, and a browse-count report whose reply is only logged. Replies come
 * back through onDataChanged, where the tag on each helper tells them apart. The department reply
 * fills the list adapter. Tapping a row saves that department's name and id to preferences,
 * broadcasts the name and opens SelectDoctor. Pulling down on the list requests the department
 * list again.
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
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//选择科室列表
public class SelectSecondKeShi extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener {

	private HeaderView mHeaderView;
	private AppContext app;
	private ProgressDialog loading;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	/**
	 * Category number taken from the launching intent; if it is empty, loadNumData replaces it
	 * with the stored "cat_no" preference, and later refreshes reuse that value.
	 */
	private String cat_no;
	private String hospital;
	private PullToRefreshListView pr_keshi_list;

	/**
	 * The last non-empty department array received; list positions index straight into it when a
	 * row is tapped.
	 */
	private JSONArray departments;
	private SelectKeShiListAdapter adapter;
	private PullToRefreshListView pr_erji_keshi_list;
	private int uid;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_keshi);
		init();
		initView();
		// The dialog is dismissed only by the department_list reply or by onError, not by the
		// browse-count reply.
		loading.show();
		loadNumData();
		// Each call creates its own helper with its own tag, so the two replies can arrive in any
		// order; the field keeps only the most recent helper.
		loadCountData();
	}

	private void loadCountData() {
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "hospital_browes_count");
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>()
		{
			{
				// Unit id read from preferences, with an empty string as the default, and cast to
				// String for the String-typed map.
				put("unit_id", (String)SharedPreferencesUtils.getParam(getApplicationContext(),"uid",""));
			}
		};
		registeringServiceRequestHelper.sendPOSTRequest(URLs.ACTION_HOSPITAL_BROWES_COUNT, params);
	}

	private void init() {
		cat_no = getIntent().getStringExtra("cat_no");
		hospital = getIntent().getStringExtra("hospital");
		app = (AppContext) getApplicationContext();
		loading = new ProgressDialog(this);
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		// The dialog cannot be closed by touching outside it, so it blocks the screen until a
		// reply or an error dismisses it.
		loading.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		// The title comes from the stored "cat_name"; appending "" turns the Object returned by
		// getParam into a String.
		mHeaderView.setTitleText(SharedPreferencesUtils.getParam(
				getApplicationContext(), "cat_name", "") + "");
		mHeaderView.setHeaderViewListener(this);
		pr_keshi_list = (PullToRefreshListView) findViewById(R.id.pr_keshi_list);
		// The shared layout holds two lists; only the second-level list is shown here.
		pr_keshi_list.setVisibility(View.GONE);
		pr_erji_keshi_list = (PullToRefreshListView) findViewById(R.id.pr_erji_keshi_list);
		pr_erji_keshi_list.setVisibility(View.VISIBLE);
		pr_erji_keshi_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String format = "yyyy-MM-dd HH:mm";
				pr_erji_keshi_list.setLastUpdatedLabel(TimeUtil
						.getCurrentTime(format));
				loadNumData();
				pr_keshi_list.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView = pr_erji_keshi_list.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setDivider(getResources()
				.getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped row before leaving, so it stays marked when the user comes
				// back.
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(SelectSecondKeShi.this,
						SelectDoctor.class);
				// The activity intent carries no extras, so the choice travels only through this
				// broadcast and the two preferences below.
				Intent intent2 = new Intent();
				intent2.setAction("keshiselect");
				intent2.putExtra("keshi", departments.optJSONObject(position)
						.optString("dep_name"));
				SharedPreferencesUtils.setParam(SelectSecondKeShi.this,
						"keshi_name", departments.optJSONObject(position)
								.optString("dep_name"));
				SharedPreferencesUtils.setParam(SelectSecondKeShi.this,
						"depid", departments.optJSONObject(position)
								.optString("dep_id"));
				sendBroadcast(intent2);
				startActivity(intent);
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

	/**
	 * 接口请求数据
	 */
	private void loadNumData() {
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
				this, "department_list");
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("unit_id", SharedPreferencesUtils.getParam(
						getApplicationContext(), "uid", ""));
				// Falls back to the stored category number when the intent gave none, and writes
				// it back to the field.
				if(StringUtils.isEmpty(cat_no)){
					cat_no = (String) SharedPreferencesUtils.getParam(
							getApplicationContext(), "cat_no", "");
				}
					put("cat_no", cat_no);

			}
		};

		registeringServiceRequestHelper.sendGETRequest(
				URLs.ACTION_DEPARTMENT_LIST, params);
	}

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		if ("department_list".equals(thread_tag)) {
			if (loading != null) {
				loading.dismiss();
			}
			JSONArray list = ((JSONObject) object).optJSONObject("data")
					.optJSONArray("departments");
			// A missing or empty array leaves the previous departments and adapter in place, so a
			// refresh that finds nothing keeps the old rows.
			if (list != null && list.length() > 0) {
				departments = list;
				adapter = new SelectKeShiListAdapter(this,departments,2);
				listView.setAdapter(adapter);
			}
			// Stops the pull-to-refresh indicator whether or not any rows arrived.
			pr_erji_keshi_list.onPullDownRefreshComplete();
		} else if("hospital_browes_count".equals(thread_tag)){
			String status = ((JSONObject) object).optJSONObject("data")
					.optString("status");
			TLog.d("hcb-->status", status);
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Either request failing dismisses the dialog, shows the server message and stops the
		// refresh indicator.
		if (loading != null) {
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
		pr_erji_keshi_list.onPullDownRefreshComplete();
	}
}
