/*
 * Shows the device number from the intent and asks for confirmation through a dialog built once in
 * onCreate. Once confirmed, it posts the unbind request with the user's profile and token. The
 * dialog's OK and cancel buttons share onClick with the page's own button. A reply whose
 * data.status is 1 counts as success: the page opens ActBPMain and finishes. Any other reply shows
 * a failure toast and leaves the page open.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 解除绑定 for the blood-pressure device whose number comes in extra "deviceId": after a
 * confirmation it posts v1/device/unbind and returns to the blood-pressure home.
 */
public class ActBPUnBinding extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener,
        DomCallbackListener {

    private AppContext app;
    private User user;
    private String deviceId;
    private AlertDialog dialog;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_unbinding);
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        deviceId = getIntent().getStringExtra("deviceId");
        pd = new ProgressDialog(this);
        pd.setMessage("正在解除绑定，请稍候！");

        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("解除绑定");
        headerView.setHeaderViewListener(this);
        ((TextView) findViewById(R.id.tv_device_id)).setText("设备编号：" + deviceId);
        findViewById(R.id.btn_unbinding).setOnClickListener(this);

        // The dialog view is inflated and wired once and reused on every press. This is why its
        // buttons share this activity's onClick.
        View view = getLayoutInflater().inflate(R.layout.bluetooth_unbanding_dialog, null);
        view.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        dialog = new AlertDialog.Builder(this, R.style.unbindDialog).setView(view).create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbinding:
                dialog.show();
                break;
            case R.id.btn_dialog_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_dialog_ok:
                // The dialog closes before the network check, so with no connection the user sees
                // only the toast and can press the page's button again.
                dialog.dismiss();
                if (!app.isNetworkConnected()) {
                    Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    break;
                }
                pd.show();
                BPRequestHelper request = new BPRequestHelper(this, Action.BP_UNBINDING);
                request.setUiDataListener(this);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("profile_id", "" + user.getProfile_id());
                params.put("token", user.getToken());
                // Sends the number exactly as it came in the "deviceId" extra.
                params.put("device_no", deviceId);
                request.sendPOSTRequest(URLs.UNBINDING_DEVICE, params);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object result) {
        pd.dismiss();
        // A reply without a data object, or with any status other than 1, is treated as a failed
        // unbind.
        JSONObject data = ((JSONObject) result).optJSONObject("data");
        if (data != null && data.optInt("status") == 1) {
            Toast.makeText(this, "解除绑定成功", Toast.LENGTH_SHORT).show();
            // On success the page opens the blood-pressure home and finishes, so pressing back
            // does not return to the unbound device.
            startActivity(new Intent(this, ActBPMain.class));
            finish();
        } else {
            Toast.makeText(this, "解除绑定失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        pd.dismiss();
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void moreClickListener() {
    }
}
