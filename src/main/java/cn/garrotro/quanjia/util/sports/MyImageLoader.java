/*
 * Builds the shared image loader singleton and configures it once. Images show a placeholder
 * drawable while loading, for an empty URI and on failure, and are cached in memory and on disk.
 * Three worker threads run at reduced priority, the memory cache is scaled to the device's memory
 * class, disk files are MD5-named and capped at 500, and tasks run last-in-first-out.
 * createImgLoader calls initImageLoaderConfig, which calls getMemoryCacheSize, and then returns
 * the library's getInstance singleton.
 */
package cn.garrotro.quanjia.util.sports;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import cn.garrotro.quanjia.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyImageLoader {
    public static ImageLoader mImageLoader;

    public static ImageLoader createImgLoader(Context context, ImageLoader imgLoader) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // init configures the process-wide singleton that getInstance hands out, so this
        // configuration is shared by callers of that instance.
        imageLoader.init(initImageLoaderConfig(context));
        return imageLoader;
    }

    private static ImageLoaderConfiguration initImageLoaderConfig(Context context) {
        DisplayImageOptions defOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_default1)
                .showImageForEmptyUri(R.drawable.logo_default1)
                .showImageOnFail(R.drawable.logo_default1)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        return new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)//设置线程的优先级
                .threadPoolSize(3)//设置线程池的大小
                .memoryCacheSize(getMemoryCacheSize(context))//这个方法是配置内存缓存的大小
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheFileCount(500)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
    }

    private static int getMemoryCacheSize(Context context) {
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // One eighth of the memory class in megabytes, converted to bytes: a 64 MB class gives
            // 8 * 1024 * 1024 = 8388608 bytes. Integer division runs first, so a 60 MB class gives
            // 7 MB.
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            // Fixed 2 MB for platform levels before Eclair, where getMemoryClass is not available.
            memoryCacheSize = 2 * 1024 * 1024;
        }
        return memoryCacheSize;
    }
}
