/*
 * Renders order rows with a fixed count of ten. Every row shows the same status label, derived by
 * getStatus from the type string given to the first constructor. Rows also show a price computed
 * from two local values that are both zero. With the list constructor mtype stays null, so the
 * status label is empty. getView does not read the list.
 */
package cn.garrotro.quanjia.adapter.mycenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单Adapter
 */
public class MyOrderAdapter extends BaseAdapter {
    private Context mContext;
    private String mtype;
    private ArrayList<HashMap<String, String>> mList;

    public MyOrderAdapter(Context context, String type) {
        mtype = type;
        mContext = context;
    }

    public MyOrderAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Always ten rows, independent of either constructor argument.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_listitem, null);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up on every call, not only when inflating, so the holder always
        // points at this convertView's children.
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.sum = (TextView) convertView.findViewById(R.id.sum);
        holder.type = (TextView) convertView.findViewById(R.id.status);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.price = (TextView) convertView.findViewById(R.id.price);
            String status = getStatus(mtype);
            holder.type.setText(status);
            // Both amounts are zero, so the conditional falls to 0; binary numeric promotion makes
            // it a float and the text becomes "¥0.0".
            float total_price = 0;
            float conpon_price = 0;
            holder.price.setText("¥"
                    + ((total_price - conpon_price) > 0 ?
                    (total_price - conpon_price) : 0));
            // Only the unpaid label gets the highlight colour; other statuses leave the colour as
            // inflated.
            if (!TextUtils.isEmpty(status) && status.equals("待付款")) {
                holder.type.setTextColor(mContext.getResources().getColor(R.color.bg_zise));
        }


        return convertView;
    }

    /**
     * An empty or null string gives an empty label, and codes 0 to 5 map to labels. Other integers
     * give an empty label, while non-numeric text makes parseInt throw NumberFormatException.
     */
    public String getStatus(String status) {
        String mStatus = "";
        if (TextUtils.isEmpty(status)) {
            return mStatus;
        } else {
            int type = Integer.parseInt(status);
            switch (type) {
                case 0://新订单 未付款
                    mStatus = "待付款";
                    break;
                case 1://付款
                    mStatus = "已付款";
                    break;
                case 2://完成
                    mStatus = "已完成";
                    break;
                case 3://关闭
                    mStatus = "已关闭";
                    break;

                case 4://已过期
                    mStatus = "已过期";
                    break;
                case 5://已发货
                    mStatus = "已发货";
                    break;
            }
        }
        return mStatus;
    }

    /**
     * Returns the first position whose id equals i; since getItemId is always 0, contains(0)
     * returns 0 and every other value returns -1.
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

    public static class ViewHolder {
        TextView name;
        TextView sum;
        TextView type;
        TextView time;
        TextView price;

    }
}
