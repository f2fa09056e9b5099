/*
 * Shows the profile returned by a QQ, Sina Weibo or WeChat authorization and lets the user either
 * create a new account from it or go bind it to an existing one. onCreate copies the authorization
 * extras into fields and init fills the header, avatar, platform name and nickname. Tapping
 * take_acount chains two requests: a signed registration POST, whose JSON reply overwrites
 * access_token and userid, then a user-info GET built from those new values. Its User result is
 * saved through AppContext before PerfectUserInfo opens. Both replies arrive in onDataChanged,
 * told apart by tag strings, and failures hide the loading dialog.
 */
package cn.garrotro.quanjia.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.GetUserInfoRequestHelper;
import cn.garrotro.quanjia.http.request.UserSsoRegistRequestHelper;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSO登录授权成功后界面
 */
public class SSOLoginSuccessActivity extends Activity implements HeaderView.HeaderViewListener,
        View.OnClickListener, DomCallbackListener  {
	
	public static final int REGIST_SUCCESS = 0;
	
	public static final int REGIST_FAIL = 1;

    //ImageLoader
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One placeholder drawable covers loading, an empty URI and a failed load, so the avatar view
     * is never left blank; results are cached in memory and on disk.
     */
    private DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icons) /*加载过程中等待显示的图片*/
            .showImageForEmptyUri(R.drawable.icons) /*当图片没有找到的时候显示*/
            .showImageOnFail(R.drawable.icons) /*当加载失败的时候显示*/
            .cacheInMemory(true) /*在内存中缓存图片*/
            .cacheOnDisk(true) /*在磁盘上缓存图片*/
            .considerExifParams(true)
            .build();
	
	private HeaderView mHeaderView;
	
	//头像
	private ImageView sso_portrait;
	
	private TextView tv_user_type,tv_user_name;
	
	private Button take_account,bind_acount;
	
	/**
	 * These start as the third-party values from the intent; after registration succeeds
	 * access_token and userid hold the token and profile_id from the server reply instead.
	 */
	private String portrait,nickname,userid,openid,access_token,user_name;
	
	//登录方式
	private int login_type;
	
	private int gender;
	
	private AppContext app;
	
	private RequestHelper ssoRegistRequestHelper;
	
	private RequestHelper getUserInfoRequestHelper;
	
	private LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso_login_success_activity_layout);
        // The shared loader must be initialized before init() calls displayImage for the avatar.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        app=(AppContext)getApplication();
        loading=new LoadingDialog(this);
		Intent intent=getIntent();
		portrait=intent.getStringExtra("portrait");//头像
		nickname=intent.getStringExtra("nickname");//昵称
		userid=intent.getStringExtra("userid");//第三方userid
		// A missing extra gives 0, which matches no case in init, so the platform label stays
		// empty.
		login_type=intent.getIntExtra("login_type",0);//授权方式 1-qq 2-新浪微博 3-微信
		openid=intent.getStringExtra("openid");//第三方openid
		access_token=intent.getStringExtra("access_token");//授权令牌
		// Defaults to 1, which the sex parameter below treats as male.
		gender=intent.getIntExtra("gender",1);

		init();
		
	}
	
	private void init(){
		mHeaderView=(HeaderView)findViewById(R.id.headview);
		mHeaderView.setTitleText("授权成功");
		mHeaderView.setHeaderViewListener(this);

		sso_portrait=(ImageView)findViewById(R.id.sso_portrait);
        imageLoader.displayImage(portrait, sso_portrait, option, new SimpleImageLoadingListener());

		tv_user_type=(TextView)findViewById(R.id.tv_user_type);
		String type_name="";
		// For example login_type 2 shows 新浪微博; any value other than 1, 2 or 3 keeps the empty
		// string.
		switch (login_type){
		case 1:
			type_name="QQ";
			break;
		case 2:
			type_name="新浪微博";
			break;
		case 3:
			type_name="微信";
			break;
 
		}
		tv_user_type.setText(type_name);
		tv_user_name=(TextView)findViewById(R.id.tv_user_name);
		tv_user_name.setText(nickname);
		
		take_account=(Button)findViewById(R.id.take_acount);
		take_account.setOnClickListener(this);
		bind_acount=(Button)findViewById(R.id.bind_acount);
		bind_acount.setOnClickListener(this);
	}

	@Override
	public void moreClickListener() {

	}

	@Override
	public void pressBackListener() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Hides the dialog so it does not outlive the window while a request is still pending.
		loading.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_acount:
			// The guard only avoids showing the dialog twice; each tap still builds a new helper
			// and sends another registration request.
			if(!loading.isShowing()){
				loading.show();
			}
			//创建用户
			ssoRegistRequestHelper=new UserSsoRegistRequestHelper(this,"user_sso_regist_request");
			ssoRegistRequestHelper.setUiDataListener(this);
			
			// The anonymous subclass's initializer reads the fields when the map is created, so
			// the current openid and token are captured here.
			HashMap<String,String> params= new HashMap<String,String>(){{
				put("open_id", openid);
				put("thirdparty_token", access_token);
				put("login_type", login_type+"");
				put("timestamp", System.currentTimeMillis()+"");
			}};

			//生成sign签名
		    DeviceInfoUtil util = new DeviceInfoUtil(this);
            cn.garrotro.deviceinfo.DeviceInfoUtil di=new cn.garrotro.deviceinfo.DeviceInfoUtil(
                    this,Constant.APPID, Constant.PLAT, util.getAppVersion(),
                    DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL","miaomore-guanfang-1"));
            di.set_isReal(URLs.isReal);
            // The sign covers only the four entries above; nickname, headpic and sex are added
            // afterwards, so moving those puts earlier would change what is signed.
            params.put("sign", di.getSign(params));
		
			//昵称
			params.put("nickname", nickname);
			//头像
			params.put("headpic", portrait);
			//性别(1-男 2-女)
			params.put("sex", gender+"");
			//发送请求
			ssoRegistRequestHelper.sendPOSTRequest(URLs.ACTION_SSO_REGIST, params);

			
			break;
		case R.id.bind_acount:
			// Binding passes the third-party openid, userid and token straight on; no request is
			// made here.
			Intent intent=new Intent();
			intent.setClass(this, BindAcountActivity.class);
			intent.putExtra("openid", openid);
			intent.putExtra("userid", userid);
			intent.putExtra("login_type", login_type);
			intent.putExtra("access_token", access_token);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// Tags must match the strings given to each helper's constructor, or the reply is silently
		// ignored.
		if(thread_tag.equals("user_sso_regist_request")){
			
			try {
				JSONObject jobject=new JSONObject((String)data);
				// Both the user-info request and the PerfectUserInfo intent rely on these
				// overwritten values.
				access_token=jobject.getString("token");
				userid=jobject.getString("profile_id");
				user_name=jobject.getString("nickname");

				//请求个人信息
				getUserInfoRequestHelper = new GetUserInfoRequestHelper(this, "get_user_info_request");
                getUserInfoRequestHelper.setUiDataListener(this);
                //请求参数
                HashMap<String, Object> params = new HashMap<String, Object>() {
                    {
                        put("token", access_token);
                        put("profile_id", userid);
                    }
                };
				//调用此方法请求数据
                getUserInfoRequestHelper.sendGETRequest(URLs.ACTION_USER_DATA, params);
			} catch (JSONException e) {
				// A malformed reply or a missing key stops the chain: no user-info request is sent
				// and no message is shown.
				e.printStackTrace();
				loading.dismiss();

			}
		}else if(thread_tag.equals("get_user_info_request")){
			loading.dismiss();
			// The cast relies on the user-info helper delivering a User object for this tag.
			User user = (User) data;
			//保存用户信息
			app.saveLoginInfo(user);

			Intent intent=new Intent();
			intent.setClass(this, PerfectUserInfo.class);
			intent.putExtra("token", access_token);
			intent.putExtra("userid", userid);
			intent.putExtra("user_name", nickname);
			intent.putExtra("nickname", nickname);
			intent.putExtra("sex", gender);
			// Sent as the string "sso" here, unlike the integer login_type passed to
			// BindAcountActivity.
			intent.putExtra("login_type", "sso");
			intent.putExtra("type", "register");
			intent.putExtra("portrait", portrait);
			startActivity(intent);
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		
		loading.dismiss();
		// Serves both requests, so the toast shows whichever message the failing request produced.
		MyToast.showToast(errorMessage);
		
	}

	
	
}
