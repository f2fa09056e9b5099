/*
 * Lets the user pick a city from two linked lists: provinces on the left, and the cities of the
 * selected province on the right. Loading uses tagged GET requests to the area list.
 * "selectprovince" fetches the provinces, then the first province's cities are fetched as
 * "selectcity1" before both lists are drawn. Tapping a province later fetches its cities as
 * "selectcity2" and replaces only the right list. Tapping a city stores its id and name in
 * SharedPreferences, sends a "CITYSELECT" broadcast, returns the same intent as RESULT_OK and
 * finishes.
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
import cn.garrotro.quanjia.adapter.registeringservice.SearchMainAdapter;
import cn.garrotro.quanjia.adapter.registeringservice.SearchMoreAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.SelectCityRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.StatisticsUtil;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市
 *
 */
public class SelectCity extends BaseActivity implements HeaderView.HeaderViewListener,DomCallbackListener{

	private ListView mShoplist_onelist;
	private ListView mShoplist_twolist;
	private List<Map<String, Object>> mainList1;//一级列表
	private List<Map<String, Object>> mainList2;
	private AppContext app;
	/**
	 * Shown in loadData. It is dismissed when the provinces arrive, when the first city list
	 * arrives, or on an error.
	 */
	private ProgressDialog loading;
	private SearchMainAdapter oneadapter;
	private SearchMoreAdapter twoadapter;
	private SelectCityRequestHelper selectCityRequestHelper;
	/**
	 * Province array from the "selectprovince" reply. Its positions match the rows of mainList1,
	 * which is how Onelistclick maps a tapped row back to an area_id.
	 */
	private JSONArray province_areas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		init();
		initView();
		loadData();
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

	/**
	 * 获取省列表数据
	 */
	private void loadData(){
		// Without a network, only a toast is shown and no request is sent, so both lists stay
		// empty.
		if(app.isNetworkConnected()){
			loading.show();
			selectCityRequestHelper = new SelectCityRequestHelper(SelectCity.this,"selectprovince");
			selectCityRequestHelper.setUiDataListener(SelectCity.this);
			selectCityRequestHelper.sendGETRequest(URLs.ACTION_AREA_LIST, null);
		}else{
			MyToast.showToast("网络连接异常");
		}
	}

	/**
	 * 获取城市列表
	 * @param parent_id 省id
	 */
	private void loadCityData(String tag,final int parent_id){
		// A new helper is made for each request; its tag decides which branch of onDataChanged
		// handles the reply.
		selectCityRequestHelper = new SelectCityRequestHelper(SelectCity.this,tag);
		selectCityRequestHelper.setUiDataListener(SelectCity.this);
		HashMap<String, Object> params = new HashMap<String,Object>(){
			{
				// parent_id is the province's area_id; the province request itself sends no
				// parameters.
				put("parent_id", parent_id);
			}
		};
		selectCityRequestHelper.sendGETRequest(URLs.ACTION_AREA_LIST, params);
	}

	/**
	 *
	 * @param proArray 省JSONArray
	 * @param cityArray 第一个省调取后的城市JSONArray
     */
	private void refreshView(JSONArray proArray,JSONArray cityArray){
		// Builds mainList1 and a new adapter from proArray, so the province list reflects the
		// latest province reply.
		initModel1(proArray);
		oneadapter = new SearchMainAdapter(SelectCity.this,mainList1,R.layout.shop_list1_item,false);
		mShoplist_onelist.setAdapter(oneadapter);
		//加载2级列表
		initAdapter(cityArray);
	}

	private void initView() {
		HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("选择城市");
		mHeaderView.setHeaderViewListener(this);

		mShoplist_onelist = (ListView) findViewById(R.id.Shoplist_onelist1);
		mShoplist_onelist.setDividerHeight(0);
		mShoplist_twolist = (ListView) findViewById(R.id.Shoplist_twolist1);
		Onelistclick onelist = new Onelistclick();
		Twolistclick twolist = new Twolistclick();
		mShoplist_onelist.setOnItemClickListener(onelist);
		mShoplist_twolist.setOnItemClickListener(twolist);
	}

