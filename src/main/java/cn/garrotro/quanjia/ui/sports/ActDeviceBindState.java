/*
 * Shows whether Fitbit and Misfit step-counting devices are bound and which one supplies step
 * data, and lets the user bind a device or switch its data source. At creation a GET loads the
 * device status; onDataChanged binds it to the view and copies each device's serial and number
 * into the static fields of StepFromFitbit and StepFromMisfit. Row clicks open a web binding page
 * and switch clicks open ActBindDialog, both through startActivityForResult. onActivityResult
 * updates the switches and static status flags from the result code, then uploadeState posts the
 * chosen data source. The static flags are shared with StepFromFitbit, StepFromMisfit and
 * ActDeviceStateView, so their values persist beyond this screen.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.sports.DeviceStatusBean;
import cn.garrotro.quanjia.bean.sports.SportsDeviceStateBinder;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.DeviceDataSourceHelper;
import cn.garrotro.quanjia.http.request.sports.DeviceStateHelper;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.sports.ActDeviceStateView;

import com.google.gson.Gson;

import java.util.HashMap;

public class ActDeviceBindState extends BaseDataBindAct<ActDeviceStateView> implements View.OnClickListener, DomCallbackListener {

    private AppContext app;
    /**
     * Recomputed in uploadeState before each POST: "1" when either device's status flag is on, "0"
     * when neither is.
     */
    private String currentDataSource = "0";
    /**
     * Request codes that route results back to the matching branch of onActivityResult; the web
     * page and the dialog for one device share the same code.
     */
    public static final int FITBIT_REQUEST_CODE = 0;
    public static final int MSFIT_REQUEST_CODE = 1;
    /**
     * Last status parsed by onDataChanged; the upload error handler rebinds it to put the switches
     * back.
     */
    private DeviceStatusBean deviceStatus;

    @Override
    public DataBinder getDataBinder() {
        return new SportsDeviceStateBinder();
    }


    @Override
    protected Class<ActDeviceStateView> getDelegateClass() {
        return ActDeviceStateView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app= (AppContext) getApplicationContext();
        // The status request is sent once, at creation; nothing else on this screen repeats it.
        initOperation();
    }

    private void initOperation() {
        TLog.e("niujunjie","initOperation()");
        DeviceStateHelper requestHelper = new DeviceStateHelper(app, "sports_device_status_step");
        requestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id());
                // uploadeState sends these same type and appid values, but as strings.
                put("type", 4);
                put("appid", 2);
            }
        };
        requestHelper.sendGETRequest(URLs.SPORT_DEVOCE_STATE, params);
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        // Registers the back button, both device rows and both switches with this activity's
        // onClick.
        viewDelegate.setOnClickListener(this, R.id.header_lift_btn,
                R.id.rl_device_state_fitbit,
                R.id.rl_device_state_msfit,
                R.id.btn_misfit,
                R.id.btn_fitbit
        );
    }

    @Override
    public void onClick(View view) {
        // Every click, the back button included, passes this check first, so while offline each
        // click only shows the toast.
        if (!app.isNetworkConnected()) {
            MyToast.showToast("当前网络不可用");
        } else {
            switch (view.getId()) {
                case R.id.rl_device_state_msfit:
                    // The row opens the web binding page only while the device is unbound. The URL
                    // uses the profile id, the token and the device_sn copied from the last status
                    // response, with device_no fixed at 1.
                    if (!StepFromMisfit.isBind) {
                        Intent msfit = new Intent(app, ActWebViewBindDevice.class);
                        msfit.putExtra("url", URLs.SPORT_DEVICE_LOGIN + "?" + "profile_id=" + app.getLoginInfo().getProfile_id() + "&token=" + app.getLoginInfo().getToken() + "&device_sn=" + StepFromMisfit.device_sn+ "&device_no=1");
                        msfit.putExtra("flag", "Misfit");
                        startActivityForResult(msfit, MSFIT_REQUEST_CODE);
                    }
                    break;
                case R.id.btn_misfit:
                    // The switch opens the dialog only when the view has marked it clickable,
                    // passing the device source and its current status flag.
                    if (ActDeviceStateView.isMisfitClickable) {
                        Intent intent = new Intent(app, ActBindDialog.class);
                        intent.putExtra("source", "MISFIT");
                        intent.putExtra("status", StepFromMisfit.status);
                        startActivityForResult(intent, MSFIT_REQUEST_CODE);
                    }
                    break;
                case R.id.rl_device_state_fitbit:
                    if (!StepFromFitbit.isBind) {
                        Intent fitbit = new Intent(app, ActWebViewBindDevice.class);
                        fitbit.putExtra("url", URLs.SPORT_DEVICE_LOGIN + "?" + "profile_id=" + app.getLoginInfo().getProfile_id() + "&token=" + app.getLoginInfo().getToken() + "&device_sn=" + StepFromFitbit.device_sn+ "&device_no=1");
                        fitbit.putExtra("flag", "Fitbit");
                        startActivityForResult(fitbit, FITBIT_REQUEST_CODE);
                    }
                    break;
                case R.id.btn_fitbit:
                    if (ActDeviceStateView.isFitbitClickable) {
                        Intent intent = new Intent(app, ActBindDialog.class);
                        intent.putExtra("source", "FITBIT");
                        intent.putExtra("status", StepFromFitbit.status);
                        startActivityForResult(intent, FITBIT_REQUEST_CODE);
                    }
                    break;
                case R.id.header_lift_btn:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.e("niujunjie","onActivityResult");
        switch (requestCode) {
            case FITBIT_REQUEST_CODE:
                // 通过 requestCode 将 来自于指定Activity 的回传数据加以判断
                if (resultCode == 1) {
                    TLog.e("niujunjie","resultCode==1");
                    viewDelegate.setChecked(R.id.btn_fitbit,!StepFromFitbit.status);
                    if (StepFromFitbit.status&&StepFromMisfit.status){
                        viewDelegate.setChecked(R.id.btn_misfit,StepFromMisfit.status=false);
                    }
                } else if (resultCode == 0) {
                    viewDelegate.setChecked(R.id.btn_fitbit,StepFromFitbit.status);
                    if (StepFromFitbit.status&&StepFromMisfit.status){
                        viewDelegate.setChecked(R.id.btn_misfit,StepFromMisfit.status=true);
                    }
                }
                // Separate from the 1/0 chain: result 3 marks Fitbit as bound, makes its switch
                // clickable and checked, and unchecks Misfit without changing Misfit's flag.
                if (resultCode==3){
                    TLog.e("niujunjie","fitbit设备绑定成功的Activity返回");
                    viewDelegate.setText(R.id.tv_judge_fitbit,"已绑定");
                    StepFromFitbit.isBind=true;
                    viewDelegate.setClickable(R.id.btn_fitbit,true);
                    viewDelegate.setChecked(R.id.btn_fitbit,true);
                    viewDelegate.setChecked(R.id.btn_misfit,false);
                }
                // Runs for every result under this code, including ones that changed nothing, so
                // the server is always sent the current flags.
                uploadeState();
                break;
            case MSFIT_REQUEST_CODE:
                if (resultCode == 1) {
                    viewDelegate.setChecked(R.id.btn_misfit,!StepFromMisfit.status);
                    if (StepFromMisfit.status&&StepFromFitbit.status){
                        viewDelegate.setChecked(R.id.btn_fitbit,StepFromFitbit.status=false);

                    }
                } else if (resultCode == 0) {
                    viewDelegate.setChecked(R.id.btn_misfit,StepFromMisfit.status);
                    if (StepFromMisfit.status&&StepFromFitbit.status){
                        viewDelegate.setChecked(R.id.btn_fitbit,StepFromFitbit.status=true);

                    }
                }
                // Result 4 is the Misfit counterpart of Fitbit's 3, and it also sets Misfit's
                // status flag to true.
                if (resultCode==4){
                    TLog.e("niujunjie","misfit设备绑定成功的Activity返回");
                    viewDelegate.setText(R.id.tv_judge_misfit,"已绑定");
                    StepFromMisfit.isBind=true;
                    viewDelegate.setClickable(R.id.btn_misfit,true);
                    viewDelegate.setChecked(R.id.btn_misfit,true);
                    viewDelegate.setChecked(R.id.btn_fitbit,false);
                    StepFromMisfit.status=true;
                }
                uploadeState();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.e("niujunjie","onDestory");
    }

    private void uploadeState() {
        // A listener of its own keeps upload replies away from onDataChanged, which would try to
        // parse them as device status.
        DeviceDataSourceHelper requestHelper = new DeviceDataSourceHelper(app, "sports_device_data_source");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                TLog.e("niujunjie","data:"+data.toString());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                TLog.e("niujunjie","errorCode:"+errorMessage);
                // Reverts the switches to the last loaded status. Only onDataChanged sets this
                // field; onError below binds a local bean and leaves it as it was.
                binder.viewBindModel(viewDelegate,deviceStatus);
            }
        });
        // Both branches give "1". For example, Fitbit on and Misfit off gives status "1" with
        // Fitbit's serial, and both off gives "0" with Misfit's serial.
        if (StepFromMisfit.status) {
            currentDataSource = "1";
        } else if (StepFromFitbit.status) {
            currentDataSource = "1";
        } else {
            currentDataSource = "0";
        }
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id() + "");
                put("type", 4 + "");
                put("appid", "2");
                // Fitbit's serial wins whenever its flag is on; otherwise Misfit's serial is sent,
                // even when Misfit is off too.
                put("device_sn", StepFromFitbit.status ? StepFromFitbit.device_sn : StepFromMisfit.device_sn);
                put("status", currentDataSource);
            }
        };
        requestHelper.sendPOSTRequest(URLs.SPORT_DEVICE_DATA_SOURCE, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        TLog.e("niujunjie","Binddata:"+data.toString());
        Gson gson = new Gson();
        // The response arrives as a JSON string. If parsing yields null, nothing is bound and the
        // static serials keep their old values.
        deviceStatus=gson.fromJson((String) data,DeviceStatusBean.class);
        if(deviceStatus!=null){
            binder.viewBindModel(viewDelegate, deviceStatus);
            // Entries are matched by the exact names "FITBIT" and "MISFIT". Entries with other
            // names are skipped, and if a name repeats, the last entry wins. The copied serials
            // feed the web binding URL and the upload.
            for (int i=0;i<deviceStatus.getData().size();i++){
                if (deviceStatus.getData().get(i).getDevice_name().equals("FITBIT")){
                    StepFromFitbit.device_sn=deviceStatus.getData().get(i).getDevice_sn();
                    StepFromFitbit.device_no=deviceStatus.getData().get(i).getDevice_no();
                }
                if (deviceStatus.getData().get(i).getDevice_name().equals("MISFIT")){
                    StepFromMisfit.device_sn=deviceStatus.getData().get(i).getDevice_sn();
                    StepFromMisfit.device_no=deviceStatus.getData().get(i).getDevice_no();
                }
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        TLog.e("niujunjie","Binddata:errorCode"+errorCode);
        // An empty bean is bound so the view shows its defaults after a failed status load.
        DeviceStatusBean deviceStatus=new DeviceStatusBean();
        binder.viewBindModel(viewDelegate, deviceStatus);
    }
}
