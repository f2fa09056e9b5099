/*
 * Shows whether the followed person's EBAN device is bound and lets the user unbind it. onResume
 * calls getData, which sends the bind-info request. The reply comes back through onDataChanged,
 * which routes on the action tag to setBindDeviceData or setUnbindEbanResult. setBindDeviceData
 * fills device_sn, device_no and commodity_sn, which the unbind request and the click intents
 * later read, so those carry the empty strings set at declaration until a bind-info reply has
 * arrived. Unbinding goes through CustomDialog's confirm button to unBindDevice, and a status-200
 * reply restores the unbound layout and sends a broadcast.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :他的关爱--设备绑定与解绑
 *
 */


public class EBanDeviceBindingActivity extends BaseActivity implements View.OnClickListener ,HeaderView.HeaderViewListener,DomCallbackListener {
    private AppContext app;
    private RequestHelper careOldRequestHelper;
    private HeaderView mHeaderView;
    private ProgressDialog loading;
    /**
     * Set to true only when the server lists an EBAN device with a non-empty device_no; the
     * product-detail click is ignored while it is true. A successful unbind sets it back to
     * false.
     */
    public boolean isBindedEban=false;
    private ImageView need_device_iamge,award_layout;
    private LinearLayout need_device_layout;
    private TextView bound_device;
    private TextView   unbind_device;
    /**
     * The default here is replaced in onCreate by the currentId extra, which becomes null if the
     * starting intent omits it.
     */
    private String  currentId="22116690";
    private String  nickName="";
    /**
     * Action string of the broadcast sent after a successful unbind; a receiver registered for it
     * gets the extra result set to false.
     */
    private final  String  EBBINDRESULTACTION= "EBBINDRESULTACTION";
    private  String  device_no="";
    private  String  device_sn="";
    private  String  commodity_sn ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_eb_bound);
        app= (AppContext) getApplication();
        Intent  intent=getIntent();
        currentId= intent.getStringExtra("currentId");
        nickName= intent.getStringExtra("nickName");
        Log.i("test","currentId==="+currentId);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate refreshes the bind state each time the
        // screen returns to the front, for example after the QR binding screen opened from
        // bound_device closes.
        getData();
    }

    private  void  initView(){
        mHeaderView= (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("绑定设备");
        mHeaderView.setHeaderViewListener(this);
        need_device_layout= (LinearLayout) findViewById(R.id.need_device_layout);
        bound_device= (TextView) findViewById(R.id.bound_device);
        unbind_device= (TextView) findViewById(R.id.unbind_device);
        need_device_iamge= (ImageView) findViewById(R.id.need_device_iamge);
        award_layout= (ImageView) findViewById(R.id.award_layout);
        need_device_layout.setOnClickListener(this);
        bound_device.setOnClickListener(this);
        unbind_device.setOnClickListener(this);
        award_layout.setOnClickListener(this);
        // Created once and shared: getData and the unbind confirm show it, onDataChanged and
        // onError dismiss it.
        loading = GeneralUtils.getLoadingDialog(this);
    }

    public  void  getData(){
         boolean  isConnected=app.isNetworkConnected();
        if (isConnected){
            loading.show();
           // This tag is the one onDataChanged compares to route the reply to setBindDeviceData.
           getBandinglist("get_eban_bind_info");
        }else {
            Toast.makeText(this,"网络连接错误",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取设备绑定情况
     */
    private  void  getBandinglist(String action){
        // A new helper is made per request and the listener is attached before sending, so the
        // reply reaches onDataChanged with this action as thread_tag; the field keeps only the
        // latest helper.
        careOldRequestHelper=new CareOldRequestHelper(this,action);
        careOldRequestHelper.setUiDataListener(this);
        // The double-brace map reads the login info and currentId when it is built, that is, at
        // send time.
        HashMap <String,Object>  params=new HashMap<String,Object>(){{
            put("profile_id",app.getLoginInfo().getProfile_id());
            put("type",3);
            put("token",app.getLoginInfo().getToken());
            put("appid",2);
            put("app_release_no","");
            put("follow_profile_id",currentId);//被关注者的ID
        }};
        careOldRequestHelper.sendGETRequest(URLs.ACTION_EBANBINDLIST,params);
    }

    /**
     * 解除设备绑定
     */
    private  void  unBindDevice(String action){
        careOldRequestHelper=new CareOldRequestHelper(this,action);
        careOldRequestHelper.setUiDataListener(this);
        HashMap <String,String>  params=new HashMap<String,String>(){{
            put("profile_id",app.getLoginInfo().getProfile_id()+"");
            put("follow_profile_id",currentId);//被关注者的ID
            put("token",app.getLoginInfo().getToken());
            // Both ids come from the last bind-info reply; before one arrives they are empty
            // strings.
            put("device_sn",device_sn);
            put("device_no",device_no);
        }};
        careOldRequestHelper.sendPOSTRequest(URLs.UNBANDINGEBAN_URL,params);
    }

    public  void sendFailBroadCast(){
        // Sent only from setUnbindEbanResult after a status-200 unbind reply, carrying
        // result=false.
        Intent intent=new Intent(EBBINDRESULTACTION);
        intent.putExtra("result",false);
        sendBroadcast(intent);
    }
    /**
     * A status other than 200 leaves the fields and views untouched; a missing data array throws
     * JSONException, which is caught and printed.
     */
    public  void   setBindDeviceData(String data) {
        if (data != null) {
            try {
                JSONObject  jsonObject=new JSONObject(data);
                int  status= jsonObject.optInt("status");
                if (status==200){
                    JSONArray  jsonArray=jsonObject.getJSONArray("data");
                    // Every entry is scanned and each EBAN entry overwrites device_sn and
                    // commodity_sn, so with several the last one wins. The layout switches to the
                    // bound state only when device_no is non-empty; e.g. an EBAN entry with
                    // device_sn A1, commodity_sn C9 and empty device_no stores A1 and C9 but
                    // leaves the unbound views showing.
                    for (int j = 0; j<jsonArray.length(); j++) {
                        JSONObject device = jsonArray.optJSONObject(j);
                        if ("EBAN".equals(device.optString("device_code"))){
                            device_sn=device.optString("device_sn");
                            commodity_sn=device.optString("commodity_sn");
                            if (!TextUtils.isEmpty(device.optString("device_no"))){//有识别码，已经绑定设备
                                device_no=device.optString("device_no");
                                isBindedEban=true;
                                need_device_layout.setVisibility(View.GONE);
                                award_layout.setVisibility(View.VISIBLE);
                                bound_device.setVisibility(View.GONE);
                                unbind_device.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }catch (JSONException e){
                   e.printStackTrace();
            }
        }
    }

    /**
     * A status-200 reply swaps back to the unbound views and broadcasts; the server's msg is
     * toasted whatever the status.
     */
    public  void  setUnbindEbanResult(String data){
        if (data!=null){
            try {
                JSONObject  jsonObject=new JSONObject(data);
                 if (jsonObject.optInt("status")==200){
                     isBindedEban=false;
                     need_device_layout.setVisibility(View.VISIBLE);
                     award_layout.setVisibility(View.GONE);
                     bound_device.setVisibility(View.VISIBLE);
                     unbind_device.setVisibility(View.GONE);
                       sendFailBroadCast();
                 }
                Toast.makeText(this,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
            }catch (JSONException e){
                 e.printStackTrace();
            }
        }
    }


    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
           this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.need_device_layout://商品详情
                // When unbound, opens the product page at ACTION_NEEDGOODS_URL followed by
                // commodity_sn, which stays empty until a bind-info reply supplies it.
                if (!isBindedEban) {
                    Intent intent = new Intent(this, MiaoServiceDetailActivity.class);
                    intent.putExtra("url", URLs.ACTION_NEEDGOODS_URL+commodity_sn);
                    Log.i("test","url===="+URLs.ACTION_NEEDGOODS_URL+commodity_sn);
                    startActivity(intent);
                }
                break;
            case R.id.award_layout:  //设备页面
                // Passes the ids loaded by setBindDeviceData on to the device page.
                Intent award=new Intent(this,GuanaibaoBonusAcitivity.class);
                award.putExtra("currentId",currentId);
                award.putExtra("nickName",nickName);
                award.putExtra("device_sn",device_sn);
                award.putExtra("device_no",device_no);
                startActivity(award);
                break;
            case R.id.bound_device://绑定页面
                Intent  intent=new Intent(this,QREbanCodeActivity.class);
                intent.putExtra("currentId", currentId);
                intent.putExtra("nickName", nickName);
                intent.putExtra("device_sn",device_sn);
                startActivity(intent);
                break;
            case R.id.unbind_device://解绑设备
                  unBindDeviceNotice();
                break;
        }
    }

    /**
     * Unbinding always goes through this confirmation dialog; only its confirm button sends the
     * request.
     */
    public void unBindDeviceNotice() {
        CustomDialog dialog = new CustomDialog(this, R.style.unbindDialog);
        dialog.show();
    }

    /**
     * Inner class so its buttons can reach the activity's app, loading and unBindDevice directly.
     */
    class CustomDialog extends Dialog implements android.view.View.OnClickListener {


        private Context context;
        private Button button_sure;
        private Button button_cancel;

        public CustomDialog(Context context) {
            super(context);
            this.context = context;
        }

        public CustomDialog(Context context, int theme) {
            super(context, theme);
            this.context = context;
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

            button_sure.setOnClickListener(this);
            button_cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_sure://确定

                      // The dialog is dismissed after either branch, so a failed network check
                      // does not leave it open.
                      if (app.  isNetworkConnected()){
                          loading.show();
                          unBindDevice( "unbind_eban_device");
                      }else {
                          Toast.makeText(EBanDeviceBindingActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                      }
                       dismiss();
                    break;
                case R.id.button_cancel:
                    dismiss();
                    break;
            }
        }
    }
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        Log.i("test","data====="+data);
        if (loading!=null){
            loading.dismiss();
        }
        // data+"" turns a null reply into the text null, which the parse methods reject with a
        // caught JSONException instead of their null check. Tags other than the two actions are
        // ignored once the dialog is dismissed.
        if (thread_tag.equals("get_eban_bind_info")){
            setBindDeviceData(data+"");
        }else if ("unbind_eban_device".equals(thread_tag)){
            setUnbindEbanResult(data+"");
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading!=null){
            loading.dismiss();
        }
        // The toast shows errorCode; errorMessage is not displayed.
        Toast.makeText(this,errorCode,Toast.LENGTH_SHORT).show();
    }
}
