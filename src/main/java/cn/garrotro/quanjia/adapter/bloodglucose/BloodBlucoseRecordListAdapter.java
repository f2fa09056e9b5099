/*
 * Renders one row per date key, in sortHash order, with seven time-of-day cells filled from the
 * records that hash maps to that key. Each bind first resets every cell to the "补" placeholder
 * with tag "-1". It then tags the cells with the date key and overwrites the cells that have a
 * record, whose tag becomes "paramLogId:time". One shared click listener reads those tags. A
 * placeholder opens the add-record screen for that date and period code, and a filled cell passes
 * record id and time to the onItemClick callback.
 */
package cn.garrotro.quanjia.adapter.bloodglucose;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseHistoryActivity;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseRecordAddActivity;
import cn.garrotro.quanjia.ui.bloodglucose.BloodGlucoseTableFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BloodBlucoseRecordListAdapter extends BaseAdapter {
    private Context cxt;
    private LayoutInflater inflater;
    /**
     * Maps a date key to that day's records; a row whose key is missing shows only placeholders.
     */
    private HashMap<String, ArrayList<HealthRecord>> hash = new HashMap<String, ArrayList<HealthRecord>>();
    private BloodGlucoseTableFragment.onItemClick itemClick;
    private ArrayList<String> sortHash = new ArrayList<String>();

    public BloodBlucoseRecordListAdapter(Context cxt, BloodGlucoseTableFragment.onItemClick itemClick) {
        this.cxt = cxt;
        inflater = LayoutInflater.from(cxt);
        this.itemClick = itemClick;
    }

    /**
     * Both collections are kept by reference. A null sortHash gives zero rows, but hash must be
     * non-null whenever sortHash has entries, because getView calls hash.get without a check.
     */
    public void update(ArrayList<String> sortHash,
                       HashMap<String, ArrayList<HealthRecord>> hash) {
        this.sortHash = sortHash;
        this.hash = hash;
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sortHash == null ? 0 : sortHash.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so row data is reached only through the collections passed to update.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.health_record_item_bloodblucose,null);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) view.findViewById(R.id.date);

            viewHolder.beforedawn = (TextView) view.findViewById(R.id.beforedawn);
            viewHolder.beforeBreakfast = (TextView) view.findViewById(R.id.beforeBreakfast);
            viewHolder.afterBreakfast = (TextView) view.findViewById(R.id.afterBreakfast);
            viewHolder.beforeLunch = (TextView) view.findViewById(R.id.beforeLunch);
            viewHolder.afterLunch = (TextView) view.findViewById(R.id.afterLunch);
            viewHolder.beforeDinner = (TextView) view.findViewById(R.id.beforeDinner);
            viewHolder.afterDinner = (TextView) view.findViewById(R.id.afterDinner);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Views are recycled, so without this reset a cell filled for one date would keep its
        // value, color and record tag on another date's row.
        viewHolder.clearText();
        String dateStr = sortHash.get(index);
        // Shows the key after its first hyphen, e.g. "a-b-c" becomes "b-c"; a key without a hyphen
        // is shown whole, and the full key is still used for tags and lookup.
        if (dateStr.contains("-")) {
            dateStr = dateStr.substring(dateStr.indexOf("-") + 1, dateStr.length());
        }
        viewHolder.date.setText(dateStr);
        //根据哈希获取当天日期相关的血糖记录
        ArrayList<HealthRecord> temp = hash.get(sortHash.get(index));
        String date =sortHash.get(index);

        // Every cell gets the full date key so a placeholder click knows its day; filled cells
        // have this tag replaced, and the date label keeps "-1".
        viewHolder.beforedawn.setTag(date);
        viewHolder.beforeBreakfast.setTag(date);
        viewHolder.afterBreakfast.setTag(date);
        viewHolder.beforeLunch.setTag(date);
        viewHolder.afterLunch.setTag(date);
        viewHolder.beforeDinner.setTag(date);
        viewHolder.afterDinner.setTag(date);

        if(temp!=null && temp.size()>0){
            // Code 7 fills the before-dawn cell and 1 to 6 fill before/after breakfast, lunch and
            // dinner; other codes are ignored, and when two records share a code the later one
            // wins.
            for (int i=0;i<temp.size();i++){
                String code=temp.get(i).getCode();
                if("7".equals(code)){
                    setTextColorAndValue(viewHolder.beforedawn,temp.get(i));
                }else if("1".equals(code)){
                    setTextColorAndValue(viewHolder.beforeBreakfast,temp.get(i));
                }else if("2".equals(code)){
                    setTextColorAndValue(viewHolder.afterBreakfast,temp.get(i));
                }else if("3".equals(code)){
                    setTextColorAndValue(viewHolder.beforeLunch,temp.get(i));
                }else if("4".equals(code)){
                    setTextColorAndValue(viewHolder.afterLunch,temp.get(i));
                }else if("5".equals(code)) {
                    setTextColorAndValue(viewHolder.beforeDinner, temp.get(i));
                }else if("6".equals(code)) {
                    setTextColorAndValue(viewHolder.afterDinner, temp.get(i));
                }
            }
        }

        return view;
    }

    private void setTextColorAndValue(TextView tv,HealthRecord hr){
        // Any state other than 0 or 1 keeps the color set by clearText.
        if(hr.getState()==0){
            tv.setTextColor(cxt.getResources().getColor(R.color.bloodglucose_black));
        }else if(hr.getState()==1){
            tv.setTextColor(cxt.getResources().getColor(R.color.bloodglucose_orange));
        }
        tv.setTag(hr.getParamLogId()+":"+hr.getTime());
        // Parsing and reprinting turns "6" into "6.0"; a non-numeric value throws
        // NumberFormatException, aborting getView.
        double d = Double.parseDouble(hr.getValue());
        tv.setText(""+d);
    }

    public class ViewHolder {
        /**
         * Called on every bind; it also re-registers the shared listener on all eight views, the
         * date label included.
         */
        public void clearText() {
            date.setText("");
            beforedawn.setText("补");
            beforeBreakfast.setText("补");
            afterBreakfast.setText("补");
            beforeLunch.setText("补");
            afterLunch.setText("补");
            beforeDinner.setText("补");
            afterDinner.setText("补");

            beforedawn.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));
            beforeBreakfast.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));
            afterBreakfast.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));
            beforeLunch.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));
            afterLunch.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));
            beforeDinner.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));
            afterDinner.setTextColor(cxt.getResources().getColor(
                    R.color.bg_zise));

            // The date label keeps "-1", so a click on it reaches the else branch, finds no ':'
            // and does nothing.
            date.setTag("-1");
            beforedawn.setTag("-1");
            beforeBreakfast.setTag("-1");
            afterBreakfast.setTag("-1");
            beforeLunch.setTag("-1");
            afterLunch.setTag("-1");
            beforeDinner.setTag("-1");
            afterDinner.setTag("-1");

            date.setOnClickListener(onClickListener);
            beforedawn.setOnClickListener(onClickListener);
            beforeBreakfast.setOnClickListener(onClickListener);
            afterBreakfast.setOnClickListener(onClickListener);
            beforeLunch.setOnClickListener(onClickListener);
            afterLunch.setOnClickListener(onClickListener);
            beforeDinner.setOnClickListener(onClickListener);
            afterDinner.setOnClickListener(onClickListener);
        }

        TextView date;
        TextView beforedawn;
        TextView beforeBreakfast;
        TextView afterBreakfast;
        TextView beforeLunch;
        TextView afterLunch;
        TextView beforeDinner;
        TextView afterDinner;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str = v.getTag().toString();
            // Placeholder cells match here, since their text is "补" and their tag is the date key.
            if (TextUtils.isEmpty(str)
                    || "补".equals(((TextView) v).getText())) {
                String date = v.getTag().toString();
                switch (v.getId()) {
                    case R.id.beforedawn://凌晨前
                        startRecordingActivity(date, "7");
                        break;
                    case R.id.beforeBreakfast://早餐前
                        startRecordingActivity(date, "1");
                        break;
                    case R.id.afterBreakfast://早餐后
                        startRecordingActivity(date, "2");
                        break;
                    case R.id.beforeLunch://中餐前
                        startRecordingActivity(date, "3");
                        break;
                    case R.id.afterLunch://中餐后
                        startRecordingActivity(date, "4");
                        break;
                    case R.id.beforeDinner://晚餐前
                        startRecordingActivity(date, "5");
                        break;
                    case R.id.afterDinner://晚餐后
                        startRecordingActivity(date, "6");
                        break;
                }
            } else {
                // A filled cell's tag is "paramLogId:time"; the callback runs only when splitting
                // gives exactly two parts, so an extra ':' in id or time yields no call.
                if(str.contains(":")){
                    String[] strarray = str.split(":");
                    if (null != strarray && strarray.length == 2) {
                        itemClick.onItemClickBack(strarray[0], strarray[1]);
                    }
                }
            }
        }
    };

    /**
     * 启动添加血糖页面
     *
     * @param date
     */
    public void startRecordingActivity(String date, String period) {
        // The context must be a BloodGlucoseHistoryActivity or the cast throws. The result returns
        // to it under request code 1, and the date extra is the full key, not the shortened label.
        Intent intent = new Intent(cxt,BloodGlucoseRecordAddActivity.class);
        intent.putExtra("isAdditionalRecording", true);
        intent.putExtra("date", date);
        intent.putExtra("period", period);
        ((BloodGlucoseHistoryActivity) cxt).startActivityForResult(intent, 1);

    }

}
