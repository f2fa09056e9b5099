/*
 * Lets the logged-in user edit their profile, avatar and password. onCreate shows the stored user
 * and seeds userTmp, a working copy that the dialogs in onClick change. Saving sends userTmp to
 * the server, and only a success reply in onDataChanged copies it back into the shared user. An
 * avatar change runs through three activity results: the gallery (0) or the camera (1) leads to
 * startPhotoZoom, whose crop result (2) is scaled, written to external storage and uploaded off
 * the UI thread; the static handler then receives the URL and posts it to the server. Replies from
 * the three request helpers are told apart by the tag each helper was built with.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.mycenter.ChangeHeadPicRequestHelper;
import cn.garrotro.quanjia.http.request.mycenter.ChangeProfileRequestHelper;
import cn.garrotro.quanjia.http.request.mycenter.ChangePswRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.login.BindingAccount;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.ImageUtils;
import cn.garrotro.quanjia.util.UploadRequest;
import cn.garrotro.quanjia.util.Util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息界面
 */
public class EditMyProfile extends BaseActivity implements DomCallbackListener{

	public static final String TAG = "EditMyProfile";
	private TextView txtAccount=null;
	private TextView txtNick=null;
	private TextView txtphone=null;
	private TextView txtSex=null;
	private TextView txtBirth=null;
	private TextView txtHeight=null;
	private TextView txtWeight=null;
	private EditText inputView = null;
	private ImageView imgIcon = null;
	/**
	 * Labels of the list dialog that is open now. The sex dialog's click handler indexes into this
	 * array, so it is reassigned just before each list dialog is built.
	 */
	private String[] items;
	
	private EditText oldPsw=null;
	private EditText newPsw=null;
	private EditText confirmPsw=null;
	/**
	 * Filled from the password dialog's fields when it is confirmed, then read by
	 * isPswInputStatusOK and passed to changePswRequest.
	 */
	private String strOldPsw = null;
	private String strNewPsw = null;
	private String strConfirmPsw = null;
	
	 //修改出生年月
    private int mYear;
    private int mMonth;
    private int mDay;
	
	/**
	 * Static, so every instance of this activity shares it. It is reloaded from AppContext in
	 * onCreate and again when the handler gets message 131073.
	 */
	private static User user;	
	private AppContext app;
	private ChangeProfileRequestHelper changeProfileRequestHelper;
	private ChangePswRequestHelper changePswRequestHelper;
	private ChangeHeadPicRequestHelper changeHeadPicRequestHelper;
	private ProgressDialog progressDialog;

	public static final int POST_MODIFYUSERINFO = 0X65; //modify the user's information
	private View view;	
	private ImageLoader imageLoader;
	
	/*
     * <strong>Title : userTmp</strong><br>
     * <strong>Description : 用户个人信息临时保存类</strong>
     */
    private User userTmp = new User();

	//图片
	private static final String IMAGE_FILE_NAME = "faceImagelogo.jpg";

	/**
	 * The JPEG that getImageToView writes at IMAGE_FILE_NAME on external storage. The camera
	 * branch uses the same path, so each capture or crop overwrites it.
	 */
	private File file;
	/**
	 * Assigned in onCreate on the main thread, so handleMessage runs on the UI thread even when
	 * the upload thread sends to it. Being static and public, it stays reachable from outside this
	 * instance.
	 */
	public static Handler handler;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (AppContext) getApplication();
		// The still-null field is passed in, and the returned loader is stored in its place.
		imageLoader = MyImageLoader.createImgLoader(this, imageLoader);
		// Every field read below goes through this object, so the login info must already be saved
		// before this screen opens.
		user=app.getLoginInfo();
		
		setContentView(R.layout.edit_myprofile);
		
		imgIcon=(ImageView) findViewById(R.id.edit_myprofile_img_icon);
		txtAccount=(TextView) findViewById(R.id.edit_myprofile_txt_account);
		txtNick=(TextView) findViewById(R.id.edit_myprofile_txt_nick);
		//绑定手机号
		txtphone=(TextView) findViewById(R.id.edit_myprofile_txt_phone);
		txtBirth=(TextView) findViewById(R.id.edit_myprofile_txt_birth);
		txtSex=(TextView) findViewById(R.id.edit_myprofile_txt_sex);
		txtHeight=(TextView) findViewById(R.id.edit_myprofile_txt_height);
		txtWeight=(TextView) findViewById(R.id.edit_myprofile_txt_weight);
		
