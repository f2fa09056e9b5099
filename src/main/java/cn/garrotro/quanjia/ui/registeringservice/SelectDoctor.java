/*
 * Shows the doctors of one department in one hospital and opens a doctor's detail screen when a
 * row is tapped. onCreate builds the spinner dialog and the views, then loadNumData sends a GET
 * request carrying unit_id and dep_id, both read from shared preferences. The answer comes back
 * through onDataChanged or onError, and each of these closes the dialog and the pull-down
 * indicator. Row taps index into the doctors array kept by onDataChanged. A tap stores docid and
 * doctor_name in preferences and then starts DoctorInformation.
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
import cn.garrotro.quanjia.adapter.registeringservice.SelectDoctorListAdapter;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDoctor extends BaseActivity implements HeaderView.HeaderViewListener,
		DomCallbackListener {

	private HeaderView mHeaderView;
	private AppContext app;
	private ProgressDialog loading;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	private PullToRefreshListView pr_doctor_list;
	private ListView listView;
	private SelectDoctorListAdapter adapter;
	/**
	 * Array the current adapter was built from. It stays null until a response brings at least one
	 * doctor, and until then the list has no rows to tap.
	 */
	private JSONArray doctors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_doctor);
		init();
		initView();
		// The spinner is shown only for this first load; pull-down refreshes use the list's own
		// indicator, though both callbacks still dismiss the dialog.
		loading.show();
		loadNumData("myregistration_service");
	}

	private void loadNumData(String tag) {
		// Each call creates a new helper and registers this activity as its listener, so every
		// refresh's result lands in onDataChanged or onError.
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(
				this, tag);
		registeringServiceRequestHelper.setUiDataListener(this);
		// Double-brace initialisation: an anonymous HashMap subclass fills itself in its
		// initializer block; both ids fall back to the empty string when nothing is stored.
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("unit_id", SharedPreferencesUtils.getParam(getApplicationContext(), "uid", ""));
				put("dep_id", SharedPreferencesUtils.getParam(getApplicationContext(), "depid", ""));
			}
		};
		registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_DOCTOR_LIST, params);
	}

	private void init() {
		app = (AppContext) getApplicationContext();
		loading = new ProgressDialog(this);
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		// Taps outside the dialog do not close it, so it stays up until a response or error
		// callback dismisses it.
		loading.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		String keshi_name = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "keshi_name", " ");
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText(keshi_name);
		mHeaderView.setHeaderViewListener(this);
		pr_doctor_list = (PullToRefreshListView) findViewById(R.id.pr_doctor_list);
		pr_doctor_list.setPullRefreshEnabled(true);
		pr_doctor_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String format = "yyyy-MM-dd HH:mm";
				pr_doctor_list.setLastUpdatedLabel(TimeUtil.getCurrentTime(format));
				// Uses the same tag as the first load, and onDataChanged ignores the tag, so both
				// responses are handled alike.
				loadNumData("myregistration_service");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView = pr_doctor_list.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectDoctor.this, DoctorInformation.class);
				// Position indexes straight into doctors, which holds the array from the last
				// non-empty response, so rows and data stay aligned only while the adapter is built from
				// that same array.
				JSONObject object = doctors.optJSONObject(position);
				String doctor_id = object.optString("doctor_id");
				String doctor_name = object.optString("doctor_name");
				// Stored before the detail screen starts, so later screens can read the chosen
				// doctor from preferences as well as from the doctor_id extra.
				SharedPreferencesUtils.setParam(getApplicationContext(),"docid", doctor_id);
				SharedPreferencesUtils.setParam(getApplicationContext(),"doctor_name",doctor_name);
				intent.putExtra("doctor_id", doctor_id);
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

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		if (loading != null)
			loading.dismiss();
		// A non-empty response replaces doctors; an empty or missing array leaves the old adapter
		// and the old array in place.
		JSONArray list = ((JSONObject) object).optJSONObject("data").optJSONArray("doctors");
		if (list != null && list.length() > 0) {
			doctors = list;
			adapter = new SelectDoctorListAdapter(this, doctors);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// Called whether or not the list changed, so the pull-down indicator ends after both the
		// first load and a refresh.
		pr_doctor_list.onPullDownRefreshComplete();
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if (loading != null)
			loading.dismiss();
		// After an error the previous rows and doctors array stay as they were; only the message
		// is shown.
		MyToast.showToast(errorMessage);
		pr_doctor_list.onPullDownRefreshComplete();
	}
}
