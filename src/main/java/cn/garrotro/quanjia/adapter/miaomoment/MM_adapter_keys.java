/*
 * Lists past search keys. Tapping a row's delete icon sends the "ClearDataBroadcast" broadcast
 * with clear="clear" and id set to the row position; the receiver removes the key.
 */
package cn.garrotro.quanjia.adapter.miaomoment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.MyBaseAdapter;
import cn.garrotro.quanjia.adapter.slimming.MyViewHolder;

import java.util.List;

/**
 * Search history keys; the delete icon of a row asks the search page (broadcast
 * "ClearDataBroadcast", clear="clear", id=slot) to remove that key.
 */
public class MM_adapter_keys extends MyBaseAdapter<String> {

    public MM_adapter_keys(Context context, List<String> list) {
        super(context, list, R.layout.mm_history_search_list_item);
    }

    @Override
    public void setViewData(MyViewHolder viewHolder, final int position) {
        ((TextView) viewHolder.getViewById(R.id.tv_mm_history_key)).setText(list.get(position));
        // A new listener is set on every bind, so a recycled row always reports its current
        // position.
        viewHolder.getViewById(R.id.iv_mm_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ClearDataBroadcast");
                intent.putExtra("clear", "clear");
                // The id is the row's position at bind time. The receiver must treat it as a list
                // index.
                intent.putExtra("id", position);
                context.sendBroadcast(intent);
            }
        });
    }
}
