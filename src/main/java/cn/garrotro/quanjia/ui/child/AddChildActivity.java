/*
 * Lets the logged-in user follow a family member by entering that member's login name, password
 * and a relation label, checking the fields, and posting them with the user's token and profile
 * id. A button click builds a StatusRequestHelper tagged ADD_ATTENTION_CHILD_ACTION_TAG and
 * registers this activity as its listener. The reply comes back through onDataChanged: a status of
 * 1 shows success and closes the screen, and any other status shows a failure toast. Request
 * errors reach onError, which shows the server's message.
 */
package cn.garrotro.quanjia.ui.child;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.StatusRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

/**
 * 描述：添加关注
 */
public class AddChildActivity extends BaseActivity implements HeaderView.HeaderViewListener,DomCallbackListener {
    private HeaderView header;
    private EditText et_name;
    private EditText et_pwd;
    private EditText et_relation;
    private Button btn_relation;
    private AppContext app;
    private User user;
    private ChildUser child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        app = (AppContext) getApplicationContext();
        // Read once at creation; the click handler later uses this user's token and profile id.
        user = app.getLoginInfo();

        header = (HeaderView) findViewById(R.id.header);
        header.setTitleText("呵护宝贝");
        header.setHeaderViewListener(this);

        et_name = (EditText)findViewById(R.id.et_name);
        et_pwd = (EditText)findViewById(R.id.et_pwd);
        et_relation = (EditText)findViewById(R.id.et_relation);

        btn_relation = (Button)findViewById(R.id.btn_relation);
        btn_relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless checkEditText passes; on failure it has already shown a
                // toast naming the first bad field.
                if(checkEditText()) {
                    // A fresh helper is built on every valid click, so each request carries its
                    // own listener and tag.
                    addAttentionChildRequestHelper = new StatusRequestHelper(AddChildActivity.this,AddChildActivity.ADD_ATTENTION_CHILD_ACTION_TAG);
                    addAttentionChildRequestHelper.setUiDataListener(AddChildActivity.this);
                    // Values are read at click time. relation_type is fixed to 2, the same value
                    // AttentionChildActivity sends when it fetches the followed list.
                    HashMap<String, String> params = new HashMap<String, String>() {{
                        put("token", user.getToken());
                        put("profile_id", user.getProfile_id() + "");
                        // Name and password are sent as typed, while the checks trim them, so "
                        // abc " passes as "abc" but is posted with its spaces.
                        put("login_name", et_name.getText().toString());
                        put("login_token", et_pwd.getText().toString());
                        put("relation_name", et_relation.getText().toString());
                        put("relation_type", "2");
                    }};
                    addAttentionChildRequestHelper.sendPOSTRequest(URLs.ACTION_ADD_ATTENTION_USER, params);
                }
            }
        });
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * Checks the fields in order and stops at the first failure, showing one toast. It returns
     * true only when all pass. The trimmed password must be 6 to 30 characters long: 5 fails, 6
     * and 30 pass, and 31 fails.
     */
    private boolean checkEditText() {

        boolean verify = false;
        if(TextUtils.isEmpty(et_name.getText().toString().trim())) {
            MyToast.showToast("请输入名字");
        } else if(TextUtils.isEmpty(et_pwd.getText().toString().trim())) {
            MyToast.showToast("请输入密码");
        } else if(et_pwd.getText().toString().trim().length() < 6 || et_pwd.getText().toString().trim().length() > 30) {
            MyToast.showToast("请输入正确的密码");
        } else if(TextUtils.isEmpty(et_relation.getText().toString().trim())) {
            MyToast.showToast("请输入关系");
        } else {
            verify = true;
        }

        return verify;
    }

    private static final String ADD_ATTENTION_CHILD_ACTION_TAG = "add_attention_child_action";
    private RequestHelper addAttentionChildRequestHelper;

    /**
     * The data is unboxed as an int status, so the helper must deliver an Integer. 1 means the
     * follow was added.
     */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if(thread_tag.equalsIgnoreCase(ADD_ATTENTION_CHILD_ACTION_TAG)) {
            if  ((int)data == 1) {
                MyToast.showToast("关注成功");
                finish();

            } else {
                MyToast.showToast("关注失败");
            }

        }
    }

    /**
     * Only the message is shown and the screen stays open, so the user can correct the input and
     * try again.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        MyToast.showToast(errorMessage);
    }
}
