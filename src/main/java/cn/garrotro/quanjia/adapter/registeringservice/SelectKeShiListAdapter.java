/*
 * Lists departments from a JSONArray and highlights one row with a triangle and a different text
 * color. TYPE picks which name field is shown and whether the booking label and count appear: 2
 * uses dep_name and left_num, and any other value uses cat_name. setSelectItem stores the
 * highlighted position that getView compares against; row 0 is highlighted until that changes.
 * getCount and getView need the array from the three-argument constructor.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectKeShiListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	@SuppressWarnings("unused")
	private int selectposition = 0;

	/**
	 * Only the value 2 changes how rows render; it stays -1 when a constructor without a type is
	 * used.
	 */
	private int TYPE = -1;

	/**
	 * Position drawn with the triangle and highlight color; it starts at 0, so the first row is
	 * highlighted by default.
	 */
	private int selection = 0;

	private JSONArray array;

	public SelectKeShiListAdapter(Context mContext) {
		this.context = mContext;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public SelectKeShiListAdapter(Context context, int type) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TYPE = type;
	}

	public SelectKeShiListAdapter(Context context, JSONArray array, int type) {
		this.context = context;
		this.array = array;
		TYPE = type;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

	public int contains(long id) {
		int index = -1;
		for (int i = 0; i < getCount(); i++) {
			if (id == getItemId(i)) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		JSONObject object = array.optJSONObject(position);

		// A row is inflated and its child views are looked up only when the list has no row to
		// recycle; otherwise the holder comes from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sleect_keshi_item, null);
			viewHolder = new ViewHolder();
			viewHolder.keshi_sanjiao = (ImageView) convertView
					.findViewById(R.id.keshi_sanjiao);
			viewHolder.keshi_tv = (TextView) convertView
					.findViewById(R.id.keshi_tv);
			viewHolder.tv_yuyue = (TextView) convertView
					.findViewById(R.id.tv_yuyue);
			viewHolder.haoyuan_num = (TextView) convertView
					.findViewById(R.id.haoyuan_num);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With TYPE 2 the name falls back to "科室" when dep_name is absent, and the booking label
		// and count are made visible with the raw left_num.
		if (2 == TYPE) {
			for (int i = 0; i < 11; i++) {
				viewHolder.keshi_tv.setText(object.optString("dep_name",
						"科室"));
			}
			viewHolder.tv_yuyue.setVisibility(View.VISIBLE);
			viewHolder.haoyuan_num.setVisibility(View.VISIBLE);
			viewHolder.haoyuan_num.setText(object.optString("left_num"));
		} else {
			// Other types show cat_name, with the same "科室" fallback.
			for (int i = 0; i < 10; i++) {
				viewHolder.keshi_tv.setText(object.optString("cat_name",
						"科室"));
			}
		}

		// Each bound row is first reset to the unselected look, so a recycled row that was
		// highlighted does not keep the triangle or color.
		viewHolder.keshi_sanjiao.setVisibility(View.INVISIBLE);
		viewHolder.keshi_tv.setTextColor(Color.parseColor("#595757"));

		// 选择到的item改变颜色和显示三角符号
		if (selection == position) {
			viewHolder.keshi_sanjiao.setVisibility(View.VISIBLE);
			viewHolder.keshi_tv.setTextColor(Color.parseColor("#815196"));
		}

		return convertView;
	}

	/**
	 * Only stores the position; rows show the new highlight after the list is redrawn, for example
	 * through notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selection = selectItem;
	}

	public int getSelectItem() {
		return selection;
	}

	public static class ViewHolder {
		private ImageView keshi_sanjiao;
		private TextView keshi_tv;
		private TextView tv_yuyue;
		private TextView haoyuan_num;

	}
}
