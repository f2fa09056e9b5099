/*
 * Builds doctor rows from a JSONArray: photo, name, title code, expertise text, and an
 * availability marker with the number of bookable slots. getView inflates a new row for every
 * position and keeps the looked-up child views in instance fields, which the next call overwrites.
 * The data comes from the two-argument constructor, which also creates the image loader; addData
 * appends to that same array.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDoctorListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;

	@SuppressWarnings("unused")
	private int selectposition=0;
	
	private List<String> list;
	private JSONArray array;
	
	private ImageView doctor_iv_logo;
	private TextView tv_doctor_name;
	private TextView docor_level;
	private TextView haoyuan_num;
	private TextView tv_doctor_description;
	private ImageView iv_haoyuan;
	private ImageLoader imageLoader;
	private AppContext app;
	
	public SelectDoctorListAdapter(Context context){
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public SelectDoctorListAdapter(Context mContext, JSONArray array) {
		this.context = mContext;
		app=(AppContext) context.getApplicationContext();
		this.imageLoader = MyImageLoader.createImgLoader(context, imageLoader);
		this.array=array;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 * Copies each entry of the given array onto the end of the backing array; the list shows them
	 * only after notifyDataSetChanged is called.
	 */
	public void addData(JSONArray array) {
		for (int i = 0; i <array.length(); i++) {
			JSONObject object=array.optJSONObject(i);
			this.array.put(object);
		}
	}
	
	/**
	 * getItemId returns the position, so this returns id when 0 <= id < getCount() and -1
	 * otherwise; with 4 rows, id 2 gives 2 and id 9 gives -1.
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
		// convertView is ignored, so every call inflates and fills a complete new row.
		View view = inflater.inflate(R.layout.select_doctor_item, null);
		doctor_iv_logo =  (ImageView) view.findViewById(R.id.doctor_iv_logo);
		iv_haoyuan =  (ImageView) view.findViewById(R.id.iv_haoyuan);
		tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
		docor_level = (TextView) view.findViewById(R.id.docor_level);
		haoyuan_num = (TextView) view.findViewById(R.id.haoyuan_num);
		tv_doctor_description = (TextView) view.findViewById(R.id.tv_doctor_description);
		
		JSONObject object=array.optJSONObject(position);
		String EXPERT=object.optString("expert");
		String docor_image=object.optString("image");
		
		String left_num=object.optString("left_num");
		
		// Rows with no image URL show the bundled doctor picture instead of a loaded one.
		if(!(StringUtils.isEmpty(docor_image))){
			imageLoader.displayImage(docor_image, doctor_iv_logo);
		}else{
			doctor_iv_logo.setImageResource(R.drawable.doctor_pic);
		}
		
		tv_doctor_name.setText(object.optString("doctor_name"));
		// An empty expertise value leaves the description blank.
		if(!(StringUtils.isEmpty(EXPERT))){
			tv_doctor_description.setText(EXPERT);
		}else{
			tv_doctor_description.setText("");
		}
		
		// The zcid value is shown unchanged in the level view.
		docor_level.setText(object.optString("zcid"));
        int id1=array.optJSONObject(position).optInt("doctor_id");
		// A non-empty count other than "0" shows the available marker and the count with the slot
		// suffix, so "3" becomes "3个可预约号"; an empty count or "0" shows the fully-booked marker and
		// hides the count view.
		if(!(StringUtils.isEmpty(left_num))&&(!"0".equals(left_num))){
			iv_haoyuan.setBackgroundResource(R.drawable.haoyuan);
			haoyuan_num.setText(left_num+"个可预约号");
		}else{
			iv_haoyuan.setBackgroundResource(R.drawable.yueman);
			haoyuan_num.setVisibility(View.GONE);
		}
		
		return view;
	}
	

}
