/*
 * Lets the user edit a child's nickname and age and save them to the server. The child comes from
 * the "child" extra, and its portrait, nickname and age fill the screen first. `save` checks the
 * two fields and posts them with the login token. The activity is its own request listener, so the
 * response arrives in `onDataChanged` or `onError`. After a successful save it broadcasts the new
 * name and closes.
 */
package cn.garrotro.quanjia.ui.child;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.StatusRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 完善宝贝资料：修改昵称和年龄并保存（v1/children/update），成功后发送 "update_child_info"
 * 广播(headpic, child_name)让宝贝首页更新。Extra: child (ChildUser)。
 */
public class ChildInfoActivity extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener {

    private AppContext app;
    private User user;
    /**
     * Read once from the intent and used by `onCreate`, `save` and `onDataChanged`; the caller
     * must pass it, since `onCreate` dereferences it with no null check.
     */
    private ChildUser child;
    private EditText et_nickname, et_age;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_info);
        app = (AppContext) getApplicationContext();
        user = app.getLoginInfo();
        child = (ChildUser) getIntent().getSerializableExtra("child");

        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitleText("宝贝资料");
        header.setHeaderViewListener(this);
        ImageView child_portrait = (ImageView) findViewById(R.id.child_portrait);
        // Both an empty value and the literal text "null" skip the image load, so the layout's
        // default portrait stays.
        if (!TextUtils.isEmpty(child.getHeadpic()) && !"null".equals(child.getHeadpic())) {
            ImageLoader imageLoader = MyImageLoader.createImgLoader(this, null);
            imageLoader.displayImage(child.getHeadpic(), child_portrait);
        }
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_age = (EditText) findViewById(R.id.et_age);
        et_nickname.setText(child.getNickname());
        // Age 0 is treated as unset, so the field stays blank rather than showing "0"; for example
        // age 3 shows "3".
        if (child.getAge() != 0) {
            et_age.setText(child.getAge() + "");
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        final String nickname = et_nickname.getText().toString().trim();
        final String age = et_age.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            MyToast.showToast("请输入宝贝的昵称");
            return;
        }
        // "0" is rejected like an empty field, which matches the 0-as-unset rule in `onCreate`.
        if (TextUtils.isEmpty(age) || "0".equals(age)) {
            MyToast.showToast("请输入宝贝的年龄");
            return;
        }
        // Only this one request reports to this activity, so `onDataChanged` does not check the
        // tag.
        RequestHelper helper = new StatusRequestHelper(this, Action.UPDATE_CHILD_INFO_ACTION);
        helper.setUiDataListener(this);
        // Double-brace init builds an anonymous map subclass that captures the final locals;
        // numeric ids become strings by concatenation, and the child is identified by its
        // be_followed_user value.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("token", user.getToken());
            put("profile_id", user.getProfile_id() + "");
            put("children_id", child.getBe_followed_user() + "");
            put("nickname", nickname);
            put("age", age);
        }};
        helper.sendPOSTRequest(URLs.UPDATE_CHILD_INFO, params);
    }

    /** data.status 为 1 表示保存成功 */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // The helper's result is unboxed as an int, and only 1 counts as saved; any other value
        // keeps the screen open with a failure toast.
        if ((int) data == 1) {
            Intent intent = new Intent("update_child_info");
            // The portrait is sent back unchanged because this screen does not edit it; the name
            // is re-read and trimmed from the field, which gives the same text that was posted.
            intent.putExtra("headpic", child.getHeadpic());
            intent.putExtra("child_name", et_nickname.getText().toString().trim());
            sendBroadcast(intent);
            MyToast.showToast("保存成功");
            finish();
        } else {
            MyToast.showToast("保存失败");
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The server's message is shown as given, with no fallback text.
        MyToast.showToast(errorMessage);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        // Back closes the screen without saving, so unsaved edits are dropped.
        finish();
    }
}
