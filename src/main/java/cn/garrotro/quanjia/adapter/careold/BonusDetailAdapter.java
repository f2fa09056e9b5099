package cn.garrotro.quanjia.adapter.careold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bonus detail rows: the income time and the bonus amount (keys "time" and "sum").
 */
public class BonusDetailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public BonusDetailAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bonus_item, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_bonus_time);
            holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_bonus_sum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> item = list.get(position);
        holder.tv_time.setText(item.get("time"));
        holder.tv_sum.setText(item.get("sum"));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_time;
        TextView tv_sum;
    }
}