		//下面为取过去的数据
		//用户名
		if (!StringUtils.isEmpty(user.getAccount_name())) {
			txtAccount.setText(user.getAccount_name());
		}
		//绑定手机号
		if (!StringUtils.isEmpty(user.getMobile())) {
			txtphone.setText(user.getMobile());
			userTmp.setMobile(user.getMobile());
		}
		
		// These two are copied unconditionally, so userTmp keeps the account name and id even when
		// the other fields are left at their defaults.
		userTmp.setAccount_name(user.getAccount_name());
		userTmp.setProfile_id(user.getProfile_id());		
		//性别
		if (user.getSex()==2) {
			txtSex.setText("女");
			userTmp.setSex(2);
		}else if (user.getSex()==1) {
			txtSex.setText("男");
			userTmp.setSex(1);
		}
		//昵称
		if (!StringUtils.isEmpty(user.getNickname())) {
			txtNick.setText(user.getNickname());
			userTmp.setNickname(user.getNickname());
		}
		//身高
		if (user.getHeight()>0) {
			txtHeight.setText(user.getHeight()+"cm");
			userTmp.setHeight(user.getHeight());
		}
		//体重
		if (user.getWeight()>0) {
			txtWeight.setText(user.getWeight()+"kg");
			userTmp.setWeight(user.getWeight());
		}else{
			txtWeight.setText("60kg");
			userTmp.setWeight(60);
		}
		
		//出生日期
		if (!StringUtils.isEmpty(user.getBirth())) {
			txtBirth.setText(user.getBirth());
			userTmp.setBirth(user.getBirth());
		} else {
			txtBirth.setText("1990-6-15");
			userTmp.setBirth("1990-6-15");
		}
		
