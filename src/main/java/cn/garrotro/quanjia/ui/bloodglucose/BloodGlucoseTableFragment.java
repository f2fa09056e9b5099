/*
 * Shows blood-glucose records as a list grouped by date inside BloodGlucoseHistoryActivity. During
 * view creation the fragment registers itself with that activity as the table-refresh listener.
 * Two events call setSelect: that refresh callback, and the page becoming visible with a changed
 * day range. setSelect pulls the grouped map and the raw JSON array from the activity, sorts the
 * map's date keys and passes them to the list adapter. Tapping a row packs the current map, the
 * JSON text, the row's id and date and the day range into a Bundle and opens the report activity.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.bloodglucose.BloodBlucoseRecordListAdapter;
import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;
import cn.garrotro.quanjia.bean.bloodglucose.SerializableMap;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class BloodGlucoseTableFragment extends Fragment implements BloodGlucoseHistoryActivity.RefreshTableDataListener {

	private View view;
	private LayoutInflater inflater;
	private ListView listView;
	private ProgressDialog loading;
	private AppContext app;
	private ListView listview;
	private BloodBlucoseRecordListAdapter mListAdapter;
	private HashMap<String, ArrayList<HealthRecord>> dataMap = new HashMap<String, ArrayList<HealthRecord>>();
	private ArrayList<String> timeList = new ArrayList<String>();
	private JSONArray dataJSONArray ;
	//记录当前的时间类型
	private int currentDays = 7;

	// 列表条目点击，跳转到报告页
	private onItemClick itemClick = new onItemClick() {
		@Override
		public void onItemClickBack(String id,String date) {
			// The JSON array is filled only after setSelect has run with an attached activity, so
			// a tap before any data load shows a toast instead of opening the report.
			if(dataJSONArray ==null){
				MyToast.showToast("数据不存在");
			}else{

				Intent intent = new Intent(getActivity(),BloodGlucoseReportActivity.class);
				Bundle bundle = new Bundle();
				SerializableMap tmpmap = new SerializableMap();
				tmpmap.setMap(dataMap);
				bundle.putSerializable("orderDataMap", tmpmap);
				bundle.putString("data_json", (dataJSONArray).toString());
				bundle.putString("id", id);
				bundle.putString("date",date);
				// Passes the day range that the current dataMap was loaded for.
				bundle.putInt("timeIndex", currentDays);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.blood_blucose_history_listtable, null);
		init();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The activity can change its selected range while this page is off-screen. On becoming
		// visible the fragment reloads only when the range differs, e.g. a stored 7 and an
		// activity value of 30 call setSelect(30).
		if (isVisibleToUser ){
			// setUserVisibleHint can arrive before the fragment is attached, when getActivity() is
			// still null.
			if(getActivity() !=null){
				int index =((BloodGlucoseHistoryActivity)getActivity()).getSelectedDays();
				if(index != currentDays){
					currentDays = index;
					setSelect(currentDays);
				}
			}
		}
	}

	/**
	 * 初始化
	 * @return void
	 */
	private void init() {
		//获取弹窗对象
		loading = GeneralUtils.getLoadingDialog(getActivity());
		app = (AppContext) getActivity().getApplicationContext();
		((BloodGlucoseHistoryActivity)getActivity()).setRefreshTableDataListener(this);
		mListAdapter = new BloodBlucoseRecordListAdapter(getActivity(),itemClick);
		//listview_record
		listview = (ListView) view.findViewById(R.id.listview_record);
		listview.setAdapter(mListAdapter);
	}

	@Override
	public void refreshTableData(int timeQuantum) {
		currentDays = timeQuantum;
		Log.i("test","refreshTableData==2="+timeQuantum);
		setSelect(currentDays);

	}

	/**
	 * 设置数据
	 * @return void
	 */
	public void setSelect(int timeQuantum) {
		if(getActivity() != null){
			// A null map from the activity leaves the adapter showing its previous contents.
			dataMap = ((BloodGlucoseHistoryActivity)getActivity()).getDataMap(timeQuantum);
			dataJSONArray = ((BloodGlucoseHistoryActivity)getActivity()).getDataJsonArray();

			if (dataMap !=null ){

				ArrayList<String> timeList =new ArrayList<>();
				Iterator<String> iter = dataMap.keySet().iterator();
				while (iter.hasNext()) {
					timeList.add(iter.next());
				}
				try {
					// The sorted date keys and the whole map go to the adapter together, so the
					// adapter looks up each date's records in the map. If a key fails to parse,
					// the ParseException is only printed and the list is not updated.
					ArrayList<String> descList = TimeUtil.sortList(timeList, false);
					mListAdapter.update(descList,dataMap);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public interface onItemClick {
		public void onItemClickBack(String id,String date);
	}
}
