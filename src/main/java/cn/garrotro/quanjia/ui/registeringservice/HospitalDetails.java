/*
 * The hospital detail screen: it requests one hospital by the id stored under "uid" in shared
 * preferences, which RecommendHospital writes when a hospital row is tapped. onCreate sets the
 * layout, creates the image loader and progress dialog, binds the header and text views, shows the
 * dialog, then sends the request. onDataChanged writes name, level, phone, address and
 * introduction into the text views and loads the picture, and onError only closes the dialog and
 * shows the message.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医院详情
 */
public class HospitalDetails extends BaseActivity implements HeaderView.HeaderViewListener, View.OnClickListener, DomCallbackListener {
    private ImageView iv_details_pic;

    private TextView tv_details_hospital_name;

    private TextView tv_details_hospital_level;

    private TextView tv_details_phone;

    private TextView tv_details_address;

    private TextView tv_details_introduction;

    private HeaderView mHeaderView;

    private ProgressDialog loading;

    private RegisteringServiceRequestHelper registeringServiceRequestHelper;

    private AppContext app;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hospital_details);
        init();
        initView();
        loading.show();
        loadNumData();
    }

    private void init() {
        // The field is still null here on first creation; the loader returned by MyImageLoader is
        // the one displayImage uses later.
        imageLoader = MyImageLoader.createImgLoader(this, imageLoader);
        app = (AppContext) getApplicationContext();
        loading = new ProgressDialog(this);
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage("正在努力加载请稍候...");
        loading.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("医院详情");
        mHeaderView.setHeaderViewListener(this);
        tv_details_hospital_name = (TextView) findViewById(R.id.tv_details_hospital_name);
        tv_details_hospital_level = (TextView) findViewById(R.id.tv_details_hospital_level);
        tv_details_phone = (TextView) findViewById(R.id.tv_details_phone);
        tv_details_address = (TextView) findViewById(R.id.tv_details_address);
        tv_details_introduction = (TextView) findViewById(R.id.tv_details_introduction);
        iv_details_pic = (ImageView) findViewById(R.id.iv_details_pic);
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // The header's back button closes this activity.
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取医院详情数据
     */
    private void loadNumData() {

        // The activity registers itself as the helper's listener, so the response comes back to
        // onDataChanged or onError.
        registeringServiceRequestHelper = new RegisteringServiceRequestHelper(HospitalDetails.this,
                "myregistration_service");
        registeringServiceRequestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                // An empty string is sent as unit_id when no "uid" has been stored.
                put("unit_id", SharedPreferencesUtils.getParam(getApplicationContext(), "uid", ""));
            }
        };
        registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_HOSPITAL_INFO, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        if (loading != null) {
            loading.dismiss();
        }
        JSONObject response = (JSONObject) object;
        JSONObject data = response.optJSONObject("data");
        // Every field below is read with optString, so a missing key shows as an empty value after
        // its label, such as "电话：".
        JSONObject hospital = data.optJSONObject("hospital");
        tv_details_hospital_name.setText(hospital.optString("unit_name"));
        tv_details_hospital_level.setText("级别：" + hospital.optString("unit_level"));
        tv_details_phone.setText("电话：" + hospital.optString("phone"));
        tv_details_address.setText("地址：" + hospital.optString("address"));
        // The two leading spaces indent the first line of the introduction text.
        tv_details_introduction.setText("  " + hospital.optString("introduction"));
        String image = hospital.optString("image");
        // A missing or empty image URL shows the bundled hospital_pic drawable as the background
        // instead of loading a picture.
        if (!StringUtils.isEmpty(image)) {
            imageLoader.displayImage(hospital.optString("image"), iv_details_pic);
        } else {
            iv_details_pic.setBackgroundResource(R.drawable.hospital_pic);
        }

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        // On failure the views keep whatever the layout shows by default.
        MyToast.showToast(errorMessage);
    }
}
