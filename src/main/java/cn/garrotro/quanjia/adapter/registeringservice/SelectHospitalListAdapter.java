/*
 * Shows hospitals from a JSONArray in the same row layout used for recommended hospitals. The
 * remaining count comes straight from each entry's left_num, with no separate request. Rows are
 * recycled through ViewHolder. getCount, getView and addData all work on the array given to the
 * two-argument constructor.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectHospitalListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	private JSONArray array;
	
	public SelectHospitalListAdapter(Context context){
		this.context = context;
		this.imageLoader = MyImageLoader.createImgLoader(context, imageLoader);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public SelectHospitalListAdapter(Context context, JSONArray array) {
		this.context = context;
		this.imageLoader = MyImageLoader.createImgLoader(context, imageLoader);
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
	 * Appends each entry of the given array to the backing array in order; the caller must call
	 * notifyDataSetChanged for new rows to appear.
	 */
	public void addData(JSONArray array) {
		for (int i = 0; i <array.length(); i++) {
			JSONObject object=array.optJSONObject(i);
			this.array.put(object);
		}
	}
	
	/**
	 * Since getItemId equals the position, this yields id for 0 <= id < getCount() and -1 for
	 * anything else; with 6 rows, id 5 gives 5 and id 6 gives -1.
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are found once when a row is inflated and kept in the holder stored in the
		// row's tag for reuse.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_guahao_item_recommend, null);
			viewHolder = new ViewHolder();
			viewHolder.guahao_iv_rec_logo = (ImageView) convertView.findViewById(R.id.guahao_iv_rec_logo);
			viewHolder.guahao_tv_rec_name = (TextView) convertView.findViewById(R.id.guahao_tv_rec_name);
			viewHolder.hospital_level = (TextView) convertView.findViewById(R.id.hospital_level);
			viewHolder.haoyuan_num = (TextView) convertView.findViewById(R.id.haoyuan_num);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject object=array.optJSONObject(position);
		/**
		 * 这个数值为 推荐医院的 unit_id
		 */
		String uid=object.optString("unit_id");
		String hospital_name=object.optString("unit_name");
		String hospital_jibie=object.optString("unit_level");
		// This local string is the count value, distinct from the holder field of the same name,
		// which is the view that shows it.
		String haoyuan_num=object.optString("left_num");
		String hospital_image=object.optString("image");
		// The count view is written only when left_num is non-empty.
		if(!StringUtils.isEmpty(haoyuan_num)){
			viewHolder.haoyuan_num.setText(haoyuan_num);
		}
		viewHolder.guahao_tv_rec_name.setText(hospital_name);
		// A missing image URL falls back to the bundled hospital picture.
		if(!(StringUtils.isEmpty(hospital_image))){
			imageLoader.displayImage(hospital_image, viewHolder.guahao_iv_rec_logo);
		}else{
			viewHolder.guahao_iv_rec_logo.setImageResource(R.drawable.hospital_pic);
		}
			
		viewHolder.hospital_level.setText(hospital_jibie);
		
		return convertView;
	}
	
	public static class ViewHolder {
		private ImageView guahao_iv_rec_logo;
		private TextView guahao_tv_rec_name;
		private TextView hospital_level;
		private TextView haoyuan_num;

	}
}
