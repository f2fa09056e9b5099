/*
 * Base adapter for single-layout lists. getView gets a MyViewHolder for resId, reusing convertView
 * when one is given, then calls the subclass's setViewData to fill that row for the position. It
 * returns the holder's view.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows are built from one item layout through MyViewHolder; subclasses only
 * fill a row in setViewData.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected int resId;

    public MyBaseAdapter(Context context, List<T> list, int resId) {
        this.context = context;
        this.list = list;
        this.resId = resId;
    }

    public abstract void setViewData(MyViewHolder viewHolder, int position);

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes from the recycled view when there is one, so setViewData must set every
        // field it uses to avoid stale values.
        MyViewHolder viewHolder = MyViewHolder.getViewHolder(context, resId, convertView);
        setViewData(viewHolder, position);
        return viewHolder.getmView();
    }
}
