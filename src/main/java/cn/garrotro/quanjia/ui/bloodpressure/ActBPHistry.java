/*
 * Shows a user's blood-pressure history as a scrollable line chart or as a list, for the last
 * week, the last month or a single day. onCreate wires the views and builds an empty chart and
 * list around the shared dataList. It then requests the period data and the list of days that have
 * readings, and each reply comes back through onDataChanged or onError, keyed by its thread tag.
 * Every history or single-day reply refills dataList in place, notifies the adapter and rebuilds
 * the chart. A day can be chosen with the arrow buttons over historyDayRawList or with a
 * "changeData" broadcast, and both paths end in getDayData; tapping a chart point or a list row
 * opens ActBPReport for that reading.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.bloodpress.pillar;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.slimming.History_PopupWindow;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* 历史记录界面
*/
public class ActBPHistry extends BaseActivity implements View.OnClickListener,HeaderView.HeaderViewListener, DrawTriangularChart.CallBackInterface, RadioGroup.OnCheckedChangeListener, DomCallbackListener{
	private HeaderView mHeaderView;
	private ImageView iv_left;
	/** 数据列表 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private DrawCalendar calendar;
	
	private AppContext app;
	private History_PopupWindow menuWindow;
	private User user;
	/**显示模式，分别代表  折线模式(0)、列表模式(1) */
    private int mode;
    private boolean isCalendarShow = false;
	private RadioButton modeChart;
	private RadioButton modeList;
	private LinearLayout ll_values;
	private RelativeLayout layout;//绘制折线图的容器
	private TextView tv_date;//右上角，点击弹出calendar对话框
	private RadioGroup rg_chart_list;//图表或列表 选择器
	private RadioGroup rg_checkdata;//最近一周、最近一月、当天，选择器
	private RadioButton rb_last_week;//最近一周
	private RadioButton rb_last_mouth;//最近一个月
	private RadioButton rb_day;//当天
	private TextView normal_times;//正常次数
	private TextView abnormal_times;//异常次数
	private ListView lv_histry;//历史记录列表
	private HorizontalScrollView horizontalScrollView;
	private RelativeLayout container;
	private DrawTriangularChart chart1;
	private RelativeLayout rl_chart_show;//折线图和选择器的相对布局（包括：左右切换，日期格式）
	private ProgressDialog pd;
	private TextView tv_title;
	private ImageView iv_right;
	private SimpleDateFormat format;//日期格式化
	private String currentDay ="";//当前日期
	
	private HistoryListAdapter adapter;
	/**
	 * 可选的日期
	 */
	private ArrayList<String> historyDayList=new ArrayList<String>();
	/**
	 * mPosition indexes this list, and its entries are sent unchanged as the date parameter of
	 * getDayData.
	 */
	private ArrayList<String> historyDayRawList=new ArrayList<String>();
	
	/** 日历控件 */
	private PopBPHistoryCalendar mCalendarView;
	private Map<String, Object> dateMap;
	private BroadcastReceiver myReceiver;
	/** 当前期间  最近 周week、最近月month 或当天day */
    private String period = "week";
    /** 当前日期在可选日期中的位置，用于左右切换按钮 */
    private int mPosition = 0;
	
	/**
	 * Replaces the field only; the adapter and any chart already built keep the list they were
	 * given earlier.
	 */
	public void setData(List<Map<String, Object>> dataList2) {
		this.dataList=dataList2;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_act_histry);
		initView();
		init();
		initChart();
		initListView();
		getData(period);
		getDayList();

