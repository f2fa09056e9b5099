/*
 * Turns a JSON reply into a map from date strings to lists of TemperatureBean readings, covering
 * only today and the six days before it. get7daysDate builds those seven keys with getStatetime.
 * disposeResponse looks each key up in the "data" object and skips dates the server did not
 * return. Dates in "data" outside that window are ignored, and any parse failure discards the
 * whole map in favour of an error.
 */
package cn.garrotro.quanjia.http.request.child;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.TemperatureBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**儿童体温7天历史记录
 */
public class GetHistoryTemperatureRequestHelper extends RequestHelper {

    public GetHistoryTemperatureRequestHelper(Context context, String action) {
        super(context, action);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // Expects a non-null error; its message becomes the code argument and its toString the
        // message.
        notifyErrorHappened(volleyError.getMessage(), volleyError.toString());
    }

    @Override
    protected void disposeResponse(String action, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Keys are yyyy-MM-dd strings; a HashMap keeps no date order, so iterating it does
                // not follow the days.
                HashMap<String,List<TemperatureBean>> temperdatas = new HashMap<String,List<TemperatureBean>>();
                int status = jsonObject.getInt("status");
                if(status == 200){
                    String json = jsonObject.getString("data");
                    JSONObject jay = new JSONObject(json);
                    String[] sevendays = get7daysDate();
                    for(int i=0;i<sevendays.length;i++) {
                        // Dates absent from "data" get no entry, so the map can hold fewer than
                        // seven keys, and it is sent even when empty.
                        if (jay.has(sevendays[i])) {
                            JSONArray jarray = jay.getJSONArray(sevendays[i]);
                            List<TemperatureBean> list = new ArrayList<TemperatureBean>();
                            for (int j = 0; j < jarray.length(); j++) {
                                JSONObject temps = jarray.getJSONObject(j);
                                TemperatureBean child_temper = new TemperatureBean();
                                child_temper.setTime(temps.getString("time"));
                                child_temper.setStatus(temps.getInt("status"));
                                // The temperature is read as text and parsed, so both "36.5" and a
                                // bare number give 36.5f, while a non-numeric string throws
                                // NumberFormatException into the catch.
                                child_temper.setTemperature(Float.parseFloat(temps.getString("temperature")));
                                list.add(child_temper);
                            }
                            temperdatas.put(sevendays[i], list) ;
                        }
                    }
                    notifyDataChanged(action, temperdatas);
                }else{
                    notifyErrorHappened(status + "", "errorMessage");
                }
            } catch (Exception e) {
                // The message is the action followed directly by "is catch", with no space between
                // them.
                notifyErrorHappened("errorCode", action+ "is catch");
                e.printStackTrace();
            }
        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }


    /**
     * 获取最近七天
     */
    public String[] get7daysDate(){
        // Index 0 holds today's date and index 6 the date six days earlier, so lookups run from
        // newest to oldest.
        String[] sevendays = new String[7];
        for(int i=0; i<7; i++){
            sevendays[i] = getStatetime(i);
            TLog.d("cjy",sevendays[i]);
        }
        return sevendays;
    }

    /**
     * 获取preDay天前的日期
     * @return	preDay天前的日期（yyyy-MM-dd）
     */
    public String getStatetime(int preDay) {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  //设置时间格式
        // Calendar.getInstance uses the device's default time zone, so "today" follows the device
        // clock.
        Calendar c=Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so going back one day from the
        // first of a month lands on the last day of the previous month.
        c.add(Calendar.DATE, -preDay);   //往前推preDay天
        Date day=c.getTime();
        String date=sdf.format(day);
        return date;
    }

}
