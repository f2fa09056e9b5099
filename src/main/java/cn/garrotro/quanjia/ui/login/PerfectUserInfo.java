/*
 * Collects a newly registered user's nickname, sex, birth date, height and weight, sends them to
 * the server, and then routes to account binding, login or the home screen. onCreate reads the
 * registration data from the launching Intent and fills each field with a default. onClick opens a
 * picker for each field and handles the save and skip actions; both post a
 * "modify_user_info_request" whose status reply reaches onDataChanged. There, the "type" extra
 * ("register" or "mobileregister") and whether a mobile number is present pick the next screen.
 * When the app is not logged in, a "user_login_request" is sent first. isEditInfo, set by a
 * successful update, decides whether goHome passes a "from" extra to HomePage.
 */
package cn.garrotro.quanjia.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.LoginRequestHelper;
import cn.garrotro.quanjia.http.request.StatusRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfectUserInfo extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener,DomCallbackListener {
	private Button perfect_save_btn;
	private TextView tv_perfect_date, tv_perfect_height, tv_perfect_sex,tv_perfect_weight;
	private final String TAG="PerfectUserInfo";
	private TextView btnSkip;
	private String[] items;
	/**
	 * Sex code sent to the server as a string: 1 for male and 2 for female from the sex dialog, or
	 * the Intent's value, which defaults to 3.
	 */
	private int gender;
	private EditText et_perfect_nick;
	private Intent intent;
	private HeaderView mHeaderView;
	/**
	 * Registration data from the Intent; name and password are reused for the login request and
	 * forwarded to BindingAccount.
	 */
	String userid,name,password,type,mobile;
	private String token,nickname,login_type;
	private RequestHelper modifyUserInfoRequestHelper,loginRequestHelper;
	/**
	 * Logged-in user cached by AppContext; the save button reloads it before changing and saving
	 * it.
	 */
	User user;
	private AppContext app;
	/**
	 * Portrait URL from the Intent; a non-empty value starts the background download after a
	 * successful "register" update.
	 */
	private String portrait;
	private LoadingDialog loading;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_perfect);
		loading=new LoadingDialog(this);
		intent = getIntent();
		token = intent.getStringExtra("token");
 		userid = intent.getStringExtra("userid");
 		mobile = intent.getStringExtra("mobile");
 		type = intent.getStringExtra("type");
 		name = intent.getStringExtra("user_name");
 		gender = intent.getIntExtra("sex", 3);
 		password = intent.getStringExtra("password");
 		nickname = intent.getStringExtra("nickname");
 		portrait = intent.getStringExtra("portrait");
 		login_type=intent.getStringExtra("login_type");
 		// For sso logins, strips ASCII and full-width punctuation from the Intent nickname, so it
 		// can serve as the fallback name; the nickname extra must be present here, since matching
 		// a null string throws.
 		if("sso".equals(login_type)){
			String regEx ="[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 		 
	        Pattern p   =   Pattern.compile(regEx);     
	        Matcher m = p.matcher(nickname);
	        nickname= m.replaceAll("").trim();
 		}
		app=(AppContext) getApplicationContext();
 		user=app.getLoginInfo();
           // Permits all StrictMode checks on the UI thread, so disk or network work started from
           // this activity is not flagged.
           if (Build.VERSION.SDK_INT > 9) {
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                    .permitAll().build();
	            StrictMode.setThreadPolicy(policy);

	        }
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("完善个人信息");
		mHeaderView.setHeaderViewListener(this);
		perfect_save_btn = (Button) findViewById(R.id.perfect_save_btn);
		tv_perfect_date = (TextView) findViewById(R.id.tv_perfect_date);
		tv_perfect_height = (TextView) findViewById(R.id.tv_perfect_height);
		tv_perfect_sex = (TextView) findViewById(R.id.tv_perfect_sex);
		tv_perfect_weight = (TextView) findViewById(R.id.tv_perfect_weight);
		et_perfect_nick = (EditText) findViewById(R.id.et_perfect_nick);
		perfect_save_btn.setOnClickListener(this);
		tv_perfect_date.setOnClickListener(this);
		tv_perfect_height.setOnClickListener(this);
		tv_perfect_sex.setOnClickListener(this);
		tv_perfect_weight.setOnClickListener(this);

		// The date fields are initialised at construction, before onCreate runs, so this shows
		// "1980-6-15"; +1 turns Calendar's zero-based month 5 into 6.
		tv_perfect_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		tv_perfect_height.setText("170");
		tv_perfect_weight.setText("60");
		btnSkip = (TextView) findViewById(R.id.tvSkip);
		btnSkip.setClickable(true);
		btnSkip.setFocusable(true);
		btnSkip.setOnClickListener(this);
	}

	/**
	 * Initial birth date with a zero-based month (6-1 = June), as Calendar and DatePickerDialog
	 * expect. onDateSet's parameters shadow these fields, so picking a date changes only the text,
	 * and the dialog always reopens at this date.
	 */
	private int year=1980;
	private int monthOfYear=6-1;
	private int dayOfMonth=15;

	/**
	 * Receives replies by thread tag: an Integer status for "modify_user_info_request", where 1
	 * means success, and a User for "user_login_request".
	 */
	public void onDataChanged(String thread_tag, Object data)
    {
        if(thread_tag.equals("modify_user_info_request")){
        	int status=(Integer)data;
        	if(status ==1 ){
				// Recorded so that goHome later leaves out the "from" extra.
				isEditInfo=true;
        		if (type.equals("register")) {//sso用户注册
        			if (!TextUtils.isEmpty(portrait)) {
        				// The portrait download runs on its own thread because it is network I/O;
        				// BindingAccount starts without waiting for it.
        				new Thread() {
        					public void run() {
        						saveSSOportraitToSDcard(user);
        					}
        				}.start();
        			}
        			Intent intent = new Intent(PerfectUserInfo.this,BindingAccount.class);
					intent.putExtra("name", name); 
					intent.putExtra("password", password);
					intent.putExtra("userid", userid);
					intent.putExtra("mobile", user.getMobile());
					intent.putExtra("isjump", "jump");
					startActivity(intent);
				}else if(type.equals("mobileregister")){//普通用户注册
					// An empty mobile sends the user to binding an account; mobile must not be
					// null for this equals call.
					if (mobile.equals("")) {
						Intent intent = new Intent(PerfectUserInfo.this,BindingAccount.class);
						intent.putExtra("userid", userid);
						intent.putExtra("mobile", user.getMobile());
						intent.putExtra("isjump", "jump");
						intent.putExtra("name", name);
						intent.putExtra("password", password);
						startActivity(intent);
						finish();
					}else {
						// With no login yet, logs in using the registration name and password; the
						// User in the reply is saved in the "user_login_request" branch below.
						if (!app.isLogin()) {//没有登录时,更新完用户信息后马上登录
							RequestHelper loginRequestHelper=new LoginRequestHelper(PerfectUserInfo.this, "user_login_request");
							loginRequestHelper.setUiDataListener(this);
							HashMap<String,String> params=new HashMap<String,String>(){{
								put("user_name",name);
								put("password",password);
							}};
							loginRequestHelper.sendPOSTRequest(URLs.ACTION_LOGIN, params);
						}else {
							startActivity(new Intent(this, HomePage.class));
							finish();
						}
					}
				}
        	}else{
        		// Any status other than 1 only closes the loading dialog and shows a failure
        		// toast; the user stays on this screen.
        		loading.dismiss();
        		MyToast.showToast("修改失败");
        	}
        } else if(thread_tag.equals("user_login_request")){//普通用户注册登录
        	User user=(User)data;
			app.saveLoginInfo(user);
			Intent intent=new Intent(PerfectUserInfo.this, HomePage.class);
			startActivity(intent);
        }
    }

	@Override
	public void onError(String errorCode, String errorMessage) {
		loading.dismiss();
		MyToast.showToast(errorMessage);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSkip://用户注册第二步 ,跳过按钮操作
			// Skipping an SSO registration still posts the current field texts (defaults unless
			// changed) with the Intent nickname, not the edit box.
			if (type.equals("register")) {//sso注册跳过，把数据传到服务器
				modifyUserInfoRequestHelper = new StatusRequestHelper(
						PerfectUserInfo.this,
						"modify_user_info_request");
				modifyUserInfoRequestHelper.setUiDataListener(this);
				HashMap<String, String> skipParams = new HashMap<String, String>() {
					{
						put("token", token);
						put("profile_id", userid);
						put("nickname",nickname);
						put("sex", "" + gender);
						put("birth",tv_perfect_date.getText().toString()
								.trim());
						put("height",tv_perfect_height.getText().toString()
								.trim());
						put("weight",tv_perfect_weight.getText().toString()
								.trim());
					}
				};
				modifyUserInfoRequestHelper.sendPOSTRequest(URLs.ACTION_MODIFY_USER_DATA, skipParams);
			}else if(type.equals("mobileregister")){//普通用户注册跳过，不能保存信息
				if (mobile.equals("")) {
					Intent intent = new Intent(PerfectUserInfo.this,BindingAccount.class);
					intent.putExtra("userid", userid);
					intent.putExtra("isjump", "jump");
					intent.putExtra("name", name);
					intent.putExtra("password", password);
					startActivity(intent);
					finish();
				} else {
					if (!app.isLogin()) {//没有登录时马上登录
						loginRequestHelper=new LoginRequestHelper(PerfectUserInfo.this, "user_login_request");
						loginRequestHelper.setUiDataListener(this);
						HashMap<String,String> loginParams=new HashMap<String,String>(){{
							put("user_name",name);
							put("password",password); 
						}};
						loginRequestHelper.sendPOSTRequest(URLs.ACTION_LOGIN, loginParams);
					}else {
						Intent intent = new Intent(PerfectUserInfo.this,HomePage.class);
						intent.putExtra("from", "fromPerfect");
						startActivity(intent);
					}
					// Runs in both branches, so the activity also finishes right after sending the
					// login request.
					finish();
				}
			}
			break;

		case R.id.tv_perfect_height:
			// Height picker from 50 to 250 cm, always reopened at 170; each scroll writes the text
			// at once, and the OK button only closes the dialog.
			NumberPicker mPicker = new NumberPicker(PerfectUserInfo.this);
			mPicker.setMinValue(50);
			mPicker.setMaxValue(250);
			mPicker.setValue(170);
			mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// An unchanged value falls back to the default 170.
					if (oldVal==newVal) {
						tv_perfect_height.setText("170");
					}else {
						tv_perfect_height.setText(String.valueOf(newVal));
					}
				}
			});
			AlertDialog mAlertDialog = new AlertDialog.Builder(PerfectUserInfo.this)
            .setTitle("身高cm")
            .setView(mPicker)
            .setPositiveButton("确定", null)
            .create();
			mAlertDialog.show();
			break;
		case R.id.tv_perfect_weight:
			// Weight picker from 15 to 150 kg, always reopened at 60, following the same
			// write-on-change pattern as height.
			NumberPicker weightPicker = new NumberPicker(PerfectUserInfo.this);
			weightPicker.setMinValue(15);
			weightPicker.setMaxValue(150);
			weightPicker.setValue(60);
			weightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if (oldVal==newVal) {
						tv_perfect_weight.setText("60");
					}else {
						tv_perfect_weight.setText(String.valueOf(newVal));
					}
				}
			});
			AlertDialog weightAlertDialog = new AlertDialog.Builder(PerfectUserInfo.this)
            .setTitle("体重kg")
            .setView(weightPicker)
            .setPositiveButton("确定", null)
            .create();
			weightAlertDialog.show();
			break;
		case R.id.tv_perfect_sex:
			// The index chosen maps to the sex code: 0 (male) → 1, 1 (female) → 2.
			items = new String[] { getString(R.string.male),
					getString(R.string.female) };
			new AlertDialog.Builder(
					new ContextThemeWrapper(this,R.style.Dialog)).setTitle("修改性别")
					.setCancelable(true).setItems(items,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_perfect_sex.setText(items[which]);
							if (which == 0) {
								gender = 1;
							} else if (1 == which) {
								gender = 2;
							} else {
								gender = 3;
							}
						}
					}).show();
			break;
		case R.id.tv_perfect_date:
			final Calendar calendar;
			calendar = Calendar.getInstance();
	        calendar.set(year, monthOfYear, dayOfMonth);
			DatePickerDialog datePickerDialog = new DatePickerDialog(PerfectUserInfo.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					tv_perfect_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
			}, year, monthOfYear, dayOfMonth); 
			// Capping at the current time keeps the birth date from being in the future.
			datePickerDialog.getDatePicker().setMaxDate(
					System.currentTimeMillis());
			datePickerDialog.show();
			break;

		case R.id.perfect_save_btn:
			loading.show();
 			user=app.getLoginInfo();
			// checkEdit shows the first failing rule as a toast; the loading dialog shown above is
			// dismissed before returning.
			if(!checkEdit()){
				loading.dismiss();
				return;
			}
			
			// userid must be a numeric string, or parseInt throws.
			user.setProfile_id(Integer.parseInt(userid));
			String change_name=et_perfect_nick.getText().toString().trim();
			// Strips the same punctuation set as onCreate; when nothing remains, for example "!!"
			// becomes "", the Intent nickname is used instead.
			String regEx ="[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 		 
	        Pattern p   =   Pattern.compile(regEx);     
	        Matcher m = p.matcher(change_name);
	        change_name= m.replaceAll("").trim();
	        if (TextUtils.isEmpty(change_name)) {
	        	change_name=nickname;
			}
			user.setNickname(change_name);
			user.setBirth(tv_perfect_date.getText().toString().trim());
			user.setSex(gender);
			// The height and weight texts come only from the pickers or the defaults "170" and
			// "60", so they hold whole numbers.
			user.setHeight(Integer.parseInt(tv_perfect_height.getText().toString().trim()));
			user.setWeight(Integer.parseInt(tv_perfect_weight.getText().toString().trim()));
			//更新本地保存的user信息
			app.saveLoginInfo(user);
			
			modifyUserInfoRequestHelper = new StatusRequestHelper(PerfectUserInfo.this, "modify_user_info_request");
			modifyUserInfoRequestHelper.setUiDataListener(this);
			// The nickname is read back from user, so the server gets the cleaned name stored
			// above.
			HashMap<String, String> params = new HashMap<String, String>() {

				{
					put("token", token);
					put("profile_id", userid);
 					put("nickname",user.getNickname());
					put("sex", "" + gender);
					put("birth", tv_perfect_date.getText().toString().trim());
					put("height",tv_perfect_height.getText().toString().trim());
					put("weight",tv_perfect_weight.getText().toString().trim());
				}
			};
			modifyUserInfoRequestHelper.sendPOSTRequest(URLs.ACTION_MODIFY_USER_DATA, params);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Downloads the portrait URL into memory and writes it to garrotro/sso_portrait.jpg on external
	 * storage, replacing any older file; every failure is caught and only printed.
	 */
	private void saveSSOportraitToSDcard(User user) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "garrotro");
			if (!dir.exists()) {
				dir.mkdir();
			}
			URL url = new URL(portrait);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// A five-second connect timeout; no read timeout is set, so the read loop waits as
			// long as the stream stays open.
			conn.setConnectTimeout(5 * 1000);
			InputStream inStream = conn.getInputStream();
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			// Reads 1024-byte chunks into memory until read returns -1, so the whole image is
			// buffered before the file is opened.
			while ((len = inStream.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			outSteam.close();
			inStream.close();
			byte[] data = outSteam.toByteArray();
			FileOutputStream fileoutStream = new FileOutputStream(new File(dir,"sso_portrait.jpg"));
			fileoutStream.write(data);
			fileoutStream.close();
			new File(dir, "sso_portrait.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true only when every rule passes; rules run in order and only the first failure is
	 * toasted. Because of trim, only inner spaces trigger the space rule.
	 */
	public boolean checkEdit(){
		boolean valid = true;
		String strName = et_perfect_nick.getText().toString().trim();
		if (StringUtils.isEmpty(strName)) {
			MyToast.showToast("昵称不能为空");
			
		} else if (strName.length() < 1) {
			MyToast.showToast("昵称最小长度为1");
			
		} else if (strName.length() > 30) {
			MyToast.showToast("昵称最大长度为30");
			
		} else if (strName.contains(" ")) {
			MyToast.showToast("昵称不能包含空格");
		} 
		else if (tv_perfect_sex.getText().toString().trim().equals("")) {
			MyToast.showToast("性别不能为空");
		} else if (tv_perfect_date.getText().toString().trim().equals("")) {
			MyToast.showToast("生日不能为空");
		} else if (tv_perfect_height.getText().toString().trim().equals("")) {
			MyToast.showToast("身高不能为空");
		} else if (tv_perfect_weight.getText().toString().trim().equals("")) {
			MyToast.showToast("体重不能为空");
		} else {
			return valid;
		 }
		return false;
	}

	/**
	 * 判断是否包含特殊字符
	 */
	public static boolean hasSpecialCharacter(String str) {
		// True when the string has any of ~ ! @ # $ % ^ & * < > or a space; find stops at the
		// first match.
		String regEx = "[~!@#$%^&*<> ]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return (m.find());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press goes home; repeated back events have no break inside the if, so they
		// fall through to the default handling.
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				goHome();
				handled = true;
				break;
			}
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	/**
	 * The header's more button does nothing on this screen.
	 */
	public void moreClickListener() {
	}

	/**
	 * The header back button acts the same as the hardware back key.
	 */
	public void pressBackListener() {
		goHome();
	}
	/**
	 * Opens HomePage and closes this screen; "from" is added only when no update has succeeded
	 * yet.
	 */
	private void goHome(){
		Intent intent=new Intent(this, HomePage.class);
		if (!isEditInfo) {
			//isEditInfo是修改个人信息的标识，如果编辑过个人信息会被置为true
			intent.putExtra("from", "fromPerfect");
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any loading dialog left open when the user returns to this screen.
		if(null != loading)
			loading.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Set true only by a status-1 reply in onDataChanged; it is never reset.
	 */
	private boolean isEditInfo=false;
}