		initBradCast();//图表广播注册
	}
	private void initView(){
		mHeaderView = (HeaderView)findViewById(R.id.headview);
		tv_date = (TextView)findViewById(R.id.tv_date);
		ll_values = (LinearLayout)findViewById(R.id.ll_values);
		iv_left = (ImageView)findViewById(R.id.iv_left);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		rg_chart_list = (RadioGroup)findViewById(R.id.rg_chart_list);
		modeChart = (RadioButton)findViewById(R.id.rb1);
		modeList = (RadioButton)findViewById(R.id.rb2);
		rl_chart_show = (RelativeLayout)findViewById(R.id.rl_chart_show);
		rg_checkdata = (RadioGroup)findViewById(R.id.rg_checkdata);
		rb_last_week = (RadioButton)findViewById(R.id.rb_last_week);
		rb_last_mouth = (RadioButton)findViewById(R.id.rb_last_mouth);
		rb_day = (RadioButton)findViewById(R.id.rb_day);
		normal_times = (TextView)findViewById(R.id.normal_times);
		abnormal_times = (TextView)findViewById(R.id.abnormal_times);
		layout = (RelativeLayout)findViewById(R.id.layout);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		tv_date.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		rg_chart_list.setOnCheckedChangeListener(this);
		rg_checkdata.setOnCheckedChangeListener(this);
		modeChart.setOnClickListener(this);
		modeList.setOnClickListener(this);
	}
	private void init(){
		app = (AppContext)getApplication();
		user = app.getLoginInfo();
		mHeaderView.setTitleText("血压历史");
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setMoreButtonVisible();
		// The screen opens in week mode (period is "week"), so the arrows stay hidden and the date
		// label is not clickable. onCheckedChanged turns them on only for the day option.
		iv_left.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		tv_date.setClickable(false);
		pd = new ProgressDialog(this);
		pd.setMessage("加载中。。。");

	}
	/** 初始化折线图 */
	private void initChart() {
		// Runs once at startup and again after each data reply. Each call inflates a new scroll
		// view and a new chart bound to dataList, and clearing layout leaves only the latest chart
		// on screen.
		horizontalScrollView = (HorizontalScrollView) LayoutInflater.from(this).inflate(R.layout.bp_horizontal_scroll_view, null);
    	container=(RelativeLayout) horizontalScrollView.findViewById(R.id.container);
    	chart1 = new DrawTriangularChart(this);
    	chart1.setOnCallBackClick(this);
    	chart1.setDate(dataList);

    	container.removeAllViews();
    	container.addView(chart1);
    	layout.removeAllViews();
    	
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.topMargin = 0;
        // 25 dp converted by dip2px; for example, at density 2.0 this gives 0.5 + 50 = 50 px.
        layoutParams.leftMargin = dip2px(25);
        layoutParams.bottomMargin = 0;
        layout.addView(horizontalScrollView, layoutParams);
	}
	/** 初始化列表 */
	private void initListView(){
		lv_histry = (ListView) findViewById(R.id.lv_histry);
		adapter = new HistoryListAdapter(ActBPHistry.this,dataList );
	    lv_histry.setAdapter(adapter);
	    // Hidden until list mode is chosen, which matches the chart-first default.
	    lv_histry.setVisibility(View.GONE);
	}
	
	/** 历史数据*/
	private void getData(String during) {
		Log.i("mmm", "获取数据" + during);
		// period is "week", "month" or "day", as set in onCheckedChanged. The reply arrives in
		// onDataChanged under the tag bp_get_history.
		if (app.isNetworkConnected()) {
			BPRequestHelper br = new BPRequestHelper(this, "bp_get_history");
			br.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", user.getToken());
			params.put("profile_id", user.getProfile_id() + "");
			params.put("period", during);
			// "old_id" (a family member) is sent as love_id, as for the day list and single days.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("old_id"))) 
				params.put("love_id", getIntent().getStringExtra("old_id"));
			
			br.sendGETRequest(URLs.GET_BP_HISTORY, params);
			pd.show();
        } else {
        	Toast.makeText(ActBPHistry.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
        }
		
	}
	/** 获取数据有日期 */
	private void getDayList() {
    	if (app.isNetworkConnected()) {
			// The tag bp_get_all_time routes the reply to the branch of onDataChanged that fills
			// the two day lists.
			BPRequestHelper br = new BPRequestHelper(this, "bp_get_all_time");
			br.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", user.getToken());
			params.put("profile_id", user.getProfile_id() + "");
			if (!TextUtils.isEmpty(getIntent().getStringExtra("old_id")))
				params.put("love_id", getIntent().getStringExtra("old_id"));
			br.sendGETRequest(URLs.GET_BP_ALL_TIME, params);
			pd.show();
           }else {
        	   Toast.makeText(ActBPHistry.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
           }
	}
	/** 初始化广播 */
	private void initBradCast() {
		// Each "changeData" broadcast carries a day in its "data" extra, and that day is fetched
		// directly. The receiver stays registered until onDestroy.
		myReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				 String choiceDay = intent.getStringExtra("data");
				 Log.i("mmm", "choiceDay--->" + choiceDay);
				 getDayData(choiceDay);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("changeData");
		registerReceiver(myReceiver, filter);
	}
	
	
	/** 右上角"图表/列表"三角弹出效果 */
	@Override
	public void moreClickListener() {
		menuWindow = new History_PopupWindow(ActBPHistry.this, itemsOnClick, mode, 1);
		View view = findViewById(R.id.header_more);
        // showAsDropDown shifts the popup left by this amount, so its right edge ends 10 px inside
        // the anchor's right edge. For example, with a 300 px popup and a 60 px anchor the shift
        // is -250.
        int xoffInPixels = menuWindow.getWidth() - view.getWidth() + 10;
        menuWindow.showAsDropDown(view, -xoffInPixels, 0);
	}

	/** 返回按钮及系统返回 */
	@Override
	public void pressBackListener() {
		finish();
	}

	/** 右上角弹出"图表/列表按钮" 按钮功能 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.history_ll_list:
				// Checking the other radio button fires onCheckedChanged for rg_chart_list, which
				// updates mode and swaps the visibility of the chart and the list.
				if (mode == 0)
					modeList.setChecked(true);
				else
					modeChart.setChecked(true);
				break;
			case R.id.history_ll_share:
				ShareDialog sd = new ShareDialog(ActBPHistry.this, true, 2, 1);
				sd.setSecond_rowGone();
				sd.show();
				break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.tv_date:
			mCalendarView = new PopBPHistoryCalendar(ActBPHistry.this,historyDayList);
	  		 // This can only be reached in day mode, because tv_date becomes clickable only after
	  		 // rb_day is checked. The popup receives the display form of the days.
	  		 mCalendarView.showAsDropDown(rg_checkdata,0,0);
			
			break;
		case R.id.iv_left:
			// The bounds checks keep mPosition within historyDayRawList, so the arrows stop at the
			// first and last days that have data.
			if (mPosition > 0) {
				mPosition--;
				getDayData(historyDayRawList.get(mPosition));
			}
    		
			break;
		case R.id.iv_right:
			// The upper bound is size - 1, so when mPosition already points at the last day, the
			// right arrow does nothing.
			if (mPosition < historyDayRawList.size() - 1 ) {
				mPosition++;
				getDayData(historyDayRawList.get(mPosition));
			}
			break;
		default:
			break;
		}
	}
	private void getDayData(String date){
		if (app.isNetworkConnected()) {
			// Replies use the same branch of onDataChanged as bp_get_history, so a single day
			// refills the same list and chart.
			BPRequestHelper br = new BPRequestHelper(this, "bp_get_data_by_day");
			br.setUiDataListener(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", user.getToken());
			params.put("profile_id", user.getProfile_id() + "");
			params.put("date",date);	
			if (!TextUtils.isEmpty(getIntent().getStringExtra("old_id")))
				params.put("love_id", getIntent().getStringExtra("old_id"));
			br.sendGETRequest(URLs.GET_BP_DATA_BY_DAY, params);
			pd.show();
        } else {
        	Toast.makeText(ActBPHistry.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
        }
	}
	@Override
	public void callBackClick(float x, float y,int i,boolean b) {
		// The chart reports a tap position, an index and a flag. Storing them and invalidating the
		// chart redraws the marker.
		chart1.setDrawMrak(b, x, y,i);
		chart1.invalidate();
	}
	
	@Override
	public void callBackClick2(pillar z) {
		// Opens the report for the tapped chart item, passing its id and the same old_id extra
		// that this screen received.
		Intent intent = new Intent(ActBPHistry.this,ActBPReport.class);
		intent.putExtra("id", z.getId()+"");
		intent.putExtra("old_id", getIntent().getStringExtra("old_id"));
		startActivity(intent);
	}
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		//图表或列表 
		if (radioGroup == rg_chart_list) {
		  if (checkedId == modeChart.getId()){
			  mode = 0;
			  rl_chart_show.setVisibility(View.VISIBLE);
			  lv_histry.setVisibility(View.GONE);
		  }else if(checkedId == modeList.getId()){
			  mode = 1;
			  lv_histry.setVisibility(View.VISIBLE);
			  rl_chart_show.setVisibility(View.GONE);
		  }
		}
		//最近一周、最近一月、当天
		if(radioGroup == rg_checkdata){
		  if(checkedId == rb_last_week.getId()){
			  iv_left.setVisibility(View.GONE);
				iv_right.setVisibility(View.GONE);
			  tv_date.setClickable(false);
			  tv_title.setText("近一周趋势");
			  period = "week";
		  }
		  else if(checkedId == rb_last_mouth.getId()){
			  iv_left.setVisibility(View.GONE);
				iv_right.setVisibility(View.GONE);
			  tv_date.setClickable(false);
			  tv_title.setText("近一月趋势");
			  period = "month";
		  }
		  else if(checkedId == rb_day.getId()){
			  iv_left.setVisibility(View.VISIBLE);
				iv_right.setVisibility(View.VISIBLE);
			  tv_date.setClickable(true);
			  tv_title.setText("当天趋势");
			  period = "day";
		  }
		  // Every change of the period selector, including choosing the day option, reloads data
		  // for the new period.
		  getData(period);
		}
	}

	public int dip2px(float dpValue)
	{
		float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
		return (int)(0.5F + scale * dpValue);
   }
	@Override
	public void onDataChanged(String thread_tag, Object json) {
		// Any reply dismisses the shared dialog, even while another request is still pending.
		pd.dismiss();
		
		if (thread_tag.equals("bp_get_history") || thread_tag.equals("bp_get_data_by_day")) {
			// The reply is read as a JSONObject with a "data" object. sum is optional, and any
			// count missing from it shows as 0 through optInt.
			JSONObject data = ((JSONObject)json).optJSONObject("data");
			JSONObject sum = data.optJSONObject("sum");
			if (sum != null) {
				abnormal_times.setText(sum.optInt("abnormal_times") + "次");
				normal_times.setText(sum.optInt("normal_times") + "次");
				tv_date.setText(sum.optString("date_duration"));
			}
			JSONArray pressdata = data.optJSONArray("pressdata");
			// The list is cleared before refilling, so a reply with no pressdata leaves the chart
			// and list empty instead of showing the previous period.
			if (dataList.size() > 0) {dataList.clear();}
			if (pressdata != null) {
				for (int i = 0; i < pressdata.length(); i++) {
					JSONObject onePressData = pressdata.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("bp_sbp", onePressData.optInt("high_press"));
					map.put("bp_dbp", onePressData.optInt("low_press"));
					map.put("bp_pulse", onePressData.optInt("heart_rate"));
					map.put("bp_time", onePressData.optString("measure_time"));
					map.put("id", onePressData.optInt("id"));
					map.put("level", onePressData.optInt("bloodpress_level"));
					dataList.add(map);
				}
			}
			
			// The adapter already holds dataList, so a notify is enough for the list. The chart is
			// rebuilt because initChart hands the list to a new chart.
			adapter.notifyDataSetChanged();
			initChart();
		}
		//获取有数据的日期
		if (thread_tag.equals("bp_get_all_time")) {
			JSONArray data = ((JSONObject)json).optJSONArray("data");
			for (int i=0;i<data.length();i++){
				JSONObject obt = data.optJSONObject(i);
				// historyDayList holds the days without leading zeros for the calendar popup,
				// while historyDayRawList keeps the server strings for requests and arrow
				// navigation. The two lists stay index-aligned.
				historyDayList.add(getNewDay(obt.optString("day")));
				Log.i("mmm", "day===>" + getNewDay(obt.optString("day")));
				historyDayRawList.add(obt.optString("day"));
			}
			// Navigation starts at the last day received. For example, with 5 days mPosition
			// becomes 4, and the left arrow then requests index 3.
			if (historyDayRawList.size()> 0) {mPosition = historyDayRawList.size()-1;}
		}
		
	}
	//格式化时间：2015-3-1
	private String getNewDay(String day) {
		// Strips leading zeros by parsing the month and day: parts "YYYY", "03" and "07" become
		// "YYYY-3-7". A string with fewer than three parts, or with a non-numeric month or day,
		// throws instead.
		String[] nums = day.split("-");
		return nums[0] + "-" + Integer.parseInt(nums[1]) + "-" + Integer.parseInt(nums[2]);
	}
	@Override
	public void onError(String errorCode, String errorMessage) {
		// Only the dialog is dismissed. The lists, counters and chart keep their previous
		// contents.
		pd.dismiss();
	}
	/**
	 * 报表adpter
	 */
	public class HistoryListAdapter extends BaseAdapter{
		 /**
		  * This is the activity's dataList, so refills made there show here after
		  * notifyDataSetChanged.
		  */
		 private List<Map<String, Object>> listItems;
		 private Context context;
		 
		public HistoryListAdapter(Context mContext,List<Map<String, Object>> data) {
				context = mContext;
				listItems = data;
			}
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The values are unboxed from the map. Rows built in onDataChanged always hold these
			// keys, because optInt and optString always put a value.
			final Map<String, Object> map = listItems.get(position);
			String time = (String) map.get("bp_time");
			int hight = (Integer) map.get("bp_sbp");
			int low = (Integer) map.get("bp_dbp");
			int rate = (Integer) map.get("bp_pulse");
				// Recycled rows reuse the holder stored as the view's tag, so the child views are
				// looked up only once per inflated row.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item_ms, null);
					holder.ll_list_item = (LinearLayout) convertView.findViewById(R.id.ll_list_item);
					holder.tv_lHight = (TextView) convertView.findViewById(R.id.tv_text1);
					holder.tv_lLow = (TextView) convertView.findViewById(R.id.tv_text3);
					holder.tv_lRate = (TextView) convertView.findViewById(R.id.tv_text2);
					holder.tv_lTime = (TextView) convertView.findViewById(R.id.tv_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			holder.tv_lHight.setText(hight + "");
			holder.tv_lLow.setText(low + "");
			holder.tv_lRate.setText(rate + "");
			holder.tv_lTime.setText(time);
			
			// Values outside a range are drawn in the highlight color, and values inside it in the
			// neutral color. Systolic must be 90–139, so 140 is highlighted and 139 is not;
			// diastolic must be 60–89 and pulse 60–100.
			if(hight<90||hight>139)
			{
				holder.tv_lHight.setTextColor(0xffff5a00);
			}
			else {
				holder.tv_lHight.setTextColor(0xff888888);
			}	
			if(low<60||low>89)
			{
				holder.tv_lLow.setTextColor(0xffff5a00);
			}else {
				holder.tv_lLow.setTextColor(0xff888888);
			}
			if(rate<60||rate>100)
			{
				holder.tv_lRate.setTextColor(0xffff5a00);
			}else {
				holder.tv_lRate.setTextColor(0xff888888);
			}
			// A new listener is set on each bind and captures this row's map, so a recycled view
			// opens the report for the row it now shows. getIntent here is the enclosing
			// activity's intent.
			holder.ll_list_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ActBPReport.class);
					intent.putExtra("id",map.get("id").toString());
					intent.putExtra("old_id", getIntent().getStringExtra("old_id"));
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		public class ViewHolder {
			LinearLayout	ll_list_item;
			TextView tv_lTime; 
			TextView tv_lHight; 
			TextView tv_lLow; 
			TextView tv_lRate;
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initBradCast.
		unregisterReceiver(myReceiver);
	}
}
