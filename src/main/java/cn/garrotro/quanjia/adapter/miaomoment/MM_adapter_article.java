package cn.garrotro.quanjia.adapter.miaomoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.TopicListBean;

import java.util.List;

/**
 * Topic (article) search results: one row per article with its title.
 */
public class MM_adapter_article extends BaseAdapter {

    private Context context;
    private List<TopicListBean> list;

    public MM_adapter_article(Context context, List<TopicListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TopicListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_title;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mm_article_list_item, parent, false);
            tv_title = (TextView) convertView.findViewById(R.id.tv_mm_article_title);
            convertView.setTag(tv_title);
        } else {
            tv_title = (TextView) convertView.getTag();
        }
        tv_title.setText(list.get(position).getArticle_title());
        return convertView;
    }
}
