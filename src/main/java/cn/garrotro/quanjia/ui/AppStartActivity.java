/*
 * Runs at launch. It starts crash reporting, sends a one-time device report on a background
 * thread, and asks the server for the splash ad and upgrade info. Each way off the screen is a
 * delayed runnable on a main-thread Handler: two seconds when offline, three after a 200 reply,
 * and one after a failed reply or request error. Every runnable calls redirectTo only while
 * ischecked is false, and a forced-update grade also blocks the three-second one. redirectTo reads
 * the version-keyed first-run flag and opens either AppAdPicActivity, after writing default
 * home-module settings, or HomePage.
 */
package cn.garrotro.quanjia.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Update;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.common.UpdateManager;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.GetAPPGuideImgHelper;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.StatisticsUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen: shows a server-sent ad, reports the device once per version and channel, and then
 * goes to the guide or the home page. ischecked marks that the user has already acted or left the
 * screen, so the delayed auto-redirects skip.
 */
public class AppStartActivity extends BaseActivity implements View.OnClickListener, DomCallbackListener {
    private ImageView iv_ad;
    /**
     * Set by either click and by onDestroy; read only by the delayed redirect runnables.
     */
    private boolean ischecked=false;

    private ImageLoader imageLoader;
    private GetAPPGuideImgHelper getAPPGuideImgHelper;
    private AppContext app;
    private DeviceInfoUtil diutil;
    private String url;
    private Button btn_skip;
    private JSONObject upgrade;
    /**
     * Stays -1 until a reply with an upgrade object sets it; onDataChanged and its timer compare
     * it against Action.FORCE_UPDATE.
     */
    private int grade=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstart);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        initView();
        // Runs after initView, which assigns diutil; the report code dereferences it.
        uploadReport();
    }

    /**
     * 上报设备、安装渠道、启动信息。
     */
    private void uploadReport(){
        // Holds the values of the last accepted report. Nothing is stored until one succeeds, so a
        // fresh install compares against the defaults given here.
        SharedPreferences settings = getSharedPreferences("uploadReport", MODE_PRIVATE);
        int appid = settings.getInt("appid", 0);
        int plat = settings.getInt("plat", 0);
        String pn = settings.getString("pn", "miaomore-guanfang-1");
        String sver=settings.getString("sver", "0");
        // A new version or channel changes sver or pn, so the next launch reports again.
        if ((appid == Constant.APPID && plat == Constant.PLAT) && (DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1").equals(pn))
                && (diutil.getAppVersion().equals(sver))) {
            Log.d("devreport", "当前版本已经上报过信息,不需要再次上报");
        }else{
            // Android does not allow network calls on the main thread, so the report runs on its
            // own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Double-brace initialisation: an anonymous HashMap subclass filled by its
                    // instance initialiser.
                    HashMap<String, String> params = new HashMap<String, String>() {
                        {
                            put("gid", DeviceInfoUtil.getGID());
                            put("appid", "2");
                            put("plat", "1");
                            put("sver", diutil.getAppVersion());
                            put("sys", "android");
                            put("device_flag", DeviceInfoUtil.getLocalMacAddress());
                            put("sysver", diutil.getOSversion());
                            put("pn", DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
                            put("mfo", diutil.getShengChanChangShang());
                            put("mfov", diutil.getMobileModelName());
                            // isEmulater's boolean is sent as the text true or false.
                            put("device_type", DeviceInfoUtil.isEmulater() + "");
                            put("sdk_version", "1.0");
                            put("permission_type", "1");
                            put("timestamp", System.currentTimeMillis() + "");
                        }
                    };
                    // Fully qualified because it shares its simple name with the imported
                    // DeviceInfoUtil.
                    cn.garrotro.deviceinfo.DeviceInfoUtil di = new cn.garrotro.deviceinfo.DeviceInfoUtil(AppStartActivity.this, Constant.APPID, Constant.PLAT, diutil.getAppVersion(), DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
                    di.set_isReal(URLs.isReal);
                    String result = di.httpUrlConnection(URLs.URL_API_HOST + "v1/application/report", params);
                    // Any parse failure or missing key lands in the catch and leaves the
                    // preferences unchanged, so the report is tried again on the next launch.
                    try {
                        JSONObject jobject = new JSONObject(result);
                        // Both the outer status 200 and data.status 1 are needed before the record
                        // is saved.
                        if (jobject.getInt("status") == 200) {
                            if (jobject.getJSONObject("data").getInt("status") == 1) {
                                SharedPreferences sp = AppStartActivity.this.getSharedPreferences("uploadReport", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("appid", Constant.APPID);
                                editor.putInt("plat", Constant.PLAT);
                                editor.putString("sver", diutil.getAppVersion());
                                editor.putString("pn", DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
                                // commit is synchronous, which is acceptable on this background
                                // thread.
                                editor.commit();
                                Log.d("devreport", "上报设备成功");
                            } else {
                                Log.d("devreport", "上报设备失败：" + result);
                            }
                        } else {
                            Log.d("devreport", "上报设备数据返回异常：" + result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void initView() {
        this.diutil = new DeviceInfoUtil(this);
        this.app = (AppContext) this.getApplication();
        imageLoader = MyImageLoader.createImgLoader(this, imageLoader);

        iv_ad = (ImageView)findViewById(R.id.iv_ad);
        // Disabled until a reply with start_imgs enables it, so taps before an ad loads do
        // nothing.
        iv_ad.setEnabled(false);
        iv_ad.setOnClickListener(this);
        btn_skip= (Button) findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(this);
        // loadData sends nothing when offline, so no callback will come; in that case this timer
        // is the only redirect.
        loadData();
        if (!app.isNetworkConnected()) {
            // Created on the main thread, so the runnable runs on the UI thread.
            Handler handler= new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ischecked) {
                        redirectTo();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Splits the eight modules into a shown list and a hidden list under index-numbered keys. With
     * seven true flags and the last one false, code_0 to code_6 get the first seven names with img
     * values 1,2,3,4,6,5,7, and x_code_0 gets the last name with 8, so size is 7 and x_size is 1.
     * The three arrays must be the same length, because the loop runs on img.length.
     */
    private void saveSettings(){
        //首页默认模块配置
        boolean[] iscb = {true, true, true, true, true, true,true,false};
        String[] code={"医生咨询","健康评估","自测用药","挂号服务","运动与睡眠","血压","血糖","瘦身"};
        int[] img={1,2,3,4,6,5,7,8};
        SharedPreferences settings = getSharedPreferences("IndexPageCoutom", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int size = 0;
        int x_size = 0;
        for (int i = 0; i < img.length; i++) {
            if (iscb[i]) {
                editor.putString("code_" + size, code[i]);
                editor.putString("img_" + size, img[i] + "");
                size++;
            } else {
                editor.putString("x_code_" + x_size, code[i]);
                editor.putString("x_img_" + x_size, img[i] + "");
                x_size++;
            }
        }

        editor.putInt("size", size);
        editor.putInt("x_size", x_size);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks ischecked so no pending timer also redirects. On a first run the default home
            // settings are written, but the first-run flag itself is left as is, and this activity
            // stays open beneath the web view.
            case R.id.iv_ad:
                // 点击进入广告详情

                ischecked = true;
                //首次运行时写入首页默认配置
                SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
                String key = diutil.getAppVersion()+"_isFirstRun";
                boolean isFirstRun = sharedPreferences.getBoolean(key, true);
                if (isFirstRun){
                    saveSettings();
                }

                Intent intent = new Intent(AppStartActivity.this, EventWebViewActivity.class);
                intent.putExtra("http", url);
                intent.putExtra("title", "全嘉健康");
                intent.putExtra("isFromAppStart",true);
                startActivity(intent);
                break;
            // Skipping also sets ischecked, so a pending timer cannot open a second screen.
            case R.id.btn_skip:
                ischecked = true;
                redirectTo();
                break;
            default:
                break;
        }
    }
    /**
     * The flag defaults to true when absent. In the shown code only AppAdPicActivity.startbutton
     * sets it false, so leaving the guide any other way shows it again on the next launch.
     */
    private void redirectTo(){
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        String key = diutil.getAppVersion() + "_isFirstRun";
        boolean isFirstRun = sharedPreferences.getBoolean(key, true);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (isFirstRun) {
            saveSettings();

            Intent intent = new Intent(this, AppAdPicActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomePage.class);
            startActivity(intent);
        }
        // Finishing keeps back from returning to the splash screen.
        this.finish();
    }


    @Override
    protected void onDestroy() {
        // Pending runnables still fire after destruction; setting the flag makes them do nothing.
        ischecked = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.statisticsOnPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.statisticsOnResume();
        JPushInterface.onResume(this);
    }

    private void loadData() {
        if (app.isNetworkConnected()) {
            getAPPGuideImgHelper = new GetAPPGuideImgHelper(this, "getappguideimg");
            getAPPGuideImgHelper.setUiDataListener(this);
            getAPPGuideImgHelper.sendGETRequest(URLs.ACTION_INIT,null);
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // Only the init request's tag is handled.
        if ("getappguideimg".equals(thread_tag)) {
            JSONObject jsonObject = (JSONObject) object;
            try {
                int status = jsonObject.getInt("status");
                jsonObject.getString("msg");
                if (200 == status) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // An absent data object becomes an empty one, so the opt lookups below yield
                    // null instead of throwing.
                    if (data == null) data = new JSONObject();
                    // Without start_imgs (no ad configured) no ad is shown, and the timer below
                    // still moves on.
                    JSONObject start_imgs = data.optJSONObject("start_imgs");
                    if (start_imgs != null) {
                        String img_url = start_imgs.optString("img_url");
                        url = start_imgs.optString("url");
                        // The skip button appears only when an ad is shown.
                        btn_skip.setVisibility(View.VISIBLE);
                        iv_ad.setEnabled(true);


                        imageLoader.displayImage(img_url, iv_ad);
                    }
                    upgrade = data.optJSONObject("upgrade");
                    if (upgrade!=null){
                        // Example: installed version code 12 with version_code 12 gives grade -1,
                        // so no forced update follows; version_code 13 keeps the server's grade.
                        grade = upgrade.optInt("grade");
                        int version_code = upgrade.optInt("version_code");
                        // Only a version newer than the installed one can force an update.
                        if (version_code <= UpdateManager.installedVersionCode(this)) {
                            grade = -1;
                        }
                        String version = upgrade.optString("version");
                        String upgrade_url = upgrade.optString("upgrade_url");
                        String features  = upgrade.optString("features");
                        Update update = new Update();
                        update.setVersionName(version);
                        update.setDownloadUrl(upgrade_url);
                        update.setVersionCode(version_code);
                        update.setUpdateLog(features);
                        update.setGrade(grade);
                        // A forced update shows the dialog, hides skip and disables the ad. The
                        // three-second timer also declines to redirect, so the screen waits on
                        // UpdateManager. Other grades show nothing here.
                        if ( Action.FORCE_UPDATE==grade){
                            UpdateManager.getUpdateManager().checkAppUpdate(this, false, update);
                            btn_skip.setVisibility(View.GONE);
                            iv_ad.setEnabled(false);
                        }
                    }

                    // Posted whether or not an ad or upgrade was present.
                    Handler handler= new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TLog.e("onAnimationEnd", "onAnimationEnd运行");
                            TLog.e("ischecked", ischecked+"");
                            TLog.e("grade", grade+"");
                            if(!ischecked&&Action.FORCE_UPDATE!=grade){
                                TLog.e("跳转", "跳转");
                                redirectTo();
                            }
                        }
                    }, 3000);

                } else {
                    // A non-200 status moves on after one second.
                    Handler handler= new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!ischecked){
                                redirectTo();
                            }
                        }
                    }, 1000);
                }

            } catch (JSONException e) {
                // A JSON error here posts no timer.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // A failed request moves on after one second, the same as a non-200 reply.
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!ischecked){
                    redirectTo();
                }
            }
        }, 1000);
    }

    /**
     * Posts params as a form body followed by a sign value that DeviceInfoUtil.getReportSign
     * computes over the same map. Example: {gid=a, sys=android} could give
     * gid=a&sys=android&sign=..., in HashMap iteration order. On HTTP 200 it returns the body with
     * each line newline-terminated; on any other code or an exception it returns null.
     */
    public String httpUrlConnection(String pathUrl, HashMap<String, String> params)  {
        String result = null;
        try {
            URL url = new URL(pathUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            StringBuilder sb = new StringBuilder();


            Set<String> keys = params.keySet();
            for (String key : keys) {

                sb.append(key + "=").append(params.get(key)).append("&");

            }
            sb.append("sign=").append(DeviceInfoUtil.getReportSign(params));
            byte[] requestStringBytes = sb.toString().getBytes("utf8");
            // The length is taken from the UTF-8 bytes rather than the string, so multi-byte
            // characters are counted correctly.
            httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Charset", "UTF-8");
            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(requestStringBytes);
            outputStream.close();
            int responseCode = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuffer sb_data = new StringBuffer();
                String readLine;
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf8"));
                while ((readLine = responseReader.readLine()) != null) {
                    sb_data.append(readLine).append("\n");
                }
                responseReader.close();
                Log.d("devreport", "data = " + sb_data.toString());
                result = sb_data.toString();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}
