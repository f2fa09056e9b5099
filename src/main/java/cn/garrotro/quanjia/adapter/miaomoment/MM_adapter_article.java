/*
 * Shows article search results. Each TopicListBean fills one row of R.layout.mm_article_list_item
 * with its article title, through the holder that MyBaseAdapter recycles.
 */
package cn.garrotro.quanjia.adapter.miaomoment;

import android.content.Context;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.MyBaseAdapter;
import cn.garrotro.quanjia.adapter.slimming.MyViewHolder;
import cn.garrotro.quanjia.bean.TopicListBean;

import java.util.List;

/**
 * Topic (article) search results: one row per article with its title.
 */
public class MM_adapter_article extends MyBaseAdapter<TopicListBean> {

    public MM_adapter_article(Context context, List<TopicListBean> list) {
        super(context, list, R.layout.mm_article_list_item);
    }

    /**
     * Only the title is bound; all other TopicListBean fields stay unused in the row.
     */
    @Override
    public void setViewData(MyViewHolder viewHolder, int position) {
        ((TextView) viewHolder.getViewById(R.id.tv_mm_article_title)).setText(list.get(position).getArticle_title());
    }
}
