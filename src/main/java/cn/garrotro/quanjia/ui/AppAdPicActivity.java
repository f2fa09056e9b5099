/*
 * Shows a swipeable set of full-screen guide images after a first launch, ending with a start
 * button that leads to the home page. PicPageAdapter builds one ImageView per page from the
 * drawable array. GuidePageChangeListener uses the scroll offset to fade the start button in over
 * the scroll hint as the user nears the last page. The start click stores the version-keyed
 * first-run flag as false, which AppStartActivity reads to choose between this guide and the home
 * page.
 */
package cn.garrotro.quanjia.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.StatisticsUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

/**
 * 第一次进入程序的介绍页面;
 */
public class AppAdPicActivity extends BaseActivity {

    private ViewPager viewpager;
    /**
     * Sets the page order; the listener's checks against length-1 and length-2 treat the last two
     * entries as the final pages.
     */
    private int[] imageids={R.drawable.bg_appstart1,R.drawable.bg_appstart3,R.drawable.bg_appstart4};
    private AppContext app;
    private ImageButton pass_button,imabtn_scroll;
    private DeviceInfoUtil diutil;
    private Button startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ad_pic);
        initView();
        CatcheFile.deleteObject(this);
        viewpager.setAdapter(new PicPageAdapter(imageids));
        //设置页面切换的监听器
        viewpager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private void initView() {
        this.app = (AppContext) this.getApplication();
        this.diutil = new DeviceInfoUtil(this);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        imabtn_scroll = (ImageButton) findViewById(R.id.imabtn_scroll);
        pass_button = (ImageButton) findViewById(R.id.pass_button);
        startBtn= (Button) findViewById(R.id.startBtn);
    }


    /**
     * Takes a View, which is the signature a layout onClick attribute needs. Example: version 2.3
     * gives the key 2.3_isFirstRun, and once it is false the splash screen skips the guide for
     * that version. A new version makes a new key that defaults to true, so the guide shows again.
     */
    public void startbutton(View v){
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        String key = this.diutil.getAppVersion() + "_isFirstRun";
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, false);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.commit();

        Intent intent = new Intent();
        intent.setClass(AppAdPicActivity.this, HomePage.class);
        startActivity(intent);
        // Finishing keeps back from returning to the guide from the home page.
        finish();

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // With three images, this branch runs while scrolling from page 1 toward page 2.
            // positionOffset rises from 0 to 1, so at halfway both the button and the hint sit at
            // alpha 0.5. setAlpha needs API 11, hence the SDK check.
            if (position==imageids.length-2) {
                if (Build.VERSION.SDK_INT>11){
                    startBtn.setVisibility(View.VISIBLE);
                    imabtn_scroll.setVisibility(View.VISIBLE);
                    startBtn.setAlpha(positionOffset);
                    imabtn_scroll.setAlpha(1-positionOffset);
                }
            }else if (position==imageids.length-1){
                startBtn.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT>11){
                    startBtn.setAlpha(1f);
                    imabtn_scroll.setVisibility(View.GONE);
                }
            }else{
                // Earlier pages hide the start button; the hint's visibility is left as it is.
                startBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // The last page needs no hint background because the hint is gone there.
            switch (position) {
                case 0:
                    imabtn_scroll.setBackgroundResource(R.drawable.bg_appstart_btn1);
                    break;
                case 1:
                    imabtn_scroll.setBackgroundResource(R.drawable.bg_appstart_btn2);
                    break;
                default:
                	break;
            }
        }

    }

    public  class PicPageAdapter extends PagerAdapter{

        private int[] array;

        public PicPageAdapter(int[] array) {
            this.array = array;
        }

        @Override
        public int getCount() {
            return imageids.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the key, so identity is the match.
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView=new ImageView(AppAdPicActivity.this);
            imageView.setBackgroundResource(array[position]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.statisticsOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.statisticsOnResume();
    }

}
