/*
 * Shows a child's temperature history as an expandable list grouped by date. onCreate sets up
 * empty group and item lists, binds the adapter to them, and sends one GET request tagged
 * "get_child_temperature" with the token, profile id and the "child_id" intent extra. When the
 * request helper calls back onDataChanged with a map from date key to readings, the keys are
 * sorted in descending string order into groupList. itemList is then filled in that same order, so
 * index i of both lists describes the same date. The inner adapter reads those two shared lists
 * directly on every call.
 */
package cn.garrotro.quanjia.ui.child;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.TemperatureBean;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.child.GetHistoryTemperatureRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TemperatureHistoryActivity extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener{
	private AppContext app;
	private HeaderView header;
	private RequestHelper getHistoryTemperatureRequestHelper;
	private User user;
	private String child_id;
	private ExpandableListView lv;
	private MyExpandableListAdapter adapter;
	private List<String> groupList;
	private List<List<TemperatureBean>> itemList;
	/**
	 * Holds the key set of the last response map, a view backed by that map rather than a separate
	 * copy.
	 */
	private Set<String> date_set;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temperature_history2);
		 app=(AppContext)this.getApplicationContext();
		 user=app.getLoginInfo();
		child_id = this.getIntent().getStringExtra("child_id");
		header = (HeaderView)findViewById(R.id.header);
		header.setHeaderViewListener(this);
		header.setTitleText("历史体温");
		groupList = new ArrayList<>();
		itemList = new ArrayList<>();
		lv = (ExpandableListView)findViewById(R.id.lv);
		adapter = new MyExpandableListAdapter(this);
		lv.setAdapter(adapter);
		lv.setDivider(getResources().getDrawable(R.drawable.line));
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning false leaves the tap unhandled, so ExpandableListView performs its
				// default expand or collapse of the group.
				return false;
			}
		});
		// This tag must match the string checked in onDataChanged, or the response is ignored.
		getHistoryTemperatureRequestHelper = new GetHistoryTemperatureRequestHelper(this,"get_child_temperature");
		getHistoryTemperatureRequestHelper.setUiDataListener(this);
		// Assumes a logged-in user: a null result from getLoginInfo would throw a
		// NullPointerException while this map is built.
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("token",user.getToken());
				put("profile_id", user.getProfile_id());
				put("children_id", child_id);
			}
		};
		getHistoryTemperatureRequestHelper.sendGETRequest(URLs.GET_CHILD_TEMPERATURE_HISTORY_LIST,params);
	}
	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
	    finish();
	}
	/**按日期分组显示体温记录*/
	public class MyExpandableListAdapter extends  BaseExpandableListAdapter {

		private Context context;
		private LayoutInflater inflater;

		// 构造函数
		public MyExpandableListAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on itemList holding one list per entry of groupList at the same index, as
			// onDataChanged builds it.
			return itemList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return itemList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused, so each view
			// always reflects the current lists.
			View v = inflater.inflate(R.layout.temperature_date_item,null);
			TextView tv = (TextView)v.findViewById(R.id.tv_date);
			tv.setText(groupList.get(groupPosition));
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.temperature_detail_item,null);
			TextView tv_date = (TextView)v.findViewById(R.id.tv_time);
			TextView tv_temperature = (TextView)v.findViewById(R.id.tv_temperature);
			TemperatureBean data = itemList.get(groupPosition).get(childPosition);
			// The time string is parsed as a long and passed to TimeUtil.fomateTime with an
			// hours:minutes:seconds pattern, because the date already appears in the group header;
			// a non-numeric time throws NumberFormatException.
			tv_date.setText(TimeUtil.fomateTime(Long.parseLong(data.getTime()),"HH:mm:ss"));
			tv_temperature.setText(data.getTemperature() + "℃");
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,int childPosition) {
			return false;
		}
	}
	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// Only the temperature request's tag is handled; callbacks with any other tag change
		// nothing.
		if (thread_tag.equals("get_child_temperature")) {
			HashMap<String,List<TemperatureBean>> map = (HashMap<String,List<TemperatureBean>>)data;
			date_set = map.keySet();
			Iterator<String> iterator = date_set.iterator();
			while (iterator.hasNext()){
				String date = iterator.next();
				// Keys are appended to whatever groupList already holds; onCreate sends a single
				// request, so the list starts empty.
				groupList.add(date);
			}
			sortClass sort = new sortClass();
			// Sorting happens before itemList is filled, so each day's readings are looked up
			// under the key that now sits at the same position.
			Collections.sort(groupList,sort);
			Iterator<String> g_iterator = groupList.iterator();
			while (g_iterator.hasNext()){
				String date = g_iterator.next();
				itemList.add(map.get(date));
			}
			// Tells the list to redraw now that both lists are filled.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// A failed request only shows the server's message; the list stays empty.
		MyToast.showToast(errorMessage);
	}

	// 日期按降序排列
	public class sortClass implements Comparator {
		@Override
		public int compare(Object bean, Object bean1) {
			String id1 = (String)bean;
			String id2 = (String)bean1;
			// Operands are swapped, giving descending order: compare("0512", "0603") returns
			// "0603".compareTo("0512") > 0, so "0603" sorts first. Ordering is by characters, so
			// it matches chronological order only when keys share a fixed-width format with the
			// largest unit first; a non-String element throws ClassCastException.
			int flag = id2.compareTo(id1);
			return flag;
		}
	}
}
