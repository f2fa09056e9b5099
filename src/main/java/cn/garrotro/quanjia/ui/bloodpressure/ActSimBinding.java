/*
 * Checks that the typed device number is not empty and that the network is up. It then posts it
 * together with the model from the "kangSn" extra, the profile id and the token. The reply's
 * top-level status and its data.status are both checked in onDataChanged; onError shows a toast
 * only for a non-200 code. A data.status of 1 opens ActBPMain and finishes; 2 means the device is
 * already bound; anything else asks the user to check the number.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.bloodpress.BPSIMRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Binds a cable/SIM blood-pressure meter: the device model comes in extra "kangSn", the user types
 * the number printed on the meter, and v1/device/bind links the two.
 */
public class ActSimBinding extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener,
        DomCallbackListener {

    private AppContext app;
    private User user;
    private String kangSn;
    private EditText et_sim_device_no;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_act_sim_binding);
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        kangSn = getIntent().getStringExtra("kangSn");
        pd = new ProgressDialog(this);
        pd.setMessage("正在绑定，请稍候！");

        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("绑定血压计");
        headerView.setHeaderViewListener(this);
        et_sim_device_no = (EditText) findViewById(R.id.et_sim_device_no);
        findViewById(R.id.btn_sim_binding).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the bind button is registered with this listener. Any other id is ignored.
        if (v.getId() != R.id.btn_sim_binding) {
            return;
        }
        // Trimmed, so input made only of spaces counts as empty and nothing is sent.
        String deviceNo = et_sim_device_no.getText().toString().trim();
        if (TextUtils.isEmpty(deviceNo)) {
            Toast.makeText(this, "请输入设备编号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!app.isNetworkConnected()) {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
            return;
        }
        pd.show();
        BPSIMRequestHelper request = new BPSIMRequestHelper(this, Action.BP_KANG_BINDING);
        request.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("profile_id", "" + user.getProfile_id());
        params.put("token", user.getToken());
        // device_sn carries the model from the extra, while device_no carries the number the user
        // typed.
        params.put("device_sn", kangSn);
        params.put("device_no", deviceNo);
        request.sendPOSTRequest(URLs.BINDING_DEVICE, params);
    }

    /** BPSIMRequestHelper hands over every reply here, whatever its status. */
    @Override
    public void onDataChanged(String thread_tag, Object result) {
        pd.dismiss();
        JSONObject json = (JSONObject) result;
        // A non-200 reply ends here without a toast, because onError shows its message.
        if (json.optInt("status") != 200) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // A missing data object counts as status 0 and falls through to the generic failure toast.
        int status = data == null ? 0 : data.optInt("status");
        if (status == 1) {
            Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ActBPMain.class));
            finish();
        } else if (status == 2) {
            Toast.makeText(this, "该设备已被绑定", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "绑定失败，请确认设备编号", Toast.LENGTH_SHORT).show();
        }
    }

    /** Also called after every reply by BPSIMRequestHelper; only a non-200 status is an error. */
    @Override
    public void onError(String errorCode, String errorMessage) {
        pd.dismiss();
        // Compared as a string, so the 200 that follows a normal reply shows nothing, while any
        // other code shows the server's message.
        if (!"200".equals(errorCode)) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void moreClickListener() {
    }
}
