/*
 * Displays the installed version name and the distribution channel from manifest metadata, and
 * runs a manual upgrade check. The check goes through a RegisteringServiceRequestHelper that
 * reports back to this activity as its DomCallbackListener. A successful reply is reduced to its
 * data.upgrade object, which is copied into an Update bean and passed to UpdateManager; an absent
 * object means the app is already current. Header back presses close the screen, and resume and
 * pause are reported to Umeng analytics.
 */
package cn.garrotro.quanjia.ui;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Update;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.common.UpdateManager;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Shows the installed version and channel, and asks the server for upgrade info when the user taps
 * update; the spinner stays up until onDataChanged or onError dismisses it, or until loadData finds no network.
 */
public class AboutMiaoActivity extends BaseActivity implements HeaderView.HeaderViewListener,DomCallbackListener {

    private TextView mVersion;
    private Button mUpdate;
    private HeaderView mHeaderView;
    private AppContext app;
    /**
     * Created once in onCreate and reused for every tap. A tap outside does not dismiss it, so
     * only the two callbacks or the offline branch of loadData take it down.
     */
    private ProgressDialog loading;
    private RegisteringServiceRequestHelper registeringServiceRequestHelper;
    private TextView mchannel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_miao);
        app = (AppContext) getApplication();

        loading = new ProgressDialog(this);
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage("正在努力加载请稍候...");
        loading.setCanceledOnTouchOutside(false);

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("关于全嘉");
        mHeaderView.setHeaderViewListener(this);

        // If the package lookup fails, both labels keep whatever text the layout gives them, and
        // the rest of onCreate still runs.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion = (TextView) findViewById(R.id.about_version);
            mVersion.setText("版本："+info.versionName);
            // The instance is not kept; it is constructed just before the static getMetaDataValue
            // lookup below.
            new DeviceInfoUtil(this);
            String appChannel = DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1");

            mchannel = (TextView) findViewById(R.id.tv_about_channel);
            mchannel.setText(appChannel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        mUpdate = (Button) findViewById(R.id.about_update);
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before loadData because the offline branch dismisses it synchronously;
                // swapping the two calls would leave the spinner up with nothing to close it.
                loading.show();
                loadData();
            }
        });
    }

    /**
     * With no network no request is sent and no callback arrives, so the spinner shown by the
     * click handler is dismissed here.
     */
    private void loadData() {
        if (app.isNetworkConnected()) {
            // A new helper is made for each tap, so each request has its own listener
            // registration; onDataChanged here does not check the tag.
            registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "getappguideimg");
            registeringServiceRequestHelper.setUiDataListener(this);
            registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_INIT, null);
        } else {
            loading.dismiss();
            MyToast.showToast("网络异常，请稍后再试");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        this.finish();
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        if (loading != null) {
            loading.dismiss();
        }
        // The reply is expected to be a JSONObject; with no upgrade object the user is told the
        // app is already current.
        JSONObject jsonObject = (JSONObject) object;
        JSONObject upgrade = jsonObject.optJSONObject("data").optJSONObject("upgrade");
        int grade;
        int version_code;
        String version;
        String upgrade_url;
        String features;
        // Missing fields fall back to optInt's 0 and optString's empty string.
        if (upgrade != null) {
            grade = upgrade.optInt("grade");
            version_code = upgrade.optInt("version_code");
            version = upgrade.optString("version");
            upgrade_url = upgrade.optString("upgrade_url");
            features = upgrade.optString("features");
            Update update = new Update();
            update.setVersionName(version);
            update.setDownloadUrl(upgrade_url);
            update.setVersionCode(version_code);
            update.setUpdateLog(features);
            update.setGrade(grade);
            // Passes true here, whereas the splash screen passes false for the same call.
            UpdateManager.getUpdateManager().checkAppUpdate(this, true, update);
        }else{
            MyToast.showToast("已经是最新版");
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The server's message is shown as-is once the spinner is closed.
        if (loading != null) {
            loading.dismiss();
        }
        MyToast.showToast(errorMessage);
    }
}
