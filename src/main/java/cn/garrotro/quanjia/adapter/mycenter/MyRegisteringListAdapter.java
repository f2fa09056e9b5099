/*
 * Lists the user's appointment registrations from a JSON array, one object per row. Each row shows
 * the visit time, doctor, hospital, department, fee and a status label. The two-argument
 * constructor stores the array and creates the image loader. addData appends further objects to
 * that same array. getView reads each row's object by position and loads the doctor's picture
 * through the image loader, or shows a placeholder when no image URL is present.
 */
package cn.garrotro.quanjia.adapter.mycenter;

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

/**
 * 我挂号的列表
 *
 */
public class MyRegisteringListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Set only by the two-argument constructor; getCount, addData and getView all dereference it.
     */
    private JSONArray dataArray;
    /**
     * Created only in the two-argument constructor, and used for rows whose image string is
     * non-empty.
     */
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private int selectposition=0;

    public MyRegisteringListAdapter(Context mContext) {
        this.context = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MyRegisteringListAdapter(Context mContext, JSONArray dataArray) {
        this.context = mContext;
        this.dataArray = dataArray;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = MyImageLoader.createImgLoader(mContext, imageLoader);
    }

    @Override
    public int getCount() {
        // Row count follows the array, so it grows after addData without a new adapter.
        return dataArray.length();
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both item and id; rows have no separate key.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends each element in order. Non-object elements come back null from optJSONObject and are
     * appended as null. No change notification is sent here, so the list redraws only when the
     * caller triggers it.
     */
    public void addData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            dataArray.put(jsonObject);
        }
    }

    /**
     * Because ids equal positions, this returns i when 0 <= i < count, and -1 otherwise.
     */
    public int contains(long i) {
        int length = getCount();
        for (int j = 0; j < length; j++) {
            long cid = getItemId(j);
            if (cid == i) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //创建控件並查找
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_registration_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_myguahao_time = (TextView) convertView.findViewById(R.id.tv_myguahao_time);
            viewHolder.tv_myguahao_doctor_name = (TextView) convertView.findViewById(R.id.tv_myguahao_doctor_name);
            viewHolder.tv_myguahao_doctor_level = (TextView) convertView.findViewById(R.id.tv_myguahao_doctor_level);
            viewHolder.tv_myguahao_hospital = (TextView) convertView.findViewById(R.id.tv_myguahao_hospital);
            viewHolder.tv_myguahao_keshi = (TextView) convertView.findViewById(R.id.tv_myguahao_keshi);
            viewHolder.myguahao_feiyong = (TextView) convertView.findViewById(R.id.tv_myguahao_feiyong);
            viewHolder.iv_myguahao_doctor_image = (ImageView) convertView.findViewById(R.id.iv_myguahao_doctor_image);
            viewHolder.tv_myguahao_order_stats = (TextView) convertView.findViewById(R.id.tv_myguahao_order_stats);
            // This field and myguahao_feiyong both hold the same view id; only this one is written
            // below.
            viewHolder.tv_myguahao_feiyong= (TextView) convertView.findViewById(R.id.tv_myguahao_feiyong);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //填充数据
        JSONObject jsonObject = dataArray.optJSONObject(position);
        // optString returns an empty string for missing keys, so the time line can be just a
        // space.
        String to_date=jsonObject.optString("to_date"); //时间
        String begin_time=jsonObject.optString("begin_time");
        String image=jsonObject.optString("image"); //图片
        String doctor_name=jsonObject.optString("doctor_name"); //医生
        String zcid=jsonObject.optString("zcid"); //医生级别
        String unit_name=jsonObject.optString("unit_name"); //医院
        String dep_name=jsonObject.optString("dep_name"); //科室
        String order_money=jsonObject.optString("order_money"); //费用
        // A missing status reads as 0 through optInt.
        int order_status=jsonObject.optInt("order_status"); //订单状态

        viewHolder.tv_myguahao_time.setText(to_date + " " + begin_time);
        viewHolder.tv_myguahao_doctor_name.setText(doctor_name);
        viewHolder.tv_myguahao_doctor_level.setText(zcid);
        viewHolder.tv_myguahao_hospital.setText(unit_name);
        viewHolder.tv_myguahao_keshi.setText(dep_name);
        viewHolder.tv_myguahao_feiyong.setText("￥" + order_money);
        // Only statuses 1, 2 and 3 set the label; any other value leaves the text a recycled row
        // already had.
        if(1==order_status){
            viewHolder.tv_myguahao_order_stats.setText("待就诊");
        }else if(2==order_status){
            viewHolder.tv_myguahao_order_stats.setText("已完成");
        }else if(3==order_status){
            viewHolder.tv_myguahao_order_stats.setText("已取消");
        }
        // An empty image string shows the bundled placeholder; otherwise the image loader fetches
        // the URL into the view.
        if(StringUtils.isEmpty(image)){
            viewHolder.iv_myguahao_doctor_image.setImageResource(R.drawable.registration_ic_doctor_pic);
        }else{
            imageLoader.displayImage(image, viewHolder.iv_myguahao_doctor_image);
        }

        return convertView;

    }

    public static class ViewHolder {
        TextView tv_myguahao_time;
        TextView tv_myguahao_doctor_name;
        TextView tv_myguahao_doctor_level;
        TextView tv_myguahao_hospital;
        TextView tv_myguahao_keshi;
        TextView myguahao_feiyong;
        ImageView  iv_myguahao_doctor_image;
        TextView tv_myguahao_feiyong;
        TextView tv_myguahao_order_stats;

    }
}
