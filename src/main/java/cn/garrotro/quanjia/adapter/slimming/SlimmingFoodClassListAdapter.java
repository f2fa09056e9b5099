/*
 * Fills food rows with each food's name, its heat per 100 grams and its picture. The list and row
 * layout go to MyBaseAdapter, and this class implements setViewData, which looks up each child
 * view by id through the given MyViewHolder and binds the food at the position. The picture is
 * loaded through an ImageLoader held in a field.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.slimming.SlimmingFoodsBean;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SlimmingFoodClassListAdapter extends MyBaseAdapter<SlimmingFoodsBean.DataEntity.FoodsEntity>{
    private List<SlimmingFoodsBean.DataEntity.FoodsEntity> listItems;// 数据集合
    private Context context;

    public SlimmingFoodClassListAdapter(Context mContext,
                              List<SlimmingFoodsBean.DataEntity.FoodsEntity> listItems, int itemViewResource) {
        super(mContext,listItems,itemViewResource);
        this.context = mContext;
        // Keeps its own reference to the same list handed to super, and setViewData indexes it.
        this.listItems = listItems;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.ofm_photo_icon));
        LayoutInflater.from(mContext);
    }
    private BitmapManager bmpManager;
    private ImageLoader imageLoader;

    @Override
    public void setViewData(MyViewHolder viewHolder, int position) {
        SlimmingFoodsBean.DataEntity.FoodsEntity foodbean= listItems.get(position);
        TextView textView = (TextView) viewHolder.getViewById(R.id.tv_slimmingfoodclass_title);
        textView.setText(foodbean.getFood_name());
        TextView textView1= (TextView) viewHolder.getViewById(R.id.tv_slimmingfoodclass_reliang);
        // Example: a heat of 52 shows "热量：52大卡/100克".
        textView1.setText("热量："+foodbean.getHeat()+"大卡/100克");

        ImageView mLogo = (ImageView) viewHolder.getViewById(R.id.iv_slimmingfoodclass_pic);
        // The current field value is passed in and the result stored back, so each bind reuses the
        // loader from the last one.
        imageLoader= MyImageLoader.createImgLoader(context, imageLoader);
        // The food_pic value is passed to the loader exactly as received.
        imageLoader.displayImage(foodbean.getFood_pic(), mLogo);

    }
}
