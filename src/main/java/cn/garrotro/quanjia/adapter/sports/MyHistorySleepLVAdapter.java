/*
 * Renders each day of a sleep-history reply as one list row showing the date, effective and total
 * sleep in hours, and effective sleep as a share of total. The base adapter gets a fresh
 * MyTaskHolder from getHolder; the holder inflates the row layout, binds its four text views once
 * and fills them from mData in display.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.SleepHistoryBean;

import java.util.List;

public class MyHistorySleepLVAdapter extends BaseLvAdapter<SleepHistoryBean.DataEntity> {
    private final  Context ctx;

    public MyHistorySleepLVAdapter(List<SleepHistoryBean.DataEntity> list,Context ctx) {
        super(list);
        this.ctx = ctx;
    }

    @Override
    public BaseHolder getHolder() {
        MyTaskHolder holder = new MyTaskHolder();
        return holder;
    }

    public class MyTaskHolder extends BaseHolder<SleepHistoryBean.DataEntity> {
        private TextView tv_name_date;
        private TextView tv_finish_state;
        private TextView tv_effext;
        private TextView tv_total;
        /**
         * Both are used only inside display.
         */
        private float effectTime;
        private float totalTime;

        @Override
        public View initRootView() {
            View view = View.inflate(ctx,  R.layout.sports_history_sleep_list_item,null);
            return view;
        }

        @Override
        protected void initWidget() {
            tv_name_date = bindView(R.id.tv_time);
            tv_finish_state = bindView(R.id.tv_process);
            tv_effext = bindView(R.id.tv_text1);
            tv_total = bindView(R.id.tv_text2);
        }

        @Override
        protected void display() {
            // Both durations are divided by 3600 and printed to one decimal, e.g. 27000 gives 7.5.
            effectTime = mData.getEffect_duration() / 3600f;
            totalTime = mData.getDuration() / 3600f;
            tv_name_date.setText(mData.getDate_time());
            tv_effext.setText("有效睡眠:"+String.format("%.1f",effectTime)+"小时");
            tv_total.setText("总睡眠:"+String.format("%.1f",totalTime)+"小时");
            // Computed in double from the raw durations, e.g. 21600 of 27000 gives 80.0, printed
            // after the prefix.
            String s = String.format("占总睡眠%1.1f%s",100.0*mData.getEffect_duration()/(double)mData.getDuration(),"%");
            // A zero duration with zero effective time gives 0/0, which formats as NaN; that exact
            // text is replaced by a bare 0.0%.
            if (s.equals("占总睡眠NaN%")){
                tv_finish_state.setText("0.0%");
            }else {
                tv_finish_state.setText(s);
            }

        }
    }

}
