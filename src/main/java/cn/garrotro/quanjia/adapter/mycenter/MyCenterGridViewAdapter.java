/*
 * Fills a six-cell grid with the latest sport, blood pressure, blood glucose, sleep and weight
 * readings, plus a sixth blank cell. The data constructor parses one JSON object into two parallel
 * arrays: display values and formatted dates. getView shows a cell's value and date when its date
 * is non-empty. Otherwise it shows a prompt text, and for the first five cells picks a gray or
 * light icon from a saved preference. The single-argument constructor leaves both arrays null, so
 * every cell then shows its prompt with a gray icon.
 */
package cn.garrotro.quanjia.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.util.MyCenterSharedPreferencesUtils;
import cn.garrotro.quanjia.util.TimeUtil;

import org.json.JSONObject;

/**
 * 我的智能监护里的六宫格GridViewAdapter
 *
 */
public class MyCenterGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Indexed by cell position in the same order as the arrays below; the sixth prompt is empty.
     */
    private String[] concern_text={"关注运动","关注血压","关注血糖","关注睡眠","关注体重",""};
    /**
     * The trailing 0 belongs to the sixth cell; setBackgroundResource(0) clears the background
     * instead of loading a drawable.
     */
    private static final int[] icons_light = { R.drawable.mycenter_sport_light,
            R.drawable.mycenter_xueya_light, R.drawable.mycenter_xuetang_light,
            R.drawable.mycenter_sleep_light, R.drawable.mycenter_weight_light,0};
    private static final int[] icons_gray = { R.drawable.mycenter_sport_gray, R.drawable.mycenter_xueya_gray, R.drawable.mycenter_xuetang_gray,
            R.drawable.mycenter_sleep_gray, R.drawable.mycenter_weight_gray,0};
    private LayoutInflater inflater;
    private JSONObject  data;
    /**
     * Null unless the data constructor ran; getView checks for that before indexing.
     */
    private String[] dates;
    private String[] values;


    public  MyCenterGridViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each of the five keys must map to an object, since optJSONObject returns null otherwise and
     * the next opt call on it would throw.
     */
    public MyCenterGridViewAdapter(Context context, JSONObject data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        //运动数据
        JSONObject sport= data.optJSONObject("sport");
        // optInt yields 0 when step is absent, so the cell would read "0步".
        Integer step = sport.optInt("step");
        String sport_time="";
        // The -1 default marks a missing timestamp; sport_time then stays empty, so the cell
        // shows the follow prompt.
        if(-1 != sport.optLong("measure_time",-1)){
            sport_time = TimeUtil.getFormatTimeFromTimestamp(sport.optLong("measure_time"), "yyyy-MM-dd");
        }
        //睡眠
        JSONObject sleep = data.optJSONObject("sleep");
        String sleep_time="";
        if(-1 != sleep.optLong("measure_time",-1)){
            sleep_time =TimeUtil.getFormatTimeFromTimestamp(sleep.optLong("measure_time"), "yyyy-MM-dd");
        }
        // The duration is taken as seconds and divided by 3600, e.g. 27000 gives 7.5 and the cell
        // reads "7.5 小时"; a missing value gives NaN.
        float effect_duration = (float)(sleep.optDouble("effect_duration")/3600);
        //血糖
        JSONObject bloodglucose = data.optJSONObject("bloodglucose");
        // optDouble returns NaN when the key is missing, and that text is shown as is.
        double glucose_value = bloodglucose.optDouble("glucose_value");
        String part_of_day = bloodglucose.optString("part_of_day");
        String bloodglucose_time="";
        if(-1 != bloodglucose.optLong("measure_time",-1)){
            bloodglucose_time = TimeUtil.getFormatTimeFromTimestamp(bloodglucose.optLong("measure_time"), "yyyy-MM-dd");
        }
        //血压
        JSONObject bloodpressure = data.optJSONObject("bloodpressure");
        Integer high_press = bloodpressure.optInt("high_press");
        Integer low_press = bloodpressure.optInt("low_press");
        String bloodpressure_time="";
        if(-1 != bloodpressure.optLong("measure_time",-1)){
            bloodpressure_time =TimeUtil.getFormatTimeFromTimestamp(bloodpressure.optLong("measure_time"), "yyyy-MM-dd");
        }
        //体重
        JSONObject slimming = data.optJSONObject("slimming");
        Integer weight = slimming.optInt("weight");
        String slimming_time="";
        if(-1 != slimming.optLong("measure_time",-1)){
            slimming_time = TimeUtil.getFormatTimeFromTimestamp(slimming.optLong("measure_time"), "yyyy-MM-dd");
        }
        //到此步 解析数据完成
        //封装数据
        values=new String[]{step+"步",high_press+"/"+low_press+" mmHg",part_of_day+glucose_value+" mmol/L",effect_duration+" 小时",weight+"KG",""};
        // Same order as values and the icon arrays, so position i reads matching value, date and
        // icon.
        dates=new String[]{sport_time,bloodpressure_time,bloodglucose_time,sleep_time,slimming_time,""};
    }

    @Override
    public int getCount() {
        // Fixed at six to match the array lengths; positions 0 to 5 are the only valid indexes.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Cells carry no item objects or ids; getView reads the arrays by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        //初始化GridView的Item内容
        if (null==convertView)
        {
            // A new view is inflated only when none is passed in; contents are bound below for
            // every view, new or reused.
            convertView = inflater.inflate(R.layout.mycenter_gridview_item, null);
            holder=new ViewHolder();
            holder.mycenter_iv = (ImageView) convertView.findViewById(R.id.mycenter_iv);
            holder.mycenter_item_date=(TextView)convertView.findViewById(R.id.mycenter_item_date);
            holder.mycenter_item_data=(TextView)convertView.findViewById(R.id.mycenter_item_data);
            holder.item_concern=(TextView)convertView.findViewById(R.id.item_concern);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }
            // With the data constructor, dates always has six entries, so this only fails when it
            // is null.
            if(null != dates&&dates.length > 1){
                // An empty date means no measurement time was parsed; position 5 always lands here
                // and shows the empty prompt.
                if(StringUtils.isEmpty(dates[position])){
                    switch(position){
                        case 0:
                            // getParam is read with default 3, so a stored 3 or no stored value
                            // gives the gray icon and any other value gives the light one.
                            if(3 == (int)MyCenterSharedPreferencesUtils.getParam(context, "sport_value",3)){
                                holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                            }else{
                                holder.mycenter_iv.setBackgroundResource(icons_light[position]);
                            }
                            break;
                        case 1:
                            if(3 == (int)MyCenterSharedPreferencesUtils.getParam(context, "bloodpressure_value",3)){
                                holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                            }else{
                                holder.mycenter_iv.setBackgroundResource(icons_light[position]);
                            }
                            break;
                        case 2:
                            if(3 == (int)MyCenterSharedPreferencesUtils.getParam(context, "bloodglucose_value",3)){
                                holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                            }else{
                                holder.mycenter_iv.setBackgroundResource(icons_light[position]);
                            }
                            break;
                        case 3:
                            if(3 == (int)MyCenterSharedPreferencesUtils.getParam(context, "sleep_value",3)){
                                holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                            }else{
                                holder.mycenter_iv.setBackgroundResource(icons_light[position]);
                            }
                            break;
                        case 4:
                            if(3 == (int)MyCenterSharedPreferencesUtils.getParam(context, "slimming_value",3)){
                                holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                            }else{
                                holder.mycenter_iv.setBackgroundResource(icons_light[position]);
                            }
                            break;
                        // Reached only for position 5, whose gray entry is 0 and so clears the
                        // background.
                        default:
                            holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                            break;

                    }
                    holder.item_concern.setVisibility(View.VISIBLE);
                    holder.mycenter_item_data.setVisibility(View.GONE);
                    holder.mycenter_item_date.setVisibility(View.GONE);
                    holder.item_concern.setText(concern_text[position]);
                }else{
                    // Cells with a date always use the light icon, whatever the saved preference
                    // holds.
                    holder.mycenter_iv.setBackgroundResource(icons_light[position]);
                    holder.item_concern.setVisibility(View.GONE);
                    holder.mycenter_item_data.setVisibility(View.VISIBLE);
                    holder.mycenter_item_date.setVisibility(View.VISIBLE);
                    holder.mycenter_item_date.setText(dates[position]);
                    holder.mycenter_item_data.setText(values[position]);
                }
            }else{
                // No parsed data: every cell, including the sixth, shows its prompt with the gray
                // icon.
                holder.item_concern.setVisibility(View.VISIBLE);
                holder.mycenter_item_data.setVisibility(View.GONE);
                holder.mycenter_item_date.setVisibility(View.GONE);
                holder.mycenter_iv.setBackgroundResource(icons_gray[position]);
                holder.item_concern.setText(concern_text[position]);
            }
        return convertView;
    }
    class ViewHolder
    {
        ImageView mycenter_iv;
        TextView mycenter_item_date;
        TextView mycenter_item_data;
        TextView item_concern;

    }

}
