/*
 * Checks the three fields and the network in checkInput, then posts the family member's account,
 * password and name with the user's token and profile id. onDataChanged turns the reply into JSON.
 * Only status 200 together with data.status 1 counts as success; any other reply shows the
 * server's msg or a default failure text. The invite link opens InviteFriendActivity in its
 * add-family mode and does not touch the fields.
 */
package cn.garrotro.quanjia.ui.careold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加关注的家人：用家人的账号、密码和称呼关注（v1/user/follow, relation_type=1），成功后
 * setResult(RESULT_OK) 让家人列表刷新；也可搜索邀请家人（InviteFriendActivity）。
 */
public class FamilyAddpersonActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        View.OnClickListener, DomCallbackListener {

    private AppContext app;
    private EditText et_name, et_pwd, et_relation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_add_person);
        app = (AppContext) getApplication();

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("添加家人");
        mHeaderView.setHeaderViewListener(this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_relation = (EditText) findViewById(R.id.et_relation);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.invite_family).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                if (checkInput()) {
                    addFamily();
                }
                break;
            case R.id.invite_family:
                Intent intent = new Intent(this, InviteFriendActivity.class);
                intent.putExtra("add", InviteFriendActivity.ADD_FAMILY);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks in a fixed order and shows a toast only for the first problem: account, then
     * password, then name, then network. addFamily runs only when it returns true.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            Util.toastS(this, "请输入家人的账号");
        } else if (TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
            Util.toastS(this, "请输入家人的密码");
        } else if (TextUtils.isEmpty(et_relation.getText().toString().trim())) {
            Util.toastS(this, "请输入称呼");
        } else if (!app.isNetworkConnected()) {
            Util.toastS(this, "网络连接错误");
        } else {
            return true;
        }
        return false;
    }

    private void addFamily() {
        RequestHelper helper = new CareOldRequestHelper(this, Action.SET_FAMILYCORRELATION);
        helper.setUiDataListener(this);
        // The fields are read and trimmed at send time. The typed password goes in login_token,
        // and relation_type is always "1".
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("token", app.getLoginInfo().getToken());
            put("profile_id", app.getLoginInfo().getProfile_id() + "");
            put("login_name", et_name.getText().toString().trim());
            put("login_token", et_pwd.getText().toString().trim());
            put("relation_name", et_relation.getText().toString().trim());
            put("relation_type", "1");
        }};
        helper.sendPOSTRequest(URLs.ACTION_ADDFAMILYNUMBER, params);
    }

    /** status 200 且 data.status==1 表示关注成功 */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        try {
            // The result is turned into a string and parsed again, so a JSONObject or a JSON
            // string both work. Text that cannot be parsed is only printed, with no toast.
            JSONObject json = new JSONObject("" + data);
            JSONObject obj = json.optJSONObject("data");
            if (json.optInt("status") == 200 && obj != null && obj.optInt("status") == 1) {
                Util.toastS(this, "关注成功");
                setResult(RESULT_OK);
                finish();
            } else {
                // Falls back to the fixed failure text when the reply has no msg field.
                Util.toastS(this, json.optString("msg", "关注失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Shows the error message. No progress dialog is used here, so there is nothing to
        // dismiss.
        Util.toastS(this, errorMessage);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
