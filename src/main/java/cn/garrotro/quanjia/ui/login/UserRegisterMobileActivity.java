/*
 * Runs a sign-up screen for registering with a mobile number. The user asks for an SMS code, fills
 * in the number and password, ticks the terms box and submits. Clicks go through onClick, which
 * builds a RequestHelper tagged with a string for either the code request or the registration.
 * Both helpers report back to onDataChanged or onError on this activity, which tell them apart by
 * that tag. A sent code starts a 60-second countdown on the code button, and a successful
 * registration saves the returned user and opens the profile-completion screen.
 */
package cn.garrotro.quanjia.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.GetVerificationCodeRequestHelper;
import cn.garrotro.quanjia.http.request.MobileRegistRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.util.HashMap;

public class UserRegisterMobileActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HeaderView.HeaderViewListener, DomCallbackListener {

	private Button btn_register_mobile;
	private CheckBox cb_register_tiaokuan;
	private TextView tv_register_mobile_tiaokuan;
	private EditText et_register_username;
	private EditText et_register_password;
	private EditText et_register_yzm;
	private Button user_register_button;
	private Button user_getmsg_button;
	private Button btn_register;
	private TextView register_tv_login;
	private ImageView iv_mobilereg_isvisible;

	/**
	 * Flipped by the eye icon in onClick; false means the next tap switches the password field to
	 * visible input.
	 */
	Boolean isvisible = false;

	private AppContext app;

	HeaderView mHeaderView;

	private RequestHelper registRequestHelper;

	private RequestHelper getVerificationCodeRequestHelper;
	private TextView tv_login;
	private LoadingDialog loading;

	/**
	 * These three are captured from the fields at submit time and read again in onDataChanged to
	 * fill the next screen's extras, where name holds the mobile number.
	 */
	private String name;
	private String password;
	private String verificationCode;

	/**
	 * Created once in initView and restarted on every successful code send.
	 */
	private TimeCount time;

