/*
 * Binds a blood glucose device to the logged-in profile. The user types a numeric code, which
 * checkEdit validates before a network check. The code is then POSTed as device_no, together with
 * device_sn from the intent, the token, the profile id and a fixed appid. The activity is its own
 * response listener, and parseData turns the outer and nested status codes into a toast. It
 * finishes on a successful or already-bound result.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.ui.bloodglucose.zxing.Util;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodGlucoseInputSNActivity extends Activity implements View.OnClickListener, HeaderView.HeaderViewListener ,
        DomCallbackListener{
    private EditText edtSN;
    private BloodGlucoseRequestHelper mBloodGlucoseRequestHelper;
    private AppContext app;
    /**
     * Serial passed in through the "device_sn" intent extra and sent unchanged, while the typed
     * text is sent as device_no.
     */
    private String device_sn;
    private ProgressDialog loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_sn);
        initView();

    }

    public void initView() {
        //标题
        HeaderView headerView = (HeaderView) findViewById(R.id.bglucose_input_headview);
        headerView.setTitleText(R.string.sn_title);
        headerView.setHeaderViewListener(this);
        //绑定按钮
        findViewById(R.id.btn_ok).setOnClickListener(this);
        edtSN = (EditText) findViewById(R.id.edt_sn);
        // Attaches a clear button to the field through the zxing Util helper.
        Util.setEditWithClearButton(edtSN, R.drawable.btn_txt_clear);
        app = (AppContext) getApplication();
        loading = GeneralUtils.getLoadingDialog(this);
        device_sn = getIntent().getStringExtra("device_sn");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (checkEdit(edtSN)) {
                    requestAddMachine(edtSN.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when the text is non-empty and passes the zxing Util.isNumber check;
     * otherwise it shows the error on the field itself and no request is sent.
     */
    private boolean checkEdit(EditText edt) {
        boolean valid = false;
        String text = edt.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Util.showEditError(edt ,"SN号不能为空！");
        } else if (!Util.isNumber(text)) {
            Util.showEditError(edt, "请输入正确的SN号");
        } else {
            valid = true;
        }
        return valid;
    }

    private void requestAddMachine(String code) {
        Log.i("test", "----code----" + code);
        // Without a network connection, only a toast is shown and the loading dialog is never
        // opened.
        if (app.isNetworkConnected()) {
            toBindDevice("to_bind_Eban", code);
        } else {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void toBindDevice(String action, final String code) {
        // The dialog opened here is dismissed in both onDataChanged and onError.
        loading.show();
        mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(this, action);
        mBloodGlucoseRequestHelper.setUiDataListener(this);

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("profile_id", "" + app.getLoginInfo().getProfile_id());
                put("token", app.getLoginInfo().getToken());
                put("appid", "2");
                put("device_sn", device_sn);
                put("device_no", code);
            }
        };
        mBloodGlucoseRequestHelper.sendPOSTRequest(URLs.BINDING_DEVICE, params);

    }


    /**
     * Requires an outer status of 200, then reads data.status: 1 (bound) and 2 (already bound)
     * both finish the activity, and any other value keeps the screen open for another attempt. An
     * outer 40120 reports already bound without finishing. Any other outer status shows nothing.
     */
    public void parseData(String data) {
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject != null && jsonObject.optInt("status") == 200) {
                    JSONObject obj = jsonObject.optJSONObject("data");
                    // optJSONObject returns null when "data" is missing or is not an object, and
                    // that case is then read as status 0.
                    int status = obj != null ? obj.optInt("status") : 0;
                    if (status == 1) {
                        Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (status == 2) {
                        Toast.makeText(this, "该设备已被绑定", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, "请输入正确的SN码", Toast.LENGTH_SHORT).show();
                    }
                } else if (jsonObject != null && jsonObject.optInt("status") == 40120) {
                    Toast.makeText(this, "该设备已被绑定", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (loading != null) {
            loading.dismiss();
        }
        if (thread_tag.equals("to_bind_Eban")) {
            // Only responses tagged "to_bind_Eban", the action given in toBindDevice, are parsed.
            parseData("" + data);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        // Uses the fully qualified app-wide Util, because the imported Util is the zxing one.
        cn.garrotro.quanjia.util.Util.toastS(BloodGlucoseInputSNActivity.this, errorMessage);
    }
}
