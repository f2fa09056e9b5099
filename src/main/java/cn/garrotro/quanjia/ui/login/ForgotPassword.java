/*
 * Resets a forgotten password in two steps on one activity. Step one takes a mobile number,
 * requests an SMS code and starts a 60-second button countdown once the send succeeds. "Next"
 * checks the input only locally, stores the number and code in fields, and swaps the content view
 * to the new-password layout in place. The OK button then sends the number, code and new password.
 * Both requests report to `onDataChanged`, which tells them apart by thread_tag.
 */
package cn.garrotro.quanjia.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.GetVerificationCodeRequestHelper;
import cn.garrotro.quanjia.http.request.SetNewPasswordRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

/**
 * 忘记密码 in two steps: the mobile number gets an SMS code (verify_type 2), then the new password
 * is sent with that code to v1/user/passwordreset.
 */
public class ForgotPassword extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener,
        DomCallbackListener {

    private AppContext app;
    private EditText et_forgot_mobile, et_forgot_code, et_new_password, et_new_password_again;
    private Button btn_forgot_getcode;
    private String mobile, verifyCode;
    /**
     * 60000 ms in total with a tick every 1000 ms; each tick shows the whole seconds left, so
     * 42500 ms left shows "42秒".
     */
    private TimeCount time = new TimeCount(60000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        setContentView(R.layout.forgot_password);
        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("忘记密码");
        headerView.setHeaderViewListener(this);
        et_forgot_mobile = (EditText) findViewById(R.id.et_forgot_mobile);
        et_forgot_code = (EditText) findViewById(R.id.et_forgot_code);
        btn_forgot_getcode = (Button) findViewById(R.id.btn_forgot_getcode);
        btn_forgot_getcode.setOnClickListener(this);
        findViewById(R.id.btn_forgot_next).setOnClickListener(this);
    }

    /**
     * Accepts exactly 11 digits: "1380013800" (10 digits) or any non-digit fails. The method shows
     * its own toast, so callers only need to stop.
     */
    private boolean checkMobile(String phone) {
        if (TextUtils.isEmpty(phone)) {
            MyToast.showToast("手机号码不能为空");
            return false;
        } else if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            MyToast.showToast("请填写正确的手机号码");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_getcode:
                // Read fresh on every tap, so the number can change between code requests.
                final String phone = et_forgot_mobile.getText().toString().trim();
                if (checkMobile(phone)) {
                    GetVerificationCodeRequestHelper helper = new GetVerificationCodeRequestHelper(this,
                            Action.GET_VERIFICATION_FOR_RESET_PSW_REQUEST);
                    helper.setUiDataListener(this);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mobile", phone);
                    params.put("verify_type", "2");
                    // The countdown starts only when the send reports 1 in `onDataChanged`, so a
                    // failed send leaves the button clickable.
                    helper.sendPOSTRequest(URLs.GET_VERIFICATION_CODE, params);
                }
                break;
            case R.id.btn_forgot_next:
                // Kept in fields because the next layout no longer contains these inputs. The code
                // is not checked here; the server checks it with the reset request.
                mobile = et_forgot_mobile.getText().toString().trim();
                verifyCode = et_forgot_code.getText().toString().trim();
                if (!checkMobile(mobile)) {
                    break;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    MyToast.showToast("请输入验证码");
                    break;
                }
                // The countdown is cancelled because the button it updates leaves the screen with
                // the layout swap.
                time.cancel();
                // `setContentView` replaces the whole view tree, so the header listener and click
                // listener must be set again. The new-password inputs exist only after this step,
                // and the OK button that reads them exists only in this layout.
                setContentView(R.layout.user_newpassword);
                HeaderView newHeader = (HeaderView) findViewById(R.id.headview);
                newHeader.setTitleText("设置新密码");
                newHeader.setHeaderViewListener(this);
                et_new_password = (EditText) findViewById(R.id.et_new_password);
                et_new_password_again = (EditText) findViewById(R.id.et_new_password_again);
                findViewById(R.id.btn_new_password_ok).setOnClickListener(this);
                break;
            case R.id.btn_new_password_ok:
                String psw = et_new_password.getText().toString().trim();
                // Measured after trimming, so the length must be 6 to 30; leading and trailing
                // spaces are dropped, and an inner space such as "abc 123" is rejected on the next
                // check.
                if (psw.length() < 6 || psw.length() > 30) {
                    MyToast.showToast("密码长度为6-30位");
                } else if (psw.contains(" ")) {
                    MyToast.showToast("密码不能包含空格");
                } else if (!psw.equals(et_new_password_again.getText().toString().trim())) {
                    MyToast.showToast("两次输入的密码不一致");
                } else {
                    SetNewPasswordRequestHelper helper = new SetNewPasswordRequestHelper(this,
                            Action.RESET_USER_PSW_REQUEST);
                    helper.setUiDataListener(this);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mobile", mobile);
                    params.put("verify_code", verifyCode);
                    params.put("password", psw);
                    helper.sendPOSTRequest(URLs.RESET_USER_PSW, params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (Action.GET_VERIFICATION_FOR_RESET_PSW_REQUEST.equals(thread_tag)) {
            // Both requests deliver an Integer, and 1 means success.
            if ((Integer) data == 1) {
                MyToast.showToast("验证码发送成功");
                time.start();
            } else {
                MyToast.showToast("发送验证码失败");
            }
        } else if (Action.RESET_USER_PSW_REQUEST.equals(thread_tag)) {
            if ((Integer) data == 1) {
                MyToast.showToast("密码重置成功，请重新登录");
                finish();
            } else {
                MyToast.showToast("密码重置失败");
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // One handler serves both requests and shows the message as given.
        MyToast.showToast(errorMessage);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick touches the button after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    /**
     * An inner, non-static class so its callbacks can reach `btn_forgot_getcode`.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_forgot_getcode.setText("获取验证码");
            btn_forgot_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick; `onFinish` restores its text and makes it
            // clickable again.
            btn_forgot_getcode.setClickable(false);
            btn_forgot_getcode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void moreClickListener() {
    }
}
