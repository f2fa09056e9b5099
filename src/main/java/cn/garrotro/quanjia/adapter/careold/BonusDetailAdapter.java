/*
 * Fills each bonus-detail row of R.layout.bonus_item from a map. The "time" value goes into the
 * time view and the "sum" value into the amount view. MyBaseAdapter supplies the recycled row
 * holder and calls setViewData for each row it builds.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.content.Context;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.MyBaseAdapter;
import cn.garrotro.quanjia.adapter.slimming.MyViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bonus detail rows: the income time and the bonus amount (keys "time" and "sum").
 */
public class BonusDetailAdapter extends MyBaseAdapter<HashMap<String, String>> {

    public BonusDetailAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        super(context, list, R.layout.bonus_item);
    }

    @Override
    public void setViewData(MyViewHolder viewHolder, int position) {
        // A missing key gives null, and TextView shows a null text as empty.
        HashMap<String, String> item = list.get(position);
        ((TextView) viewHolder.getViewById(R.id.tv_bonus_time)).setText(item.get("time"));
        ((TextView) viewHolder.getViewById(R.id.tv_bonus_sum)).setText(item.get("sum"));
    }
}
