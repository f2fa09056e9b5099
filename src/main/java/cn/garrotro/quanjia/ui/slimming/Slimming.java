/*
 * Shows a swipeable pager of day pages for weight tracking, with a date title, previous and next
 * arrows, a login prompt, a drop-down menu and screenshot sharing. loadData does its connectivity
 * check on a worker thread and posts the chosen day to ccHandler. ccHandler rebuilds dayFragments
 * and tongjitime together, hands them to the adapter and selects nowpage. The page listener and
 * the arrow buttons then reload around whichever day settles. Login changes from a broadcast or
 * from UserLogin are passed on to the fragment at nowpage, and djHandler turns a screenshot into a
 * saved file and a share request.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.FragmentViewPagerAdapter;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.BaseFragmentActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.AjaxDate;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.ImageUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.ShareDialog;

import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the HeaderView listener: the header's more button opens the drop-down menu and its
 * back button finishes the activity.
 */
public class Slimming extends BaseFragmentActivity implements HeaderView.HeaderViewListener{

	private ViewPager mViewPager;
	private FragmentViewPagerAdapter mPagerAdapter;
	/**
	 * Indexed by page position, like dayFragments. It starts with two entries to match countpage,
	 * and ccHandler replaces it with three date-time strings on every load.
	 */
	private String[] tongjitime ={"2014-06-01","2014-06-02"};		//日期改变页面
	private ImageButton btn_left, btn_right;		//左右按钮
	private HeaderView mHeaderView;		//头
	/**
	 * Index of the page now shown. The arrows, the receiver, the share link and onActivityResult
	 * all read it, and ccHandler resets it to 1 or 2.
	 */
	private int nowpage = 1;		//当前页面
	/**
	 * Upper bound for the right arrow and the page listener. It becomes 3 once ccHandler has built
	 * the pages.
	 */
	private int countpage = 2;		//总页数
	private AppContext app;
	private Slimming_PopupWindow menuWindow;
	public Button btn_slimming, btn_plan;
	private LinearLayout ll_slimming_login, ll_slimming_logined;
	private TextView tt_title;
	private LinearLayout ll_go_now;
	private TextView tv_backtoday;
	private RelativeLayout layoutWizard;
	private User user = null;
	private BroadcastReceiver receiver;		//广播接收器
	private AlertDialog myDialog = null;		//弹出框
	/**
	 * ccHandler replaces this list on every message, so nothing should keep a reference to an old
	 * instance.
	 */
	private ArrayList<Fragment> dayFragments = new ArrayList<Fragment>();		//存储fragment
	private int position = 0;
	/**
	 * Holds the "slimming" extra. The literal "slimming" means start on today; any other value is
	 * used as the starting date.
	 */
	private String slimmingdate;
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState); 
        // Turns off the analytics library's automatic per-activity duration tracking. Sessions are
        // still reported from onPause and onResume.
        MobclickAgent.openActivityDurationTrack(false);
        setContentView(R.layout.slimming);
        // Order matters here. init sets app and slimmingdate, initView creates mPagerAdapter, and
        // initHandler calls loadData, whose reply uses both.
        init();
        initView();
        initHandler();
        // api is created after the first load starts. The only code in this class that reads it is
        // djHandler's share branches.
        api = WXAPIFactory.createWXAPI(Slimming.this, "YOUR_WEIXIN_APP_ID", true);
        isFirstRun();	//第一次操作
        initReceiver();
	}
      
    private void init(){
    	app = (AppContext)getApplication();
    	slimmingdate = this.getIntent().getStringExtra("slimming");
    	// itemsOnClick is a field initializer, so it is already set when the popup is built here.
    	menuWindow = new Slimming_PopupWindow(Slimming.this, itemsOnClick);
		user = app.getLoginInfo();		//用户登录信息
    }
    
    @SuppressLint("NewApi")
	private void initView(){
    	tt_title = (TextView)findViewById(R.id.tt_title);
    	//显示日期
    	if (!"slimming".equals(slimmingdate)) {
    		tt_title.setText(slimmingdate);
		}else {
			tt_title.setText(AjaxXml.Get_Date("now","YY04-MM-DD"));
		}

		mHeaderView = (HeaderView)findViewById(R.id.headview);
		mHeaderView.setTitleText("瘦身");
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setMoreButtonVisible();
		mHeaderView.setMoreButtonBackground(this, R.drawable.more);
		
    	btn_slimming = (Button)findViewById(R.id.btn_slimming);       
    	btn_plan = (Button)findViewById(R.id.btn_plan);
    	ll_slimming_login = (LinearLayout)findViewById(R.id.ll_slimming_login);
    	ll_slimming_logined = (LinearLayout)findViewById(R.id.ll_slimming_logined);
        
    	// Exactly one of the two panels is visible: the login prompt or the logged-in content.
    	if (app.isLogin()) {		//用户如果登陆
    		ll_slimming_login.setVisibility(View.GONE); 
    		ll_slimming_logined.setVisibility(View.VISIBLE); 
		} else {
    		ll_slimming_login.setVisibility(View.VISIBLE); 
    		ll_slimming_logined.setVisibility(View.GONE); 
		}
    	ll_slimming_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		//登陆
				Intent intent = new Intent(Slimming.this, UserLogin.class);
				// Request code 3 is handled in onActivityResult, which swaps the panels and
				// forwards the result to the current page.
				startActivityForResult(intent, 3);
			}
		});
        ll_go_now = (LinearLayout)findViewById(R.id.ll_go_now);
        tv_backtoday = (TextView)findViewById(R.id.tv_backtoday);
		tv_backtoday.setVisibility(View.GONE);
		ll_go_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		//跳到当前日期
				String mtoday = AjaxXml.Get_Date("now","YY04-MM-DD");
				tv_backtoday.setVisibility(View.GONE);
				//标题不是今天时才跳转
				if (!tt_title.getText().toString().equals(mtoday)) {
					tt_title.setText(mtoday);
					loadData(AjaxXml.Get_Date("now","YY04-MM-DD"),0,ccHandler,1);
				}
			}
		});
        // Codes 3 and 4 open the food screen and the plan screen.
        btn_slimming.setOnClickListener(Gotherpage(3));
        btn_plan.setOnClickListener(Gotherpage(4));
        
        btn_left = (ImageButton) findViewById(R.id.left1);
        btn_right = (ImageButton) findViewById(R.id.right1);
        // The first page shown is today, so the right arrow starts with the image used when there
        // is no later day.
        btn_right.setImageResource(R.drawable.you_lishi);
        btn_right.setClickable(false);
        
        btn_left.setOnClickListener(new View_Listener());
        btn_right.setOnClickListener(new View_Listener());
        
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		
		// The reload waits until the pager is idle after a selection, so one swipe triggers one
		// load instead of one per intermediate page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	//页面跳转监听
			// 是否已选中新页面
			private boolean isSelected;
			@Override
			public void onPageSelected(int pos) {
				position = pos;
				isSelected = true;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (isSelected && state == ViewPager.SCROLL_STATE_IDLE) {		//滚动停止 
					isSelected = false;
					// This guard keeps position inside tongjitime, which may still hold only two
					// entries before the first ccHandler run.
					if (position < countpage) {		//页数小于总页数		
						tt_title.setText(AjaxXml.Get_Date(tongjitime[position],"YY04-MM-DD"));
						// The reload makes ccHandler rebuild three pages around the selected day
						// and reset nowpage. Example: selecting yesterday gives pages for the day
						// before yesterday, yesterday and today, with nowpage 2.
						loadData(tongjitime[position],0,ccHandler,1);
						
						// 判断 页面跳转 按钮 是否能点击
						nowpage = position;
						// On today, the right arrow is disabled and the back-to-today link is
						// hidden, because no later page exists.
						if (AjaxXml.Get_Date(tongjitime[nowpage],"YY04-MM-DD").equals(AjaxXml.Get_Date("now","YY04-MM-DD"))) {
							btn_right.setImageResource(R.drawable.you_lishi);
							btn_right.setEnabled(false);
							tv_backtoday.setVisibility(View.GONE);
							tt_title.setText(AjaxXml.Get_Date("now","YY04-MM-DD"));
							ll_go_now.setClickable(false);
						}else {
							btn_right.setImageResource(R.drawable.you1_lishi);
							btn_right.setEnabled(true);
							tv_backtoday.setVisibility(View.VISIBLE);
							ll_go_now.setClickable(true);
						}
						
					}
				}
			}
		});
		
		
		//初始化适配器
        mPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),dayFragments);
		mViewPager.setAdapter(mPagerAdapter);
    }
    
    /**
	 * 进入页面的第一次操作
	 */
	private void isFirstRun(){
		SharedPreferences share=getSharedPreferences("share",MODE_PRIVATE);	
		// The key includes the version name, so the wizard overlay appears once per app version.
		// If the lookup fails, the fallback name is used.
		String statu_key=getVersionName()+"_wizarddata";
        boolean isFirstRun=share.getBoolean(statu_key, true);
        if(isFirstRun){
        	SharedPreferences.Editor edit=share.edit();  
            edit.putBoolean(statu_key, false);  
            // The flag is stored before the overlay is shown, so the overlay will not appear again
            // even if the screen is closed without a touch.
            edit.commit();
            layoutWizard = (RelativeLayout) findViewById(R.id.layoutWizard);
            layoutWizard.setBackgroundResource(R.drawable.wizard_data);
            // Any touch hides the overlay. Returning true consumes the touch, so it never reaches
            // the views underneath.
            layoutWizard.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					layoutWizard.setVisibility(View.GONE);
					return true;
				}
			});
        }
	}
	/**
	 * 初始化广播
	 */
    private void initReceiver()
    {
    	IntentFilter filter=new IntentFilter();
    	filter.addAction(Constant.ACTION_USER);
    	receiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// The int extra "action" picks the case. A missing extra reads as 0 and falls to
				// the default, which does nothing.
				switch (intent.getIntExtra("action",0)) {
					case Constant.MSG_LOGIN:		//登录
			    		ll_slimming_login.setVisibility(View.GONE); 
			    		ll_slimming_logined.setVisibility(View.VISIBLE); 
			    		// Forwards a login change to the fragment of the current page as if it had
			    		// returned from request 3, so it can reload for the new user; nowpage must
			    		// be a valid index into dayFragments.
			    		dayFragments.get(nowpage).onActivityResult(3, Activity.RESULT_OK, new Intent());		//回调方法
						break;
					case Constant.MSG_LOGOUT:		//退出登录
			    		ll_slimming_login.setVisibility(View.VISIBLE); 
			    		ll_slimming_logined.setVisibility(View.GONE); 
			    		// A logout is forwarded exactly like a login, so the page reloads for the
			    		// new state.
			    		dayFragments.get(nowpage).onActivityResult(3, Activity.RESULT_OK, new Intent());
						break;
					default:
						break;
				}
			}
    	};
    	// onDestroy unregisters this receiver, which pairs one registration with each activity
    	// instance.
    	registerReceiver(receiver, filter);
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    private String getVersionName(){
    	String strVersionName = "1.0.0";
    	try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			strVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return strVersionName;
    }
    
    /**
	 * 接受子页面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are acted on. Cancelled child screens leave the pages unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 is the record screen opened from the menu. It returns the weight, the date
			// it was recorded for and an isUpdate flag.
			case 1:
				String weight_str = data.getStringExtra("weight");
				String date = data.getStringExtra("date");
				int isUpdate = data.getIntExtra("isUpdate", 0);
				double weight = 0.0D;
				// A missing or empty weight stays 0.0, which fails the check below, so the stored
				// profile is left alone.
				if (weight_str != null && !"".equals(weight_str)) {
					weight = Double.parseDouble(weight_str);
				}
					
				// The profile weight is saved only when it is above 20 and the child asked for an
				// update. Example: "65.5" with isUpdate 1 is saved; "15" is not.
				if (weight > 20 && isUpdate == 1) {
					this.user = this.app.getLoginInfo();
					this.user.setWeight(weight);
					this.app.saveLoginInfo(this.user);
				}
				// Action 2 makes ccHandler mark every rebuilt page with isrefresh "1".
				loadData(date, 0, this.ccHandler,2);
				app.setProperty("tizhong_lishi","1");
				app.setProperty("tizhong_lishi_list","1");
				setMonthDiskCache(date);
				break;
			case 3:		//登陆
				ll_slimming_login.setVisibility(View.GONE); 
	    		ll_slimming_logined.setVisibility(View.VISIBLE); 
				dayFragments.get(nowpage).onActivityResult(requestCode, resultCode, data);
				break;
			default:
				break;
			}
			
		}
	}

	public Handler djHandler;
	private IWXAPI api;
	/*
	 * 初始化截图分享和页面数据的Handler
	 */
	private final static String IMAGE_FILE_NAME = "faceImagelogo";//头像文件名称
	private void initHandler() {
		this.djHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// When offline, only the toast appears. A what of -1 also fails the check below,
				// so nothing is saved or shared.
				if (msg.what == -1) 
					Util.toastS(Slimming.this,"请先连接网络");
				if (msg.what >= 0) {
					// The screenshot is kept in a field so onDestroy can recycle it.
					defaultBmp = (Bitmap)msg.obj;
					//保存图片到sd卡
					String path1 = Environment.getExternalStorageDirectory() + "/garrotro/Screen/";
					File file1 = new File(path1);
					if (!file1.exists()) {
						file1.mkdirs();
					}
					// The timestamp suffix gives each capture its own file, down to the second.
					String strPath = path1 + IMAGE_FILE_NAME + AjaxXml.Get_Date("now","_YY04_MM_DD_HH_MI_SS") + ".jpg";
					// If saving fails, the stack trace is printed and the share still goes ahead
					// with strPath.
					try {
						ImageUtils.saveImageToSD(strPath, defaultBmp, 80);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					//分享到曝光台
					if (msg.arg1 == 0) {
						Uri uriNewPhoto = ImageUtils.scanPhotos(strPath,Slimming.this);
						Intent intent = new Intent(Slimming.this,PostMoment.class);
						intent.putExtra("isShare",false);
						intent.setAction(Constant.ACTION_MOMENT);
						// The content Uri is attached only when the media scan returned one.
						if(uriNewPhoto != null) intent.setData(uriNewPhoto);
						startActivity(intent);
					}
					//分享微信
					if (msg.arg1 == 1) {
						// The return ends handleMessage, so no request is built when the app is
						// missing or its API is unsupported.
						if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
							Util.toastS(Slimming.this,"未安装微信或者微信不可用");
							return;
						}			
						// The two steps fit the thumbnail inside a 150-pixel box and keep its
						// shape. Example: 1920x1080 becomes 266x150, then 150x84. A 1080x1920
						// image becomes 84x150 in the first step only.
						if (defaultBmp.getHeight() > THUMB_SIZE)
							defaultBmp = Bitmap.createScaledBitmap(defaultBmp, (int) ((150.0 / defaultBmp.getHeight())* defaultBmp.getWidth()), THUMB_SIZE, true);
						if (defaultBmp.getWidth() > THUMB_SIZE)
							defaultBmp = Bitmap.createScaledBitmap(defaultBmp, THUMB_SIZE, (int) ((150.0 / defaultBmp.getWidth())* defaultBmp.getHeight()), true);
						
						WXWebpageObject webpage = new WXWebpageObject();
						// The link carries the user id and the day of the current page, taken from
						// tongjitime at nowpage.
						webpage.webpageUrl = "http://share.example/action/ajax/weixin.jsp?action=tizhong&userid="+ app.getLoginUid()+ "&day=" + AjaxXml.Get_Date(tongjitime[nowpage],"YY04-MM-DD");
						WXMediaMessage msg2 = new WXMediaMessage(webpage);
						msg2.title = "时尚健康生活，从全嘉健康开始！";
						msg2.description = "时尚健康生活，从全嘉健康开始！";
						msg2.thumbData = Util.bmpToByteArray(defaultBmp, true);
						SendMessageToWX.Req req2 = new SendMessageToWX.Req();
						req2.transaction = Util.buildTransaction("webpage");
						req2.message = msg2;
						// Branch 1 posts to the timeline scene; branch 2 below sends to the chat
						// session scene.
						req2.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req2);
					}
					
					//大图模式
					if (msg.arg1 == 2) {
						if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
							Util.toastS(Slimming.this,"未安装微信或者微信不可用");
							return;
						}
						if (defaultBmp.getHeight() > THUMB_SIZE)
							defaultBmp = Bitmap.createScaledBitmap(defaultBmp, (int) ((150.0 / defaultBmp.getHeight())* defaultBmp.getWidth()), THUMB_SIZE, true);
						if (defaultBmp.getWidth() > THUMB_SIZE)
							defaultBmp = Bitmap.createScaledBitmap(defaultBmp, THUMB_SIZE, (int) ((150.0 / defaultBmp.getWidth())* defaultBmp.getHeight()), true);
						
						WXImageObject imgObject = new WXImageObject();
						// The image object points at the file saved above, not at in-memory bytes.
						imgObject.imagePath = strPath;
						WXMediaMessage msg2 = new WXMediaMessage(imgObject);
						msg2.title = "时尚健康生活，从全嘉健康开始！";
						msg2.description = "时尚健康生活，从全嘉健康开始！";
						msg2.thumbData = Util.bmpToByteArray(defaultBmp, true);
						
						SendMessageToWX.Req req2 = new SendMessageToWX.Req();
						req2.transaction = Util.buildTransaction("img");
						req2.message = msg2;
						req2.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req2);
					}
				}
			}
		};
		this.ccHandler = new Handler() {		
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// A fresh list is built on each message, so the adapter receives new fragment
				// instances every time.
				dayFragments = new ArrayList<Fragment>();
				
				// loadData always sends what 0 or 1, so this branch runs for every load.
				if (msg.what >= 0) {
					String jtList = (String) msg.obj;
					boolean nowdata = false;
					AjaxDate dd = new AjaxDate();
					if (AjaxXml.Get_Date(jtList,"YY04-MM-DD").equals(AjaxXml.Get_Date("now","YY04-MM-DD"))) {
						nowdata = true;
					}
					tongjitime = new String[3];
					// Three consecutive days are built. Today ends on today (offsets -2, -1, 0);
					// any other day sits in the middle (offsets -1, 0, +1), so a later day can
					// show one day ahead.
					for (int i = -2; i <= 0; i++) {
						String nowdate = dd.DateAdd("d",i,AjaxXml.Get_Date(jtList,"YY04-MM-DD HH:MI:SS"));
						if (!nowdata) {
							nowdate = dd.DateAdd("d",i+1,AjaxXml.Get_Date(jtList,"YY04-MM-DD HH:MI:SS"));
						}
						Bundle ab = new Bundle();
							ab.putString("uploadtime",AjaxXml.Get_Date(nowdate,"YY04-MM-DD"));
							// Action 2 comes only from a returned record, and it tells each page
							// to refresh.
							if (msg.arg1 == 2) {		//刷新
								ab.putString("isrefresh","1");
							}else {
								ab.putString("isrefresh","0");
							}
						dayFragments.add(SlimmingState.instantiate(Slimming.this, SlimmingState.class.getName(), ab));
						// tongjitime is rebuilt in step with dayFragments, so index i+2 of both
						// refers to the same day; the page listener and the share URL read
						// tongjitime by page index.
						tongjitime[i+2] = AjaxXml.Get_Date(nowdate,"YY04-MM-DD HH:MI:SS");
					}
					// nowpage points at the loaded day: the middle page for a past day, or the
					// last page for today.
					if (!nowdata) {
						nowpage = 1;
					}else {
						nowpage = 2;
					}
					
					countpage = 3;
					// A what of 1 means loadData found no network. The pages are still built, and
					// a toast is added.
					if (msg.what == 1) {		//联网失败
						Toast.makeText(Slimming.this, "无法连接网络！", Toast.LENGTH_SHORT).show();
					}
				}
				// If setFragments throws, the stack trace is printed and initHandler runs again.
				// That rebuilds both handlers and starts a new load.
				try {
					//设置适配器
					mPagerAdapter.setFragments(dayFragments);
				} catch (Exception e) {
					e.printStackTrace();
					initHandler();
				}
				//设置起始页面
				mViewPager.setCurrentItem(nowpage,false);
			}
		};
		//加载页面数据
    	if (slimmingdate.equals("slimming")) {
    		loadData("now",0,this.ccHandler,1);
		}else {
			loadData(slimmingdate,0,this.ccHandler,1);
		}
	}
      
    private Bitmap defaultBmp;		//截图
    /**
     * 在后台截屏并把结果发给handler
     * @param tag 分享方式
     * @param handler 接收截图的Handler
     */
    private void dianjiData(final int tag,final Handler handler) {
    	new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;
		    	if (!app.isNetworkConnected()) {
		    			msg.what = -1;
		    	}
		    	Bitmap bitmap = ImageUtils.takeScreenShot(Slimming.this);
		    	msg.obj = bitmap;
		    	msg.arg1 = tag;
		    	handler.sendMessage(msg);
			} 
		}.start();
    }
    
    /**
     * 加载页面数据
     */
    public Handler ccHandler;
    /**
     * The worker thread only checks connectivity and converts tag to a date-time string. handler
     * was created on the main thread in initHandler, so handleMessage runs there. arg1 carries the
     * action through to ccHandler.
     */
    private void loadData(final String tag,final int pageIndex,final Handler handler,final int action) {
    	new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;
		    	if (!app.isNetworkConnected()) {
		    			msg.what = 1;
		    	}
		    	msg.obj = AjaxXml.Get_Date(tag,"YY04-MM-DD HH:MI:SS");
		    	msg.arg1 = action;
		    	handler.sendMessage(msg);
			} 
		}.start();
    }

    
    /**
     * 显示更多菜单
    */	
    public void showMoreMenu(Activity context){
    	View view = findViewById(R.id.header_more);
    	// The offset lines up the popup's right edge 10 px left of the button's right edge.
    	// Example: a 300 px menu under a 60 px button gets xoff 250 and drops from 250 px left of
    	// the button.
    	int xoffInPixels = menuWindow.getWidth() - view.getWidth() + 10; 
        menuWindow.showAsDropDown(view, -xoffInPixels, 0);
    }
    
    //弹出菜单各项的点击事件
  	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
  		// All items except the date item open a screen when logged in. When logged out, every item
  		// only shows a toast.
  		public void onClick(View v) {
  			switch(v.getId()){
  				case R.id.movement_ll_startdate:		//日期
  					if (!app.isLogin()) {
						MyToast.showToast("请登录注册以后再浏览");
  					}
  					break;
  				case R.id.movement_ll_recording:		//记录
  					if (!app.isLogin()) {
						MyToast.showToast("请登录注册以后再浏览");
  					}else {
  						Intent intent = new Intent(Slimming.this, SlimmingInputDataActivity.class);
  						Bundle bunble = new Bundle();
  		    			bunble.putInt("type", 2);		//类别
  		    			// The title date becomes the default date in the record screen. Its result
  		    			// returns as request 1.
  		    			bunble.putString("date",tt_title.getText().toString());
  		    			intent.putExtras(bunble);
  						startActivityForResult(intent, 1);
					}
  					break;
  				case R.id.movement_ll_history:		//历史
  					if (!app.isLogin()) {
						MyToast.showToast("请登录注册以后再浏览");
  					}else {
	  					Intent intent = new Intent(Slimming.this, SlimmingHistory.class);
	  					Bundle bunble = new Bundle();
	  					bunble.putInt("type", 2);		//类别
	  					bunble.putString("healthdate","");
	  					intent.putExtras(bunble);
	  	    			startActivity(intent);
					}
  					break;
  				case R.id.movement_ll_ranking:		//排行
  					if (!app.isLogin()) {
						MyToast.showToast("请登录注册以后再浏览");
  					}else {
	  					Intent intent = new Intent(Slimming.this, SlimmingRanking.class);
	  					Bundle bunble = new Bundle();
	  					bunble.putInt("type", 2);		//类别
	  					intent.putExtras(bunble);
	  	    			startActivity(intent);
					}
  					break;
  				case R.id.movement_ll_share:		//分享
  					if (!app.isLogin()) {
						MyToast.showToast("请登录注册以后再浏览");
  					}else {
  						ShareDialog sd = new ShareDialog(Slimming.this,true,2,5);		//分享弹出框
			  			sd.setSecond_rowGone();
			  			sd.show();
					}
  					break;
			}		
			//关闭弹出框
			menuWindow.dismiss();
  		}
  	};
    
    /**
     * 其他页面跳转
     */
    private View.OnClickListener Gotherpage(final int url){
        // Only codes 3 and 4 are passed in this class. Codes 1 and 2 would finish the activity or
        // open the menu, and any other code does nothing.
        return new View.OnClickListener(){
        	public void onClick(View v){
				if (url==1){		//退出
					finish();
				}else if (url==2){		//更多菜单
					showMoreMenu(Slimming.this);
				}else if (url==3){		//爱吃什么
					Intent intent = new Intent(Slimming.this, SlimmingFood.class);
					startActivity(intent);
				}else if (url==4){		//计划
					Intent intent = new Intent(Slimming.this, SlimmingPlan.class);
					startActivity(intent);
				}
        	}
        };
    }
    
    public void setMonthDiskCache(String monthstr) {
    }
    /**
	 * 添加 根据时间排序 的数据
	 */
	public void addSortJSONArray(List<Doc> list,Doc doc,String key,String rect,boolean b) {
		// Keeps the list ordered by "month" in descending order, with dashes removed and the value
		// read as an int. Example: keys 30 and 10 with a new 20 insert it at index 1. An equal key
		// returns without adding, which drops duplicates.
		int m0 = AjaxXml.getInt(doc.get("month").replaceAll("\\-", ""),0);
		for(int i = 0; i < list.size(); i++){	
			int m1 = AjaxXml.getInt(list.get(i).get("month").replaceAll("\\-", ""),0);
			if(m0 > m1){
				list.add(i, doc);
				return;
			}
			else if(m0 == m1){	//判断有重复数据
				return;
			}
		}
		list.add(doc);
	}
	/* 
	 * 页面统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The Baidu and Umeng analytics calls are paired across onPause and onResume so each
		// library measures time on this screen.
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always closes the screen here, rather than following the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		//返回键
			this.finish();
		}
		return true;
	}
	 /**
	 * 界面销毁
	 */
	@Override
	public void onDestroy() {
		// Unregistering pairs with the registration in initReceiver.
		unregisterReceiver(receiver);
		//回收图片资源
		if (defaultBmp != null && !defaultBmp.isRecycled()) {
			defaultBmp.recycle();
			defaultBmp = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void moreClickListener() {
		showMoreMenu(Slimming.this);
	}

	@Override
	public void pressBackListener() {
		Slimming.this.finish();
	}
	/**
	 * The arrows move one page with animation, within 0 and countpage - 1. Landing on the page
	 * triggers the page listener's reload.
	 */
	class View_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (btn_left == v) {
				if (nowpage > 0) {
					mViewPager.setCurrentItem(nowpage-1,true);
				}
			} else if (btn_right == v) {
				if (nowpage < countpage - 1) {
					mViewPager.setCurrentItem(nowpage+1,true);
				}
			}
		}
	}
	/**
	 * Largest thumbnail edge, in pixels, used when scaling a screenshot for a share.
	 */
	private static final int THUMB_SIZE = 150;
	
}
