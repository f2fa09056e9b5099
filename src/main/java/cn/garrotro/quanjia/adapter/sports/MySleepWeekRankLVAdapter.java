/*
 * Shows a weekly sleep ranking in a ListView, reusing the step-ranking row layout. The step and
 * distance TextViews carry total and effective sleep time instead. Each MyTaskHolder binds those
 * widgets, formats its mData entry as hours and loads the avatar through MyImageLoader.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.SleepRankWeekBean;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MySleepWeekRankLVAdapter extends BaseLvAdapter<SleepRankWeekBean.DataEntity> {
    private final Context ctx;

    public MySleepWeekRankLVAdapter(List<SleepRankWeekBean.DataEntity> list, Context ctx) {
        super(list);
        this.ctx = ctx;
    }

    @Override
    public BaseHolder getHolder() {
        return new MyTaskHolder();
    }

    public class MyTaskHolder extends BaseHolder<SleepRankWeekBean.DataEntity> {
        private ImageLoader imageLoader;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_step;
        private TextView tv_length;
        /**
         * Hours for the current row only; both are overwritten on every display call.
         */
        private float duration, effect_duration;

        @Override
        public View initRootView() {
            View view = View.inflate(ctx, R.layout.sports_rank_list_item, null);
            return view;
        }

        @Override
        protected void initWidget() {
            iv_icon = bindView(R.id.iv_icon);
            tv_name = bindView(R.id.tv_name);
            tv_step = bindView(R.id.tv_step);
            tv_length = bindView(R.id.tv_length);
        }

        @Override
        protected void display() {
            tv_name.setText(mData.getNickname());

            // Dividing by 3600f treats the raw duration as seconds and gives hours as a float;
            // e.g. 27000 gives 7.5, shown as "7.5" by the one-decimal format below.
            duration = mData.getDuration() / 3600f;//总时长
            effect_duration = mData.getEffect_duration() / 3600f;//有效时长

            tv_step.setText("共" + String.format("%.1f", duration) + "小时");
            tv_length.setText("有效" + String.format("%.1f", effect_duration) + "小时");
            // The stored loader, null at first, is passed in and replaced by the result, as in the
            // step ranking.
            imageLoader = MyImageLoader.createImgLoader(ctx, imageLoader);
            imageLoader.displayImage(mData.getHeadpic(), iv_icon);
        }

    }

}
