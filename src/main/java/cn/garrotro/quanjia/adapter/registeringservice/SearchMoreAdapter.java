/*
 * Backs the right list of a two-level picker. It reads a JSONArray of area objects: the row text
 * comes from "area_name", and getItemCityId returns "area_id". Rows are recycled with their
 * TextView kept in the tag. The row at selectItem gets the selected text colour.
 */
package cn.garrotro.quanjia.adapter.registeringservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import org.json.JSONArray;

/**
 * Right list of the two-level picker (cities of the chosen province, JSON area objects with
 * area_id and area_name); the selected row is highlighted.
 */
public class SearchMoreAdapter extends BaseAdapter {

    private Context context;
    private JSONArray areas;
    private int layout;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectItem is called. As in the left
     * list, a change shows only after the rows are bound again.
     */
    private int selectItem = -1;

    public SearchMoreAdapter(Context context, JSONArray areas, int layout) {
        this.context = context;
        this.areas = areas;
        this.layout = layout;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return areas == null ? 0 : areas.length();
    }

    /**
     * The area name of the row.
     */
    @Override
    public Object getItem(int position) {
        // optString gives "" when an object has no "area_name", so the row shows empty text.
        return areas.optJSONObject(position).optString("area_name");
    }

    /**
     * The area id of the row.
     */
    public Integer getItemCityId(int position) {
        // optInt gives 0 when "area_id" is missing or not numeric.
        return areas.optJSONObject(position).optInt("area_id");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            txt = (TextView) convertView.findViewById(R.id.Search_more_moreitem_txt);
            // The tag holds the TextView itself, since it is the only child the row needs.
            convertView.setTag(txt);
        } else {
            txt = (TextView) convertView.getTag();
        }
        txt.setText((String) getItem(position));
        // Each branch sets a colour, so a recycled row never keeps a stale highlight.
        if (position == selectItem) {
            txt.setTextColor(context.getResources().getColor(R.color.bases_search_selected_text));
        } else {
            txt.setTextColor(context.getResources().getColor(R.color.bases_search_normal_text));
        }
        return convertView;
    }
}
