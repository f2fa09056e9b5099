/*
 * Builds one full-size TouchImageView per URL and loads its bitmap asynchronously. On each
 * primary-page update it also sets the pager's mCurrentView to the current page's image view,
 * which GalleryViewPager reads.
 */
package cn.garrotro.quanjia.adapter.doctorconsultation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.widget.GalleryViewPager;
import cn.garrotro.quanjia.widget.TouchImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Pages of zoomable images loaded from URLs, for GalleryViewPager; the current page's image view
 * is handed to the pager so it can tell a zoomed image's drag from a page swipe.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TouchImageView imageView = new TouchImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Loading is asynchronous, so the page is added empty and gets its bitmap later in
        // onLoadingComplete. A failed load leaves the page blank.
        MyImageLoader.createImgLoader(mContext, null).loadImage(mResources.get(position),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                    }
                });
        // The returned view is also the key object that isViewFromObject compares.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // This cast requires the container to be a GalleryViewPager and the object to be the
        // TouchImageView made in instantiateItem.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
    }
}
