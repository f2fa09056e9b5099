/*
 * Fetches one food's details from the server and shows its name, picture, heat, nutrients, rating,
 * effect and category. onCreate reads the food id from the launching Intent, sets up the image
 * options and views, then starts a background thread that sends a GET request with the id, login
 * token and profile id. The response listener copies the food's fields into string fields shared
 * with upView and posts message 1 to a handler made on the main thread, which then fills the
 * header, picture and text views. The back key, the header back button and the return button all
 * close the screen, and resume and pause are reported to the Umeng analytics agent.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.slimming.FoodDetailsBean;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingFoodDetailRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SlimmingFoodDetail extends BaseActivity implements View.OnClickListener,HeaderView.HeaderViewListener {
    private HeaderView mHeaderView;
    private Handler ccHandler;
    private AppContext app;
    private ImageLoader mImageLoader;
    private DisplayImageOptions imageLoader_options;
    /**
     * Display strings written by the response listener and read by upView; the listener sets them
     * all before posting message 1, so upView sees a complete set.
     */
    String foodPicUrl,title,reliang,yingyangsu,yingyang,pingji,shiyongxiaoguo,tanshui,zhifang,danbaizhi,xianwei,classname;
    private TextView tv_slimmingfooddetail_title2, tv_slimmingfooddetail_yingyang, tv_slimmingfooddetail_yingyangsu,
            tv_slimmingfooddetail_reliang, tv_slimmingfooddetail_pingji, tv_slimmingfooddetail_classname;
    private TextView tv_slimmingfooddetail_shiyongxiaoguo, tv_slimmingfooddetail_tanshui, tv_slimmingfooddetail_zhifang,
            tv_slimmingfooddetail_danbaizhi, tv_slimmingfooddetail_xianwei;
    private ImageView iv_slimmingfooddetail_pic;
    String foodid;
    /**
     * Numeric food id parsed from the fdid extra and sent to the server as food_id.
     */
    int id;
    /**
     * 返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key presses are consumed here; only back has an
        // action, closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slimming_food_detail);
        app = (AppContext) getApplication();
        //接收数据
        Intent in = getIntent();
        foodid = in.getStringExtra("foodid1");
        // The fdid extra must be a decimal string; Integer.parseInt throws NumberFormatException
        // on null or on text such as "12a", which ends onCreate.
        id = Integer.parseInt(in.getStringExtra("fdid"));
        //初始化加载图片的插件
        imageLoader_options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.ofm_photo_icon).displayer(new RoundedBitmapDisplayer(200)).build();
        // The options above cache each picture in memory and on disk, decode it as RGB_565 (2
        // bytes per pixel instead of 4), show a placeholder while loading and round the corners
        // with radius 200.
        mImageLoader = ImageLoader.getInstance();
        //初始化控件和数据
        initview();
        // initData must run after initview, because the upView call that its handler triggers uses
        // the views found there.
        initData();
    }

    public  void initview()
    {
        tv_slimmingfooddetail_title2=(TextView)findViewById(R.id.tv_slimmingfooddetail_title2);
        tv_slimmingfooddetail_yingyang=(TextView)findViewById(R.id.tv_slimmingfooddetail_yingyang);
        tv_slimmingfooddetail_yingyangsu=(TextView)findViewById(R.id.tv_slimmingfooddetail_yingyangsu);
        tv_slimmingfooddetail_reliang=(TextView)findViewById(R.id.tv_slimmingfooddetail_reliang);
        tv_slimmingfooddetail_pingji=(TextView)findViewById(R.id.tv_slimmingfooddetail_pingji);
        tv_slimmingfooddetail_classname=(TextView)findViewById(R.id.tv_slimmingfooddetail_classname);
        tv_slimmingfooddetail_shiyongxiaoguo=(TextView)findViewById(R.id.tv_slimmingfooddetail_shiyongxiaoguo);
        tv_slimmingfooddetail_tanshui=(TextView)findViewById(R.id.tv_slimmingfooddetail_tanshui);
        tv_slimmingfooddetail_zhifang=(TextView)findViewById(R.id.tv_slimmingfooddetail_zhifang);
        tv_slimmingfooddetail_danbaizhi=(TextView)findViewById(R.id.tv_slimmingfooddetail_danbaizhi);
        tv_slimmingfooddetail_xianwei=(TextView)findViewById(R.id.tv_slimmingfooddetail_xianwei);
        iv_slimmingfooddetail_pic=(ImageView)findViewById(R.id.iv_slimmingfooddetail_pic);

        //初始化头部
        mHeaderView =(HeaderView)findViewById(R.id.headview);
        mHeaderView.setHeaderViewListener(this);
    }

    public  void initData(){
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so upView runs there even when message 1 is sent from another thread; any what
        // other than 1 is ignored.
        ccHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        upView();
                        break;
                }
            }
        };
        loadData(ccHandler);


    }

    public  void upView(){
        // Prefixing an empty string turns a null title into the text "null" instead of throwing.
        mHeaderView.setTitleText(""+title);
        tv_slimmingfooddetail_title2.setText(""+title);
        mImageLoader.displayImage(foodPicUrl, iv_slimmingfooddetail_pic, imageLoader_options);
        tv_slimmingfooddetail_reliang.setText(""+reliang);
        // yingyangsu is always "100", so this label reads "100克".
        tv_slimmingfooddetail_yingyangsu.setText(yingyangsu+"克");
        tv_slimmingfooddetail_yingyang.setText("营养价值："+yingyang);
        tv_slimmingfooddetail_pingji.setText("评级："+pingji);
        tv_slimmingfooddetail_shiyongxiaoguo.setText("功效："+shiyongxiaoguo);
        // The listener has already turned the numbers into text; for example, a carbohydrate value
        // of 12.5 shows as "12.5(克)".
        tv_slimmingfooddetail_tanshui.setText(tanshui+"(克)");
        tv_slimmingfooddetail_zhifang.setText(zhifang+"(克)");
        tv_slimmingfooddetail_danbaizhi.setText(danbaizhi+"(克)");
        tv_slimmingfooddetail_xianwei.setText(xianwei+"(克)");
        tv_slimmingfooddetail_classname.setText("分类："+classname);

    }

    private void loadData(final Handler handler) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = true;
                try {
                    // doInBackground only starts the request and returns false, so isRefresh is
                    // false and this thread sends nothing; the view update comes from the
                    // listener's own message 1.
                    isRefresh = doInBackground();
                    sleep(10);
                    msg.what = 1;
                }catch(Exception e){
                    e.printStackTrace();
                    // If doInBackground throws, isRefresh stays true, so a message with what -1
                    // and the exception is sent, and the handler ignores it.
                    msg.what = -1;
                    msg.obj = e;
                }
                if(isRefresh){
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    protected boolean doInBackground() {
        HashMap<String , Object> params = new HashMap<String , Object>();
        // Needs a logged-in AppContext: the token and profile id come from its login info.
        params.put("token", app.getLoginInfo().getToken());
        params.put("profile_id", app.getLoginUid());
        params.put("food_id",id);
        SlimmingFoodDetailRequestHelper requestHelper = new SlimmingFoodDetailRequestHelper(this,"FoodDetails");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                FoodDetailsBean fooddetails = (FoodDetailsBean)data;
                // data is cast before the null check; casting null is legal in Java, so a null
                // response just skips the update.
                if (data!=null) {
                    FoodDetailsBean.DataEntity.FoodEntity detail = fooddetails.getData().getFood();
                    if (detail != null) {
                        title = detail.getFood_name();
                        foodPicUrl = detail.getFood_pic();
                        // Text fields that are null or the literal string "null" become empty, so
                        // their labels show only the prefix.
                        yingyang = detail.getFood_value() == null || "null".equals(detail.getFood_value()) ? "" : detail.getFood_value();
                        yingyangsu = "100";
                        // Concatenating with "" turns the numeric field into text for the
                        // TextView.
                        reliang = "" + detail.getHeat();
                        pingji = detail.getFood_level() == null || "null".equals(detail.getFood_level()) ? "" : detail.getFood_level();
                        shiyongxiaoguo = detail.getFood_effect() == null || "null".equals(detail.getFood_effect()) ? "" : detail.getFood_effect();
                        tanshui = "" + detail.getNutri_carbo();
                        zhifang = "" + detail.getNutri_fat();
                        danbaizhi = "" + detail.getNutri_protein();
                        xianwei = "" + detail.getNutri_cell();
                        classname = detail.getCate_name() == null || "null".equals(detail.getCate_name()) ? "" : detail.getCate_name();
                        // Only a non-null food entry triggers the redraw; otherwise the views keep
                        // their layout defaults.
                        ccHandler.sendEmptyMessage(1);
                    }
                }
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                // Request errors appear as a toast; a null message shows as "null".
                MyToast.showToast(""+errorMessage);
            }
        });
        requestHelper.sendGETRequest(URLs.FOOD_DETAIL_ID, params);
        return false;
    }



    @Override
    public void onClick(View v) {
        // Only the return button id closes the activity; other ids fall through with no action.
        switch(v.getId()){
            case R.id.bt_fanhui:
                finish();
                break;
        }
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics agent can time each period this
        // activity is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
