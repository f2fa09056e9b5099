/*
 * Loads the followed member's device bindings first and only then builds the two-page pager,
 * keeping the device fields that its pages and menu read. onCreate reads the FamilyItem extra,
 * sets up the header and tabs, registers a broadcast receiver and sends the first bind-list
 * request; each later broadcast asks again. A reply, an error or a missing network all lead to
 * initPager, which creates the adapter the first time and afterwards calls the registered
 * RefreshDataListener. parseBindList overwrites device_no, device_sn and bindTime, which the
 * getters and the menu intents pass on. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package cn.garrotro.quanjia.ui.careold;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.careold.FamilyItem;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.FamilyItemPopupWindow;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家人详情页：健康数据(HealthFragment)与行为数据(HuoDongFragment)两页，右上角菜单(FamilyItemPopupWindow)
 * 进入设备绑定、关爱提醒、健康报告和关爱宝。设备信息来自绑定列表(v1/device/follow/list)。
 */
public class FamilyItemActivity extends BaseFragmentActivity implements HeaderView.HeaderViewListener,
        View.OnClickListener, DomCallbackListener {

    /** 绑定列表刷新后通知行为页重新加载 */
    public interface RefreshDataListener {
        /**
         * Called after a bind-list reload once the pager already exists, whether the reload
         * succeeded, failed or found no network.
         */
        void refreshData();
    }

    /**
     * Application cast to AppContext; it supplies the network check and the login (profile id,
     * token) sent with each request.
     */
    private AppContext app;
    private HeaderView mHeaderView;
    private ViewPager mViewPager;
    private TextView tab_health, tab_behavior;
    private FamilyItemPopupWindow menuWindow;
    /**
     * Deserialized from the "familyItem" extra; the header title, currentId and the menu's
     * nickName extras all come from it.
     */
    private FamilyItem familyItem;
    /**
     * Set by a page through setRefreshDataListener and null until then; a reload that arrives
     * earlier only updates the fields.
     */
    private RefreshDataListener refreshDataListener;
    private BindResultReceiver receiver;

    /**
     * Member id of the followed person as text; sent as follow_profile_id and passed to every menu
     * screen.
     */
    private String currentId;
    /**
     * These start as empty strings rather than null, so the getters and intent extras have a value
     * before the first reply; device_no stays empty when the list holds no EBAN entry.
     */
    private String device_no = "";
    private String device_sn = "";
    private String bindTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familyitem);
        app = (AppContext) getApplication();
        familyItem = (FamilyItem) getIntent().getExtras().getSerializable("familyItem");
        // Concatenating with "" turns the member id into its text form.
        currentId = familyItem.getMemuseid() + "";

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        // The title falls back to the nickname when fsname is null or empty.
        mHeaderView.setTitleText(TextUtils.isEmpty(familyItem.getFsname()) ? familyItem.getNickName() : familyItem.getFsname());
        mHeaderView.setHeaderViewListener(this);
        mHeaderView.setMoreButtonVisible();

        tab_health = (TextView) findViewById(R.id.tab_health);
        tab_behavior = (TextView) findViewById(R.id.tab_behavior);
        tab_health.setOnClickListener(this);
        tab_behavior.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.family_viewpager);
        // Marks the health tab before any adapter exists, matching the page the pager opens on.
        setTabSelected(0);

        receiver = new BindResultReceiver();
        // Each EBANBINDRESULTACTION broadcast triggers a fresh bind-list request through
        // BindResultReceiver.
        registerReceiver(receiver, new IntentFilter("EBBINDRESULTACTION"));

        // The pages are not built here; initPager runs only after this request answers or fails.
        getData(Action.GET_BIND_EBAN_INFO);
    }

    /**
     * 两个页面在第一次拿到绑定列表（或请求失败）后才建立，这样它们一开始就能读到 device_no。
     */
    private void initPager() {
        // The adapter doubles as the built-once flag: once it is set, later calls only notify the
        // listener.
        if (mViewPager.getAdapter() != null) {
            // a failed reload still hands on to the page, which ends its pull-down
            if (refreshDataListener != null) {
                refreshDataListener.refreshData();
            }
            return;
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Both fragments are created together with the adapter, and getItem hands back these
            // same instances rather than new ones.
            private Fragment[] pages = {new HealthFragment(), new HuoDongFragment()};

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelected(position);
            }
        });
    }

    private void setTabSelected(int position) {
        // Position 0 selects health and 1 selects behavior; any other value leaves both tabs
        // unselected.
        tab_health.setSelected(position == 0);
        tab_behavior.setSelected(position == 1);
    }

    public FamilyItem getFamilyItem() {
        return familyItem;
    }

    public String getDevice_no() {
        return device_no;
    }

    public String getCurrentId() {
        return currentId;
    }

    /** 今天的日期 yyyy-MM-dd（定位与告警页面按天查询） */
    public String getDate() {
        return TimeUtil.getTodayDate();
    }

    /** 设备绑定时间（毫秒），未绑定时为空 */
    public String getBindTime() {
        return bindTime;
    }

    public void setRefreshDataListener(RefreshDataListener listener) {
        this.refreshDataListener = listener;
    }

    /**
     * 获取设备绑定列表；回复到达后通知行为页刷新
     */
    public void getData(String tag) {
        // Without network the pages are still built, or told to refresh, so the screen is not left
        // empty.
        if (!app.isNetworkConnected()) {
            Util.toastS(this, "网络连接错误");
            initPager();
            return;
        }
        // The tag goes to the helper, but onDataChanged ignores it, so the first load and a reload
        // started by the receiver are handled alike.
        RequestHelper helper = new CareOldRequestHelper(this, tag);
        helper.setUiDataListener(this);
        // A double-brace HashMap: an anonymous subclass whose initializer fills the query;
        // follow_profile_id selects whose bindings are listed.
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("profile_id", app.getLoginInfo().getProfile_id());
            put("type", 3);
            put("token", app.getLoginInfo().getToken());
            put("appid", 2);
            put("app_release_no", "");
            put("follow_profile_id", currentId);
        }};
        // This activity was set as the helper's listener, so the reply comes back through
        // onDataChanged or onError.
        helper.sendGETRequest(URLs.ACTION_EBANBINDLIST, params);
    }

    private void parseBindList(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A status other than 200 toasts the reply's msg and leaves the previous device fields
            // untouched.
            if (json.optInt("status") != 200) {
                Util.toastS(this, json.optString("msg", getString(R.string.unknow_error)));
                return;
            }
            // Cleared before the loop, so a new list with no EBAN entry leaves the activity
            // reading as unbound.
            device_no = "";
            device_sn = "";
            bindTime = "";
            JSONArray array = json.optJSONArray("data");
            // A missing data array just ends the loop with the fields empty. When several entries
            // have device_code EBAN the last one wins: entries [EBAN sn A, other, EBAN sn B] leave
            // device_sn as B.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject device = array.optJSONObject(i);
                if (device != null && "EBAN".equals(device.optString("device_code"))) {
                    device_sn = device.optString("device_sn");
                    device_no = device.optString("device_no");
                    bindTime = device.optString("bind_time");
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged; no toast is shown, and the caller still builds or
            // refreshes the pager.
            e.printStackTrace();
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Concatenating with "" turns a null reply into "null", which fails in the JSONObject
        // constructor and leaves the fields as they were.
        parseBindList("" + data);
        // The first reply builds the pager; later replies ask the behavior page to reload with the
        // new device fields.
        if (mViewPager.getAdapter() == null) {
            initPager();
        } else if (refreshDataListener != null) {
            refreshDataListener.refreshData();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        Util.toastS(this, errorMessage);
        // After the error toast the pager is built, or the listener notified, so a failed request
        // does not leave the screen blank.
        initPager();
    }

    @Override
    public void moreClickListener() {
        // A new popup on each tap, so its entries reflect the current device_no.
        menuWindow = new FamilyItemPopupWindow(this, this);
        // Passes true when a device number is known and false when the list held no EBAN entry.
        menuWindow.setEbanInfoGone(!TextUtils.isEmpty(device_no));
        View view = findViewById(R.id.header_more);
        // The x offset lines the popup up against the button's right edge. For a 300 px popup
        // under a 60 px button it is -(300 - 60 + 10) = -250, so the popup's right edge sits 10 px
        // inside the button's right edge.
        menuWindow.showAsDropDown(view, -(menuWindow.getWidth() - view.getWidth() + 10), 0);
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Tab taps only move the pager and return before the dismiss and startActivity steps
            // below.
            case R.id.tab_health:
                mViewPager.setCurrentItem(0);
                return;
            case R.id.tab_behavior:
                mViewPager.setCurrentItem(1);
                return;
            // Each menu entry builds an intent and then falls through to dismiss the popup and
            // start it; the device extras are empty strings when no EBAN device is bound.
            case R.id.bind_e_layout://绑定设备
                intent = new Intent(this, EBanDeviceBindingActivity.class);
                intent.putExtra("currentId", currentId);
                intent.putExtra("nickName", familyItem.getFsname());
                break;
            case R.id.affection_remind://关爱提醒
                intent = new Intent(this, FamilyAffectionRemindActivity.class);
                intent.putExtra("device_sn", device_sn);
                intent.putExtra("device_no", device_no);
                intent.putExtra("currentId", currentId);
                break;
            case R.id.family_health_report://健康报告
                intent = new Intent(this, FamilyHealthReportActivity.class);
                intent.putExtra("device_no", device_no);
                intent.putExtra("currentId", currentId);
                break;
            case R.id.affection_money://关爱宝
                intent = new Intent(this, GuanaibaoBonusAcitivity.class);
                intent.putExtra("currentId", currentId);
                intent.putExtra("nickName", familyItem.getFsname());
                intent.putExtra("device_sn", device_sn);
                intent.putExtra("device_no", device_no);
                break;
        }
        // menuWindow stays null until the menu has been opened once.
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        // An id not handled by the switch leaves intent null, so only the popup is dismissed.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** 绑定或解绑设备后重新获取绑定列表 */
    class BindResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // As an inner, non-static class the receiver reaches this activity's getData; the
            // reply then refreshes the behavior page through onDataChanged.
            getData(Action.REFRESH_BINDING_LIST);
        }
    }
}
