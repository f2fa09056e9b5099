/*
 * Shows the signed-in user's blood glucose devices and lets the user unbind a device or switch it
 * on or off, each behind a confirmation dialog. Every resume fetches the list, and the adapter's
 * callbacks open the dialog for the chosen action. The dialog's confirm button sends a request
 * tagged with that action. Responses come back to onDataChanged, which routes them by tag: the
 * list tag refills the shared list, and the three action tags update the chosen row in place
 * through statusResult.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.bloodglucose.BGlucoseDeviceAdapter;
import cn.garrotro.quanjia.bean.bloodglucose.BGlucoseDeviceInfo;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.http.request.bloodglucose.DeviceRequestHelper;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodGlucoseBindDeviceActivity extends Activity implements DomCallbackListener,View.OnClickListener, BGlucoseDeviceAdapter.DialogListener,
        BGlucoseDeviceAdapter.SendListener, HeaderView.HeaderViewListener {
    /**
     * Target URL that setState posts to; it starts empty.
     */
    private String sendUrl = "";
    /**
     * Tag given to requestSet, so its responses reach onDataChanged under this name; the field is
     * static but not final.
     */
    public static String TAG_SETSTATE = "setState";
    /**
     * Recreated on every onStart; its confirm button sends the unbind, open or close request.
     */
    private CustomDialog alertDialog;
    // 获取血糖仪设备列表
    private DeviceRequestHelper mDeviceRequestHelper;
    /**
     * Second helper, for setState posts, tagged with TAG_SETSTATE.
     */
    private DeviceRequestHelper requestSet;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<BGlucoseDeviceInfo> list_devices;
    private ListView lv_devices;
    private BGlucoseDeviceAdapter adapter;
    private TextView dialog_msg;
    /**
     * Built anew by each getState call; the dialog and setState show it, and onDataChanged and
     * onError dismiss it.
     */
    private ProgressDialog loading;
    private HashMap<String, Object> params;
    private HashMap<String, String> sendParams;
    /**
     * Assigned only in getState, so the dialog paths that read login info depend on onResume
     * having run first.
     */
    private AppContext app;
    /**
     * Read by setDialogResult and set only by showUnbindDialog, to 3; showDialog's parameter of
     * the same name shadows it.
     */
    private int dialogType;
    private String currentDevice_no = "";
    private String currentDevice_sn = "";
    private boolean isBind;
    /**
     * Status value from the adapter; it is sent by setDeviceStatus and written to the row on
     * success.
     */
    private String deviceStatus;
    /**
     * True when the intent extra "from_choice" is set; it makes a bound matching device close this
     * screen.
     */
    private boolean isFromChoice = false;
    /**
     * Replaced by a new helper on each unbind or status request.
     */
    private BloodGlucoseRequestHelper mBloodGlucoseRequestHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bglucose_binddevice);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The inflated view's two buttons route to this activity's onClick.
        View dialogView = getLayoutInflater().inflate(R.layout.bglucose_device_alertdialog, null);
        dialog_msg = (TextView) dialogView.findViewById(R.id.device_dialog_msg);
        dialogView.findViewById(R.id.device_dialog_sure).setOnClickListener(this);
        dialogView.findViewById(R.id.device_dialog_cancel).setOnClickListener(this);
        // Uses the unbindDialog theme; showing it runs CustomDialog.onCreate, which looks up the
        // title view.
        alertDialog = new CustomDialog(this, R.style.unbindDialog);
        isFromChoice = getIntent().getBooleanExtra("from_choice",false);
    }

    /**
     * Refreshes the device list each time the activity returns to the foreground, so changes made
     * elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //请求设备列表
        getState();
    }

    private void initView() {
        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("绑定设备");
        headerView.setHeaderViewListener(this);
        lv_devices = (ListView) findViewById(R.id.lv_bglucose_devices);
        list_devices = new ArrayList<>();
        adapter = new BGlucoseDeviceAdapter(this, list_devices, this, this);
        lv_devices.setAdapter(adapter);
        // The tags given here are the thread_tag values that onDataChanged compares against.
        mDeviceRequestHelper = new DeviceRequestHelper(this, "get_bglucose_device_list");
        mDeviceRequestHelper.setUiDataListener(this);
        requestSet = new DeviceRequestHelper(this, TAG_SETSTATE);
        requestSet.setUiDataListener(this);
    }

    private void getState() {
        loading = GeneralUtils.getLoadingDialog(this);
        app = (AppContext) getApplicationContext();
        // When offline, only a toast appears: the loading dialog is not shown and the list keeps
        // its old contents.
        if (app.isNetworkConnected()) {
            loading.show();
            params = new HashMap<String, Object>();
            params.put("profile_id", app.getLoginUid());
            // Request parameters type and appid are both sent as 2.
            params.put("type", 2);
            params.put("appid", 2);
            params.put("app_release_no", new DeviceInfoUtil(this).getAppVersion());
            mDeviceRequestHelper.sendGETRequest(URLs.SPORT_DEVOCE_STATE, params);
        } else {
            Toast.makeText(this, "无法连接网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 状态改变结果处理
     */
    private void statusResult(String data, int dialogType) {
        // Updates only when the top-level status is 200 and data.status is 1. For example,
        // {"status":200,"data":{"status":1}} with dialogType 1 sets the current row's bind_flag to
        // "0". Any other reply leaves the list untouched.
        try {
            JSONObject obj = new JSONObject(data);
            if (200 == obj.optInt("status")) {
                if (1 == obj.optJSONObject("data").optInt("status")) {
                    // The row the user acted on comes from the adapter's current position, not
                    // from a device number.
                    BGlucoseDeviceInfo deviceInfo = list_devices.get(adapter.getCurrentPosition());
                    if (1 == dialogType) {
                        MyToast.showToast("解除绑定成功");
                        deviceInfo.setBind_flag("0");
                    } else {
                        deviceInfo.setStatus(deviceStatus);
                        if (2 == dialogType) {
                            // For open or close, if the adapter holds an earlier position, that
                            // row gets status "1" (open) or "0" (close), and the earlier position
                            // is moved to the current one.
                            int prePosition = adapter.getPrePosition();
                            if (prePosition != -1) {
                                list_devices.get(adapter.getPrePosition()).setStatus("1");
                                adapter.resetPrePosition(adapter.getCurrentPosition());
                            }

                        } else if (3 == dialogType) {
                            int prePosition = adapter.getPrePosition();
                            if (prePosition != -1) {
                                list_devices.get(adapter.getPrePosition()).setStatus("0");
                                adapter.resetPrePosition(adapter.getCurrentPosition());
                            }
                        }
                    }
                    // The adapter's flags are refreshed before redrawing, so rows show the new
                    // bind and status values.
                    adapter.setHaveBind();
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two buttons of the view inflated in onStart; confirm dismisses first, then
        // runs setDialogResult.
        switch (v.getId()) {
            case R.id.device_dialog_sure:
                alertDialog.dismiss();
                setDialogResult();
                break;
            case R.id.device_dialog_cancel:
                alertDialog.dismiss();
                break;
        }
    }

    /**
     * Stores the device and status for the later request; only types 2 and 3 open the dialog, and
     * other values only record the fields.
     */
    @Override
    public void showDialog(int dialogType, String status, String device_no, String
            device_sn) {
        currentDevice_no = device_no;
        currentDevice_sn = device_sn;
        deviceStatus = status;
        if (2 == dialogType) {
            // show() must come before setType, because the title view is found in
            // CustomDialog.onCreate, which show() triggers; reversing the order would call setText
            // on a null view.
            alertDialog.show();
            alertDialog.setType(2);
        } else if (3 == dialogType) {
            alertDialog.show();
            alertDialog.setType(3);
        }
    }

    /**
     * Opens the dialog in unbind mode (type 1) but sets the activity's dialogType to 3, which
     * setDialogResult treats as isBind true.
     */
    @Override
    public void showUnbindDialog(String device_no) {
        dialogType = 3;
        currentDevice_no = device_no;
        alertDialog.show();
        alertDialog.setType(1);
    }

    /**
     * 两个按钮下的点击
     */
    private void setDialogResult() {
        // dialogType 3 sets isBind true; 1 and 2 set it false. All three end in setState.
        if (3 == dialogType) {
            isBind = true;
            setState();
        } else {
            isBind = false;
            if (1 == dialogType) {
                setState();
            } else if (2 == dialogType) {
                setState();
            }
        }
    }

    /**
     * 解绑设备
     */
    private void unBindDevice(String action, final String device_no){
        // The action string becomes the response's thread_tag, which selects the statusResult type
        // in onDataChanged.
        mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(this, action);
        mBloodGlucoseRequestHelper.setUiDataListener(this);
        // The anonymous HashMap subclass fills itself in an instance initializer; device_no is
        // final so the initializer can capture it.
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("profile_id", ""+app.getLoginInfo().getProfile_id());
                put("token", app.getLoginInfo().getToken());
                put("device_no", device_no);
            }
        };
        mBloodGlucoseRequestHelper.sendPOSTRequest(URLs.UNBINDING_DEVICE,params);
    }

    /**
     * 设置当前设备的状态
     */
    private void setDeviceStatus(String action,final String device_no){
        // The posted body uses currentDevice_sn and deviceStatus from the last showDialog call.
        mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(this, action);
        mBloodGlucoseRequestHelper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("profile_id", ""+app.getLoginInfo().getProfile_id());
                put("token", app.getLoginInfo().getToken());
                put("device_sn",currentDevice_sn);
                put("appid","2");
                put("type","2");
                put("status",deviceStatus);
            }
        };
        mBloodGlucoseRequestHelper.sendPOSTRequest(URLs.CHANGE_STATUS,params);
    }

    @Override
    public void send() {
        setState();
    }

    /**
     * 发送设置状态请求
     */
    private void setState() {
        // Assumes getState has already built loading.
        loading.show();
        sendParams = new HashMap<String, String>();
        if (isBind) {
        }
        // onDataChanged has no branch for TAG_SETSTATE, so this response only dismisses the
        // loading dialog.
        requestSet.sendPOSTRequest(sendUrl, sendParams);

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
        // Dismissed before any branching, so it closes on both null and non-null data.
        if (null != loading) {
            loading.dismiss();
        }
        if (null != data) {
            if ("get_bglucose_device_list".equals(thread_tag)) {
                list_devices.clear();
                // Unchecked cast: the list helper is expected to deliver a List of
                // BGlucoseDeviceInfo.
                list_devices.addAll((List<BGlucoseDeviceInfo>)data);
                adapter.notifyDataSetChanged();
                for (BGlucoseDeviceInfo bd : list_devices){
                    if ("糖护士血糖仪".equals(bd.getDevice_name())){
                        // parseInt throws on a non-numeric bind_flag. finish() does not stop the
                        // loop, so each bound matching device sends its own broadcast with action
                        // 12.
                        if (Integer.parseInt(bd.getBind_flag()) == 1 && isFromChoice){
                            Intent intent = new Intent();
                            intent.setAction("bind_bloodglucose_success");
                            intent.putExtra("action",12);
                            sendBroadcast(intent);
                            finish();
                        }
                    }
                }
            } else if ("bp_unbinding".equals(thread_tag)) {
                // data + "" turns the response into its string form for JSON parsing.
                statusResult(data + "", 1);
            }
            // This chain is separate from the one above; tags cannot overlap, so at most one
            // branch runs.
            if ("open_bglucose_device".equals(thread_tag)) {
                statusResult(data + "", 2);
            } else if ("close_bglucose_device".equals(thread_tag)) {
                statusResult(data + "", 3);
            }
        } else {
            // A null payload is reported as a network failure.
            MyToast.showToast("网络异常");
        }

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // On any request error, loading is closed and a generic failure toast shows.
        if (null != loading) {
            loading.dismiss();
        }
        MyToast.showToast("加载数据失败");
    }

    /**
     * Inner, not static, so its confirm handler reads the activity's app, loading and current
     * device fields directly.
     */
    class CustomDialog extends Dialog implements View.OnClickListener {

        /**
         * 上下文对象 *
         */
        private Context context;

        private Button button_sure;
        private Button button_cancel;
        /**
         * 绑定设备标题 *
         */
        private TextView textView_title_mydialog;
        /**
         * Chooses both the title text and the request sent on confirm: 1 unbind, 2 open, 3 close.
         */
        private int type = 1;

        public CustomDialog(Context context) {
            super(context);
            this.context = context;
        }

        public CustomDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        /**
         * Values other than 1–3 are stored but leave the title unchanged.
         */
        public void setType(int type) {
            this.type = type;
            switch (type) {
                case 1:
                    textView_title_mydialog.setText("您确定要解除绑定吗?");
                    break;
                case 2:
                    textView_title_mydialog.setText("您确定要开启设备吗?");
                    break;
                case 3:
                    textView_title_mydialog.setText("您确定要关闭设备吗?");
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.alertdialog_layout);
            initView();
        }

        private void initView() {
            button_sure = (Button) findViewById(R.id.button_sure);
            button_cancel = (Button) findViewById(R.id.button_cancel);
            textView_title_mydialog = (TextView) findViewById(R.id.textView_title_mydialog);
            button_sure.setOnClickListener(this);
            button_cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_sure:
                    //调用解绑方法，并执行取消dialog
                    if (app.isNetworkConnected()) {
                        loading.show();
                        switch (type) {
                            case 1:
                                unBindDevice("bp_unbinding",currentDevice_no);
                                break;
                            case 2:
                                setDeviceStatus("open_bglucose_device",currentDevice_no);
                                break;
                            case 3:
                                setDeviceStatus("close_bglucose_device",currentDevice_no);
                                break;
                        }
                    } else {
                        Toast.makeText(BloodGlucoseBindDeviceActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes whether or not a request was sent.
                    dismiss();
                    break;
                case R.id.button_cancel:
                    dismiss();
                    break;
            }
        }
    }
}
