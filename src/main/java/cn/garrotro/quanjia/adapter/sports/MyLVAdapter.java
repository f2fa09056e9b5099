/*
 * Fills weekly step-ranking rows with nickname, step count, distance and avatar. getHolder hands
 * out one MyTaskHolder per row, whose widgets are bound from the rank row layout and then filled
 * from the inherited mData entry.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.RankWeekBean;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyLVAdapter extends   BaseLvAdapter<RankWeekBean.DataEntity> {
    private final Context ctx;

    public MyLVAdapter(List<RankWeekBean.DataEntity> list, Context ctx) {
        super(list);
        this.ctx = ctx;
    }

    @Override
    public BaseHolder getHolder() {
        return new MyTaskHolder();
    }

    public class MyTaskHolder extends BaseHolder<RankWeekBean.DataEntity> {
        /**
         * Holds the loader returned by MyImageLoader, so later binds of the same holder can pass
         * it back in.
         */
        private ImageLoader imageLoader;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_step;
        private TextView tv_length;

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
            tv_step.setText(mData.getStep()+"步");
            tv_length.setText(mData.getDistance()+"米");
            //获取一个ImageLoader,用来调用图片加载
            imageLoader = MyImageLoader.createImgLoader(ctx, imageLoader);
            imageLoader.displayImage(mData.getHeadpic(), iv_icon);
        }

    }

}
