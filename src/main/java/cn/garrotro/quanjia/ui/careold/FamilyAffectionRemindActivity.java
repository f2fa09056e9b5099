/*
 * Shows an elder's care reminders and lets the user open, add or delete them. onResume fetches the
 * list through send with no id, and onDataChanged puts the returned array into a fresh adapter. A
 * long press stores that row's JSONObject in deleting and opens the delete popup, whose buttons
 * come back to onClick. The tv_del branch calls send with the row's id, and a successful delete
 * answer starts another list fetch. Adding and editing open the same editor with the device and
 * elder extras built by remindIntent; editing also passes the tapped row as a JSON string.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.AffecitonRemindAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.careold.DeletePopupWindow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关爱提醒列表（v1/elder/remind/list）：点击一条进入 FamilyAddAffectionActivity 修改（extra remind），
 * 长按弹出 DeletePopupWindow 删除（v1/elder/remind/delete），"添加提醒"进入添加页面。
 * Extras: device_sn, device_no, currentId。
 */
public class FamilyAffectionRemindActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        View.OnClickListener, DomCallbackListener {

    private AppContext app;
    private ProgressDialog loading;
    private ListView remind_list;
    private DeletePopupWindow deleteWindow;
    /**
     * Row chosen by the most recent long press; the tv_del branch of onClick reads its "id", so a
     * long press has to happen before that branch can run.
     */
    private JSONObject deleting;
    private String device_sn, device_no, currentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_affection_remind);
        app = (AppContext) getApplication();
        device_sn = getIntent().getStringExtra("device_sn");
        device_no = getIntent().getStringExtra("device_no");
        currentId = getIntent().getStringExtra("currentId");

        HeaderView mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("关爱提醒");
        mHeaderView.setHeaderViewListener(this);
        findViewById(R.id.add_remind).setOnClickListener(this);
        loading = GeneralUtils.getLoadingDialog(this);
        remind_list = (ListView) findViewById(R.id.remind_list);
        remind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter's items being JSONObjects; the row is passed as
                // text because a JSONObject cannot be put into an Intent extra directly.
                Intent intent = remindIntent();
                intent.putExtra("remind", ((JSONObject) parent.getItemAtPosition(position)).toString());
                startActivity(intent);
            }
        });
        remind_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleting = (JSONObject) parent.getItemAtPosition(position);
                // A new popup is built on every long press. Returning true consumes the long
                // press, so the item click listener does not also open the editor.
                deleteWindow = new DeletePopupWindow(FamilyAffectionRemindActivity.this, FamilyAffectionRemindActivity.this);
                deleteWindow.showAtLocation(remind_list, Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
    }

    /** 每次回到本页（包括添加、修改之后）都重新获取列表 */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.isNetworkConnected()) {
            loading.show();
            send(Action.GET_AFFECTION_REMIND, URLs.GETREMIND_URL, null);
        } else {
            Util.toastS(this, "网络连接错误");
        }
    }

    private Intent remindIntent() {
        Intent intent = new Intent(this, FamilyAddAffectionActivity.class);
        intent.putExtra("device_sn", device_sn);
        intent.putExtra("device_no", device_no);
        intent.putExtra("currentId", currentId);
        return intent;
    }

    /** 获取列表（id 为空）或删除 id 那一条 */
    private void send(String tag, String url, final String id) {
        RequestHelper helper = new CareOldRequestHelper(this, tag);
        helper.setUiDataListener(this);
        // The anonymous HashMap subclass fills the map in its initializer; id is final so that
        // initializer can read it. Appending "" turns profile_id into the String the map needs.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("token", app.getLoginInfo().getToken());
            put("profile_id", app.getLoginInfo().getProfile_id() + "");
            put("elder_profile_id", currentId);
            put("device_no", device_no);
            if (id != null) {
                put("id", id);
            }
        }};
        // The same null check that left "id" out also picks the verb. A null id gives a GET, with
        // the map copied into the Object-valued map that sendGETRequest takes. A non-null id gives
        // a POST with the String map.
        if (id == null) {
            helper.sendGETRequest(url, new HashMap<String, Object>(params));
        } else {
            helper.sendPOSTRequest(url, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_remind:
                startActivity(remindIntent());
                break;
            case R.id.tv_del:
                // The popup closes before the network check, so it goes away even when offline.
                deleteWindow.dismiss();
                if (app.isNetworkConnected()) {
                    loading.show();
                    send(Action.DELETE_AFFECTION_REMIND, URLs.DELETE_NOTIME, deleting.optString("id"));
                } else {
                    Util.toastS(this, "网络连接错误");
                }
                break;
            case R.id.tv_cancel:
                deleteWindow.dismiss();
                break;
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        loading.dismiss();
        try {
            JSONObject json = new JSONObject("" + data);
            // A reply without a status reads as 0 through optInt and counts as a failure. The
            // server's msg is shown, or the generic unknown-error text if msg is missing.
            if (json.optInt("status") != 200) {
                Util.toastS(this, json.optString("msg", getString(R.string.unknow_error)));
            } else if (Action.GET_AFFECTION_REMIND.equals(thread_tag)) {
                JSONArray array = json.optJSONArray("data");
                // A missing data array still replaces the adapter with an empty one, so rows from
                // the last load are cleared.
                remind_list.setAdapter(new AffecitonRemindAdapter(this, array == null ? new JSONArray() : array));
            } else {
                Util.toastS(this, json.optString("msg"));
                // The dialog was dismissed at the top of this method and is shown again for the
                // follow-up list fetch.
                loading.show();
                send(Action.GET_AFFECTION_REMIND, URLs.GETREMIND_URL, null);
            }
        } catch (Exception e) {
            // A body that is not valid JSON is only logged; the dialog has already been dismissed
            // above.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        loading.dismiss();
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
