/*
 * Shows blood glucose records, passed in as a JSON string, as pages of a ViewPager and opens on
 * the record the caller selected. onCreate fixes three timestamps from the clock and reads the
 * intent extras. collectRecords then keeps the JSON records whose date appears in the list
 * TimeUtil.getDateList returns for timeIndex, and initList builds one fragment per record.
 * onPageSelected moves the time cursor a day at the edge pages and recomputes limit and refresh
 * through setlimit.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖历史信息展示
 */
public class BloodGlucoseReportActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,BGlucoseReportFragment.HideDialog,HeaderView.HeaderViewListener{

	private HeaderView mHeaderView;
	private ViewPager viewPager;
	private List<BGlucoseReportFragment> list;
	private BGlucoseReportAdapter adapter;
	private boolean refresh;
	private String data_json;
	/**
	 * currentTime is now, preTime is one day earlier, and time starts four days before now; only
	 * onPageSelected moves time afterwards.
	 */
	private long time, currentTime, preTime;
	private int limit;// 最大数据天数，禁止滑动条件
	private ArrayList<HealthRecord> dataList;
	private int selectedDays = 7;
	private String selectDate;
	private int currentShowIndex = 0;
	private String selectId;
	private RelativeLayout rl_cover;//引导页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bglucose_report);
		currentTime = System.currentTimeMillis();
		preTime = currentTime - 24 * 3600 * 1000;
		time = preTime - 24 * 3600 * 1000 * 3;
		initView();
		// initData must run before initList, because collectRecords needs data_json, selectDate
		// and selectId.
		initData();
		initList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.bglucose_report_viewPager);
		mHeaderView = ((HeaderView) findViewById(R.id.headview));
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setTitleText("血糖单次历史报告详情");
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		
		// Same one-time guide cover pattern as the record screen, under its own flag key.
		boolean isFirst =(Boolean) SharedPreferencesUtils.getParam(this, "bloodglucose_report", false);
		if(!isFirst){
			SharedPreferencesUtils.setParam(this, "bloodglucose_report", true);
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rl_cover.setVisibility(View.GONE);
				}
			});
		}else{
			rl_cover.setVisibility(View.GONE);
		}
	}

	private void initList() {
		dataList = collectRecords(selectedDays,selectDate,selectId);
		list = new ArrayList<BGlucoseReportFragment>();
		for (int i = 0; i < dataList.size(); i++) {
			BGlucoseReportFragment fragment = new BGlucoseReportFragment();
			list.add(fragment);
		}
		adapter = new BGlucoseReportAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		adapter.setData(dataList);
		viewPager.setOnPageChangeListener(this);
		// currentShowIndex is the 1-based position found by collectRecords; if the selected record
		// is absent it stays 0, and the requested item -1 is clamped by ViewPager to the first
		// page.
		viewPager.setCurrentItem(currentShowIndex-1);
	}
	
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		selectDate = bundle.getString("date");
		selectId = bundle.getString("id");
		data_json = bundle.getString("data_json");
		// Replaces the default selectedDays of 7 and is passed on to TimeUtil.getDateList; an
		// absent extra reads as 0.
		selectedDays = bundle.getInt("timeIndex");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 steps time back one day and page 2 steps it forward one day; any other page
		// leaves it unchanged.
		if (position == 0) {
			time = time - 24 * 3600 * 1000;
		} else if (position == 2) {
			time = time + 24 * 3600 * 1000;
		}
		if (setlimit()) {
			refresh = false;
		} else {
			refresh = true;
		}
		// The page is reselected only while position is below limit, which setlimit lowers to 2
		// when time reaches today with three pages.
		if (position < limit) {
			viewPager.setCurrentItem(position);
		}
		Log.i("test", "position ==" + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			Log.i("test","viewPager.getCurrentItem()=="+viewPager.getCurrentItem());
		}
	}

	/**
	 * 设置滑动条件 最新数据禁止下一跳
	 */
	private boolean setlimit() {
		// limit starts at 3 on each call. The method returns true when time falls on today with
		// exactly three pages, which also lowers limit to 2, or on yesterday with fewer than
		// three.
		limit = 3;
		boolean isChange = false;
		String str = format(time);
		if (format(currentTime).equals(str) && list.size() == 3) {
			limit = 2;
			isChange = true;
		} else if (format(preTime).equals(str) && list.size() < 3) {
			isChange = true;
		}
		return isChange;
	}

	private String format(long date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	@Override
	public void hide() {
		
	}
	/**
	 * 解析数据
	 * @param timeIndex 同selectedDays,获取日期范围
	 * @param  selectDate 选中记录的日期
	 * @param  selectId 选中记录的id
	 * @return 按日期排列的记录列表，无数据时为null
	 */
	public ArrayList<HealthRecord> collectRecords(int timeIndex,String selectDate,String selectId){
		// Records come out in the order of this date list, and within one date in JSON array
		// order.
		ArrayList<String> list = TimeUtil.getDateList(timeIndex);
		HashMap<String, List<HealthRecord>> dataMap = new HashMap<String, List<HealthRecord>>();
		JSONArray dataJSONArray = null;
		ArrayList<HealthRecord> dataItem = null;
		try {
			// Malformed data_json only prints the error, and like an empty array it leaves
			// dataItem null.
			dataJSONArray = new JSONArray(data_json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(dataJSONArray!=null && dataJSONArray.length()>0){
			dataItem = new ArrayList<HealthRecord>();
			for (int i = 0; i < list.size(); i++) {
				String timeItemStr = list.get(i);
				for (int j = 0; j < dataJSONArray.length(); j++) {
					JSONObject obj = dataJSONArray.optJSONObject(j);
					// measure_time must be a numeric millisecond string; Long.parseLong throws
					// otherwise, and the JSONException catch does not cover it.
					String measure_time = TimeUtil.getDate(Long.parseLong(obj.optString("measure_time")), true);
					String id = obj.optString("id");
					if (timeItemStr.equals(measure_time)) {
						HealthRecord healthRecord = new HealthRecord();
						healthRecord.setTime(measure_time);
						healthRecord.setValue(obj.optString("value"));
						healthRecord.setCode(obj.optString("period"));
						healthRecord.setParamLogId(obj.optString("id"));
						healthRecord.setState(obj.optInt("state"));
						dataItem.add(healthRecord);
						// Because this runs after add, currentShowIndex holds the record's 1-based
						// position in dataItem.
						if(selectDate.equals(measure_time) && selectId.equals(id)){
							currentShowIndex = dataItem.size();
						}
					}
				}
			}
		}
		return dataItem;
	}

	@Override
	public void moreClickListener() {
		
	}
	@Override
	public void pressBackListener() {
		finish();
	}
}