	@Override
	public void moreClickListener() {
	}

	@Override
	public void pressBackListener() {
		finish();
	}

	/**
	 * 初始化一级列表条目(省)
	 */
	private void initModel1(JSONArray tiesArray) {
		mainList1 = new ArrayList<Map<String, Object>>();
		// Only area_name is kept for each row, under the "txt" key; the ids stay in province_areas
		// and are looked up by position.
		for (int i = 0; i < tiesArray.length(); i++) {
			String province_name = tiesArray.optJSONObject(i).optString("area_name");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("txt", province_name);
			mainList1.add(map);
		}
	}
	
	
	// 一级列表监听
	private class Onelistclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the tapped row position and is used as the index into province_areas;
			// tapping the third province sends the area_id of element 2 as parent_id.
			int parent_id = province_areas.optJSONObject(arg2).optInt("area_id");
			loadCityData("selectcity2",parent_id);
			// The highlight moves at once, while the city list changes only when the selectcity2
			// reply arrives.
			oneadapter.setSelectItem(arg2);
			oneadapter.notifyDataSetChanged();
		}
	}

	// 二级列表监听
	private class Twolistclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			twoadapter.setSelectItem(arg2);
			twoadapter.notifyDataSetChanged();
			oneadapter.getSelectItem();
			// The name and id come from the current city adapter at the tapped position.
			String city = (String) twoadapter.getItem(arg2);
			int cityId = twoadapter.getItemCityId(arg2);
			SharedPreferencesUtils.setParam(getApplicationContext(), "city_id", cityId);
			SharedPreferencesUtils.setParam(getApplicationContext(), "city_name", city);
			//选中城市后发送广播并返回结果
			Intent intent = new Intent();
			intent.setAction("CITYSELECT");
			intent.putExtra("city", city);
			// The intent is both set as the result and broadcast, so a caller waiting for a result
			// and a receiver registered for CITYSELECT each get the city name.
			setResult(RESULT_OK, intent);
			sendBroadcast(intent);
			finish();
		}

	}


	@Override
	public void onDataChanged(String thread_tag, Object object) {
		if("selectprovince".equals(thread_tag)){
			if(loading!=null){
				loading.dismiss();
			}
			province_areas = ((JSONObject)object).optJSONObject("data").optJSONArray("areas");
			//加载一级列表中第一个的城市
			if(province_areas!=null&&province_areas.length()>0){
				// With no provinces, no city request goes out, so refreshView is never called and
				// the lists stay empty.
				int parent_id = province_areas.optJSONObject(0).optInt("area_id");
				loadCityData("selectcity1",parent_id);
			}
		}else if("selectcity1".equals(thread_tag)){
			if(loading!=null){
				loading.dismiss();
			}
			JSONObject obj = (JSONObject)object;
			// optJSONArray gives null when "areas" is absent or is not an array, and that value is
			// passed on to the adapter unchanged.
			JSONArray cityArray = obj.optJSONObject("data").optJSONArray("areas");
			//加载列表
			refreshView(province_areas,cityArray);
		}else if("selectcity2".equals(thread_tag)){
			JSONObject obj = (JSONObject)object;
			JSONArray cityArray = obj.optJSONObject("data").optJSONArray("areas");
			//加载2级列表
			initAdapter(cityArray);
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if(loading!=null){
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
	}

	/**
	 * Every city reply creates a fresh adapter that replaces the previous one, rather than
	 * updating the old one in place.
	 */
	private void initAdapter(JSONArray jsonArray) {
		twoadapter = new SearchMoreAdapter(SelectCity.this,jsonArray,R.layout.shop_list2_item);
		mShoplist_twolist.setAdapter(twoadapter);
		twoadapter.notifyDataSetChanged();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to StatisticsUtil alongside the normal lifecycle calls.
		StatisticsUtil.statisticsOnPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticsUtil.statisticsOnResume();
	}
}
