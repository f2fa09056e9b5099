/*
 * Fills ranking rows with each entry's nickname, the weight it has lost and its avatar. getView
 * inflates a fresh row on every call, reads the entry at the same position, and loads the avatar
 * through an ImageLoader kept in a field. When the entry has no head picture, the bundled default
 * logo is shown instead.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.slimming.SlimmingRankBean;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankTizhongListAdapter extends BaseAdapter{
    private List<SlimmingRankBean.DataEntity.RanksEntity> listItems;// 数据集合
    private int itemViewResource;// 自定义项视图源
    private Context context;

    public RankTizhongListAdapter(Context mContext,
                              List<SlimmingRankBean.DataEntity.RanksEntity> listItems, int itemViewResource) {
        this.context = mContext;
        this.listItems = listItems;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.logo_default1));
        LayoutInflater.from(mContext);
        this.itemViewResource = itemViewResource;
    }
    private BitmapManager bmpManager;
    private ImageLoader imageLoader;

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem is shifted by one: position 1 returns entry 0, and position 0 or any position
        // past the list size returns null.
        int index = position - 1;
        if ((index >= 0) && (index < listItems.size())) {
            return listItems.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0l;
    }
    // ListView Item设置
    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view;
            // A new row is inflated every time, ignoring convertView. Passing the parent with
            // attachToRoot false takes the layout params from the parent without adding the row to
            // it.
            view = LayoutInflater.from(context).inflate(itemViewResource, parent, false);


        // getView indexes listItems with position directly, without the shift used in getItem.
        SlimmingRankBean.DataEntity.RanksEntity sport = listItems.get(position);
        if (sport != null) {
            TextView textView = (TextView) view.findViewById(R.id.tv_sportrank_month_name);
            textView.setText(sport.getNickname());
            TextView textView1= (TextView) view.findViewById(R.id.tv_sportrank_month_bushu);
            // Example: a weight reduction of 3 gives "已减3千克".
            textView1.setText("已减"+sport.getWeight_reduce()+"千克");

            ImageView mLogo = (ImageView) view.findViewById(R.id.iv_sportrank_month_photo);
            // The current field value is passed in and the result stored back, so later rows get
            // the loader returned here.
            imageLoader=MyImageLoader.createImgLoader(context,imageLoader);
            // Only a null head picture selects the default logo; any other value, including an
            // empty string, goes to the loader.
            if (sport.getHeadpic()==null){
                mLogo.setImageResource(R.drawable.logo_default1);
            }
            else {
                imageLoader.displayImage(sport.getHeadpic(),mLogo);
            }
        }
        return view;
    }



}
