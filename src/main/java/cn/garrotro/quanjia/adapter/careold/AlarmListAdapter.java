/*
 * Shows alarm records, each a HashMap of strings, as rows of a vertical timeline. getView copies
 * the date, alert_time, alert_position and alert_type values into four text views. It then styles
 * the timeline images by position: the first row gets a transparent upper line, a highlighted dot
 * and a hidden separator, and the last row gets a transparent lower line and a visible separator.
 * The context is kept for inflating rows and for fetching colours and drawables.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AlarmListAdapter extends BaseAdapter
{

    private Context context;
    /**
     * This initial empty list is replaced by the constructor argument, so the adapter reads the
     * caller's list object itself. Changes to that list appear once notifyDataSetChanged is
     * called.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public AlarmListAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context = context;
        this.list = list;
    }

    public int getCount()
    {

        return list.size();
    }

    public Object getItem(int position)
    {

        // ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
        return list.get(position);
    }

    public long getItemId(int position)
    {

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        // A row is inflated and its views are cached in the tag only the first time. A recycled
        // row reuses the holder it already carries.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_alarm_listitem, null);
            holder.alarm_day = (TextView) convertView.findViewById(R.id.alarm_date);
            holder.alarm_time = (TextView) convertView.findViewById(R.id.alarm_time);
            holder.alarm_location= (TextView) convertView.findViewById(R.id.alarm_location);
            holder.alarm_type = (TextView) convertView.findViewById(R.id.alarm_type);
            holder.middle_circle= (ImageView) convertView.findViewById(R.id.middle_circle);
            holder.line_up= (ImageView) convertView.findViewById(R.id.line_up);
            holder.line_down= (ImageView) convertView.findViewById(R.id.line_down);
            holder.line= (ImageView) convertView.findViewById(R.id.line1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.alarm_day.setText(list.get(position).get("date"));
        holder.alarm_time.setText(list.get(position).get("alert_time"));
        holder.alarm_location.setText(list.get(position).get("alert_position"));
        holder.alarm_type.setText(list.get(position).get("alert_type"));
        // With a one-element list, position 0 takes this first branch, so the last-row styling
        // below is not applied to it.
        if (position==0) {
        	// Making the line above the dot transparent makes the timeline appear to start at the
        	// first row's dot.
        	holder.line_up.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
			holder.middle_circle.setBackground(context.getResources().getDrawable(R.drawable.purple_point));
			holder.line.setVisibility(View.GONE);
			holder.line_down.setBackground(context.getResources().getDrawable(R.drawable.zhou_task));
		}else if(position==list.size()-1){
			holder.line.setVisibility(View.VISIBLE);
			holder.line_down.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
		}
        return convertView;
    }

    /**
     * Holds one row's text fields and its four timeline images (dot, upper line, lower line and
     * separator).
     */
    class ViewHolder
    {
        TextView alarm_day;
        TextView alarm_time;
        TextView alarm_type;
        TextView alarm_location;
        ImageView middle_circle,line_up,line_down,line;
    }

}