	private String userid="";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key event, not only back, which closes the screen.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return flag;
    }

    @SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_mobile);
		// Built before initView because the click handlers show and dismiss it without always
		// checking for null.
		this.loading = new LoadingDialog(this);
		init();
		initView();
	}

    @SuppressLint("NewApi")
	private void init() {
        app = (AppContext) getApplicationContext();

        // On API levels above 9 the current thread gets a policy that permits every StrictMode
        // check.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

	private void initView() {
	    register_tv_login = (TextView) findViewById(R.id.register_tv_login);
		user_register_button = (Button) findViewById(R.id.user_register_button);
        
		cb_register_tiaokuan = (CheckBox) findViewById(R.id.cb_register_tiaokuan);
		
	    iv_mobilereg_isvisible=(ImageView) findViewById(R.id.iv_mobilereg_isvisible);
	    
	    iv_mobilereg_isvisible.setOnClickListener(this);
	    
		tv_register_mobile_tiaokuan = (TextView) findViewById(R.id.tv_register_mobile_tiaokuan);
		tv_register_mobile_tiaokuan.setOnClickListener(this);

		cb_register_tiaokuan.setOnCheckedChangeListener(this);
        register_tv_login.setOnClickListener(this);
		user_register_button.setOnClickListener(this);

		et_register_username = (EditText) findViewById(R.id.et_register_username);
	    et_register_yzm = (EditText) findViewById(R.id.et_register_yzm);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        // Runs for 60000 ms with a tick each 1000 ms, so the code button counts down in whole
        // seconds.
        time = new TimeCount(60000, 1000);
		user_getmsg_button = (Button) findViewById(R.id.user_getmsg_button);
		user_getmsg_button.setOnClickListener(this);

	    btn_register_mobile = (Button) findViewById(R.id.btn_register_mobile);
	    btn_register = (Button) findViewById(R.id.btn_register);
	    
	    btn_register_mobile.setEnabled(false);
	    btn_register.setOnClickListener(this);
	    
	    initLoginTextView();

	    mHeaderView = (HeaderView) findViewById(R.id.headview);
	    mHeaderView.setTitleText("注册");
	    mHeaderView.setHeaderViewListener(this);
	}

	/**
	 * Wraps the login text in an underlined anchor, then swaps every URLSpan for a MyURLSpan with
	 * event 3, so a tap opens the login activity instead of following the link.
	 */
	public void initLoginTextView() {

	    tv_login = (TextView) findViewById(R.id.register_tv_login);

        String htmlLinkText = "<a href=\" mce_href=\"http://www.baidu123456.com\"><u>" + tv_login.getText() + "</u></a>";
        tv_login.setText(Html.fromHtml(htmlLinkText));
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick, and setting it
        // makes the TextView hold its text as a Spannable, which the next check relies on.
        tv_login.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv_login.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv_login.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The copy keeps the characters but its spans are cleared, so only the new MyURLSpans
            // remain; their offsets come from the original spans in sp.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans(); // should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), 3);
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_login.setText(style);
        }
	}
	
	@Override
	public void onDataChanged(String thread_tag, Object data) {

		if(loading != null){
			loading.dismiss();
		}

		// The code request answers with an Integer, where 1 means the SMS was sent and any other
		// value is shown as a failure.
		if(thread_tag.equals("get_mobile_regist_request")) {

			if((Integer)data == 1) {
				MyToast.showToast("验证码发送成功");
				time.start(); // 启动倒计时
			} else {
				MyToast.showToast("发送验证码失败");
			}


		} else if(thread_tag.equals("mobile_regist_request")) {
			// The registration request answers with a User, which is stored in the application
			// context before moving on.
			User user = (User) data;
			app.saveLoginInfo(user);

			Intent intent = new Intent(UserRegisterMobileActivity.this, PerfectUserInfo.class);
			// Both user_name and mobile carry the trimmed phone number, and this activity stays on
			// the back stack.
			intent.putExtra("userid", ""+user.getProfile_id());
			intent.putExtra("type", "mobileregister");
			intent.putExtra("user_name", name);
			intent.putExtra("token", user.getToken());
			intent.putExtra("password", password);
			intent.putExtra("mobile", et_register_username.getText().toString().trim());
			startActivity(intent);
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Either request can fail here; the server message is shown and the dialog hidden, and the
		// countdown is not started.
		MyToast.showToast(errorMessage);
		if(loading != null){
			loading.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register: {
			Intent intent = new Intent(UserRegisterMobileActivity.this,
					UserRegisterNormalActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
			break;
		}
		case R.id.user_register_button:

			// The dialog is shown before validation, so a failing checkEdit has to dismiss it
			// again.
			if(loading != null){
				loading.show();
			}
			
			if (!this.checkEdit()) {
				loading.dismiss();
				return;
			} else {
				name = et_register_username.getText().toString().trim();
				password = et_register_password.getText().toString().trim();
				verificationCode = et_register_yzm.getText().toString().trim();

				registRequestHelper = new MobileRegistRequestHelper(UserRegisterMobileActivity.this, "mobile_regist_request");
				registRequestHelper.setUiDataListener(this);

				// The anonymous HashMap reads the fields just assigned above, and the timestamp is
				// in milliseconds.
				HashMap<String, String> params = new HashMap<String, String>() {
					{
						put("mobile", name);
						put("password", password);
						put("verify_code", verificationCode);
						put("timestamp", "" + System.currentTimeMillis());
					}
				};
				DeviceInfoUtil util = new DeviceInfoUtil(UserRegisterMobileActivity.this);
				// The channel comes from manifest meta-data, with the given fallback when it is
				// absent.
				cn.garrotro.deviceinfo.DeviceInfoUtil di = new cn.garrotro.deviceinfo.DeviceInfoUtil(UserRegisterMobileActivity.this, Constant.APPID, Constant.PLAT,util.getAppVersion(),DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
				di.set_isReal(URLs.isReal);
				// The sign is computed over the four entries already in the map, so it must be
				// added after them and before the POST.
				params.put("sign", di.getSign(params));
				registRequestHelper.sendPOSTRequest(URLs.USER_MOBILE_REGIST, params);
			}
			break;

		case R.id.tv_register_mobile_tiaokuan: {
			Intent intent = new Intent(this, Clause.class);
			startActivity(intent);
			break;
		}
		case R.id.register_tv_login:
			Intent in = new Intent(this, UserLogin.class);
			startActivity(in);
			break;
		case R.id.user_getmsg_button:
			// Only an empty number is rejected here; the full format check runs in checkEdit at
			// submit.
			loading.show();
			
			if (app.isNetworkConnected()) {

			    if (et_register_username.getText().toString().trim().equals("")) {
			        loading.dismiss();
					MyToast.showToast("手机号码不能为空");
			    } else {
					getVerificationCode(et_register_username.getText().toString().trim());
				}

			} else {
				MyToast.showToast("网络异常");
				loading.dismiss();
			}
			break;
	       case R.id.iv_mobilereg_isvisible:
	            
	             // Visible mode uses the visible-password variation, and hidden mode restores text
	             // class with password masking.
	             if(!isvisible){
	                 et_register_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	                 iv_mobilereg_isvisible.setBackgroundResource(R.drawable.ico_eye_open);
	                 isvisible=true;
	             }else {
	             
	                 et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	                 iv_mobilereg_isvisible.setBackgroundResource(R.drawable.ico_eye_close);
	                 
	                 isvisible=false;
	             
	             }
	            break;
	           
		default:
			break;
		}
	}
	
//发送验证码后倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			user_getmsg_button.setText("获取验证码");
			user_getmsg_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Keeps the button locked on every tick and shows whole seconds left, for example
			// 45300 ms shows as 45.
			user_getmsg_button.setClickable(false);
			user_getmsg_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The register button's look and clickability follow the terms checkbox.
		if (isChecked == true) {
			user_register_button.setBackgroundResource(R.drawable.login_selector);
			user_register_button.setClickable(true);
		} else {
			user_register_button.setBackgroundResource(R.color.register_disable_bg);
			user_register_button.setClickable(false);		
		}
	}
	
	// 获取验证码
	public void getVerificationCode(final String mobile) {
		// A new helper is made on every call, and its tag is what onDataChanged matches; unlike
		// registration, no timestamp or sign is added.
		getVerificationCodeRequestHelper = new GetVerificationCodeRequestHelper(UserRegisterMobileActivity.this, "get_mobile_regist_request");
		getVerificationCodeRequestHelper.setUiDataListener(this);

		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("mobile", mobile);
				put("verify_type", "1");
			}
		};

		getVerificationCodeRequestHelper.sendPOSTRequest(URLs.GET_VERIFICATION_CODE, params);
	}

	public boolean checkEdit() {
		// The checks run in order, and the first that fails shows its message and returns false.
		String phone = et_register_username.getText().toString().trim();
		String psw = et_register_password.getText().toString().trim();

		if (StringUtils.isEmpty(phone)) {
	         MyToast.showToast("手机号码不能为空");
			return false;
		} else if (!(phone.length() >= 11 && TextUtils.isDigitsOnly(phone) && Integer.parseInt(phone.substring(0, 2)) >= 13 && Integer
				.parseInt(phone.substring(0, 2)) <= 19)) {
			MyToast.showToast("请填写正确的手机号码");
			return false;

		} else if (StringUtils.isEmpty(psw)) {
	          MyToast.showToast("密码不能为空");
			return false;
	         } else if (psw.length() < 6) {
			MyToast.showToast("密码长度至少为6");
			return false;
		} else if (psw.length() > 30) {
			MyToast.showToast("密码长度最多为30");
			return false;
		} else if (psw.contains(" ")) {
			MyToast.showToast("密码不能包含空格");
			return false;
	        } else if (et_register_yzm.getText().toString().trim().equals("")) {
			MyToast.showToast("验证码错误");
			return false;
		} else if (!cb_register_tiaokuan.isChecked()) {
			MyToast.showToast("必须同意《全嘉健康服务条款》");
			return false;
		} else {
			return true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page statistics pause here and resume in onResume, so the two calls stay paired across
		// the lifecycle.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private class MyURLSpan extends ClickableSpan {
		private int mnEvent = 0;
		private String mUrl;

		MyURLSpan(String url, int event) {
			mUrl = url;
			mnEvent = event;
		}

		@Override
		public void onClick(View widget) {
			// Only event 3 acts, and the stored URL is never opened.
			if (mnEvent == 3) {
				Intent intent = new Intent(UserRegisterMobileActivity.this, UserLogin.class);
				startActivity(intent);
			}

		}
	}

	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		// The header's back action closes the screen, as the hardware back key does.
		finish();
	}
}
