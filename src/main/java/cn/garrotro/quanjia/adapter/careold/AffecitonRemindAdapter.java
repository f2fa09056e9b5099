/*
 * Binds a JSON array of reminder objects to list rows, each showing a label and a start date and
 * time. getView reads remind_type from each item and passes it with the position to getContent,
 * which maps it to a fixed label. For type 0 it uses the item's own content text instead. The
 * constructor decodes one default image and hands it to a BitmapManager.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.BitmapManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class AffecitonRemindAdapter extends BaseAdapter {

	private JSONArray array;
	private  BitmapManager bmpManager;
	private LayoutInflater inflater;
	private Context context;
	
	public AffecitonRemindAdapter(Context context,JSONArray array) {
		this.context = context;
		bmpManager = new  BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic1));
		this.array = array;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null rather than throwing when the index is out of range or does
		// not hold an object.
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once when a row is inflated and kept in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.affection_remind_item,null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
			holder.image = (ImageView) convertView.findViewById(R.id.child_img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int remindType = getItem(position).optInt("remind_type");
		holder.title.setText(getContent(remindType,position));
		// optString yields an empty string for a missing key, so a missing start_time leaves a
		// trailing space after the date.
		holder.addtime.setText(getItem(position).optString("start_at") + " " + getItem(position).optString("start_time"));
		return convertView;
	}
	/**
	 * Type 0 returns the item's content, or a fixed default when that is empty. Types 1 to 5
	 * return fixed labels, and any other value returns the empty string. A missing remind_type is
	 * read by optInt as 0, so it takes the content branch.
	 */
	public String getContent(int remindType,int position) {
		String result = "";
		if(remindType == 0){
			result = getItem(position).optString("content");
			if (TextUtils.isEmpty(result)) {
				result = "自定义";
			}
		}else if(remindType == 1){
			result = "睡觉";
		}else if(remindType == 2){
			result = "起床";
		}else if(remindType == 3){
			result = "活动";
		}else if(remindType == 4){
			result = "休息";
		}else if(remindType == 5){
			result = "吃药";
		}
		
		return result;
	}
	class ViewHolder {
		ImageView image;
		TextView title,addtime;
	}

}
