/*
 * Lists behaviour records, each a HashMap of string values, as timeline rows. For each row,
 * getView parses start_time and end_time as longs and formats them with TimeUtil.getTimeStr into a
 * range. It also shows the statedetail text and a duration formatted by TimeUtil.secToTime. The
 * first row gets a distinct dot and a hidden imageBottom1, and the last row gets a hidden
 * imageBottom2. getTime is a separate helper that takes two hour:minute strings and formats the
 * difference between them in seconds the same way.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class FamilyBehaviourListAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public FamilyBehaviourListAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {

        // A null list is reported as zero rows, so the list view shows nothing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.family_behaviour_listitem, null);
            // Only an empty holder is stored at inflate time. Its view fields are looked up below
            // on every call, for new and recycled rows alike.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.time1 = (TextView) convertView.findViewById(R.id.time1);
        holder.time2 = (TextView) convertView.findViewById(R.id.time2);
        holder.time3 = (TextView) convertView.findViewById(R.id.time3);
        holder.imageTop = (ImageView) convertView.findViewById(R.id.image_top);
        holder.imageBottom1 = (ImageView) convertView.findViewById(R.id.image_bottom1);
        holder.imageBottom2 = (ImageView) convertView.findViewById(R.id.image_bottom2);
        if (list != null)
        {
            // Long.parseLong throws NumberFormatException if start_time or end_time is missing or
            // not a whole number.
            holder.time1.setText(TimeUtil.getTimeStr(Long.parseLong(list.get(position).get("start_time"))) + "-"
                    + TimeUtil.getTimeStr(Long.parseLong(list.get(position).get("end_time"))));
            holder.time2.setText(list.get(position).get("statedetail"));
            holder.time3.setText(TimeUtil.secToTime(list.get(position).get("duration")));
        }
        // The first row uses the yellow dot and hides imageBottom1. Every other row uses the plain
        // dot drawable.
        if (position == 0)
        {
            holder.imageBottom1.setVisibility(View.INVISIBLE);
            holder.imageTop.setBackground(context.getResources().getDrawable(R.drawable.yellow_dot));
        }
        else
        {
            holder.imageTop.setBackground(context.getResources().getDrawable(R.drawable.dian_task));
        }
        // For a 3-row list this matches position 2, which hides imageBottom2 on the last row.
        if (position == list.size() - 1)
        {
            holder.imageBottom2.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Both strings must be hours, a colon, then minutes. Each is converted to seconds since
     * midnight and the two are subtracted. For example, "8:30" and "10:15" give 30600 and 36900,
     * so 6300 is passed to secToTime. If either string is empty or null the method returns the
     * empty string. A string with no colon makes substring throw.
     */
    public String getTime(String startTime, String endTime)
    {
        String time = "";
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime))
        {
            int start = Integer.parseInt(startTime.substring(0, startTime.indexOf(":"))) * 60 * 60;
            start += Integer.parseInt(startTime.substring(startTime.indexOf(":") + 1, startTime.length())) * 60;
            int end = Integer.parseInt(endTime.substring(0, endTime.indexOf(":"))) * 60 * 60;
            // The end minutes are added and the start seconds subtracted in one step. An end
            // earlier than the start gives a negative count.
            int t = end + Integer.parseInt(endTime.substring(endTime.indexOf(":") + 1, endTime.length())) * 60 - start;
            time = TimeUtil.secToTime(t + "");
        }
        return time;
    }

    public static class ViewHolder
    {
        TextView time1, time2, time3;
        ImageView imageTop, imageBottom1, imageBottom2;// 圆点和长线
    }

}
