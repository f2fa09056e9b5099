/*
 * Shows a family member's position on a Baidu map, either as the latest single point or as the
 * chosen day's track split into groups of ten points. onCreate starts the map engine, builds the
 * views, then reads the device and profile ids from the intent and fetches data. Fetching is a
 * chain: the current-location response starts the track request, and both responses come back
 * through onDataChanged. They are parsed into mJsonObject and mJsonArray, which resetView and
 * setMapPoint read to rebuild the overlay. Picking a day in the calendar changes selectDate and
 * isToDayData and runs the chain again.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.TimeListSpinerAdapter;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.CalendarView;
import cn.garrotro.quanjia.widget.HeaderView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲情关爱百度地图界面
 *
 */
public class FamilyLocationInfoActivity extends Activity implements View.OnClickListener, HeaderView.HeaderViewListener, TimeListSpinerAdapter.IOnItemSelectListener, HeaderView.HeaderBackListenerListener,DomCallbackListener {

	private MapView mMapView = null;
	BMapManager mBMapManager = null;// 百度的一个管理类，用来控制地图的操作
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;// 弹出窗口层
	private TextView popupText = null;// 泡泡视图
	private View viewCache = null;//点的view
	private View viewPointSingle = null;//单个标注点view
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();
	private Button button = null;
	/**
	 * 1 while the current-location tab is selected and 0 while the track tab is, set by
	 * setViewSelectColor; onTap uses it to raise the popup higher over the single-point marker.
	 */
	private int currentIndex = 1;
	/**
	 * Coordinates are in microdegrees (degrees × 1e6). This default is used until setMapPoint
	 * places a point, and it is kept when a redraw places none.
	 */
	private GeoPoint centerPoint = new GeoPoint(39933859, 116400191);

	private Button currnet_btn, today_btn;
	private LinearLayout currnet_location, today_track;
	private ImageButton btn_left, btn_right;
	private ImageView timelist,family_headimage;
	private CalendarView calendar;
	private RelativeLayout calendar_layout;
	private boolean isCalendarShow = false;
	private boolean isToDayData = true;
	private TextView track_title;//运动轨迹时间

