/*
 * Bridges a list of beans to an AdapterView. getView takes a new holder from getHolder when no row
 * is offered for reuse, or else the holder kept as the reused view's tag. It then binds the item
 * at that position and returns the holder's view.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of beans; each row is a BaseHolder from getHolder, reused through the
 * row view's tag.
 */
public abstract class BaseLvAdapter<T> extends BaseAdapter {

    protected List<T> list;

    public BaseLvAdapter(List<T> list) {
        this.list = list;
    }

    public abstract BaseHolder getHolder();

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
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

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder;
        if (convertView == null) {
            holder = getHolder();
        } else {
            // A reused row must carry its BaseHolder as its tag.
            holder = (BaseHolder<T>) convertView.getTag();
        }
        holder.setData(list.get(position), position);
        return holder.getItemView();
    }
}
