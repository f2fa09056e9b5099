/*
 * Lists hospitals from a JSONArray, filling name, level and logo from each entry and then asking
 * the server for that hospital's remaining appointment count. getView recycles rows through
 * ViewHolder, tags the count view with the unit_id and hands both to loadNumData. loadNumData runs
 * the request on a new thread and posts the result back to the view. The tag check in the posted
 * code keeps a late reply from overwriting a row that has since been rebound to another hospital.
 * getCount and getView need the array from the two-argument constructor, which also sets app for
 * the request.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendHospitalListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private JSONArray array;
	
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	/**
	 * Application object through which loadNumData performs the count request; only the
	 * constructor taking the array sets it.
	 */
	private AppContext app;
	private Handler handler;
	
	public RecommendHospitalListAdapter(Context context){
		this.context = context;
		this.imageLoader = MyImageLoader.createImgLoader(context, imageLoader);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public RecommendHospitalListAdapter(Context context, JSONArray array) {
		this.context = context;
		app=(AppContext) context.getApplicationContext();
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
	 * Appends each entry of the given array to the end of the backing array in order; the list
	 * shows them only after the caller invokes notifyDataSetChanged.
	 */
	public void addData(JSONArray array) {
		for (int i = 0; i <array.length(); i++) {
			JSONObject object=array.optJSONObject(i);
			this.array.put(object);
		}
	}
	
	/**
	 * Because getItemId returns the position, this returns id itself when 0 <= id < getCount() and
	 * -1 otherwise; with 5 rows, id 3 gives 3 and id 7 gives -1.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row; a recycled row reuses the holder stored
		// in its tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_guahao_item_recommend, null);
			holder = new ViewHolder();
			holder.guahao_iv_rec_logo = (ImageView) convertView.findViewById(R.id.guahao_iv_rec_logo);
			holder.guahao_tv_rec_name = (TextView) convertView.findViewById(R.id.guahao_tv_rec_name);
			holder.hospital_level = (TextView) convertView.findViewById(R.id.hospital_level);
			holder.haoyuan_num = (TextView) convertView.findViewById(R.id.haoyuan_num);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object=array.optJSONObject(position);
		final String uid=object.optString("unit_id");
		String hospital_name=object.optString("unit_name");
		String hospital_level=object.optString("unit_level");
		String hospital_image=object.optString("image");
		holder.guahao_tv_rec_name.setText(hospital_name);
		// Rows without an image URL get the bundled hospital picture, which also replaces a logo
		// left on a recycled row.
		if(!(StringUtils.isEmpty(hospital_image))){
			imageLoader.displayImage(hospital_image, holder.guahao_iv_rec_logo);
		}else{
			holder.guahao_iv_rec_logo.setImageResource(R.drawable.hospital_pic);
		}
		holder.hospital_level.setText(hospital_level);
		// The count view is cleared and tagged with the hospital id so a reply only lands on the
		// row still bound to that hospital.
		holder.haoyuan_num.setText("");
		holder.haoyuan_num.setTag(uid);
		// A new request starts every time a row is bound, so scrolling a row back into view
		// fetches its count again.
		loadNumData(uid,holder.haoyuan_num);
		return convertView;
	}
	
	// Fetches the hospital's remaining appointment count in the background and shows it
	private void loadNumData(final String uid,final  TextView haoyuan_num) {
		new Thread(new Runnable() {
			private String left_num;
			@Override
			public void run() {
				// Only unit_id is sent; key stays null and the request is made with encryption on.
				HashMap<String, Object> map=new HashMap<String, Object>(){{ 
					put("unit_id",uid); 
				}};
				String key = null;
				boolean isEncrypt = true;
				try {
					JSONObject response_left_num=app.getJSONObject(key,  URLs.ACTION_HOSPITAL_LEFTNUM, isEncrypt, map);
					// On status 200 the count is read from data.hospital.left_num; any other
					// status shows the response's msg through MyToast instead, and exceptions,
					// including those from a missing data or hospital object, are only printed.
					if(response_left_num.optInt("status")==200){
						JSONObject jsonObject= response_left_num.optJSONObject("data");
						JSONObject object= jsonObject.optJSONObject("hospital");
						left_num=object.optString("left_num");
						
						// The text is set on the UI thread through post, and an empty count is
						// shown as "0".
						haoyuan_num.post(new Runnable() {
							
							@Override
							public void run() {
								if(!uid.equals(haoyuan_num.getTag())){
									return;
								}
								if(StringUtils.isEmpty(left_num)){
									left_num="0";
								}
								haoyuan_num.setText(left_num);
								
							}
						});
					}else{
						MyToast.showToast(response_left_num.optString("msg"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}


	public static class ViewHolder {
		private ImageView guahao_iv_rec_logo;
		private TextView guahao_tv_rec_name;
		private TextView hospital_level;
		private TextView haoyuan_num;
	}

	
}
