/*
 * Binds a JSONArray of appointment dates to list rows, each showing the date with its weekday and
 * either the number of bookable slots or a fully-booked background. getCount and getView read the
 * array, which only the constructor taking it sets. While binding, getView also writes the shared
 * left_num field and, for fully-booked rows, the selection that getSelectItem returns.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.Util;

import org.json.JSONArray;

public class DoctorYuYueListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private TextView tv;

	private int selectposition=0;
	
	private JSONArray array;
	private TextView tv_yuyue;
	private TextView haoyuan_num;
	/**
	 * Holds the left_num of the row most recently bound by getView, so its value follows whichever
	 * row was drawn last.
	 */
	public String left_num;
	private int TYPE=-1;
	
	/**
	 * Position that getView records for a row whose left_num is "0"; after binding full rows 1 and
	 * then 4 it holds 4.
	 */
	private int selection=0;
	
	public DoctorYuYueListAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public DoctorYuYueListAdapter(Context context,int type){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TYPE=type;
	}
	
	
	
	public DoctorYuYueListAdapter(Context context, JSONArray array) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.array=array;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 更新被选中的Item
	 * @param selectItem
	 */
	public void setSelectItem(int selectItem){
		this.selection=selectItem;
	}
	
	public int getSelectItem(){
		return selection;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so the tv_yuyue and
		// haoyuan_num fields always refer to the row just built.
		View view = inflater.inflate(R.layout.doctor_yuyueguahao_item, null);
		tv_yuyue = (TextView) view.findViewById(R.id.tv_yuyue);
		haoyuan_num = (TextView) view.findViewById(R.id.haoyuan_num);
		String to_date=array.optJSONObject(position).optString("to_date");
		String week=array.optJSONObject(position).optString("week");
		left_num=array.optJSONObject(position).optString("left_num");
		tv_yuyue.setText(to_date+ " "+week);
		// Any value other than the exact string "0", including a missing one, is shown with the
		// slot suffix; "0" switches to the fully-booked background and records this position as
		// the selection.
		if(!("0".equals(left_num))){
			haoyuan_num.setText(left_num+"个可预约号");

			
		}else{
			haoyuan_num.setBackgroundResource(R.drawable.yueman);
			this.setSelectItem(position);
			Util.e("position约满", position+"");
		}
		
		return view;
	}
	

}
