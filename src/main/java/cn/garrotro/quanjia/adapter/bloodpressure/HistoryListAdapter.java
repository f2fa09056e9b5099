/*
 * Renders blood-pressure history rows from maps that hold a time and three numeric strings: a high
 * value, a rate and a low value. The list and context come from BloodPressBaseAdapter as mlist and
 * mContext. Each number is shown as text, then parsed and coloured gray inside its normal range or
 * orange outside it. Every row answers a tap with a toast.
 */
package cn.garrotro.quanjia.adapter.bloodpressure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.MyToast;

import java.util.List;
import java.util.Map;

public class HistoryListAdapter extends BloodPressBaseAdapter<Map<String,Object>> {
    public HistoryListAdapter(Context context, List<Map<String, Object>> list) {
        super(context,list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;

        // itemtext1 holds the high value, itemtext2 the rate and itemtext3 the low value; each
        // must be a String, because it is cast here and parsed below.
        Map<String, Object> stringMap = mlist.get(position);
        String time = (String) stringMap.get("itemtime");
        String hight = (String) stringMap.get("itemtext1");
        String rate = (String) stringMap.get("itemtext2");
        String low = (String) stringMap.get("itemtext3");

        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.history_list_item_ms, null);
            mViewHolder.ll_list_item = (LinearLayout) convertView.findViewById(R.id.ll_list_item);
            mViewHolder.tv_lHight = (TextView) convertView.findViewById(R.id.tv_text1);
            // Layout order differs from the names: tv_text2 shows the rate and tv_text3 the low
            // value.
            mViewHolder.tv_lLow = (TextView) convertView.findViewById(R.id.tv_text3);
            mViewHolder.tv_lRate = (TextView) convertView.findViewById(R.id.tv_text2);
            mViewHolder.tv_lTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.tv_lHight.setText(hight);
        mViewHolder.tv_lLow.setText(low);
        mViewHolder.tv_lRate.setText(rate);
        mViewHolder.tv_lTime.setText(time);

        // parseInt throws NumberFormatException on a null or non-numeric value, so every reading
        // must be plain integer text.
        int h = Integer.parseInt(hight);
        int l = Integer.parseInt(low);
        int r = Integer.parseInt(rate);
        // 正常范围显示灰色，超出范围显示橙色
        if (h >= 90 && h <= 139) { //90到139
            mViewHolder.tv_lHight.setTextColor(Color.GRAY);
        } else {
            // 0xffff5a00 is the opaque orange used for out-of-range values.
            mViewHolder.tv_lHight.setTextColor(0xffff5a00);
        }
        if (l >= 60 && l <= 89) { //60到89
            mViewHolder.tv_lLow.setTextColor(Color.GRAY);
        } else {
            mViewHolder.tv_lLow.setTextColor(0xffff5a00);
        }
        if (r >= 60 && r <= 100) { //60到100
            mViewHolder.tv_lRate.setTextColor(Color.GRAY);
        } else {
            mViewHolder.tv_lRate.setTextColor(0xffff5a00);
        }
        // Tapping a row only shows a toast; it starts no other screen.
        mViewHolder.ll_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyToast.showToast("点击进入详细页2");
            }
        });

        return convertView;
    }

    /**
     * Inner (non-static) holder for the five row views, kept as the row's tag.
     */
    public class ViewHolder{
        LinearLayout ll_list_item;
        TextView tv_lHight;
        TextView tv_lLow;
        TextView tv_lRate;
        TextView tv_lTime ;
    }

}
