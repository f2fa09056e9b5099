/*
 * Fetches the blood-pressure home state from the server when the activity is created, then fills
 * the content area with one of two fragments depending on the reply. The request reports back
 * through onDataChanged or onError, and either one closes the progress dialog that getState
 * opened. The header's more button opens a drop-down menu whose entries lead to other
 * blood-pressure screens, but only for a logged-in user. Header back and hardware back both finish
 * this activity and start HomePage.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.ShareDialog;

import com.belvetia.open.sdk.MhealthApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActBPMain extends BaseFragmentActivity implements View.OnClickListener, HeaderView.HeaderViewListener, DomCallbackListener {

    public static String sn37 = "2016010501";
    public static String snkang = "2016010502";

    private AppContext app;
    private User user;
    private DeviceInfoUtil util;
    private MhealthApplication mhealthApp;
    private ProgressDialog pd;

    private HeaderView mHeaderView;
    private PopBPMainMenu menuWindow;

    private FragmentManager fm;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_act_main);
        // The order matters: getState uses app, user and pd from init, and the reply handler uses
        // mHeaderView from initView.
        init();
        initView();
        getState();
    }

    private void getState() {
        // When offline only a toast appears, so no fragment is added and the content area stays
        // empty.
        if (app.isNetworkConnected()) {
            pd.show();

            // The tag "bp_get_home_state" is what onDataChanged compares against, so both strings
            // must change together.
            BPRequestHelper request = new BPRequestHelper(this, "bp_get_home_state");
            request.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<>();
            // getState reads the token from user without a null check, so login info must be
            // present when this activity starts.
            params.put("token", user.getToken());
            params.put("profile_id", "" + user.getProfile_id());
            params.put("device_type", "1");
            request.sendGETRequest(URLs.GET_HOME_STATE, params);
        } else {
            Toast.makeText(ActBPMain.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        // The cast only succeeds if the manifest's application class is AppContext.
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        util = new DeviceInfoUtil(this);
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载，请稍候！");

        mhealthApp = MhealthApplication.getInstance(this);

    }

    private void addFragmentMain() {
        FgBPMain fbm = new FgBPMain();
        Bundle bundle = new Bundle();
        // The "bloodpressure" extra is passed on under the key "date" and is null when the extra
        // is absent.
        bundle.putString("date", getIntent().getStringExtra("bloodpressure"));
        Log.i("mmm", "bloodpressure===" + getIntent().getStringExtra("bloodpressure"));
        fbm.setArguments(bundle);
        // replace keeps a repeated reply from stacking fragments, and commitAllowingStateLoss lets
        // an asynchronous reply commit even after state has been saved, at the cost of the change
        // possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.llv_content, fbm).commitAllowingStateLoss();
    }

    private void addFragmentChoice() {
        FgBPChoice fbc = new FgBPChoice();
        Bundle bundle = new Bundle();
        fbc.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.llv_content, fbc).commitAllowingStateLoss();
    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("血压");
        // Registering here routes the header's more and back buttons to moreClickListener and
        // pressBackListener.
        mHeaderView.setHeaderViewListener(this);
    }

    @Override
    public void moreClickListener() {
        showMenu();
    }

    private void showMenu() {
        menuWindow = new PopBPMainMenu(ActBPMain.this, itemsOnClick);
        View view = findViewById(R.id.header_more);
        // For example, if the popup reports 300 px and the anchor is 60 px wide, xoff is 250.
        // Shifting the popup left by that puts its right edge 10 px left of the anchor's right
        // edge.
        int xoffInPixels = (menuWindow.getWidth() - view.getWidth()) + 10;
        menuWindow.showAsDropDown(view, -xoffInPixels, 0);
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        private AlertDialog myDialog;

        public void onClick(View v) {

            // A break inside a login check leaves the switch early, so the popup is still
            // dismissed after the toast.
            switch (v.getId()) {
                case R.id.movement_ll_startdate:
                    if (!app.isLogin()) {
                        MyToast.showToast("请登录注册以后再浏览");
                        break;
                    }
                    Intent intent_date = new Intent(ActBPMain.this, ActBindingList.class);
                    startActivity(intent_date);
                    break;

                case R.id.movement_ll_recording:
                    if (!app.isLogin()) {
                        MyToast.showToast("请登录注册以后再浏览");
                        break;
                    }
                    Intent intent_recording = new Intent(ActBPMain.this, ActInput.class);
                    startActivity(intent_recording);
                    break;

                case R.id.movement_ll_history:
                    if (!app.isLogin()) {
                        MyToast.showToast("请登录注册以后再浏览");
                        break;
                    }
                    // History is the only entry that also needs a network connection before it
                    // opens.
                    if (app.isNetworkConnected()) {
                        Intent intent_history = new Intent(ActBPMain.this, ActBPHistry.class);
                        startActivity(intent_history);
                    } else {
                        Toast.makeText(app, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.movement_ll_ranking:
                    if (!app.isLogin()) {
                        MyToast.showToast("请登录注册以后再浏览");
                        break;
                    }
                    Intent intent_guide = new Intent(ActBPMain.this, ActBPGuideList.class);
                    startActivity(intent_guide);
                    break;

                case R.id.movement_ll_share:
                    if (!app.isLogin()) {
                        MyToast.showToast("请登录注册以后再浏览");
                        break;
                    }
                    ShareDialog sd = new ShareDialog(ActBPMain.this, true, 2, 1);
                    sd.setSecond_rowGone();
                    sd.show();
                    break;

                default:
                    // Unknown ids do nothing here but still reach the dismissal below.
                    break;
            }

            //隐藏弹出窗口
            menuWindow.dismiss();
        }
    };


    @Override
    public void onClick(View view) {
    }

    @Override
    public void pressBackListener() {
        // The activity finishes and HomePage starts, so back does not return to whatever screen
        // opened this one.
        finish();
        Intent intent = new Intent(ActBPMain.this, HomePage.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True is returned only for back; keys other than back get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent(ActBPMain.this, HomePage.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDataChanged(String thread_tag, Object result) {
        // The dialog is closed for any tag, before the tag is checked.
        pd.dismiss();
        if (thread_tag.equals("bp_get_home_state")) {
            // The result is assumed to be a JSONObject for this tag.
            JSONObject obj = ((JSONObject) result).optJSONObject("data");
            // The default of 2 matches neither branch. A missing "data" object, or a getInt that
            // throws, therefore leaves the screen empty. For example, {"data":{"state":1}} shows
            // FgBPMain, state 0 shows FgBPChoice, and {"data":{}} keeps 2.
            int state = 2;
            if (obj != null) {
                try {
                    state = obj.getInt("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (state == 1) {

                // No transaction is committed on a closing activity, but the more button is made
                // visible either way.
                if (!ActBPMain.this.isFinishing()) {
                    addFragmentMain();
                }
                mHeaderView.setMoreButtonVisible();
            } else if (state == 0) {

                if (!ActBPMain.this.isFinishing()) {
                    addFragmentChoice();
                }
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // A failed request only closes the dialog, with no message shown and no fragment added.
        pd.dismiss();
    }
}
