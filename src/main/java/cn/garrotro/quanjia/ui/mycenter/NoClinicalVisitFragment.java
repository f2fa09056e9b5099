/*
 * Shows a paged, pull-to-refresh list of the user's orders with order_status 1, fetched from the
 * order-list endpoint, and opens a detail screen for a tapped row. Each request carries a tag:
 * "myregistration_refresh" reloads page 1 and replaces the list, and "myregistration_load" appends
 * the next page. onDataChanged and onError branch on that tag. page_num and orders are shared
 * between the pull listeners, the callbacks and the row click handler. initView must run before
 * any request, because it creates app and the loading dialog.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.mycenter.MyRegisteringListAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.mycenter.MyRegistrationRequestHelper;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 类描述：未就诊Fragment
 *
 */
public class NoClinicalVisitFragment extends Fragment implements DomCallbackListener {

	/**
	 * Sent as order_status in every list request; 1 is also the only status for which
	 * ReservationDetailActivity keeps its cancel button.
	 */
	private int order_status = 1;
	/**
	 * Page currently shown, 1-based. Pull-down resets it to 1, pull-up increments it before the
	 * request, and onResume reloads from the first page.
	 */
	private int page_num = 1;
	private AppContext app;
	private ProgressDialog loading;
	private View view;
	private MyRegistrationRequestHelper myRegistrationRequestHelper;

	private LinearLayout ll_empty;
	private PullToRefreshListView prlv_my_registration;
	private ListView listView;
	private MyRegisteringListAdapter adapter;
	private JSONArray orders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so no container layout params are applied to
		// its root.
		view = inflater.inflate(R.layout.clinical_visit_fragment, null);
		// Must come first: it creates loading and app, which the next two lines use.
		initView();
		loading.show();
		loadData(page_num, "myregistration_refresh");
		return view;
	}

	/**
	 * The parameter shadows the field and is final because the anonymous HashMap initializer below
	 * captures it. When the user is not logged in, no request is sent and neither callback fires.
	 */
	private void loadData(final int page_num, String tag) {
		if (app.isLogin()) {
			// A new helper is created per request, and the tag it gets comes back as thread_tag,
			// or as errorCode on failure.
			myRegistrationRequestHelper = new MyRegistrationRequestHelper(getActivity(), tag);
			myRegistrationRequestHelper.setUiDataListener(this);
			// Double-brace initialization: an anonymous HashMap subclass fills itself in its
			// instance initializer. Each page holds up to 20 orders.
			HashMap<String, Object> params = new HashMap<String, Object>(){
				{
					put("token", app.getLoginInfo().getToken());
					put("profile_id", app.getLoginInfo().getProfile_id());
					put("order_status", order_status);
					put("page_num", page_num);
					put("page_size", 20);
				}
			};
			myRegistrationRequestHelper.sendGETRequest(URLs.ACTION_ORDER_LIST, params);
		}
	}

	private void initView() {
		app = (AppContext) getActivity().getApplicationContext();
		loading = new ProgressDialog(getActivity());
		loading.setIcon(null);
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setTitle(null);
		loading.setMessage("正在努力加载请稍候...");
		loading.setCanceledOnTouchOutside(false);

		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		prlv_my_registration = (PullToRefreshListView) view.findViewById(R.id.prlv_my_registration);
		prlv_my_registration.setVerticalScrollBarEnabled(false);
		prlv_my_registration.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page_num = 1;
				loadData(page_num, "myregistration_refresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page_num++;
				loadData(page_num, "myregistration_load");
			}
		});
		listView = prlv_my_registration.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		// 0 makes the cache color hint transparent, so scrolling draws no solid background behind
		// rows.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(Util.dip2px(getActivity(), 10));
		listView.setSelector(R.color.transparent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped order is passed as a JSON string because JSONObject cannot be put in
				// an Intent directly; ReservationDetailActivity parses it back.
				Intent intent = new Intent(getActivity(), ReservationDetailActivity.class);
				//把JSONObject转换成String类型使用intent传递
				intent.putExtra("jsonObject",  orders.optJSONObject(position).toString());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loading.show();
		// Runs on every resume, including the first one right after onCreateView, so the list is
		// requested twice when the screen opens. A refresh replaces the list, so it starts again
		// at page 1.
		page_num = 1;
		loadData(page_num, "myregistration_refresh");
	}

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		if ("myregistration_refresh".equals(thread_tag)) {
			if (loading != null) {
				loading.dismiss();
			}
			JSONObject jsonObject = (JSONObject)object;
			JSONObject json = jsonObject.optJSONObject("data");
			// A refresh replaces orders with a fresh array and builds a new adapter on it,
			// dropping any pages appended earlier.
			orders = json.optJSONArray("orders");
			if (orders != null && orders.length() > 0) {
				adapter = new MyRegisteringListAdapter(getActivity(), orders);
				listView.setAdapter(adapter);
				prlv_my_registration.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
				// Paging is switched back on after every non-empty refresh, since a past load may
				// have disabled it.
				prlv_my_registration.setPullLoadEnabled(true);
			} else {
				// The list is hidden here and shown again by a later non-empty refresh.
				prlv_my_registration.setVisibility(View.GONE);
				ll_empty.setVisibility(View.VISIBLE);
			}
			prlv_my_registration.onPullDownRefreshComplete();
		} else if ("myregistration_load".equals(thread_tag)) {
			JSONObject jsonObject = (JSONObject)object;
			JSONObject json = jsonObject.optJSONObject("data");
			// Example: total_pages 3. Pull-ups request pages 2 and 3 and append them. A fourth
			// pull-up makes page_num 4, which disables pull-up; page_num stays 4 until a refresh
			// resets it.
			int total_pages = json.optInt("total_pages");
			// A page is appended while page_num is within total_pages, into orders itself (the
			// adapter's array), so row taps keep matching it.
			if (total_pages >= page_num) {
				adapter.addData(json.optJSONArray("orders"));
				adapter.notifyDataSetChanged();
			} else {
				prlv_my_registration.setPullLoadEnabled(false);
			}
			prlv_my_registration.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Failures are routed by matching errorCode against the request tags.
		if ("myregistration_refresh".equals(errorCode)) {
			if (loading != null) {
				loading.dismiss();
			}
			MyToast.showToast(errorMessage);
			prlv_my_registration.setVisibility(View.GONE);
			ll_empty.setVisibility(View.VISIBLE);
			prlv_my_registration.onPullDownRefreshComplete();
		} else if ("myregistration_load".equals(errorCode)) {
			// Undoes the increment from onPullUpToRefresh, so the next pull-up asks for the same
			// page again.
			page_num--;
			prlv_my_registration.onPullUpRefreshComplete();
		}
	}
}
