/*
 * Runs the first screen of the hospital registration flow, where the user picks a city, a hospital
 * and a department, and it shows a list of recommended hospitals. Each time the screen resumes and
 * the network is up, loadHospitalData sends a request tagged "recommend_hospital" and shows a
 * spinner. onDataChanged or onError hides the spinner again. Choices made on the city, hospital
 * and department screens come back as broadcasts, and MyBroadcast writes them into the header and
 * text views, clearing any later choice that the new one makes stale. Tapping a list item sends
 * the same hospital broadcast itself, saves the hospital to preferences and then opens
 * SelectKeShi.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.registeringservice.RecommendHospitalListAdapter;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.StatisticsUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisteringServiceActivity extends BaseActivity implements HeaderView.HeaderViewListener,HeaderView.HeaderRightTextListener,View.OnClickListener,DomCallbackListener {

    private HeaderView mHeaderView;
    private AppContext app;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private RegisteringServiceRequestHelper registeringServiceRequestHelper;
    private ProgressDialog loading;
    private ListView listview;
    private RecommendHospitalListAdapter adapter;
    private int num;
    /**
     * Holds the last hospital array received, so a list position indexes straight into it.
     */
    private JSONArray hospitals;
    private RelativeLayout rl_more;
    private TextView tv_hospital,tv_keshi;
    /**
     * A single receiver instance serves all three actions; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    MyBroadcast broadcast = new MyBroadcast();
    /**
     * Preferences file "city", which keeps the last chosen city under the key "theCity".
     */
    SharedPreferences sharedPreferences;
    /**
     * City label shown on the header's right text; it is read in initView and replaced on each
     * CITYSELECT broadcast.
     */
    String theCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registeringservice);
        init();
        initView();
        // Listens for selections broadcast by the other screens of this flow and by this screen's
        // own list item clicks.
        registerReceiver(broadcast, new IntentFilter("CITYSELECT"));
        registerReceiver(broadcast, new IntentFilter("hospitalselect"));
        registerReceiver(broadcast, new IntentFilter("keshiselect"));
    }

    private void init(){
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = MyImageLoader.createImgLoader(this,imageLoader);
        sharedPreferences= getSharedPreferences("city", MODE_PRIVATE);
        app = (AppContext) getApplicationContext();
        loading = new ProgressDialog(this);
        loading.setIcon(null);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setTitle(null);
        loading.setMessage("正在努力加载请稍候...");
        loading.setCanceledOnTouchOutside(false);
    }
    private void initView(){
        // Falls back to a default label when no city has been saved yet.
        theCity=sharedPreferences.getString("theCity", "全国");
        mHeaderView = (HeaderView)this.findViewById(R.id.headview);
        mHeaderView.setTitleText("挂号服务");
        mHeaderView.setHeaderViewListener(this);
        mHeaderView.setRightTextVisible();
        mHeaderView.setRightText(theCity);
        mHeaderView.setRightTextColor(this.getResources().getColor(R.color.miao3_theme_purple));
        mHeaderView.setHeaderRightTextListener(this);
        findViewById(R.id.select_hospital).setOnClickListener(this);
        findViewById(R.id.select_keshi).setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        findViewById(R.id.bt_guahao).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        rl_more.setOnClickListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position maps directly into hospitals, because the adapter was built
                // from the same array.
                JSONObject jsonObject=hospitals.optJSONObject(i);
                String unit_name=jsonObject.optString("unit_name");
                String unit_id=jsonObject.optString("unit_id");
                Intent intent = new Intent();
                // Broadcasting here sends the choice to MyBroadcast, which fills tv_hospital and
                // clears the department, just as a pick made on SelectHospital would.
                intent.setAction("hospitalselect");
                intent.putExtra("hospital", unit_name);
                sendBroadcast(intent);
                // Stores the unit id and name for SelectKeShi and blanks cat_no, so a department
                // code from an earlier hospital is not kept.
                SharedPreferencesUtils.setParam(getApplicationContext(),"uid",unit_id);
                SharedPreferencesUtils.setParam(getApplicationContext(),"hospital_name",unit_name);
                SharedPreferencesUtils.setParam(getApplicationContext(),"cat_no","");
                startActivity(new Intent(RegisteringServiceActivity.this,SelectKeShi.class));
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

    @Override
    public void rightTextClickListener() {
        Intent intent = new Intent(this, SelectCity.class);
        startActivity(intent);
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // Only the tag set in loadHospitalData is handled; any other tag is ignored.
        if ("recommend_hospital".equals(thread_tag)){
            if (loading!=null){
                loading.dismiss();
            }
            JSONObject jsonObject = (JSONObject) object;
            hospitals=jsonObject.optJSONObject("data").optJSONArray("hospitals");
            if (hospitals != null && hospitals.length()>0) {
                // The request asks for 10 per page, so fewer than 10 means everything is already
                // shown and the "more" row is hidden. For example, 7 results hide it and 10 show
                // it.
                if (10>hospitals.length()){
                    rl_more.setVisibility(View.GONE);
                }else {
                    rl_more.setVisibility(View.VISIBLE);
                }
                adapter = new RecommendHospitalListAdapter(this,hospitals);
                listview.setAdapter(adapter);
            } else {
                // A missing or empty array still gets a fresh adapter, which replaces the rows
                // from an earlier load.
                adapter=new RecommendHospitalListAdapter(this,hospitals);
                listview.setAdapter(adapter);
                rl_more.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading!=null){
            loading.dismiss();
        }
        MyToast.showToast(errorMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_more:
                Intent intent = new Intent(this,RecommendHospital.class);
                startActivity(intent);
                break;
            case R.id.select_hospital:
                Intent intent_h = new Intent(this, SelectHospital.class);
                startActivity(intent_h);
                break;
            case R.id.bt_guahao:
                // Only the department is checked, because the department button will not open
                // until a hospital is shown.
                if (StringUtils.isEmpty(tv_keshi.getText().toString())){
                    Util.toastS(getApplicationContext(),"医院和科室不能为空");
                }else {
                    Intent intent_a = new Intent(this, SelectDoctor.class);
                    intent_a.putExtra("keshi",tv_keshi.getText().toString());
                    startActivity(intent_a);
                }
                break;
            case R.id.select_keshi:
                if (StringUtils.isEmpty(tv_hospital.getText().toString())){
                    Util.toastS(getApplicationContext(),"请选择医院");
                }else{
                    String uid = (String) SharedPreferencesUtils.getParam(getApplicationContext(),"cat_no", "");
                    Intent intent_k = new Intent(this,SelectKeShi.class);
                    // Saves the hospital name shown on screen so that SelectKeShi reads the
                    // current choice.
                    SharedPreferencesUtils.setParam(getApplicationContext(),"hospital_name",tv_hospital.getText().toString());
                    intent_k.putExtra("hospital",tv_hospital.getText().toString());
                    startActivity(intent_k);
                }
                break;
            case R.id.ll_search:
                Intent intent_s = new Intent(this,Registering_Search.class);
                startActivity(intent_s);
                break;
        }
    }

    /**
     * 请求医院数据
     */
    private void loadHospitalData(){
        // A new helper is made for each request; its tag is the one onDataChanged matches on.
        registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this,"recommend_hospital");
        registeringServiceRequestHelper.setUiDataListener(this);
        HashMap<String,Object> params = new HashMap<String, Object>(){
            {
                // The area comes from the saved city_id, with a fixed numeric fallback when none
                // is stored.
                put("area_id",SharedPreferencesUtils.getParam(getApplicationContext(),"city_id",11111));
                // This page size of 10 is the threshold that onDataChanged uses for the "more"
                // row.
                put("page_size",10);
            }
        };
        registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_HOSPITAL_COMMENDS, params);
    }

    /**
     * Applies selections arriving from other screens to this screen's views and to the "city"
     * preferences.
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // A new city resets both the hospital and the department, since those belonged to the
            // old city.
            if (action.equals("CITYSELECT")) {
                String city = intent.getStringExtra("city");
                theCity=city;
                // The city is saved only when the extra is present, but the fields are cleared and
                // the header updated either way.
                if (theCity!=null){
                    System.out.println(theCity);
                    // Besides "theCity", the city is also written under a key equal to its own
                    // name.
                    editor.putString(city,city);
                    editor.putString("theCity",theCity);
                    editor.commit();
                }
                tv_hospital.setText("");
                tv_keshi.setText("");
                mHeaderView.setRightText(city);
            }else if (action.equals("hospitalselect")){
                String hospital = intent.getStringExtra("hospital");
                tv_hospital.setText(hospital);
                // Picking a new hospital clears the department, so a department from the previous
                // hospital cannot reach SelectDoctor.
                tv_keshi.setText("");
            }else if (action.equals("keshiselect")){
                String keshi = intent.getStringExtra("keshi");
                // Sets the department without touching the hospital.
                tv_keshi.setText(keshi);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.statisticsOnPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so after returning from SelectCity it reflects the
        // newly saved city_id. The spinner shown first is hidden by onDataChanged or onError.
        if(app.isNetworkConnected()){
            loading.show();
            loadHospitalData();
        }else {
            MyToast.showToast("网络连接异常");
        }
        // Paired with statisticsOnPause in onPause.
        StatisticsUtil.statisticsOnResume();
    }
}