		// Without a headpic URL a placeholder is chosen by sex; any value other than 2 gets the
		// male image.
		if(!StringUtils.isEmpty(user.getHeadpic())){
			imageLoader.displayImage(user.getHeadpic(), imgIcon);
		}else{
        	if(2==user.getSex()){
        		imgIcon.setImageResource(R.drawable.mycenter_photo_woman);
        	}else{
        		imgIcon.setImageResource(R.drawable.mycenter_photo_man);
        	}
        }
		
		
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				
				switch (msg.what) {
				// This case has no break, so after the toast it also runs the 131073 branch below
				// and reloads the user and phone.
				case -1:
					Util.toastS(EditMyProfile.this, "网络连接异常");
				case 131073:
					// 绑定手机后刷新显示
					user=app.getLoginInfo();
					txtphone.setText(user.getMobile());
					
					break;
				case Constant.MSG_CHANGE_ICON:
					// 头像上传完成
					String url = (String) msg.obj;
					// An empty result or the literal "unsuccessful" counts as a failed upload;
					// anything else is taken as the image URL. The URL is saved locally and
					// broadcast before the server request, so local state already holds it when
					// changeHeadPicRequest is sent.
					if(!StringUtils.isEmpty(url) &&!url.equals("unsuccessful")){
						user.setHeadpic(url);
						app.saveLoginInfo(user);
						
						Intent i = new Intent();
						i.setAction(Constant.ACTION_USER);

						i.putExtra("action", Constant.MSG_CHANGE_ICON);
						i.putExtra("url", url);
						sendBroadcast(i);

						changeHeadPicRequest(url);
					}else{
						Util.toastS(EditMyProfile.this, "上传头像失败");
					}
					break;

				}

			};
		};
		
		
		
	}
	
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_myprofile_back:
			finish();
			break;
		case R.id.edit_myprofile_save:
			//这里加上验证
			if (StringUtils.isEmpty(userTmp.getNickname())) {
				Util.toastL(EditMyProfile.this, "昵称不能为空");
			}else if(userTmp.getNickname().length()<1){
				Util.toastL(EditMyProfile.this, "昵称最小长度为1");
			}else if(userTmp.getNickname().length()>30){
				Util.toastL(EditMyProfile.this, "昵称最大长度为30");
			}else if(userTmp.getNickname().contains(" ")){
				Util.toastL(EditMyProfile.this, "昵称不能包含空格");
			}else{
				// The cancel listener is empty, so cancelling only hides the dialog while the
				// request keeps running; onDataChanged dismisses the dialog only if it is still
				// showing.
				progressDialog = ProgressDialog.show(EditMyProfile.this, null, "提交中", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
							}
						});
				progressDialog.setCanceledOnTouchOutside(false);
				changeProfileRequest(userTmp);
			}
			break;
		case R.id.edit_myprofile_item_icon:
			//修改头像
			items = new String[] {getString(R.string.media_library), getString(R.string.camera)};
			new AlertDialog.Builder(new ContextThemeWrapper(EditMyProfile.this,R.style.Dialog))
			  .setTitle("修改头像")
		      .setCancelable(true)
		      .setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int item) {
						switch (item) {
						case 0://从文件获取
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型  
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);    
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1://从相机获取
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture, 1);
							break;
						default:
						break;
						}
					}
		      }).show();
			break;

		case R.id.edit_myprofile_item_nick:
			//修改昵称
			inputView = new EditText(EditMyProfile.this);
			inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			inputView.setText(user.getNickname());
			inputView.setSingleLine();
			
			new AlertDialog.Builder(new ContextThemeWrapper(EditMyProfile.this,R.style.Dialog)).setView(inputView)
					.setTitle("修改昵称")
					.setCancelable(true)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String input = inputView.getText().toString();
									// Same rules as the save check. Invalid input only shows a
									// toast; the dialog still closes and userTmp stays as it was.
									if (StringUtils.isEmpty(input)) {
										Util.toastL(EditMyProfile.this, "昵称不能为空");
									}else if(input.length()<1){
										Util.toastL(EditMyProfile.this, "昵称最小长度为1");
									}else if(input.length()>30){
										Util.toastL(EditMyProfile.this, "昵称最大长度为30");
									}else if(input.contains(" ")){
										Util.toastL(EditMyProfile.this, "昵称不能包含空格");
									}else{
										txtNick.setText(input);
										userTmp.setNickname(input);
									}
								}
							}).show();
			break;
			
			case R.id.edit_myprofile_item_phone:
			// 修改手机号码
			app.cleanCookie();
			app.clearAppCache();
			// With no bound mobile the binding screen opens at once. Otherwise a read-only field
			// shows the current number, and confirming opens the same screen with the same extras.
			if (StringUtils.isEmpty(user.getMobile())) {
				Intent intent=new Intent(EditMyProfile.this,BindingAccount.class);
				intent.putExtra("userid", ""+user.getProfile_id());
				intent.putExtra("mobile",user.getMobile());	
				intent.putExtra("isjump", "isjump");
				startActivity(intent);
			}else{
			
			
			inputView = new EditText(EditMyProfile.this);
			inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			inputView.setText(user.getMobile());
			inputView.setFocusable(false);
			inputView.setSingleLine();
			new AlertDialog.Builder(new ContextThemeWrapper(EditMyProfile.this,R.style.Dialog)).setView(inputView)
					.setTitle("是否修改绑定手机号")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String input = inputView.getText().toString();		
									
								//绑定手机，修改原有绑定手机
									Intent intent=new Intent(EditMyProfile.this,BindingAccount.class);
									intent.putExtra("userid", ""+user.getProfile_id());
									intent.putExtra("mobile",user.getMobile());	
									intent.putExtra("isjump", "isjump");
									startActivity(intent);
									
								}
							}).show();	
						}
					
					break;
		
		case R.id.edit_myprofile_item_birth:
			//修改出生日期
			if (userTmp.getBirth()==null || userTmp.getBirth().length()<8) {
				if (user.getBirth()!=null && user.getBirth().length()>7) {
					userTmp.setBirth(user.getBirth());
				}else{
					userTmp.setBirth("1990-6-15");
				}
			}
			
			// The date is expected as year-month-day. Example: "1990-6-15" gives mYear 1990,
			// mMonth 6 and mDay 15, and the dialog gets month 5 because DatePicker counts months
			// from 0.
			String[] rq=userTmp.getBirth().split("-");
			mYear = Integer.parseInt(rq[0]);
			mMonth = Integer.parseInt(rq[1]);
			mDay = Integer.parseInt(rq[2]);
			
			 DatePickerDialog datePickerDialog = new DatePickerDialog(EditMyProfile.this, new DatePickerDialog.OnDateSetListener() {
			
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
		            // The date is stored without zero padding. Example: picking 5 March 2001 gives
		            // "2001-3-5", which at 8 characters still passes the length check above.
		            mYear = year;
		            mMonth = monthOfYear+1;//月份从0-11 要加1
		            mDay = dayOfMonth;
		            txtBirth.setText(mYear+"-"+mMonth+"-"+mDay);
		            userTmp.setBirth(mYear+"-"+mMonth+"-"+mDay);
					
				}
			}, mYear, mMonth-1, mDay);
			 //当前日期之后的日期不可选
			datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			datePickerDialog.show();
			break;
		case R.id.edit_myprofile_item_sex:
			//修改性别
			items = new String[] {getString(R.string.male), getString(R.string.female)};
			new AlertDialog.Builder(new ContextThemeWrapper(EditMyProfile.this,R.style.Dialog)).setTitle("修改性别")
			.setCancelable(true)
			.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int item) {
							txtSex.setText(items[item]);
							userTmp.setSex(item+1);
						}
			}).show();
			break;
			
		case R.id.edit_myprofile_item_height:
			//修改身高
		    final NumberPicker mPicker=new NumberPicker(this);
	         // Allowed heights run from 30 to 250 cm, so the value stored on confirm is never 0.
	         mPicker.setMinValue(30);
	         mPicker.setMaxValue(250);
	          // A height of 0 means none was set. The picker then starts at 170; the confirm button
	          // keeps the value the picker shows.
	          if (userTmp.getHeight()==0) {
	        	 mPicker.setValue(170);
	          }else{
	        	  mPicker.setValue(userTmp.getHeight());
	          }
	         
	         // The listener writes each scroll straight into userTmp, so a height the user
	         // scrolled to stays in userTmp even if the dialog is dismissed without confirming.
	         mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					userTmp.setHeight(newVal);
				}
	        	 
	         });
	         Dialog dlg = new AlertDialog.Builder(this).setTitle("修改身高 (cm)").setView(mPicker)
			.setCancelable(true)
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							userTmp.setHeight(mPicker.getValue());
							int nHeight = userTmp.getHeight();
							txtHeight.setText(((nHeight == 0) ? 170 : nHeight) + "cm");
						}
					}).create();
	         dlg.show();
			break;
		case R.id.edit_myprofile_item_weight:
			//修改体重
			  final NumberPicker mPicker2=new NumberPicker(this);
	         // Allowed weights run from 10 to 100 kg. The cast drops any fraction of the stored
	         // weight, for example 65.7 becomes 65.
	         mPicker2.setMinValue(10);
	         mPicker2.setMaxValue(100);
	         if(userTmp.getWeight()==0){
	        	 mPicker2.setValue(60);
	         }else{
	        	 mPicker2.setValue((int) userTmp.getWeight());
	         }
	         
	         // The weight is changed only by this listener; the confirm button below just redraws
	         // the label from userTmp. Example: after scrolling to 65, the label reads "65.0kg"
	         // because the value is formatted as a double.
	         mPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					userTmp.setWeight(newVal);
				}
	        	 
	         });
	         Dialog dlg2 = new AlertDialog.Builder(this).setTitle("修改体重 (kg)").setView(mPicker2)
			.setCancelable(true)
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							double nWeight = userTmp.getWeight();
							txtWeight.setText(((nWeight == 0.0) ? 60 : nWeight) + "kg");
						}
					}).create();
				dlg2.show();			
		break;
		case R.id.edit_myprofile_item_psw:
			//修改密码
			LayoutInflater factory = LayoutInflater.from(EditMyProfile.this);
			view = factory.inflate(R.layout.edit_password, null);
			oldPsw = (EditText) view.findViewById(R.id.edit_psw_old);
			newPsw = (EditText) view.findViewById(R.id.edit_psw_new);
			confirmPsw = (EditText) view.findViewById(R.id.edit_psw_confirm);
	
			AlertDialog.Builder passwordHf = new AlertDialog.Builder(new ContextThemeWrapper(EditMyProfile.this,R.style.Dialog)).setTitle("修改密码").setView(view)
					.setCancelable(true).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									strOldPsw = oldPsw.getText().toString();
									strNewPsw = newPsw.getText().toString();
									strConfirmPsw = confirmPsw.getText().toString();
									// Only valid input is posted. On invalid input a toast
									// explains why, and the dialog closes with what was typed
									// lost.
									if (isPswInputStatusOK()) {																				
										changePswRequest(strOldPsw, strNewPsw);
									}
								}
							});
				passwordHf.show();
			break;
			default:
			break;
		}
	}
	
	/**
	 * Each save builds a new helper tagged "changeprofilerequest", the tag onDataChanged matches.
	 * The token and profile_id come from the current login info, and the other fields from
	 * userTmp, turned to strings by concatenation.
	 */
	private void changeProfileRequest(final User userTmp) {
		
		changeProfileRequestHelper = new ChangeProfileRequestHelper(EditMyProfile.this, "changeprofilerequest");
		changeProfileRequestHelper.setUiDataListener(this);
		
		// Double-brace initialization makes an anonymous HashMap subclass that holds a reference
		// to this activity.
		HashMap<String, String> params = new HashMap<String, String>(){{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id()+"");
				put("nickname", userTmp.getNickname());
				put("sex", userTmp.getSex()+"");
				put("birth", userTmp.getBirth()+"");
				put("height", userTmp.getHeight()+"");
				put("weight", userTmp.getWeight()+"");
		}};
		
		changeProfileRequestHelper.sendPOSTRequest(URLs.ACTION_MODIFY_USER_DATA, params);
	}
	
	/**
	 * Only the old and new passwords are sent; the confirmation field is checked locally and not
	 * sent.
	 */
	private void changePswRequest(final String strOldPsw, final String strNewPsw) {
		
		changePswRequestHelper = new ChangePswRequestHelper(EditMyProfile.this, "changepswrequest");
		changePswRequestHelper.setUiDataListener(this);
		
		HashMap<String, String> params = new HashMap<String, String>(){{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id()+"");
				put("old_pwd", strOldPsw);
				put("new_pwd", strNewPsw);
		}};
		
		changePswRequestHelper.sendPOSTRequest(URLs.MODIFY_USER_PSW, params);
	}
	
	/**
	 * Called from the handler once the upload returns a URL. It tells the server the new headpic
	 * under the tag "changeheadpicrequest".
	 */
	private void changeHeadPicRequest(final String headpic) {
		
		changeHeadPicRequestHelper = new ChangeHeadPicRequestHelper(EditMyProfile.this, "changeheadpicrequest");
		changeHeadPicRequestHelper.setUiDataListener(this);
		
		HashMap<String, String> params = new HashMap<String, String>(){{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id()+"");
				put("headpic", headpic);
		}};
		
		changeHeadPicRequestHelper.sendPOSTRequest(URLs.MODIFY_USER_HEADPIC, params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The if has no braces, so it guards only the switch; super.onActivityResult still runs
		// for cancelled results.
		if (resultCode != RESULT_CANCELED)
		switch (requestCode) {
	
		case 0://相册获取

			// Three ways of resolving the picked Uri into a file path are tried in order. The path
			// is then turned back into a media Uri for the crop step, and a failure at either
			// point shows a toast and returns early.
			if(data!=null){
				Uri uri = data.getData();
				
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
				// 如果是标准Uri
				if (StringUtils.isEmpty(thePath)) {
					thePath = ImageUtils.getAbsoluteImagePath(
							EditMyProfile.this, uri);
				}
	            if(thePath == null){
	            	thePath = ImageUtils.getPath(EditMyProfile.this, uri);
	            }
	            if(thePath == null){
	            	Util.toastS(EditMyProfile.this, "获取数据失败!");
	            	return;
	            }
	            Uri uri2 = ImageUtils.queryUriforImage(this, thePath);// content://
																	// media/external/images/media/13533
              if(uri2 == null){
              	Util.toastS(EditMyProfile.this, "获取数据失败!");
              	return;
	      	  }

			this.startPhotoZoom(uri2);
			}
			break;
		case 1://相机获取

			// Reads back the file the camera was told to write. That file exists only if storage
			// was also mounted when the capture started.
			if (hasSdcard()) {
				startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/"+ IMAGE_FILE_NAME)));
			} else {
				Util.toastL(EditMyProfile.this, R.string.no_storage);
			}

			break;
		case 2://裁剪后获取
			// 放弃裁剪时data为空，需做非空判断
			if(data != null){
				// With return-data set in startPhotoZoom, the cropped bitmap arrives in the extras
				// under "data".
				this.getImageToView(data);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Scales the crop to 128 by 128 whatever its shape: a 320 by 320 crop gives sx = sy = 0.4. The
	 * result is shown, written as JPEG at quality 80, and uploaded on a new thread.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// When extras are present, the bitmap is expected under "data"; getWidth is called on
			// it directly.
			Bitmap photo = extras.getParcelable("data");
			int w = photo.getWidth();	
			int h = photo.getHeight();		
			Matrix matrix = new Matrix();	
			float sx = (float) 128 / w; //算要缩小的倍数   		
			float sy = (float) 128 / h;		
			matrix.postScale(sx, sy);
		
			//产生缩放后的Bitmap对象
			Bitmap  bmpMyFace = Bitmap.createBitmap(photo, 0, 0, w, h, matrix, true);
		
			imgIcon.setImageBitmap(bmpMyFace); //给View设置缩放后的图片
			
			
			String	strPath=Environment.getExternalStorageDirectory() + "/"+ IMAGE_FILE_NAME;
			file=new File(strPath);
			 
			// If writing the file fails, the exception is only printed and the upload below still
			// starts with the same path.
			FileOutputStream outputStream;
			try {
				outputStream = new FileOutputStream(file);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				//首先进行压缩
				bmpMyFace.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
			
				outputStream.write(byteArrayOutputStream.toByteArray());
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			
		final String strPath2=strPath;
		  	// The upload runs off the UI thread. Its result is posted through the static handler
		  	// with what MSG_CHANGE_ICON, where the handler in onCreate reads it as the new headpic URL.
		  	new Thread(new Runnable() {
				@Override
				public void run() {
					UploadRequest uploadRequest = new UploadRequest(getApplicationContext(),strPath2);
					String result = uploadRequest.putObjectFromLocalFile();
					Log.d("hcb==>result",result);
					
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = Constant.MSG_CHANGE_ICON;
					handler.sendMessage(msg);
				}
			}).start();
			
		}
	}

	
	/**
	 * Requests a square 320 by 320 crop from the crop activity. The result comes back under
	 * request code 2, with the bitmap in the extras because of return-data.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");

	    intent.putExtra("crop", "true");

	    // aspectX aspectY 是宽高的比例(X越宽，相应的绿色区域也越宽,Y的话,图片是横着的)		
		intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);

	    // outputX outputY 是裁剪图片宽高
	    intent.putExtra("outputX", 320);
	    intent.putExtra("outputY", 320);
	    intent.putExtra("return-data", true);

	    startActivityForResult(intent, 2);
	}

	
	@Override
	public void onDataChanged(String thread_tag, Object data) {
		if ("changepswrequest".equals(thread_tag)) {
			JSONObject  jsonObject = (JSONObject) data;
			try {
				int status = jsonObject.getInt("status");
				String msg = jsonObject.getString("msg");
				if (200 == status) {
					int flag = jsonObject.optJSONObject("data").optInt("status");
					if (1 == flag) {
						Toast.makeText(EditMyProfile.this, "操作成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EditMyProfile.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EditMyProfile.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("changeprofilerequest".equals(thread_tag)) {
			// progressDialog is created only by the save branch, which runs just before this
			// request is sent.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			JSONObject  jsonObject = (JSONObject) data;
			try {
				int status = jsonObject.getInt("status");
				String msg = jsonObject.getString("msg");
				if (200 == status) {
					int flag = jsonObject.optJSONObject("data").optInt("status");
					if (1 == flag) {
						// On success the edits are copied into the shared user, saved, and
						// broadcast with action MSG_CHANGE_CONTENT so other screens can refresh.
						Intent intent = new Intent(getApplicationContext(), HomePage.class);
						startActivity(intent);
						
						user.setAccount_name(userTmp.getAccount_name());
						user.setNickname(userTmp.getNickname());
						user.setBirth(userTmp.getBirth());
						user.setSex(userTmp.getSex());
						user.setHeight(userTmp.getHeight());
						user.setWeight(userTmp.getWeight());
						// The mobile is read from the stored login info rather than from userTmp,
						// because the binding screen can change it.
						user.setMobile(app.getLoginInfo().getMobile());
						
						
						app.saveLoginInfo(user);
						Intent i = new Intent();
						i.setAction(Constant.ACTION_USER);

						i.putExtra("action", Constant.MSG_CHANGE_CONTENT);
						sendBroadcast(i);

					} else {
						Toast.makeText(EditMyProfile.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EditMyProfile.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if ("changeheadpicrequest".equals(thread_tag)) {
			JSONObject  jsonObject = (JSONObject) data;
			try {
				int status = jsonObject.getInt("status");
				String msg = jsonObject.getString("msg");
				if (200 == status) {
					int flag = jsonObject.optJSONObject("data").optInt("status");
					if (1 == flag) {
						Toast.makeText(EditMyProfile.this, "操作成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EditMyProfile.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EditMyProfile.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void onError(String error_code, String error_message) {
	}
	
	/**
	 * Each check runs in order, and the first one that fails shows its toast and returns false.
	 * Example: old "abc123", new "abcdef" and confirm "abcdeg" pass the length and space checks
	 * but fail the match check.
	 */
	public boolean isPswInputStatusOK() {
		
		if ( StringUtils.isEmpty(strOldPsw) || StringUtils.isEmpty(strNewPsw) || StringUtils.isEmpty(strConfirmPsw)) {
			Util.toastL(EditMyProfile.this, "密码不能为空");
		} else if ( strOldPsw.length() < 6 || strNewPsw.length() < 6 || strConfirmPsw.length() < 6) {
			Util.toastL(EditMyProfile.this, "密码最小长度为6");
		} else if ( strOldPsw.length() > 30 || strNewPsw.length() > 30 || strConfirmPsw.length() > 30) {
			Util.toastL(EditMyProfile.this, "密码最大长度为30");
		} else if ( strOldPsw.contains(" ") || strNewPsw.contains(" ") || strConfirmPsw.contains(" ")) {
			Util.toastL(EditMyProfile.this, "密码不能包含空格");
		} else if ( !strConfirmPsw.equals(strNewPsw)) {
			Util.toastL(EditMyProfile.this,"重复密码不一致");
		} else if( hasSpecialPassword(strNewPsw) || hasSpecialPassword(strConfirmPsw)) {
			Util.toastL(EditMyProfile.this, "提示新密码只支持字母、数字及符号");
		} else {
			return true;
		}
		return false;
	}
	/**
	 * True only when the state is MEDIA_MOUNTED, so storage mounted read-only counts as
	 * unavailable.
	 */
	public boolean hasSdcard(){
		 String state = Environment.getExternalStorageState();  
		  if(state.equals(Environment.MEDIA_MOUNTED)){  
			return true;  
		  }else{  
			  return false;
		 }
	}

	
	
	//包含特殊字符
	public  static boolean hasSpecialPassword(String str){
	    // Returns true when the pattern matches anywhere in str, and isPswInputStatusOK then
	    // rejects the new password.
	    String  regEx = "[^[a-zA-Z0-9@#￥%……&amp*（）——+|{}【】‘；：”“’。，、？]{7,}$ ]";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.find();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity. Every key returns true, so no key event is passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent's onPause here pairs with its onResume below, so each visible period of
		// this screen is reported.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

}