	private TextView tt_title;
	private HeaderView mHeaderView;
	private BitmapManager bmpManager;
	private SimpleDateFormat format;
	private String device_no;
	private String currentId;
	private String headImage;
	private String selectDate,currentDay;
	private ProgressDialog loading;
	/**
	 * Output of cutJsonData: each element holds an "arrayItem" array of up to ten points and a
	 * "time_interval" label. It stays null until the first track response arrives.
	 */
	private JSONArray mJsonArray;//时间轨迹原始数据
	/**
	 * Static, so the value is shared by every instance of this activity; resetView puts it back to
	 * 0 on each redraw.
	 */
	private static int selectTimeIndex = 0;//轨迹时间段索引
	private PullDownPopupWindowTimeList pullDownPopupWindow;
	/**
	 * The "data" object of the current-location response, read for latitude, longitude, position
	 * and date_time.
	 */
	private JSONObject mJsonObject;
	private AppContext app;
	private RequestHelper careOldRequestHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is set up before setContentView because the layout inflates the MapView, and
		// the Baidu SDK needs its manager to exist first.
		initEngineManager(this);
		setContentView(R.layout.family_locationoverlay);
		initView();
		initData();
	}

	public void initView() {
		loading = GeneralUtils.getLoadingDialog(this);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.old_default_headimage));
		app = (AppContext) getApplicationContext();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the map closes the calendar if it is open.
				if(isCalendarShow){
					setCalendarState();
				}

			}
		});


		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("今日位置");
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setMoreButtonVisible();
		mHeaderView.setMoreButtonBackground(this, R.drawable.location_date_icon);
		mHeaderView.setBackTodayListener(this);

		currnet_btn = (Button) findViewById(R.id.currnet_btn);
		today_btn = (Button) findViewById(R.id.today_btn);
		track_title = (TextView) findViewById(R.id.track_title);
		currnet_location = (LinearLayout) findViewById(R.id.currnet_location);
		today_track = (LinearLayout) findViewById(R.id.today_track);

		currnet_location.setOnClickListener(this);
		today_track.setOnClickListener(this);

		// The current-location tab starts selected, so it starts disabled; setViewSelectColor
		// later keeps the selected tab disabled.
		currnet_location.setEnabled(false);

		timelist = (ImageView) findViewById(R.id.timelist);
		timelist.setOnClickListener(this);

		pullDownPopupWindow = new PullDownPopupWindowTimeList(this);
		pullDownPopupWindow.setItemListener(this);

		tt_title = (TextView) findViewById(R.id.tt_title);
		tt_title.setText(AjaxXml.Get_Date("now",
				"YY04-MM-DD"));

		calendar_layout = (RelativeLayout) findViewById(R.id.calendar_layout);
		btn_left = (ImageButton) findViewById(R.id.left);
		btn_right = (ImageButton) findViewById(R.id.right);

		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false); // 单列模式

		calendar.setAllCanSelect(true);
		calendar.setIsTodayCanSelect(true);
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
			}

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, boolean isClickToday) {
				if (calendar.isSelectMore()) {
					String date1 = format.format(selectedStartDate);
					String date2 = format.format(selectedEndDate);
					Toast.makeText(getApplicationContext(), date1 + "到" + date2,
							Toast.LENGTH_SHORT).show();
				} else {
					// In single-select mode downDate is the tapped day as yyyy-MM-dd. It must be
					// stored before getData, because the track request sends selectDate as "day".
					selectDate = format.format(downDate);
					tt_title.setText(selectDate);
					setCalendarState();
					getData();
					isToDayData = isClickToday;
					if (isClickToday) {
						mHeaderView.setBackTodayTextGone();
						mHeaderView.setTitleText("今日位置");
					}else {
						mHeaderView.setBackTodayTextVisiable();
						mHeaderView.setTitleText(selectDate);
					}

				}
			}
		});

		// Only the first two "-"-separated parts (year and month) are used for the title and to
		// position the calendar.
		String[] ya = calendar.getYearAndmonth().split("-");
		tt_title.setText(ya[0] + "-" + ya[1]);
		calendar.setYearAndMonth(ya[0], ya[1]);
	}

	/**
	 * Expects the extras device_no, currentId, headImage and date. The date becomes both
	 * selectDate and currentDay, and setBoundDay later splits currentDay on "-".
	 */
	public void initData() {
		isToDayData = true;
		Intent intent = getIntent();
		device_no = intent.getStringExtra("device_no");
		currentId = intent.getStringExtra("currentId");
		headImage = intent.getStringExtra("headImage");
		selectDate = currentDay = intent.getStringExtra("date");
		// Runs before any data exists so that mOverlay and the popup are created. With both JSON
		// fields still null, the track branch shows the "no track" toast.
		resetView(isToDayData);

		getData();
	}

	/**
	 * Only the current-location request starts here; the track request follows from onDataChanged.
	 * The loading dialog is dismissed by the track response or by onError.
	 */
	public void getData(){
		if(app.isNetworkConnected()){
			loading.show();
			getCurrentLocation("get_current_location_info");
		}else{
			Toast.makeText(this,"网络连接错误",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the overlay and popup on every call, then draws track group 0. For today it redraws
	 * with the current point, since setMapPoint clears first, so today ends up showing the current
	 * location and a past day shows the first track group.
	 */
	public void resetView(boolean isToDay) {
		initOverlay();
		setMapPoint(0);
		Log.i("test","isToDay===="+isToDay);
		if (isToDay) {
			setMapPoint(-1);
			setViewSelectColor(1);
			today_btn.setText("今日轨迹");
		} else {
			setViewSelectColor(2);
			today_btn.setText("当日轨迹");
		}
		// The list's highlight and the track index both go back to group 0.
		selectTimeIndex = 0;
		pullDownPopupWindow.refreshData(mJsonArray,0);
	}


	/**
	 * The toast appears only when the init call in the condition returns false.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context.getApplicationContext());
			mBMapManager.init(new MyGeneralListener());
		}
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(context, "BMapManager  初始化错误!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The default marker is marker_with_bottom_view with empty time text. viewPointSingle is
	 * inflated again on each call and reused by layoutToDrawable(-1) for the single-point marker
	 * with the head image.
	 */
	public void initOverlay() {
		// --- 定位图片
		Drawable d = layoutToDrawable(R.layout.marker_with_bottom_view,"");
		mOverlay = new MyOverlay(d, mMapView);
		// ---初始化泡泡view
		viewCache = getLayoutInflater().inflate(R.layout.mapview_pop_view,
				null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);

		//---初始化单个定位点view
		viewPointSingle = getLayoutInflater().inflate(R.layout.marker_with_bottom_view_single, null);
		family_headimage = (ImageView) viewPointSingle.findViewById(R.id.family_headimage);
		if (!TextUtils.isEmpty(headImage)) {
			bmpManager.loadRoundBitmap(headImage, family_headimage);
		}

		// ---创建按钮及弹出窗口层
		button = new Button(this);
		button.setBackgroundResource(R.drawable.popup);
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};
		pop = new PopupOverlay(mMapView, popListener);

	}

	/**
	 * 在地图上显示位置点
	 *
	 * @param pointListPosition
	 *            -1 为当前位置，否则为轨迹时间段索引
	 */
	public void setMapPoint(int pointListPosition) {

		// clearOverlay also hides the popup and removes every overlay from the map, which is why
		// mOverlay is added back near the end.
		clearOverlay();
		mOverlay.removeAll();

		if(pointListPosition == -1 && mJsonObject!=null){
			// --- 设置经纬度，以及泡泡显示内容
			GeoPoint p = new GeoPoint((int) (mJsonObject.optDouble("latitude") * 1e6), (int) (mJsonObject.optDouble("longitude") * 1e6));
			OverlayItem overlayItem = new OverlayItem(p, mJsonObject.optString("position"), TimeUtil.getTimeStr(mJsonObject.optLong("date_time")));
			overlayItem.setMarker(layoutToDrawable(-1,TimeUtil.getTimeStr(mJsonObject.optLong("date_time"))));
			mOverlay.addItem(overlayItem);
			centerPoint = p;
		}else if(pointListPosition >=0&&mJsonArray!=null && mJsonArray.length()>0&& mJsonArray.length()>pointListPosition){
			JSONObject jsonObj = mJsonArray.optJSONObject(pointListPosition);
			JSONArray positionArray = jsonObj.optJSONArray("arrayItem");

			if(positionArray!=null && positionArray.length()>0){
				for (int i = 0; i < positionArray.length(); i++) {
					try {
						JSONObject obj = (JSONObject) positionArray.get(i);
						GeoPoint p = new GeoPoint((int) (obj.optDouble("latitude") * 1e6), (int) (obj.optDouble("longitude") * 1e6));
						OverlayItem item = new OverlayItem(p, obj.getString("position"), TimeUtil.getTimeStr(obj.optLong("date_time")));
						item.setMarker(layoutToDrawable(R.layout.marker_with_bottom_view,TimeUtil.getTimeStr(obj.optLong("date_time"))));
						mOverlay.addItem(item);
						// The map centres on the first point of the group.
						if (i == 0) {
							centerPoint = p;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The track title only changes when the group has points.
				track_title.setText(jsonObj.optString("time_interval"));
			}

		}else{
			track_title.setText("");
			Toast.makeText(this,"无运动轨迹",Toast.LENGTH_SHORT).show();
		}

		// Runs even when nothing was placed, leaving the map on the previous centerPoint.
		setMapCenter();

		// mItems mirrors the overlay's current items.
		mItems.clear();
		mItems.addAll(mOverlay.getAllItem());
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}

	/**
	 * 设置地图中心点
	 */
	public void setMapCenter() {
		mMapController.setCenter(centerPoint);
	}


	/**
	 * 清除全部的点
	 */
	public void clearOverlay() {
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.removeView(button);
		mMapView.getOverlays().remove(mOverlay);
		mMapView.getOverlays().clear();
		mMapView.refresh();
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * With -1 the shared viewPointSingle is reused, so each call overwrites its time text before
	 * snapshotting. Any other id inflates a fresh view for each marker.
	 */
	public Drawable layoutToDrawable(int layout_id,String text){

		Drawable drawable;

		if (layout_id == -1) {
			TextView textView = (TextView) viewPointSingle.findViewById(R.id.time);
			textView.setText(text);
			int size = textView.getText().length();
			Bitmap snapshot = convertViewToBitmap(viewPointSingle,size);
			drawable = new BitmapDrawable(snapshot);
		}else {
			View viewHelp = getLayoutInflater().inflate(layout_id, null);
			TextView textView = (TextView) viewHelp.findViewById(R.id.time);
			textView.setText(text);
			int size = textView.getText().length();
			Bitmap snapshot = convertViewToBitmap(viewHelp,size);
			drawable = new BitmapDrawable(snapshot);
		}

		return drawable;

	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size; it is laid out at the origin
	 * and its drawing cache is returned as the marker bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view,int size){
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}


	/**
	 * 显示/隐藏 calendar_layout
	 */
	public void setCalendarState() {
		// Opening the calendar calls setBoundDay(1) to refresh the arrow states and put the
		// selected date back in the title.
		if (!isCalendarShow) {
			calendar_layout.setVisibility(View.VISIBLE);
			isCalendarShow = true;
			setBoundDay(1);
		} else {
			calendar_layout.setVisibility(View.GONE);
			isCalendarShow = false;
		}
	}
	@Override
	public void moreClickListener() {
		setCalendarState();
	}

	@Override
	public void pressBackListener() {
		FamilyLocationInfoActivity.this.finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// clickLeftMonth returns a "year-month" string; the title and the calendar follow it, and
		// setBoundDay(2) updates the arrows.
		case R.id.left:// calendar 向前翻一个月
			String[] ya = calendar.clickLeftMonth().split("-");
			tt_title.setText(ya[0] + "-" + ya[1]);
			calendar.setYearAndMonth(ya[0], ya[1]);
			setBoundDay(2);
			break;
		case R.id.right:// calendar 向后翻一个月
			String[] ya_ = calendar.clickRightMonth().split("-");
			tt_title.setText(ya_[0] + "-" + ya_[1]);
			calendar.setYearAndMonth(ya_[0], ya_[1]);
			setBoundDay(2);
			break;

		case R.id.bmapView:
			if (pop != null) {
				pop.hidePop();
			}
			break;
		case R.id.currnet_location://当前位置

			// Only acts while today is shown; for a past day this tab does nothing.
			if(isToDayData){
				if(isCalendarShow){
					setCalendarState();
				}
				setViewSelectColor(1);

				setMapPoint(-1);
			}
			break;
		// Redraws the track group last chosen from the list.
		case R.id.today_track://当日轨迹
			if(isCalendarShow){
				setCalendarState();
			}
			setViewSelectColor(2);
			setMapPoint(selectTimeIndex);
			break;

		case R.id.timelist:
			if(isCalendarShow){
				setCalendarState();
			}
			// The list opens only when at least one group exists.
			if(mJsonArray!=null&&mJsonArray.length()!=0){
				showSpinWindow(timelist);
			}else{
				Toast.makeText(this,"当天无数据",Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}

	}

	public int getWindowHeight(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels; // 高度（PX）
		return height;
	}

	/**
	 * type 1:calendar重新选择新的日期 2:日期向前一个月或向后一个月
	 *
	 * @param type
	 */
	public void setBoundDay(int type) {

		// Both arrows are first reset to enabled; the right one is then disabled when the calendar
		// shows currentDay's year and month, so paging cannot go past that month.
		btn_left.setBackgroundResource(R.drawable.zuo_lishi);
		btn_left.setClickable(true);
		btn_right.setBackgroundResource(R.drawable.you1_lishi);
		btn_right.setClickable(true);

		String yearAndmonth = calendar.getYearAndmonth();
		String[] ya = yearAndmonth.split("-");
		String m = ya[1];
		if (m.length() == 1)
			m = "0" + m;
		if(currentDay!=null){
			String[] currentya = currentDay.split("-");

			// A currentDay without "-" returns here, leaving both arrows enabled and the title
			// unchanged; a null currentDay also leaves the title unchanged.
			if (currentya.length < 2) {
				return;
			}

			if (Integer.parseInt(ya[0]) == Integer.parseInt(currentya[0])
					&& (Integer.parseInt(ya[1]) == Integer.parseInt(currentya[1]))) {
				btn_right.setClickable(false);
				btn_right.setBackgroundResource(R.drawable.you_lishi);
			}

			// Type 1 (calendar opened) shows the selected date; type 2 (month paged) shows the
			// year-month.
			switch (type) {
				case 1:
					tt_title.setText(selectDate);
					break;
				case 2:
					tt_title.setText(yearAndmonth);
					break;
			}
		}
	}

	/**
	 * Type 1 selects the current-location tab and type 2 the track tab. The selected tab is
	 * disabled so clicking it again does nothing, and currentIndex is set for the popup offset.
	 */
	public void setViewSelectColor(int type){
		switch(type){
			case 1:
				currnet_btn.setTextColor(getResources().getColor(R.color.frame_button_text_select));
				today_btn.setTextColor(getResources().getColor(R.color.frame_button_text_nor));
				currnet_location.setEnabled(false);
				today_track.setEnabled(true);
				currentIndex = 1;
				break;
			case 2:
				currnet_btn.setTextColor(getResources().getColor(R.color.frame_button_text_nor));
				today_btn.setTextColor(getResources().getColor(R.color.frame_button_text_select));
				today_track.setEnabled(false);
				currnet_location.setEnabled(true);
				currentIndex = 0;
				break;

		}
	}

	// 显示下拉列表
	private void showSpinWindow(View view) {
		// The list is six times the anchor icon's width, and its height is capped when there are
		// more than seven groups. The current group is highlighted after the list is shown.
		pullDownPopupWindow.setWidth(view.getWidth() * 6);
		if(mJsonArray!=null && mJsonArray.length()>7){
			pullDownPopupWindow.setMaxHeight(true);
		}else{
			pullDownPopupWindow.setMaxHeight(false);
		}
		pullDownPopupWindow.showAsDropDown(view);
		pullDownPopupWindow.setItemSelect(selectTimeIndex);
	}

	// 显示下拉列表的点击事件
	@Override
	public void onItemClick(int pos) {
		// Choosing a group draws it and switches the tabs to the track state.
		selectTimeIndex = pos;
		setMapPoint(selectTimeIndex);
		setViewSelectColor(2);
	}

	/**
	 * onTap with an index shows the tapped item's title (its position text) in the popup. The
	 * vertical offset is height/19 + currentIndex × height/13 in integer pixels; for a 1920 px
	 * screen that is 101 + 147 = 248 on the current-location tab and 101 on the track tab.
	 */
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);

			mMapView = mapView;
		}

		@Override
		public boolean onTap(int index) {
			// 在这可更新触点相关的字符串以及PopView中的字符串
			OverlayItem item = getItem(index);


				popupText.setText(this.getItem(index).getTitle());
				pop.showPopup(viewCache, item.getPoint(), getWindowHeight()/19+ currentIndex * getWindowHeight()/13);

			return true;
		}

		/**
		 * Tapping empty map hides the popup and returns false, so the tap is not consumed here.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(button);

			}
			return false;
		}

	}

	/**
	 * 获取时间轨迹数据
	 */
	private void getLocationInfo(String action){
		// Sends token, profile_id, elder_profile_id, day (selectDate) and device_no as a GET
		// request; the response reaches onDataChanged with the action as its tag.
		careOldRequestHelper = new CareOldRequestHelper(this, action);
		careOldRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>(){
			{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id());
				put("elder_profile_id", currentId);
				put("day",selectDate);
				put("device_no",device_no);

			}
		};
		careOldRequestHelper.sendGETRequest(URLs.GETLOCATION_URL, params);
	}
	
	/**
	 * 获取当前位置数据
	 */
	private void getCurrentLocation(String action){
		// Same parameters as the track request but without "day", so the result does not depend on
		// the chosen date.
		careOldRequestHelper = new CareOldRequestHelper(this, action);
		careOldRequestHelper.setUiDataListener(this);
		HashMap<String, Object> params = new HashMap<String, Object>(){
			{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id());
				put("elder_profile_id", currentId);
				put("device_no",device_no);
			}
		};
		careOldRequestHelper.sendGETRequest(URLs.GETCUTTENTLOCATION_URL, params);
	}
	/**
	 * 解析时间轨迹数据
	 * @param data
	 */
	public void parseLocationListData(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				int status = json.optInt("status");
				// Only status 200 is used; otherwise the server's "msg" is shown, or the
				// unknown-error string when it is missing.
				if(status==200){
					JSONArray array = json.optJSONArray("data");
					// cutJsonData never returns null, so after this mJsonArray is at worst empty,
					// and the view is still rebuilt.
					mJsonArray = cutJsonData(array);
					if(mJsonArray==null || mJsonArray.length()==0){
						Toast.makeText(this,"当天无数据",Toast.LENGTH_SHORT).show();
					}
					resetView(isToDayData);
				}else{
					Util.toastS(this, json.optString("msg", getString(R.string.unknow_error)));
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}else
			Util.toastS(this, R.string.load_failed);

	}

	/**
	 * 解析当前位置数据
	 * @param data
	 */
	public void parseCurrentLocationData(String data) {
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				int status = json.optInt("status");
				// On status 200 the current point is stored and the view redrawn; the track
				// response that follows redraws it again.
				if(status==200){
					mJsonObject = json.optJSONObject("data");
					resetView(isToDayData);
				}else{
					Util.toastS(this, json.optString("msg", getString(R.string.unknow_error)));
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}else
			Util.toastS(this, R.string.load_failed);

	}

	/**
	 * 切割时间轴数据，每10个点为一组，原始数据中日期格式为时间戳
	 * @param array
	 * @return
	 */
	public JSONArray cutJsonData(JSONArray array){
		// Splits the points into groups of ten in server order, e.g. 23 points give groups of 10,
		// 10 and 3. A null or empty input gives an empty array.
		JSONArray cutArray = new JSONArray();
		if(array!=null&&array.length()!=0){
			int count = 0;
			JSONArray arrayItem = new JSONArray();
			JSONObject objItem = new JSONObject();
			for (int i = 0; i < array.length(); i++) {
				if(count==0){
					arrayItem = new JSONArray();

				}
				JSONObject obj = array.optJSONObject(i);
				arrayItem.put(obj);
				try {
					objItem.put("arrayItem",arrayItem);
					count++;
					// A group closes at ten points or at the final point, so the last group can be
					// shorter.
					if(count == 10||i==array.length()-1){
						if (arrayItem.length() != 0) {
							// The label's first time comes from the group's last point and its
							// second from the first point; a one-point group gets a single time
							// plus "1个位置点".
							long start = arrayItem.optJSONObject(
									arrayItem.length() - 1).optLong("date_time");
							String startTime = TimeUtil.getTimeStr(start);
							long end = arrayItem.optJSONObject(0).optLong(
									"date_time");
							String endTime = TimeUtil.getTimeStr(end);
							if (count == 1) {
								objItem.put("time_interval", startTime + "  "
										+ count + "个位置点");
							} else{
								objItem.put("time_interval", startTime + "到"
										+ endTime + "  " + count+ "个位置点");
							}
						}
						count = 0;
						cutArray.put(objItem);
						arrayItem = new JSONArray();
						objItem = new JSONObject();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.i("test","cutArray===="+cutArray.toString());
		}
		return cutArray;
	}


	/**
	 * Returns to currentDay and fetches again; isToDayData is set before the fetch so the
	 * responses redraw the today view.
	 */
	@Override
	public void backToday() {
		isToDayData = true;
		mHeaderView.setBackTodayTextGone();
		tt_title.setText(currentDay);
		mHeaderView.setTitleText("今日位置");
		selectDate = currentDay;
		getData();
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// The track request starts before the current location is parsed, and the loading dialog
		// stays up until the track response arrives.
		if(thread_tag.equals("get_current_location_info")){
			getLocationInfo("get_location_info");
			parseCurrentLocationData(data+"");
		}else if(thread_tag.equals("get_location_info")){
			if(loading!=null){
				loading.dismiss();
			}
			parseLocationListData(data+"");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// If the current-location request fails, the track request is never sent.
		if(loading!=null){
			loading.dismiss();
		}
		Util.toastS(FamilyLocationInfoActivity.this, errorMessage);
	}
}
