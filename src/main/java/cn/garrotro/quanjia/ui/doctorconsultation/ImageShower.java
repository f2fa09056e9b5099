/*
 * Full-screen image viewer that pages through the URLs passed in the "images" string-list extra.
 * It starts at the "position" extra, or at 0 if that extra is absent. UrlPagerAdapter supplies the
 * pages to a GalleryViewPager. A tap on the pager or the back key closes the screen, and Umeng
 * MobclickAgent is told of each pause and resume.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.doctorconsultation.BasePagerAdapter;
import cn.garrotro.quanjia.adapter.doctorconsultation.UrlPagerAdapter;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.GalleryViewPager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 描述：图片查看activity
 */
public class ImageShower extends BaseActivity {

    public static final String TAG = "ImageShower";
    private GalleryViewPager mViewPager;
    private UrlPagerAdapter pagerAdapter;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed here. Back finishes the activity, and any other key returns true
        // with no action, so nothing else receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.imageshower);
        mViewPager = (GalleryViewPager) findViewById(R.id.image_shower_viewpager);
        // Asks the pager to keep two pages on each side of the current one.
        mViewPager.setOffscreenPageLimit(2);
        List<String> images = this.getIntent().getStringArrayListExtra("images");
        pagerAdapter = new UrlPagerAdapter(this, images);
        mViewPager.setAdapter(pagerAdapter);
        // The start index is applied after the adapter is set, so the pager already knows how many
        // images there are.
        mViewPager.setCurrentItem(this.getIntent().getIntExtra("position", 0));
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {

            }
        });

        // The click listener is on the pager as a whole, so a tap anywhere on it closes the
        // viewer.
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShower.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so Umeng can time each visit to this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
