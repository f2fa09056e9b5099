/*
 * Collects a real name, ID document type, card number, sex and phone number, and submits them as a
 * patient record; it opens ConfirmReservation when the server returns status 1. onClick reads and
 * checks the form. If the logged-in user already has a mobile number, the record is sent at once;
 * otherwise the typed number and SMS code are bound first, and onDataChanged chains the bind
 * result into submitPatient. Every server reply arrives in onDataChanged or onError, and the
 * request tag decides which branch handles it. The loading dialog is shown before each request and
 * dismissed when its reply arrives.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.GetVerificationCodeRequestHelper;
import cn.garrotro.quanjia.http.request.UserBindMobileRequestHelper;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

//实名认证
public class Certification extends BaseActivity implements HeaderView.HeaderViewListener, OnClickListener, DomCallbackListener{
	private HeaderView mHeaderView;
	private RegisteringServiceRequestHelper registeringServiceRequestHelper;
	private TextView tv_set_sex,tv_set_idcard;
	private EditText et_guahao_name,et_guahao_cardId,et_phone_num,et_guahao_yzm;
	/**
	 * Stays -1 until the sex dialog sets 1 or 2; submitPatient sends it as a string.
	 */
	protected int SEX_TYP=-1;
	private String[] items;
	/**
	 * These hold the form as read on the last submit tap. bindMobile and submitPatient build their
	 * parameters from these fields, not from the EditTexts, so onClick must fill them before
	 * either call.
	 */
	private String guahao_name;
	private String guahao_cardId;
	private String phone_num;
	private String guahao_yzm;
	/**
	 * One dialog serves both the ID-type picker and the sex picker; each opening swaps in a new
	 * content view and binds fresh listeners.
	 */
	private AlertDialog myDialog;
	private Button bt_yzm;
	/**
	 * Stays null until the first code request creates it; onDestroy quits its looper.
	 */
	private Handler mHandler2 = null;
	/**
	 * Counts down the wait before another SMS code can be requested; it is started only after a
	 * code is sent successfully.
	 */
	private TimeCount time;
	private RelativeLayout rl_yzm;
	private UserBindMobileRequestHelper userBindMobileRequestHelper;
	private GetVerificationCodeRequestHelper getVerificationCodeRequestHelper;
	private User user;
	private AppContext app;
	private LoadingDialog loading;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certification);
		// init must run first, because initView reads user, which init loads from the
		// application's login info.
		init();
		initView();
		
	}


	private void init() {
		app=(AppContext) getApplication();
		user = app.getLoginInfo();
		loading = new LoadingDialog(this);
		
	}

	/**
	 * 初始化View视图
	 */
	private void initView() {
		myDialog = new AlertDialog.Builder(this,R.style.hcb_dialog).create();
		mHeaderView=(HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("实名认证");
		mHeaderView.setHeaderViewListener(this);
		findViewById(R.id.ll_certification_item_sex).setOnClickListener(this);
		findViewById(R.id.ll_idcard_item).setOnClickListener(this);
		tv_set_sex=(TextView) findViewById(R.id.tv_set_sex);
		tv_set_idcard=(TextView) findViewById(R.id.tv_set_idcard);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		// 60000 ms total with 1000 ms ticks, so the code button stays locked for about a minute.
		time= new TimeCount(60000, 1000);
		bt_yzm = (Button) findViewById(R.id.bt_yzm);
		bt_yzm.setOnClickListener(this);
		et_guahao_name=(EditText) findViewById(R.id.et_guahao_name);
		et_guahao_cardId=(EditText) findViewById(R.id.et_guahao_cardId);
		et_phone_num=(EditText) findViewById(R.id.et_phone_num);
		et_guahao_yzm=(EditText) findViewById(R.id.et_guahao_yzm);
		rl_yzm=(RelativeLayout) findViewById(R.id.rl_yzm);
		// When the account already has a mobile number, the field is locked and the code row
		// hidden. Submit then skips binding and goes straight to submitPatient().
		if(!StringUtils.isEmpty(user.getMobile())){//如果手机号不为空
			et_phone_num.setText(user.getMobile());
			et_phone_num.setFocusable(false);//设置不可编辑
			et_phone_num.setEnabled(false);//设置不可编辑
			rl_yzm.setVisibility(View.GONE);//隐藏验证码框
		}
		
	}

	@Override
	public void moreClickListener() {
		
	}

	@Override
	public void pressBackListener() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			guahao_name=et_guahao_name.getText().toString();
			guahao_cardId=et_guahao_cardId.getText().toString();
			// For an account that has a number, the locked field is ignored and the stored number
			// is used.
			if(StringUtils.isEmpty(user.getMobile())){
				phone_num=et_phone_num.getText().toString();//如果user.getMobile为空，取用户输入的手机号
			}else{
				phone_num=user.getMobile();//如果user.getMobile不为空，才保存他的手机号
			}
			guahao_yzm=et_guahao_yzm.getText().toString();//用户输入的验证码
			String set_sex = tv_set_sex.getText().toString().trim();
			// This runs before checkInfo, so the number is saved even when validation then fails.
			SharedPreferencesUtils.setParam(getApplicationContext(), "phone", phone_num);//存储修改后的手机号
			/**
			 *  - 姓名:guahao_name
			 *  - 身份证：guahao_cardId
			 *  - 手机号：phone_num
			 *  - 性别：SEX_TYP
			 *  = 手动填写：is_fix
			 */
			if(checkInfo(set_sex)){
			
					// An account without a mobile number must bind the entered number and code
					// first. submitPatient() is then chained from onDataChanged, not called here.
					if(StringUtils.isEmpty(user.getMobile())){//若手机号为空
						if(!StringUtils.isEmpty(guahao_yzm)&&!StringUtils.isEmpty(phone_num)){//判断输入的手机号和验证码不能为空
							loading.show();//显示进度条
							bindMobile();//验证用户当前输入的手机号和验证码
	
						}else{
							Util.toastS(getApplicationContext(), "验证码和手机号不能为空");
						}
					}else{
						loading.show();//显示进度条
						submitPatient();	
					}
				}
			break;
		
		case R.id.ll_idcard_item://身份证
			// The content view and all five listeners are set again on every tap, because
			// setContentView replaces whatever the dialog showed last, possibly the sex picker.
			myDialog.show();
			/**
			 * - 身份证		
			 * - 港澳居民证		
			 * - 护照		
			 * - 军人证		
			 * - 其他		
			 */
			myDialog.getWindow().setContentView(R.layout.ms_voucher);
			myDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
			myDialog.getWindow().findViewById(R.id.tv_idcard).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_set_idcard.setText("身份证");
							myDialog.dismiss();
						}
					});
			// 港澳居民证
			myDialog.getWindow().findViewById(R.id.tv_gangao)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_set_idcard.setText("港澳居民证");
							myDialog.dismiss();
						}
					});
			// 护照
			myDialog.getWindow().findViewById(R.id.tv_passport)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_set_idcard.setText("护照");
							myDialog.dismiss();
						}
					});
			//军人证
			myDialog.getWindow().findViewById(R.id.tv_soldier)
			.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_set_idcard.setText("军人证");
					myDialog.dismiss();
				}
			});
			//其他
			myDialog.getWindow().findViewById(R.id.tv_qita)
			.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_set_idcard.setText("其他");
					myDialog.dismiss();
				}
			});
			break;
		case R.id.ll_certification_item_sex://选择性别
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.ms_sex);
			myDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
			myDialog.getWindow().findViewById(R.id.tv_men)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_set_sex.setText("男");
							// 1 is sent as "sex" for 男 and 2 for 女 in submitPatient(), as AddIllPerson does.
							SEX_TYP=1;
							myDialog.dismiss();
						}
					});
			myDialog.getWindow().findViewById(R.id.tv_women).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_set_sex.setText("女");
							SEX_TYP=2;
							myDialog.dismiss();
						}
					});
			// Closes without touching the label or SEX_TYP, so an earlier choice is kept.
			myDialog.getWindow().findViewById(R.id.tv_delete).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			break;
		// Each tap posts a single task to one background thread, started on the first tap.
		case R.id.bt_yzm:
			loading.show();//显示进度条
			
			 // Runs on the background thread, not the UI thread, and reads the phone field when it
			 // runs rather than when it was tapped.
			 Runnable mBackgroundRunnable2 = new Runnable() {
	                @Override
	                public void run() {

	                    try {
	                        // A code is requested only while the loading dialog is still showing;
	                        // a task that finds it dismissed does nothing.
	                        if (loading.isShowing()) {
	                            if (!app.isNetworkConnected()) {
	                                Toast.makeText(Certification.this, "网络异常", Toast.LENGTH_SHORT).show();
	                                loading.dismiss();
	                            } else if((et_phone_num.getText().toString().trim()).equals("")){
	                                loading.dismiss();
	                                Toast.makeText(Certification.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
	                            }else{
	                            	getyzm(et_phone_num.getText().toString().trim());
	                            }


	                        }
	                        // The 200 ms pause holds the single background thread, so the next
	                        // queued tap waits at least this long.
	                        Thread.sleep(200);
	                    } catch (InterruptedException e) {
	                        // If the pause is interrupted, the loading dialog is dismissed before
	                        // the stack trace is printed.
	                        loading.dismiss();
	                        e.printStackTrace();

	                    }
	                }
	            };
	            // The thread is created once; later taps reuse its looper, so queued requests run
	            // one at a time in tap order.
	            if (mHandler2 == null) {
	                HandlerThread thread2 = new HandlerThread("MyHandlerThread2");
	                thread2.start();
	                mHandler2 = new Handler(thread2.getLooper());
	            }
	            mHandler2.post(mBackgroundRunnable2);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		if (mHandler2 != null) {
			// Quitting the looper ends the background thread; any tasks still queued are not run.
			mHandler2.getLooper().quit();
			mHandler2 = null;
		}
		super.onDestroy();
	}
	/**
	 * 验证手机号和短信码
	 */
	private void bindMobile() {
		// The tag is how onDataChanged recognises the bind reply and decides whether to go on to
		// submitPatient.
		userBindMobileRequestHelper = new UserBindMobileRequestHelper(this, "user_bind_mobile_request");
		userBindMobileRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("token", user.getToken());
				put("profile_id", user.getProfile_id()+"");
				put("mobile", phone_num);
				put("verify_code", guahao_yzm);
			}
		};
		userBindMobileRequestHelper.sendPOSTRequest(URLs.USER_BIND_MOBILE, params);
	}
	/**
	 * 获取短信码
	 */
	public void getyzm(final String mobile){
		// This is called from the background runnable; the reply comes back tagged
		// "get_mobile_bind_request".
		getVerificationCodeRequestHelper = new GetVerificationCodeRequestHelper(this, "get_mobile_bind_request");
		getVerificationCodeRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("mobile", mobile);
				put("verify_type", "3");
			}
		};
		getVerificationCodeRequestHelper.sendPOSTRequest(URLs.GET_VERIFICATION_CODE, params);
	}
	/**
	 * Submits the patient (name, card id, phone, sex) to ACTION_PATIENT_ADD.
	 */
	private void submitPatient(){
		registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "myregistration_service");
		registeringServiceRequestHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>(){	
			{
				// The profile and token are read again from the application rather than from the
				// user field cached in init.
				put("profile_id", app.getLoginInfo().getProfile_id()+"");
				put("token", app.getLoginInfo().getToken());
				put("true_name", guahao_name);
				put("card_id", guahao_cardId);
				put("phone", phone_num);
				put("sex", SEX_TYP+"");
				put("is_fix", "2");
			}};
		registeringServiceRequestHelper.sendPOSTRequest(URLs.ACTION_PATIENT_ADD, params);
	}
	//判断输入框是否为空
	private Boolean checkInfo(String set_sex) {
		// Checks run in order: name, card number, sex. Only the first empty one raises a toast,
		// and any gap returns false. The phone number is not checked here; onClick checks it in
		// the binding path.
		Boolean isInfo=true;
		if(StringUtils.isEmpty(guahao_name)){
			Util.toastS(getApplicationContext(), "姓名不能为空");
			isInfo=false;
		}else if(StringUtils.isEmpty(guahao_cardId)){
			Util.toastS(getApplicationContext(), "身份证号不能为空");
			isInfo=false;
		}else if(StringUtils.isEmpty(set_sex)){
			Util.toastS(getApplicationContext(), "性别不能为空");
			isInfo=false;
		}
		return isInfo;
	}
	/**
	 * 
	 * @param thread_tag 请求标识
	 * @param object 服务器响应的结果
	 */
	@Override
	public void onDataChanged(String thread_tag, Object object) {
		// Success on the code request only hides the loading dialog and starts the countdown; the
		// code itself is typed by the user and sent later by bindMobile.
		if(thread_tag.equals("get_mobile_bind_request")){
			if(loading!=null){
				loading.dismiss();
			}
			MyToast.showToast("验证码发送成功");
			time.start();
		}else if (thread_tag.equals("user_bind_mobile_request")){
			// The bind helper delivers an int flag. With 1, the loading dialog stays up across
			// submitPatient, which the "myregistration_service" branch dismisses. Any other value
			// ends the flow with a toast.
			int flag = (int) object;
			if(flag==1){
				submitPatient();
			}else{
				if(loading!=null){
					loading.dismiss();
				}
				MyToast.showToast("手机号绑定失败");
			}
		}else if(thread_tag.equals("myregistration_service")){
			if(loading!=null){
				loading.dismiss();
			}
			JSONObject jsonObject = (JSONObject) object;
			// The status is read from data.status. Only 1 moves on to ConfirmReservation and
			// closes this screen; any other value leaves the form open with no message.
			int status = jsonObject.optJSONObject("data").optInt("status");
			if(1==status){
				startActivity(new Intent(this, ConfirmReservation.class));
				finish();
			}
			
		}
	}
	@Override
	public void onError(String errorCode, String errorMessage) {
		// No tag is passed here, so a failure from any of the three requests hides the loading
		// dialog and shows the server's message.
		if(loading!=null){
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
	}
	//获取验证码倒计时
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture,long countDownInterval){
			super(millisInFuture,countDownInterval);
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// The label and clickability are restored, so a new code can be requested.
			bt_yzm.setText("获取验证码");
			bt_yzm.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// The label shows whole seconds left: for example, 42500 ms left gives 42500/1000 = 42
			// with integer division, shown as "42秒".
			bt_yzm.setClickable(false);
			bt_yzm.setText(millisUntilFinished /1000+"秒");
		}
	}



}
