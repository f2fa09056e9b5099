/*
 * Runs a sign-up screen that takes only an account name and a password, with no phone step.
 * onCreate loads the layout, relaxes the thread policy and wires the views. The register button
 * runs checkEdit, builds a signed parameter map and posts it through a request helper whose
 * callbacks come back to this activity. On success (onDataChanged) the returned User is saved and
 * PerfectUserInfo opens with the account details; onError only shows the message. The name and
 * password fields carry the submitted values from the click to the success callback.
 */
package cn.garrotro.quanjia.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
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
import cn.garrotro.quanjia.http.request.NormalRegistRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 普通会员注册，不进行手机验证
 * */
public class UserRegisterNormalActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, HeaderView.HeaderViewListener,
		DomCallbackListener {

	private EditText et_register_username;// 用户名输入
	private EditText et_register_password;// 密码输入
	private Button user_register_button;// 注册
	private TextView tv_register_mobile_tiaokuan;
	private CheckBox cb_register_tiaokuan;
	private TextView tv_login;// 登录
	private TextView register_tv_login;// 登录
	private Button btn_register_mobile;
	private Button btn_register;
	private ImageView iv_reg_isvisible;
	private LoadingDialog loading;
	/**
	 * Set from the trimmed inputs when the register button is tapped, then read by onDataChanged
	 * to fill the next screen's extras.
	 */
	String name;
	String password;
	String userid;
	// 密码可见性
	Boolean isvisible = false;
	private HeaderView mHeaderView;
	private AppContext app;
	/**
	 * A new helper is created on every register tap, so this holds only the latest request's
	 * helper.
	 */
	private RequestHelper normalRegistRequestHelper;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and true is returned for every key, so no key event falls
		// through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		loading = new LoadingDialog(this);
		init();
		initView();
	}

	@SuppressLint("NewApi")
	private void init() {
		app = (AppContext) getApplication();
		// permitAll lifts every StrictMode thread check, so disk or network work on the main
		// thread is no longer flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("注册");
		mHeaderView.setHeaderViewListener(this);
		register_tv_login = (TextView) findViewById(R.id.register_tv_login);
		user_register_button=(Button) findViewById(R.id.user_register_button);
		register_tv_login.setOnClickListener(this);
		user_register_button.setOnClickListener(this);
		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		cb_register_tiaokuan = (CheckBox) findViewById(R.id.cb_register_tiaokuan);
		tv_register_mobile_tiaokuan = (TextView) findViewById(R.id.tv_register_mobile_tiaokuan);
		iv_reg_isvisible = (ImageView) findViewById(R.id.iv_reg_isvisible);
		iv_reg_isvisible.setOnClickListener(this);
		tv_register_mobile_tiaokuan.setOnClickListener(this);
		cb_register_tiaokuan.setOnCheckedChangeListener(this);
		btn_register_mobile = (Button) findViewById(R.id.btn_register_mobile);
		btn_register = (Button) findViewById(R.id.btn_register);
		// This button stays disabled; registration goes through user_register_button, whose
		// clickability follows the terms checkbox.
		btn_register.setEnabled(false);
		btn_register_mobile.setOnClickListener(this);
		// Must run after register_tv_login has been found, since it rewrites that same view's
		// text.
		initLoginTextView();

	}

	public void initLoginTextView() {
		tv_login = (TextView) findViewById(R.id.register_tv_login);
		// Wraps the label's current text in an anchor so Html.fromHtml yields a URLSpan over the
		// whole label.
		String htmlLinkText = "<a href=\" mce_href=\"http://www.baidu123456.com\"><u>"
				+ tv_login.getText() + "</u></a>";
		tv_login.setText(Html.fromHtml(htmlLinkText));
		tv_login.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence text = tv_login.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv_login.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans removes every span copied from the parsed text, including the underline,
			// so only the MyURLSpan ranges added below remain.
			style.clearSpans();
			for (URLSpan url : urls) {
				// Each URLSpan is replaced over the same range by a span with event 3, so a tap
				// opens UserLogin instead of following the link's address.
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), 3);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv_login.setText(style);
		}
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		loading.dismiss();
		// data must be a User here, or the cast throws; its token, profile id and nickname are
		// forwarded as extras.
		User user=(User)data;
		app.saveLoginInfo(user);
		Intent intent = new Intent(this, PerfectUserInfo.class);
		intent.putExtra("user_name", name);
		intent.putExtra("token",user.getToken());
		// The profile id is turned into a string by concatenation and sent twice, under profile_id
		// and userid.
		intent.putExtra("profile_id", user.getProfile_id() + "");
		intent.putExtra("nickname", user.getNickname());
		intent.putExtra("password", password);
		intent.putExtra("userid", user.getProfile_id() + "");
		intent.putExtra("type", "register");
		startActivity(intent);
	}

	/**
	 * 错误数据的回调
	 */
	@Override
	public void onError(String errorCode, String errorMessage) {
		MyToast.showToast(errorMessage);
		loading.dismiss();
	}

	/**
	 * Click handler keyed by an event code: only code 3 does anything, opening UserLogin; the
	 * stored URL is not used on click.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private int mnEvent = 0;

		MyURLSpan(String url, int event) {
			mUrl = url;
			mnEvent = event;
		}

		@Override
		public void onClick(View widget) {

			if (mnEvent == 3) {
				Intent intent = new Intent(UserRegisterNormalActivity.this,
						UserLogin.class);
				UserRegisterNormalActivity.this.startActivity(intent);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the terms box makes the register button clickable with its normal background;
		// unchecking greys it out and blocks clicks.
		if (isChecked) {
			user_register_button
					.setBackgroundResource(R.drawable.login_selector);
			user_register_button.setClickable(true);
		} else {
			user_register_button
					.setBackgroundResource(R.color.register_disable_bg);
			user_register_button.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reg_isvisible:
			if (this.isvisible == false) {
				// Showing sets the visible-password variation on its own; hiding restores the text
				// class combined with the password variation.
				et_register_password
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				iv_reg_isvisible
						.setBackgroundResource(R.drawable.ico_eye_open);
				this.isvisible = true;
			} else {
				et_register_password
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_reg_isvisible
						.setBackgroundResource(R.drawable.ico_eye_close);
				this.isvisible = false;
			}
			break;

		case R.id.btn_register_mobile:

			Intent intent = new Intent(UserRegisterNormalActivity.this,
					UserRegisterMobileActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
			break;

		// 注册
		case R.id.user_register_button:
			// Nothing is sent unless every input rule passes and the network is up; each failure
			// shows one toast.
			if (checkEdit()) {
				if (!app.isNetworkConnected()) {
					MyToast.showToast("网络异常");
					return;
				}
				loading.show();
				name = et_register_username.getText().toString().trim();// 用户名
				password = et_register_password.getText().toString().trim();// 密码
				
				normalRegistRequestHelper=new NormalRegistRequestHelper (this, "normal_regist_request");
				normalRegistRequestHelper.setUiDataListener(this);
				// This anonymous map reads the name and password fields while it is built, so
				// the name and password assignments above must run first or null values would be sent.
				HashMap<String, String> params=new HashMap<String,String>(){{
					put("account_name", name);
					put("password", password);
					put("timestamp",System.currentTimeMillis()+"");
				}};
				// The sign is computed over the three fields above before sign itself is added, so
				// it covers account_name, password and the millisecond timestamp.
				DeviceInfoUtil util=new DeviceInfoUtil(this);
				cn.garrotro.deviceinfo.DeviceInfoUtil di=new cn.garrotro.deviceinfo.DeviceInfoUtil(this, Constant.APPID, Constant.PLAT, util.getAppVersion(), DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
				di.set_isReal(URLs.isReal);
				params.put("sign", di.getSign(params));
			
				// The reply comes back through onDataChanged or onError, both of which dismiss the
				// loading dialog.
				normalRegistRequestHelper.sendPOSTRequest(URLs.USER_NORMAL_REGIST, params);				
			}
			break;

		case R.id.tv_register_mobile_tiaokuan:
			Intent cIntent = new Intent(UserRegisterNormalActivity.this,
					Clause.class);
			startActivity(cIntent);
			break;
		default:
			break;
		}
	}

	// 判断输入是否含有特殊字符
	public static boolean hasSpecialCharacter(String str) {
		// 特殊字符
		String regEx = "[`~!#$%^&*()+=|{}':;',\\[\\]<>/?~！#￥%……&*（）——+|{}【】‘；：”“’，、？ ]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 检查账号和密码
	 * 
	 * @return true 表示 输入 合法；false 表示非法输入
	 */
	public boolean checkEdit() {
		// Rules run in a fixed order and only the first failure is reported: an empty name, a
		// listed special character in the name, name length outside 4 to 30, empty password,
		// password length outside 6 to 30, then a disallowed password character or an inner space.
		// For example the name "abc" stops at the length rule. Both inputs are trimmed first, so
		// leading and trailing spaces never count.
		String name = et_register_username.getText().toString().trim();
		String psw = et_register_password.getText().toString().trim();
		if (!StringUtils.isEmpty(name)) {
			if (hasSpecialCharacter(name)) {
				MyToast.showToast("用户名只支持中英文、数字、下划线及邮箱");
			} else {
				if (name.length() < 4) {
					MyToast.showToast("用户名长度至少为4");
				} else if (name.length() > 30) {
					MyToast.showToast("用户名长度最多为30");
				} else if (StringUtils.isEmpty(psw)) {
					MyToast.showToast("密码不能为空");
				} else if (psw.length() < 6) {
					MyToast.showToast("密码长度至少为6");
				} else if (psw.length() > 30) {
					MyToast.showToast("密码长度最多为30");
				} else if (StringUtils.hasSpecialPassword(psw)
						|| psw.contains(" ")) {
					MyToast.showToast("密码只支持字母、数字及字符");
				} else if (psw.contains(" ")) {
					MyToast.showToast("密码不能包含空格");
				} else {
					return true;
				}
			}
		} else {
			MyToast.showToast("用户名不能为空");
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides a loading dialog left showing, for example when coming back from a screen opened
		// while a request was running.
		if (loading != null) {
			loading.dismiss();
		}
		// Paired with StatService.onPause so the statistics library can time this page's visits.
		StatService.onResume(this);
	}

	/**
	 * The header's extra action does nothing on this screen.
	 */
	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		finish();
	}

}
