/*
 * Lists the blood-pressure devices the logged-in user can bind, loaded from the server. onCreate
 * reads the login and the intent extra, sets up the header, sends the list request and then builds
 * the list view. The request helper reports back through onDataChanged with the tag
 * "bp_device_list", which refills the shared devices list in place and tells the adapter to
 * redraw. Pull-to-refresh, the adapter's isOpenClick callback and an onNewIntent carrying is_buy
 * all send the same request again. Back, from the header or the hardware key, finishes this screen
 * and opens ActBPMain with from=binding.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.bloodpressure.DeviceListAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.bloodpress.BPDevice;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActBindingList extends BaseActivity implements View.OnClickListener,HeaderView.HeaderViewListener, DeviceListAdapter.RefreshCallBack,
        DomCallbackListener {

    public final static int GETBANDINGLIST = 1111;
    private HeaderView mHeaderView;//头部标题
    private AppContext app;
    private User user;//用户实体
    private ProgressDialog progressDialog;//加载等待

    private PullToRefreshListView lvApp;//设备列表
    private View lvApp_footer;//列表脚
    private DeviceListAdapter lvAdapter;//设备列表adapter

    private List<BPDevice> devices;//设备列表
    private String buyDevice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("cjy","blood onCreate");
        setContentView(R.layout.bp_act_bindinglist);
        init();
        initView();
        refresh();
        initAppListView();
    }

    /**
     * 初始化
     */
    private void init(){
        app = (AppContext)getApplication();
        user = app.getLoginInfo();
        buyDevice = getIntent().getStringExtra("device_name");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载，请稍候！");
        // The adapter is given this same list object at construction, so the list is only ever
        // cleared and refilled, never replaced; a new list here would leave the adapter showing
        // stale data.
        devices = new ArrayList<BPDevice>();
    }

    /**
     * 刷新
     */
    private void refresh(){
        // When offline, no request is sent and no progress dialog appears; only a toast is shown.
        if(app.isNetworkConnected()){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
            // The tag given here must match the one checked in onDataChanged, or the response is
            // ignored.
            BPRequestHelper requestHelper = new BPRequestHelper(this,"bp_device_list");
            requestHelper.setUiDataListener(this);
            HashMap<String,Object> params = new HashMap<String,Object>();
            // The profile id and token both come from the login info read in init, so a user must
            // be logged in before this runs.
            params.put("profile_id", user.getProfile_id());
            params.put("type",1);
            params.put("token",user.getToken());
            requestHelper.sendGETRequest(URLs.GET_DEVICE_LIST, params);
        }else{
            Toast.makeText(this,"网络连接错误",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化view
     */
    private void initView(){
        mHeaderView = (HeaderView)findViewById(R.id.headview);
        mHeaderView.setTitleText("绑定设备");
        mHeaderView.setHeaderViewListener(this);
    }

    /**
     * 初始化列表
     */
    private void initAppListView(){
        lvAdapter = new DeviceListAdapter(this,devices,R.layout.device_list_item);
        lvAdapter.setOnRefreshCallBackClick(this);
        lvApp = (PullToRefreshListView)findViewById(R.id.bloodpressure_equipment_list);
        lvApp.setAdapter(lvAdapter);
        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(position == 0 || view == lvApp_footer) return;
            }
        });
        lvApp.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll events are passed on to lvApp's own handlers so the pull-to-refresh list
                // still sees them alongside this listener.
                lvApp.onScrollStateChanged(view, scrollState);

                if(devices.isEmpty()) return;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lvApp.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
            }
        });
        lvApp.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void moreClickListener() {

    }
    @Override
    public void pressBackListener() {
        finish();
        Action.isShow = false;
        Intent intent = new Intent(ActBindingList.this,ActBPMain.class);
        intent.putExtra("from","binding");
        startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The list is reloaded only when the new intent has is_buy set to true; otherwise
        // buyDevice and the list keep their current values.
        if(intent.getBooleanExtra("is_buy",false)){
            buyDevice = intent.getStringExtra("device_name");
            refresh();
        }
    }

    @Override
    public void isOpenClick() {
        refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True is returned for every key code, so each key event is consumed here, whether or not
        // it is BACK.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            Intent intent = new Intent(ActBindingList.this,ActBPMain.class);
            intent.putExtra("from","binding");
            startActivity(intent);
        }
        return true;
    }

    /**
     * refresh runs in onCreate before initAppListView, and this method uses lvApp and lvAdapter,
     * so the response has to arrive after the list view is built.
     */
    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // Responses with any other tag are ignored.
        if(thread_tag.equals("bp_device_list")){
            // The spinner and the pull-to-refresh state are cleared before parsing, so they stop
            // even if the JSON fails.
            progressDialog.dismiss();
            lvApp.onRefreshComplete();
            JSONObject jsonObject = (JSONObject)object;
            // The old entries are dropped before parsing. If "data" is missing, the JSONException
            // is caught, the list stays empty, the adapter redraws an empty list and the "no
            // device" toast is shown.
            if(devices.size()>0){
                devices.clear();
            }
            try {
                JSONArray data = jsonObject.getJSONArray("data");
                for(int i = 0;i<data.length();i++){
                    JSONObject jo_device =(JSONObject) data.get(i);
                    BPDevice device = new BPDevice();
                    // optString returns an empty string for a missing field, so a device with
                    // missing fields is still added with blanks.
                    device.setDevice_name(jo_device.optString("device_name"));
                    device.setCommodity_sn(jo_device.optString("commodity_sn"));
                    device.setBind_flag(jo_device.optString("bind_flag"));
                    device.setStatus(jo_device.optString("status"));
                    device.setDevice_sn(jo_device.optString("device_sn"));
                    device.setDevice_no(jo_device.optString("device_no"));
                    device.setDevice_des(jo_device.optString("device_des"));
                    device.setConnect_type(jo_device.optString("connect_type"));
                    device.setDevice_code(jo_device.optString("device_code"));
                    devices.add(device);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            lvAdapter.notifyDataSetChanged();
            if(devices.size() == 0){
                MyToast.showToast("暂无可以绑定的设备！");
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Errors only close the dialog; the list keeps whatever it showed before.
        progressDialog.dismiss();
    }
}
