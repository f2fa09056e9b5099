/*
 * Fills food category rows with each category's name, description and picture. setViewData,
 * implemented for MyBaseAdapter, finds the child views by id through MyViewHolder and binds the
 * category at the given position. The picture is loaded by the global ImageLoader instance with
 * options that set loading and failure placeholders and enable caching.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.slimming.SlimmingCatesBean;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.util.TLog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SlimmingFoodListAdapter extends MyBaseAdapter<SlimmingCatesBean.DataEntity.CatesEntity>{
    private List<SlimmingCatesBean.DataEntity.CatesEntity> listItems;// 数据集合

    private Context context;

    public SlimmingFoodListAdapter(Context mContext,
                                List<SlimmingCatesBean.DataEntity.CatesEntity> listItems, int itemViewResource) {
        super(mContext,listItems,itemViewResource);
        this.context = mContext;
        // Keeps its own reference to the same list handed to super, and setViewData indexes it.
        this.listItems = listItems;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.ofm_photo_icon));
        LayoutInflater.from(mContext);
    }
    private BitmapManager bmpManager;

    @Override
    public void setViewData(MyViewHolder viewHolder, int position) {
        SlimmingCatesBean.DataEntity.CatesEntity foodbean= listItems.get(position);
        TextView textView = (TextView) viewHolder.getViewById(R.id.tv_slimmingfood_classname);
        textView.setText(foodbean.getCate_name());
        TextView textView1= (TextView) viewHolder.getViewById(R.id.tv_slimming_content);
        textView1.setText(foodbean.getCate_desc());
        ImageView mLogo = (ImageView) viewHolder.getViewById(R.id.iv_slimmingfood_pic);
        TLog.d("test1", "path ===" + "http://" + URLs.HOST + foodbean.getCate_pic());
        // Built again on each bind. pic1 shows while loading and pic on failure. Images are cached
        // in memory and on disk, and RGB_565 decodes at 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic1).showImageOnFail(R.drawable.pic)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Universal Image Loader's global instance must be initialized with a configuration before
        // displayImage is called.
        ImageLoader.getInstance().displayImage(foodbean.getCate_pic(), mLogo,options);
    }
}
