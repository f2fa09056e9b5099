/*
 * Shows circle search results. Each MomentBean fills a row with its title, its topic and reply
 * counts, and its logo, which the shared image loader loads into the row's image view.
 */
package cn.garrotro.quanjia.adapter.miaomoment;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.MyBaseAdapter;
import cn.garrotro.quanjia.adapter.slimming.MyViewHolder;
import cn.garrotro.quanjia.bean.MomentBean;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import java.util.List;

/**
 * Circle search results: logo, circle name and its topic and reply counts.
 */
public class MM_adapter_circle extends MyBaseAdapter<MomentBean> {

    public MM_adapter_circle(Context context, List<MomentBean> list) {
        super(context, list, R.layout.mm_circle_list_item);
    }

    @Override
    public void setViewData(MyViewHolder viewHolder, int position) {
        // The counts line reads, for example, "话题 12   回复 30" for 12 articles and 30 replies.
        MomentBean bean = list.get(position);
        ((TextView) viewHolder.getViewById(R.id.tv_mm_circle_title)).setText(bean.getCircle_title());
        ((TextView) viewHolder.getViewById(R.id.tv_mm_circle_num)).setText("话题 " + bean.getArticles() + "   回复 " + bean.getReplys());
        // The logo is requested again each time a row is bound, including for recycled rows.
        MyImageLoader.createImgLoader(context, null).displayImage(bean.getCircle_logo(),
                (ImageView) viewHolder.getViewById(R.id.iv_mm_circle_logo));
    }
}
