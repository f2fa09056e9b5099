/*
 * Backs the left list of a two-level picker. Each row is a map: "txt" gives the label, and when
 * hasImg is set, "img" gives an image resource id. The row at selectItem is drawn in the selected
 * colours and every other row in the normal ones. Rows are recycled through a ViewHolder stored in
 * the view's tag.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.List;
import java.util.Map;

/**
 * Left list of the two-level picker (provinces): each row shows map "txt" (and the image resource
 * in map "img" when hasImg), the selected row is highlighted.
 */
public class SearchMainAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private int layout;
    private boolean hasImg;
    /**
     * Starting at 0 means the first row shows as selected before any choice is made.
     */
    private int selectItem = 0;

    public SearchMainAdapter(Context context, List<Map<String, Object>> list, int layout, boolean hasImg) {
        this.context = context;
        this.list = list;
        this.layout = layout;
        this.hasImg = hasImg;
    }

    /**
     * Setting the value does not redraw anything. Rows pick it up the next time getView binds
     * them.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder saved in
        // the tag skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.Search_more_mainitem_layout);
            holder.img = (ImageView) convertView.findViewById(R.id.Search_more_mainitem_img);
            holder.txt = (TextView) convertView.findViewById(R.id.Search_more_mainitem_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> item = list.get(position);
        holder.txt.setText((String) item.get("txt"));
        // The "img" value must be an Integer resource id, or the cast throws ClassCastException.
        // It is used only when the adapter was built with hasImg.
        if (hasImg && item.get("img") != null) {
            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageResource((Integer) item.get("img"));
        } else {
            // The image is hidden explicitly so a recycled row does not keep the previous row's
            // picture.
            holder.img.setVisibility(View.GONE);
        }
        // Both branches set the background and text colours because recycled rows carry over the
        // colours of the row they last showed.
        if (position == selectItem) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bases_search_selected_bg));
            holder.txt.setTextColor(context.getResources().getColor(R.color.bases_search_selected_text));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bases_search_normal_bg));
            holder.txt.setTextColor(context.getResources().getColor(R.color.bases_search_normal_text));
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout layout;
        ImageView img;
        TextView txt;
    }
}
