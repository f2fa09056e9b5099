package cn.garrotro.quanjia.adapter.miaomoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.MomentBean;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import java.util.List;

/**
 * Circle search results: logo, circle name and its topic and reply counts.
 */
public class MM_adapter_circle extends BaseAdapter {

    private Context context;
    private List<MomentBean> list;

    public MM_adapter_circle(Context context, List<MomentBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MomentBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mm_circle_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_mm_circle_logo);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_mm_circle_title);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_mm_circle_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MomentBean bean = list.get(position);
        holder.tv_title.setText(bean.getCircle_title());
        holder.tv_num.setText("话题 " + bean.getArticles() + "   回复 " + bean.getReplys());
        MyImageLoader.createImgLoader(context, null).displayImage(bean.getCircle_logo(), holder.iv_logo);
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_logo;
        TextView tv_title;
        TextView tv_num;
    }
}
