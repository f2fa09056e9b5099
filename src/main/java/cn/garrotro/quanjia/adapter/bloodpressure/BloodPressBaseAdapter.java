package cn.garrotro.quanjia.adapter.bloodpressure;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base for the blood-pressure lists: holds the context and the item list; subclasses
 * build the rows in getView.
 */
public abstract class BloodPressBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mlist;

    public BloodPressBaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still needs a list.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public T getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }
}
