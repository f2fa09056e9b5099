package cn.garrotro.quanjia.adapter.miaomoment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.List;

/**
 * Search history keys; the delete icon of a row asks the search page (broadcast
 * "ClearDataBroadcast", clear="clear", id=slot) to remove that key.
 */
public class MM_adapter_keys extends BaseAdapter {

    private Context context;
    private List<String> list;

    public MM_adapter_keys(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mm_history_search_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_key = (TextView) convertView.findViewById(R.id.tv_mm_history_key);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_mm_history_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_key.setText(list.get(position));
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ClearDataBroadcast");
                intent.putExtra("clear", "clear");
                intent.putExtra("id", position);
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_key;
        ImageView iv_delete;
    }
}
