/*
 * Fetches the list of blood pressure guide entries from the server and shows them in a
 * pull-to-refresh list. onCreate runs init (application, login user, progress dialog), then
 * initView (adapter over guidedata, scroll, refresh and click listeners), then getdata. getdata
 * sends a GET request tagged TAG_BP_GET_Guide_Data with the user's token and profile id. The
 * response comes back through onDataChanged, which rebuilds guidedata from the JSON "data" array
 * and refreshes the adapter. Tapping an entry opens ActBPGuideDetail with that entry's title, tip
 * and content.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.bloodpressure.BPGuideListAdapter;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActBPGuideList extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener {
	private AppContext app;
	private DeviceInfoUtil util;
	private PullToRefreshListView lvBP;
	private BPGuideListAdapter lvAdapter;
	private View lvBP_footer;
	private TextView lvBP_foot_more;
	private ProgressBar lvBP_foot_progress;
	private HeaderView headview;
	private ProgressDialog progressDialog;
	/**
	 * Filled in place by onDataChanged, which then notifies lvAdapter; the list object itself is
	 * never replaced.
	 */
	private List<Doc> guidedata = new ArrayList<Doc>();
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_act_guidelist);
		init();
		initView();
		// Must come last: it uses user and progressDialog from init, and the response path calls
		// lvAdapter from initView.
		getdata();

	}

	private void getdata() {
		// When offline, only a toast is shown, no request is sent, and the list stays empty.
		if (app.isNetworkConnected()) {
			this.progressDialog.show();
			// The tag given here is compared in onDataChanged to pick out this response.
			BPRequestHelper baseResult = new BPRequestHelper(this, TAG_BP_GET_Guide_Data);
			baseResult.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", user.getToken());
			// Concatenating with "" turns the profile id into a string parameter.
			params.put("profile_id", user.getProfile_id() + "");
			baseResult.sendGETRequest(URLs.GET_BP_GUIDE_DATA, params);

		} else {
			Toast.makeText(ActBPGuideList.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		app = (AppContext) getApplication();
		user = app.getLoginInfo();
		util = new DeviceInfoUtil(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍候！");
	}

	private void initView() {
		headview = (HeaderView) findViewById(R.id.headview);
		headview.setHeaderViewListener(this);
		headview.setTitleText("血压指导");

		lvAdapter = new BPGuideListAdapter(this, guidedata, R.layout.bp_guide_item);
		lvBP_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBP_foot_more = (TextView) lvBP_footer.findViewById(R.id.listview_foot_more);
		lvBP_foot_progress = (ProgressBar) lvBP_footer.findViewById(R.id.listview_foot_progress);
		lvBP = (PullToRefreshListView) findViewById(R.id.listview);
		lvBP.addFooterView(lvBP_footer);// 添加底部视图 必须在setAdapter前
		lvBP.setAdapter(lvAdapter);

		lvBP.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvBP.onScrollStateChanged(view, scrollState);

				// With no entries loaded, the bottom-of-list check is skipped.
				if (guidedata.size() == 0)
					return;

				boolean scrollEnd = false;
				try {
					// The list has reached its end when the footer is the last visible row; if the
					// lookup throws, scrollEnd stays false.
					if (view.getPositionForView(lvBP_footer) == view.getLastVisiblePosition())

						scrollEnd = true;

				} catch (Exception e) {

				}

				// list tag state: 1 = loaded, 2 = loading
				int lvDataState = StringUtils.toInt(lvBP.getTag());
				// The footer only switches to its loading look on the step from state 1 to 2, so
				// further scroll stops while the state is 2 change nothing.
				if (scrollEnd && lvDataState == 1) {
					lvBP.setTag(Integer.valueOf(2));
					lvBP_foot_more.setText(R.string.load_ing);
					lvBP_foot_progress.setVisibility(View.VISIBLE);

				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvBP.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			}

		});
		lvBP.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull ends at once; guidedata is not fetched again here.
				lvBP.onRefreshComplete();
			}
		});
		lvBP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv1_direct;
				// Clicks at position 0 are ignored.
				if (position == 0) {
					return;
				} else {
					Doc post = null;
					// The Doc is read from the clicked view's tag when it is a TextView, otherwise
					// from its tv1_direct child; if neither yields a Doc, nothing opens.
					if (view instanceof TextView)
						post = (Doc) view.getTag();
					else {
						tv1_direct = (TextView) view.findViewById(R.id.tv1_direct);
						if (tv1_direct == null)
							return;
						post = (Doc) tv1_direct.getTag();
					}
					if (post != null) {

						Intent intent = new Intent();
						// These extra keys are the ones ActBPGuideDetail reads for its header,
						// subtitle and WebView.
						intent.putExtra("title", post.get("title"));
						intent.putExtra("tip", post.get("tip"));
						intent.putExtra("content", post.get("content"));
						intent.setClass(ActBPGuideList.this, ActBPGuideDetail.class);
						startActivity(intent);
					}

				}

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

	private static final String TAG_BP_GET_Guide_Data = "bp_get_guide_data";

	@Override
	public void onDataChanged(String thread_tag, Object result) {
		// The dialog is closed before the tag check, so any response dismisses it.
		this.progressDialog.dismiss();
		if (thread_tag.equals(TAG_BP_GET_Guide_Data)) {
			JSONObject jsonObject = (JSONObject) result;
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// If "data" is missing or not an array, the entries already shown are kept.
			if (jsonArray == null)
				return;
			// Clearing only after an array is found means a valid response replaces the whole
			// list.
			this.guidedata.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.opt(i);
				Doc d = new Doc();
				// optString gives an empty string for missing keys, so each Doc always has all
				// four fields.
				d.put("title", jsonObject.optString("title"));
				d.put("tip", jsonObject.optString("tip"));
				d.put("content", jsonObject.optString("content"));
				// iconfile is kept in the Doc but is not passed to the detail screen.
				d.put("iconfile", jsonObject.optString("iconfile"));
				this.guidedata.add(d);

			}

			lvAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// On a failed request, only the dialog is closed and the list is left unchanged.
		this.progressDialog.dismiss();
	}
}
