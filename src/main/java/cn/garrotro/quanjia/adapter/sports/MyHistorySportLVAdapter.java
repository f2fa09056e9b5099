/*
 * Lists sports history records in a ListView, one row per record, through the BaseLvAdapter and
 * BaseHolder pair. getHolder hands out a new MyTaskHolder, which inflates the history row layout,
 * binds its five TextViews and then fills them from the inherited mData item.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.SportsHistoryBean;

import java.util.List;

public class MyHistorySportLVAdapter extends   BaseLvAdapter<SportsHistoryBean.DataEntity> {
    private final Context ctx;

    public MyHistorySportLVAdapter(List<SportsHistoryBean.DataEntity> list, Context ctx) {
        super(list);
        this.ctx = ctx;
    }

    @Override
    public BaseHolder getHolder() {
        return new MyTaskHolder();
    }

    public class MyTaskHolder extends BaseHolder<SportsHistoryBean.DataEntity> {
        private TextView tv_name_date,tv_finish_state,tv_step,tv_distance,tv_kcal;

        @Override
        public View initRootView() {
            View view = View.inflate(ctx, R.layout.sports_history_list_item, null);
            return view;
        }

        @Override
        protected void initWidget() {
            tv_name_date = bindView(R.id.tv_time);
            tv_finish_state = bindView(R.id.tv_process);
            tv_step = bindView(R.id.tv_history_step);
            tv_distance = bindView(R.id.tv_history_distance);
            tv_kcal = bindView(R.id.tv_history_kcal);//热量
        }

        @Override
        protected void display() {
            tv_name_date.setText(mData.getDate_time());
            tv_distance.setText("距离"+mData.getDistance()+"米");
            tv_kcal.setText("热量消耗:"+mData.getCalories()+"卡");
            tv_step.setText("步数:"+mData.getSteps()+"步");

            // A target of 0 is replaced by 10000 so the percentage never divides by zero; e.g.
            // 4500 steps with target 0 gives 45.0.
            int target = mData.getTarget();
            if(target ==0 ){
                target = 10000;
            }
            // 100.0 forces floating-point division, and the percent sign is passed as an argument
            // so the format string holds no literal percent.
            tv_finish_state.setText(String.format("已完成%1.1f%s", 100.0*mData.getSteps()/target, "%"));

        }

    }

}
