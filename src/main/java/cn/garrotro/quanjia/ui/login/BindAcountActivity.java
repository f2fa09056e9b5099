/*
 * Lets a user who arrived through a third-party sign-in link it to an existing account. onCreate
 * reads openid, userid, login_type and access_token from the launching intent. The confirm button
 * posts these, the typed name and password, a timestamp and a signature to URLs.SSO_BIND_TO_MIAO.
 * This activity is the request's listener: onDataChanged stores the returned User as the login and
 * shows the success dialog, and onError toasts the server's message. The forgot-password link
 * hands openid and userid to ForgotPassword.
 */
package cn.garrotro.quanjia.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.BindSsoToMiaoRequestHelper;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import java.util.HashMap;

/**
 * SSO绑定全家健康 页面
 */
public class BindAcountActivity extends Activity implements HeaderView.HeaderViewListener, DomCallbackListener {
    private HeaderView headview;
    private EditText bind_username, bind_password;
    private Button bind_ok_button;
    private TextView forget_pwd;
    /**
     * Read from the two fields on every confirm click and sent as typed, with no empty check, so
     * blank input goes to the server.
     */
    private String account, psw;
    /**
     * A fresh helper is built on each click, and each one reports back to this activity.
     */
    private RequestHelper bindSsoToMiaoRequestHelper;
    private String openid;// 第三方账号openid
    private String userid;//需要绑定的userid
    private int login_type;//登陆类型
    private AppContext app;
    private LoadingDialog loading;
    private AlertDialog ad;// 弹出框
    private String access_token;//授权access_token

    /**
     * Shows a success dialog that can only be left through its button. That button is the only
     * path here that starts HomePage with the "cn.garrotro.quanjia.USER" action and the logged-in
     * uid.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("绑定成功");
        builder.setMessage("全嘉健康账号已经与您的账号成功绑定！");
        builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Constant.ACTION_USER);
                intent.putExtra("action", Constant.MSG_LOGIN);
                intent.putExtra("userid", app.getLoginUid());
                intent.setClass(BindAcountActivity.this, HomePage.class);
                startActivity(intent);
                finish();
            }
        });
        ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        // 处理返回事件-返回键不能关闭 Dialog
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key while the dialog is up, so the dialog stays
                // open. Every other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && ad != null && ad.isShowing()) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        ad.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_acount_activity_layout);
        loading = new LoadingDialog(this);
        app = (AppContext) getApplication();
        Intent intent = getIntent();
        openid = intent.getStringExtra("openid");
        userid = intent.getStringExtra("userid");
        // Defaults to 0 when the extra is absent. It is later sent as its decimal text, e.g. 2
        // becomes "2".
        login_type = intent.getIntExtra("login_type",0);
        access_token = intent.getStringExtra("access_token");
        headview = (HeaderView) findViewById(R.id.headview);
        headview.setTitleText("账号绑定");
        headview.setHeaderViewListener(this);
        bind_username = (EditText) findViewById(R.id.bind_username);
        bind_password = (EditText) findViewById(R.id.bind_password);
        bind_ok_button = (Button) findViewById(R.id.bind_ok_button);
        bind_ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                account = bind_username.getText().toString();
                psw = bind_password.getText().toString();
                // The tag must equal the string tested in onDataChanged, or a successful bind is
                // silently ignored.
                bindSsoToMiaoRequestHelper = new BindSsoToMiaoRequestHelper(BindAcountActivity.this, "bind_sso_to_miao_request");
                bindSsoToMiaoRequestHelper.setUiDataListener(BindAcountActivity.this);
                HashMap<String, String> params = new HashMap<String, String>() {
                    {
                        put("open_id", openid);
                        put("thirdparty_token",access_token);
                        put("login_type",login_type+"");
                        put("login_name", account);
                        put("login_token", psw);
                        // Milliseconds since the epoch as text. It is put into the map before the
                        // sign call, so it is part of what getSign is given.
                        put("timestamp",System.currentTimeMillis()+"");
                    }
                };

                DeviceInfoUtil util = new DeviceInfoUtil(BindAcountActivity.this);
                cn.garrotro.deviceinfo.DeviceInfoUtil di = new cn.garrotro.deviceinfo.DeviceInfoUtil(BindAcountActivity.this,Constant.APPID, Constant.PLAT,util.getAppVersion(),DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL","miaomore-guanfang-1"));
                di.set_isReal(URLs.isReal);
                // getSign receives the map only after the six other entries are in place, so any
                // parameter put after this line is not part of what it is given.
                params.put("sign",di.getSign(params));

                bindSsoToMiaoRequestHelper.sendPOSTRequest(URLs.SSO_BIND_TO_MIAO, params);
            }
        });

        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        forget_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindAcountActivity.this,
                        ForgotPassword.class);
                intent.putExtra("type","sso");
                intent.putExtra("openid",openid);
                intent.putExtra("userid", userid);
                intent.putExtra("login_type", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * The header's extra action does nothing on this screen.
     */
    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * Returns the package's versionName. On any exception it returns a fixed message string
     * instead of null, so callers always get text.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "获取版本号失败";
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Only the bind tag is handled. The payload is cast to User, so any other type would throw
        // ClassCastException here.
        if (thread_tag.equals("bind_sso_to_miao_request")) {
            User u = (User) data;
            // Saved before dialog() runs, so app.getLoginUid() is only read later, when the
            // dialog's button is pressed, after this login has been stored.
            app.saveLoginInfo(u);
            MyToast.showToast("绑定成功");
            dialog();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {

        MyToast.showToast(errorMessage);
    }
}
