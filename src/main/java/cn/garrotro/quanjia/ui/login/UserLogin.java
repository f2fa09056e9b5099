/*
 * Signs a user in by password or by a WeChat or Weibo authorization. `login` checks the fields and
 * the network, shows a loading dialog and posts the credentials. `onDataChanged` and `onError`
 * both dismiss the dialog. On success it stores the User in AppContext, broadcasts
 * `Constant.ACTION_USER` with `MSG_LOGIN` and the profile id, returns RESULT_OK and finishes. The
 * social buttons go through `UMShareAPI` and forward the platform profile with a login_type (3
 * WeChat, 2 Weibo), and this screen stays open under the next one.
 */
package cn.garrotro.quanjia.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.LoginRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.child.AttentionChildActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;
import cn.garrotro.quanjia.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: account name (or mobile) and password through v1/user/login. On success the user is
 * saved, the USER broadcast (action 131075) is sent and the caller gets RESULT_OK. Opened after an
 * expired login on the children list (from_attention_child) it reopens that list for the new user.
 * The WeChat and Weibo buttons sign in through the platform and hand its user to 授权成功.
 */
public class UserLogin extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener,
        DomCallbackListener {

    private AppContext app;
    private EditText et_login_username, et_login_password;
    /**
     * Shown by `login` and dismissed in both response callbacks.
     */
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        app = (AppContext) getApplication();
        loading = new LoadingDialog(this);

        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("登录");
        headerView.setHeaderViewListener(this);

        et_login_username = (EditText) findViewById(R.id.et_login_username);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_register_mobile).setOnClickListener(this);
        findViewById(R.id.tv_register_normal).setOnClickListener(this);
        findViewById(R.id.wechat_login).setOnClickListener(this);
        findViewById(R.id.weibo_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.tv_register_mobile:
                startActivity(new Intent(this, UserRegisterMobileActivity.class));
                break;
            case R.id.tv_register_normal:
                startActivity(new Intent(this, UserRegisterNormalActivity.class));
                break;
            case R.id.wechat_login:
                // The API is created and registered with `Constant.APP_ID` before the install
                // check runs.
                IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.APP_ID, false);
                api.registerApp(Constant.APP_ID);
                if (!WXEntryActivity.isWXAppInstalledAndSupported(this, api)) {
                    MyToast.showToast("您还没有安装微信客户端，无法使用微信登录");
                } else {
                    signIn(SHARE_MEDIA.WEIXIN, 3, "微信");
                }
                break;
            case R.id.weibo_login:
                // Weibo has no client-install check here and goes straight to the platform
                // request.
                signIn(SHARE_MEDIA.SINA, 2, "微博");
                break;
            default:
                break;
        }
    }

    /** Asks the platform for a sign-in; a granted one goes on to 授权成功 with the platform's user data. */
    private void signIn(SHARE_MEDIA platform, final int loginType, final String platformName) {
        // One `getPlatformInfo` call handles authorization and returns the profile as a string map
        // read by `onComplete`.
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Intent intent = new Intent(UserLogin.this, SSOLoginSuccessActivity.class);
                intent.putExtra("portrait", data.get("iconurl"));
                intent.putExtra("nickname", data.get("name"));
                intent.putExtra("userid", data.get("uid"));
                intent.putExtra("login_type", loginType);
                // When the platform returns no "openid" key, the uid is used; for example a map
                // with only uid "123" sends openid "123".
                intent.putExtra("openid", data.containsKey("openid") ? data.get("openid") : data.get("uid"));
                intent.putExtra("access_token", data.get("accessToken"));
                // Only "女" maps to 2; any other value, or a missing gender, maps to 1.
                intent.putExtra("gender", "女".equals(data.get("gender")) ? 2 : 1);
                // This screen is not finished, so it stays below the success screen.
                startActivity(intent);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // An error and a cancel show the same toast.
                MyToast.showToast(platformName + "授权失败，请使用账号登录");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                MyToast.showToast(platformName + "授权失败，请使用账号登录");
            }
        });
    }

    private void login() {
        final String name = et_login_username.getText().toString().trim();
        final String password = et_login_password.getText().toString().trim();
        // Both fields are trimmed, so spaces alone count as empty and any surrounding spaces in
        // the password are not sent.
        if (TextUtils.isEmpty(name)) {
            MyToast.showToast("请输入用户名或手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MyToast.showToast("密码不能为空");
            return;
        }
        // The network is checked after the fields, so no dialog is shown when offline.
        if (!app.isNetworkConnected()) {
            MyToast.showToast("网络连接失败");
            return;
        }
        loading.show();
        LoginRequestHelper loginRequestHelper = new LoginRequestHelper(this, Action.USER_LOGIN_REQUEST);
        loginRequestHelper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_name", name);
        params.put("password", password);
        loginRequestHelper.sendPOSTRequest(URLs.ACTION_LOGIN, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Dismissed before the tag check, so any response closes the dialog.
        loading.dismiss();
        if (Action.USER_LOGIN_REQUEST.equals(thread_tag)) {
            // The login helper is expected to deliver a User object.
            User user = (User) data;
            app.saveLoginInfo(user);
            Intent broadcast = new Intent(Constant.ACTION_USER);
            broadcast.putExtra("action", Constant.MSG_LOGIN);
            broadcast.putExtra("userid", user.getProfile_id());
            sendBroadcast(broadcast);
            MyToast.showToast("登录成功");
            if (getIntent().getBooleanExtra("from_attention_child", false)) {
                Intent intent = new Intent(this, AttentionChildActivity.class);
                // `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing children-list instance in the task
                // and closes the activities above it, so it reloads for the new user.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The result is set whether or not the children list was reopened.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        loading.dismiss();
        // Falls back to "登录失败" when the server gives no message.
        MyToast.showToast(TextUtils.isEmpty(errorMessage) ? "登录失败" : errorMessage);
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void moreClickListener() {
    }
}
