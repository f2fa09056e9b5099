/*
 * Settings tab logic. The rows open the message-switch dialog, clear the cache, or start the
 * feedback, partner and about screens, and the exit button asks for confirmation before logging
 * out. Logout is a POST through LogoutRequestHelper. Only its success callback clears the session,
 * broadcasts the logout and hides the button; an error just shows its message. The button is shown
 * again on each resume while the app reports a login.
 */
package cn.garrotro.quanjia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.LogoutRequestHelper;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

/**
 * 设置 (HomePage's fourth tab): message switches kept in the "SettingsMsg" preferences that
 * MessageReceiver reads, cache clearing, feedback, partners, about, and logout.
 */
public class Settings extends BaseActivity implements View.OnClickListener, DomCallbackListener {

    /**
     * Paired by index with the check boxes built in showMsgSettings, so the two lists must keep
     * the same order and length.
     */
    private static final String[] MSG_KEYS = {"night", "all", "sound", "vibrate",
            "mymovement", "myhealth", "fmmovement", "fmhealth"};

    private AppContext app;
    /**
     * Kept as a field because onResume and the logout callback both toggle its visibility.
     */
    private View btn_exit;
    /** "0010": the tab was opened from the task list. */
    private boolean isFromTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        app = (AppContext) getApplication();
        isFromTask = getIntent().getBooleanExtra("0010", false);

        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("设置");
        headerView.setBackButtonGone();

        findViewById(R.id.rl_setting_msg).setOnClickListener(this);
        findViewById(R.id.rl_setting_clean).setOnClickListener(this);
        findViewById(R.id.rl_setting_feedback).setOnClickListener(this);
        findViewById(R.id.rl_setting_recommend).setOnClickListener(this);
        findViewById(R.id.rl_setting_about).setOnClickListener(this);
        btn_exit = findViewById(R.id.btn_setting_exit);
        btn_exit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so logging in on another screen and coming back shows the
        // button.
        btn_exit.setVisibility(app.isLogin() ? View.VISIBLE : View.GONE);
    }

    /** Dialogs need the TabActivity's window when this screen is a tab. */
    private Context dialogContext() {
        return getParent() != null ? getParent() : this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_msg:
                showMsgSettings();
                break;
            case R.id.rl_setting_clean:
                // The success toast is shown as soon as clearAppCache returns; no result is
                // checked here.
                app.clearAppCache();
                MyToast.showToast("缓存清除成功");
                break;
            case R.id.rl_setting_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.rl_setting_recommend:
                startActivity(new Intent(this, PartnerActivity.class));
                break;
            case R.id.rl_setting_about:
                startActivity(new Intent(this, AboutMiaoActivity.class));
                break;
            case R.id.btn_setting_exit:
                // The dialog is built on dialogContext(), and logout runs only after the user
                // confirms.
                new AlertDialog.Builder(dialogContext())
                        .setMessage("确定退出当前账号吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
    }

    /** Each switch is written to "SettingsMsg" as soon as it changes; unset keys read as on. */
    private void showMsgSettings() {
        // Inflated without a parent because AlertDialog.setView attaches it.
        View view = getLayoutInflater().inflate(R.layout.settings_msg, null);
        final SharedPreferences sp = getSharedPreferences("SettingsMsg", Context.MODE_PRIVATE);
        CheckBox[] boxes = {(CheckBox) view.findViewById(R.id.cb_msg_night), (CheckBox) view.findViewById(R.id.cb_msg_all),
                (CheckBox) view.findViewById(R.id.cb_msg_sound), (CheckBox) view.findViewById(R.id.cb_msg_vibrate),
                (CheckBox) view.findViewById(R.id.cb_msg_mymovement), (CheckBox) view.findViewById(R.id.cb_msg_myhealth),
                (CheckBox) view.findViewById(R.id.cb_msg_fmmovement), (CheckBox) view.findViewById(R.id.cb_msg_fmhealth)};
        // For example, i = 2 binds "sound" to cb_msg_sound.
        for (int i = 0; i < MSG_KEYS.length; i++) {
            final String key = MSG_KEYS[i];
            CheckBox cb = boxes[i];
            // Missing keys read as true, so every switch starts on until the user changes it.
            cb.setChecked(sp.getBoolean(key, true));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit writes synchronously on each toggle, so the dialog's 确定 button only
                    // closes it and has nothing to save.
                    sp.edit().putBoolean(key, isChecked).commit();
                }
            });
        }
        new AlertDialog.Builder(dialogContext()).setTitle("消息设置").setView(view)
                .setPositiveButton("确定", null).show();
    }

    private void logout() {
        // Without a connection, no request is made and the user stays logged in.
        if (!app.isNetworkConnected()) {
            MyToast.showToast("网络连接失败");
            return;
        }
        // This helper's tag is the one onDataChanged compares, which lets the success callback
        // recognise this reply.
        LogoutRequestHelper logoutRequestHelper = new LogoutRequestHelper(this, Action.USER_LOGOUT_REQUEST);
        logoutRequestHelper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>();
        // getLoginInfo must be set at this point; the button that leads here is visible only while
        // app.isLogin() is true.
        params.put("token", app.getLoginInfo().getToken());
        // The numeric profile id is sent as its decimal text.
        params.put("profile_id", "" + app.getLoginInfo().getProfile_id());
        logoutRequestHelper.sendPOSTRequest(URLs.ACTION_LOGOUT, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (Action.USER_LOGOUT_REQUEST.equals(thread_tag)) {
            // The local session is cleared only after the server accepts the logout, and before
            // the broadcast goes out.
            app.Logout();
            // MSG_LOGOUT is the logout code the login listeners (e.g. Slimming) act on.
            Intent intent = new Intent(Constant.ACTION_USER);
            intent.putExtra("action", Constant.MSG_LOGOUT);
            sendBroadcast(intent);
            MyToast.showToast("已退出登录");
            // Hidden right away; otherwise the button would stay visible until the next resume.
            btn_exit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The message is shown as it is, and the login state is left unchanged.
        MyToast.showToast(errorMessage);
    }
}
