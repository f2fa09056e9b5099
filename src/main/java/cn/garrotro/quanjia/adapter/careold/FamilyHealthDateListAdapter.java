/*
 * Lists health reports from a JSON array, showing each report's date and content. Every row is
 * titled with one of two fixed labels, chosen by the report_type passed to the constructor. A
 * row's title and date are drawn in black when the report has is_look equal to 1 or its id is in
 * the list passed in, and in the bg_zise colour otherwise. addData appends further report objects
 * to the same array.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHealthDateListAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<Integer> list;
    private JSONArray jsonArray;
    private int report_type = -1;// 健康日报：1，其他为健康分析报告

    public FamilyHealthDateListAdapter(Context context, JSONArray jsonArray, int report_type,
            ArrayList<Integer> list)
    {
        this.context = context;
        this.jsonArray = jsonArray;
        this.report_type = report_type;
        this.list = list;
        LayoutInflater.from(context);
    }

    public int getCount()
    {

        return jsonArray.length();
    }

    public JSONObject getItem(int position)
    {
        try
        {
            // An out-of-range index raises JSONException, which is caught below, so the row is
            // bound from an empty object and shows empty text.
            return (JSONObject) jsonArray.get(position);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return new JSONObject();// 异常时随便返回一个值
    }

    public long getItemId(int position)
    {

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.health_report_list, null);
            holder.report_type = (TextView) convertView.findViewById(R.id.report_type);
            holder.report_time = (TextView) convertView.findViewById(R.id.report_time);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (report_type == 1)
        {// 健康日报
            holder.report_type.setText("健康日报");
        }
        else
        {// 健康分析报告
            holder.report_type.setText("健康分析报告");
        }

        // Surrounding whitespace is trimmed from the date. A missing report_date reads as empty.
        String report_time = getItem(position).optString("report_date");
        holder.report_time.setText(TextUtils.isEmpty(report_time) ? "" : report_time.trim());
        holder.content.setText(getItem(position).optString("content"));
        // The id list holds Integer values and optInt's result is boxed, so contains compares by
        // value. For example, with 42 in the list, report id 42 shows in black even when is_look
        // is 0. A missing id reads as 0.
        if (getItem(position).optInt("is_look") == 1 || list.contains(getItem(position).optInt("id")))
        {
            holder.report_type.setTextColor(context.getResources().getColor(R.color.black));
            holder.report_time.setTextColor(context.getResources().getColor(R.color.black));
        }
        else
        {
            holder.report_type.setTextColor(context.getResources().getColor(R.color.bg_zise));
            holder.report_time.setTextColor(context.getResources().getColor(R.color.bg_zise));
        }

        return convertView;
    }

    /**
     * Appends each element of jArray to the adapter's array in order, and does nothing if either
     * array is null. The list redraws only after notifyDataSetChanged, which this method does not
     * call.
     */
    public void addData(JSONArray jArray)
    {
        if (jArray != null && jsonArray != null)
        {
            for (int i = 0; i < jArray.length(); i++)
            {
                JSONObject jsonObject = jArray.optJSONObject(i);
                jsonArray.put(jsonObject);
            }
        }

    }

    class ViewHolder
    {
        TextView report_type;
        TextView report_time;
        TextView content;
    }
}
