/*
 * Asks the server which blood-glucose page this profile should see and fills the content frame
 * with either the first-use choice view or the main fragment. onCreate registers the bind receiver
 * and calls getState; the reply arrives in onDataChanged, which picks showMain or showChoice.
 * mainFragment stays null until showMain first runs, and both the add-record result and the
 * broadcast use that null check to decide between creating it and refreshing it. The header's more
 * button creates menuWindow, whose item clicks come back through onClick.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.ShareDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 血糖 home. v1/bg/homestate decides what is shown: state 1 hosts BloodGlucoseMainFragment (with
 * its right menu), state 0 the first-use choice (bind a meter / enter a reading). A new manual
 * record (request 2, result 2) reloads the main page and opens its report menu; a meter bound
 * from the choice ("bind_bloodglucose_success") switches to the main page.
 */
public class BloodGlucoseMainFgActivity extends BaseFragmentActivity implements HeaderView.HeaderViewListener,
        View.OnClickListener, DomCallbackListener {

    /**
     * Request code for BloodGlucoseRecordAddActivity; onActivityResult acts only when the result
     * code is also 2.
     */
    private static final int ADD_RECORD = 2;

    private AppContext app;
    private HeaderView mHeaderView;
    private ProgressDialog pd;
    private BloodGlucoseMainFragment mainFragment;
    private FrameLayout fl_bg_content;
    private Bloodblucose_PopupWindow menuWindow;
    /**
     * Profile whose state is loaded; null when the intent carries no "userid", in which case the
     * logged-in uid is used.
     */
    private String userid;

    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra "action" defaults to 0, so only broadcasts carrying 12 switch to the main
            // page.
            if (intent.getIntExtra("action", 0) == 12) {
                showMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_act_main);
        app = (AppContext) getApplication();
        userid = getIntent().getStringExtra("userid");
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载，请稍候！");

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("血糖");
        mHeaderView.setHeaderViewListener(this);
        fl_bg_content = (FrameLayout) findViewById(R.id.fl_bg_content);
        // Registered for the whole activity life and released in onDestroy, so a bind finished on
        // another screen can still switch this page.
        registerReceiver(bindReceiver, new IntentFilter("bind_bloodglucose_success"));
        getState();
    }

    private void getState() {
        // Without a network the dialog is never shown and nothing retries; the content frame stays
        // empty.
        if (!app.isNetworkConnected()) {
            Toast.makeText(this, "网络连接失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        pd.show();
        BloodGlucoseRequestHelper request = new BloodGlucoseRequestHelper(this, Action.GET_BGLUCOSE_HOME_STATE);
        request.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", app.getLoginInfo().getToken());
        // The login uid is turned into a string by concatenation, so both branches send a String.
        params.put("profile_id", userid != null ? userid : "" + app.getLoginUid());
        request.sendGETRequest(URLs.ACTION_GETBGLUCOSE_HOME_STATE, params);
    }

    private void showChoice() {
        View choice = getLayoutInflater().inflate(R.layout.bloodglucose_fg_choice, null);
        choice.findViewById(R.id.tv_choice_bind).setOnClickListener(this);
        choice.findViewById(R.id.tv_choice_input).setOnClickListener(this);
        // Clearing first keeps only one choice view in the frame if the state is loaded again.
        fl_bg_content.removeAllViews();
        fl_bg_content.addView(choice);
    }

    private void showMain() {
        // The null check makes showMain run its body once, so repeated state replies or broadcasts
        // never stack fragments; isFinishing stops a commit to a closing activity.
        if (mainFragment == null && !isFinishing()) {
            fl_bg_content.removeAllViews();
            mainFragment = new BloodGlucoseMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_bg_content, mainFragment)
                    .commitAllowingStateLoss();
            // The more button only appears with the main fragment, so the popup and its menu cases
            // exist only on that page.
            mHeaderView.setMoreButtonVisible();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choice_bind:
                Intent bind = new Intent(this, BloodGlucoseBindDeviceActivity.class);
                bind.putExtra("from_choice", true);
                startActivity(bind);
                break;
            case R.id.tv_choice_input:
                startActivityForResult(new Intent(this, BloodGlucoseRecordAddActivity.class), ADD_RECORD);
                break;
            // These ids belong to the popup built in moreClickListener; each case dismisses it
            // before leaving.
            case R.id.movement_ll_startdate:
                menuWindow.dismiss();
                startActivity(new Intent(this, BloodGlucoseBindDeviceActivity.class));
                break;
            case R.id.movement_ll_recording:
                menuWindow.dismiss();
                startActivityForResult(new Intent(this, BloodGlucoseRecordAddActivity.class), ADD_RECORD);
                break;
            case R.id.movement_ll_history:
                menuWindow.dismiss();
                startActivity(new Intent(this, BloodGlucoseHistoryActivity.class));
                break;
            case R.id.movement_ll_share:
                menuWindow.dismiss();
                ShareDialog sd = new ShareDialog(this, true, 2, 2);
                sd.setSecond_rowGone();
                sd.show();
                break;
            default:
                menuWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the choice page there is no fragment yet, so it is created; otherwise the existing
        // one is told to open its right menu and reload.
        if (requestCode == ADD_RECORD && resultCode == 2) {
            if (mainFragment == null) {
                showMain();
            } else {
                mainFragment.setShowRightFlag(true);
                mainFragment.refreshData();
            }
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Dismissed for every reply, including tags this method ignores.
        pd.dismiss();
        if (Action.GET_BGLUCOSE_HOME_STATE.equals(thread_tag)) {
            try {
                // Concatenation turns a null reply into "null", which fails to parse and lands in
                // the catch.
                JSONObject json = new JSONObject("" + data);
                JSONObject obj = json.optJSONObject("data");
                // A missing data object gives state -1, so the reply falls to the toast with the
                // server message or "加载失败".
                int state = obj == null ? -1 : obj.optInt("state", -1);
                if (json.optInt("status") == 200 && state == 1) {
                    showMain();
                } else if (json.optInt("status") == 200 && state == 0) {
                    showChoice();
                } else {
                    Toast.makeText(this, json.optString("msg", "加载失败"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Parse failures are only logged; the frame stays empty.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        pd.dismiss();
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void moreClickListener() {
        menuWindow = new Bloodblucose_PopupWindow(this, this);
        View view = findViewById(R.id.header_more);
        // Shifts the popup left so its right edge sits 10px inside the anchor's right edge; with
        // popup width 300 and anchor width 60 the offset is -(240+10) = -250.
        menuWindow.showAsDropDown(view, -((menuWindow.getWidth() - view.getWidth()) + 10), 0);
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(bindReceiver);
        super.onDestroy();
    }
}
