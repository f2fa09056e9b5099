/*
 * Binds a mobile number to the logged-in account using an SMS verification code. onCreate takes
 * the user from AppContext and the extras from the intent, prefills the number, and shows or hides
 * the skip row according to isjump. The get-code button posts the number. On success, a 60-second
 * TimeCount locks that button and shows the seconds left. The confirm button checks both fields,
 * then posts token, profile_id, mobile and code. Both requests call back into onDataChanged and
 * onError, told apart by their tags. On a result flag of 1 the number is saved into the login
 * info, and the user moves to SelectTime or HomePage depending on a stored preference.
 */
package cn.garrotro.quanjia.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.GetVerificationCodeRequestHelper;
import cn.garrotro.quanjia.http.request.UserBindMobileRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.registeringservice.SelectTime;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BindingAccount extends BaseActivity implements View.OnClickListener,HeaderView.HeaderViewListener , DomCallbackListener{

    HeaderView mHeaderView;
    private EditText et_binding_id,et_binding_yzm;
    private Button btn_binding_getyzm,btn_binging_success;
    private RequestHelper getVerificationCodeRequestHelper;
    private RequestHelper userBindMobileRequestHelper;
    private TimeCount time;
    private AppContext app;
    /**
     * Loaded once in onCreate. bindMobile reads its token and profile_id, so it must be non-null
     * by the time confirm is pressed.
     */
    User user;
    String userid;
    String mobile;
    /**
     * The value "isjump" hides the skip row and "jump" shows it. Any other value, including null,
     * leaves the layout's own visibility.
     */
    String isjump;
    String name;
    String password;
    private String nickname;
    private String portrait;
    private TextView btnSkip;
    LinearLayout ll_binding_jump;
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_account);
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        mobile=intent.getStringExtra("mobile");
        isjump=intent.getStringExtra("isjump");
        name=intent.getStringExtra("name");
        password = intent.getStringExtra("password");
        nickname = intent.getStringExtra("nickname");
        portrait = intent.getStringExtra("portrait");
        Log.e("cjy", "BindingAccount oncreate userid = " + userid);

        ll_binding_jump = (LinearLayout) findViewById(R.id.ll_binding_jump);
        // The literal is on the left, so a missing extra simply gives false instead of a
        // NullPointerException.
        if ("isjump".equals(isjump)){
            ll_binding_jump.setVisibility(View.GONE);
        }else if ("jump".equals(isjump)){
            ll_binding_jump.setVisibility(View.VISIBLE);
        }
        // On API levels above 9, the main thread's StrictMode policy is replaced by one built with
        // permitAll().
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        et_binding_id=(EditText) findViewById(R.id.et_binding_id);
        // TYPE_CLASS_PHONE gives a phone keypad. The same type is used
        // for the code field.
        et_binding_id.setInputType(InputType.TYPE_CLASS_PHONE);

        // Prefill is skipped when the extra is null, empty, or the literal text "null".
        if(!TextUtils.isEmpty(mobile)&&!mobile.equals("null")){
            et_binding_id.setText(mobile);
        }
        et_binding_yzm=(EditText) findViewById(R.id.et_binding_yzm);
        et_binding_yzm.setInputType(InputType.TYPE_CLASS_PHONE);


        btn_binding_getyzm=(Button) findViewById(R.id.btn_binding_getyzm);
        btn_binging_success=(Button) findViewById(R.id.btn_binging_success);
        btn_binding_getyzm.setOnClickListener(this);
        btn_binging_success.setOnClickListener(this);
        mHeaderView = (HeaderView)findViewById(R.id.headview);
        mHeaderView.setTitleText("绑定手机号");
        mHeaderView.setHeaderViewListener(this);
        // Runs for 60000 ms with a tick every 1000 ms. For example, a tick with 45300 ms left
        // shows 45 by integer division.
        time = new TimeCount(60000, 1000);

        btnSkip = (TextView) findViewById(R.id.tvSkip);
        btnSkip.setClickable(true);
        btnSkip.setFocusable(true);
        btnSkip.setOnClickListener(new ClickEvent());

    }

    /**
     * The code type is fixed at "3". The tag must match the one checked in onDataChanged. The
     * countdown starts only when that callback arrives, so a failed send leaves the button usable.
     */
    public void getyzm(){
        getVerificationCodeRequestHelper = new GetVerificationCodeRequestHelper(BindingAccount.this, "get_mobile_bind_request");
        getVerificationCodeRequestHelper.setUiDataListener(this);
        HashMap<String,String> params = new HashMap<String,String>(){{
            put("mobile", et_binding_id.getText().toString().trim());
            put("verify_type","3");
        }};
        getVerificationCodeRequestHelper.sendPOSTRequest(URLs.GET_VERIFICATION_CODE, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_binding_getyzm:
                // The trim makes a blank-only number count as empty. The number's format is not
                // checked here.
                if(et_binding_id.getText().toString().trim().equals("")){
                    MyToast.showToast("手机号码不能为空");
                }else{
                    getyzm();
                }
                break;
            case R.id.btn_binging_success:
                if(checkEdit()){
                    bindMobile();
                }
                break;

            default:
                break;
        }
    }

    private void bindMobile(){
        userBindMobileRequestHelper = new UserBindMobileRequestHelper(BindingAccount.this, "user_bind_mobile_request");
        userBindMobileRequestHelper.setUiDataListener(this);
        HashMap<String,String> params = new HashMap<String,String>(){{
            // Uses the user captured in onCreate. profile_id is turned into text by string
            // concatenation.
            put("token",user.getToken());
            put("profile_id",user.getProfile_id()+"");
            put("mobile", et_binding_id.getText().toString().trim());
            put("verify_code",et_binding_yzm.getText().toString().trim());
        }};
        userBindMobileRequestHelper.sendPOSTRequest(URLs.USER_BIND_MOBILE, params);
    }

    /**
     * Returns true only when both trimmed fields are non-empty. The number is checked first, so at
     * most one toast shows per press.
     */
    public boolean checkEdit(){
        boolean f = false;
        if (et_binding_id.getText().toString().trim().equals("")) {
            MyToast.showToast("请输入手机号");
        } else if (et_binding_yzm.getText().toString().trim().equals("")) {
            MyToast.showToast("请输入验证码");
        } else {
            f = true;
        }
        return f;
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕
            btn_binding_getyzm.setText("获取验证码");
            btn_binding_getyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick re-disables the button. onFinish restores both its label and its
            // clickability.
            btn_binding_getyzm.setClickable(false);
            btn_binding_getyzm.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if(thread_tag.equals("get_mobile_bind_request")){
            MyToast.showToast("验证码发送成功");
            time.start();
        }else if(thread_tag.equals("user_bind_mobile_request")){
            // The payload is cast to Integer. Any flag other than 1 leaves the screen unchanged,
            // with no message.
            int flag = (Integer) data;
            if(flag == 1){
                // Re-reads the stored login instead of using the field from onCreate, then writes
                // it back with the new number.
                User user = app.getLoginInfo();
                user.setMobile(et_binding_id.getText().toString().trim());
                app.saveLoginInfo(user);
                MyToast.showToast("绑定成功");
                /**
                 * select_time_flag为1时先选择时间
                 */
                int select_time_flag = (Integer) SharedPreferencesUtils.getParam(
                        getApplicationContext(), "select_time_flag", -1);
                Intent intent = new Intent();
                // A stored flag of 1 routes once to SelectTime and is then set to 2. Any later
                // bind, or an unset preference (default -1), goes to HomePage.
                if(1 == select_time_flag){
                    SharedPreferencesUtils.setParam(getApplicationContext(), "select_time_flag", 2);
                    intent.setClass(BindingAccount.this, SelectTime.class);
                }else{
                    intent.setClass(BindingAccount.this, HomePage.class);
                }
                startActivity(intent);
                finish();
            }
        }
    }
    @Override
    public void onError(String errorCode, String errorMessage) {
        MyToast.showToast(errorMessage);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event of a back press is handled here, so repeats from a held
        // key go to super. The result is RESULT_CANCELED, the same as the header's back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void moreClickListener() {}


    @Override
    public void pressBackListener() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opens HomePage with no extras and closes this screen.
     */
    private void startHomePage() {
        Intent intent = new Intent(this,HomePage.class);

        startActivity(intent);
        finish();
    }
    class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == btnSkip) {
                // When opened with from set to "Goto_BindingActicity", skipping just closes this
                // screen. Otherwise it opens HomePage.
                if("Goto_BindingActicity".equals(getIntent().getStringExtra("from"))){
                    finish();
                }else{
                    startHomePage();
                }

            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The analytics agent's onPause here is paired with its onResume below, so each visible
        // period of the screen is reported.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
